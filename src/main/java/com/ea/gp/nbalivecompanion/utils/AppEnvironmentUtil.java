/*
 * Keeps the backend environment for the whole process as an enum singleton. The constructor runs
 * once, on first use of INSTANCE, and maps the base_env string resource to DEV for "dev." and TEST
 * for "test." (case ignored), or to PROD for any other value; setCurrentEnvironment can replace
 * that choice at runtime.
 */
package com.ea.gp.nbalivecompanion.utils;

import android.content.Context;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;

public enum AppEnvironmentUtil
{
    INSTANCE;

    private AppEnvironmentType currentEnvironment;

    AppEnvironmentUtil(){
        currentEnvironment = AppEnvironmentType.PROD;
        // The resource is read during enum initialization, so the application instance must be
        // reachable whenever INSTANCE is first touched.
        Context context = GameFaceApplication.getInstance().getApplicationContext();
        String baseEnv = context.getString(R.string.base_env);
        if (baseEnv.equalsIgnoreCase("dev.")) {
            currentEnvironment = AppEnvironmentType.DEV;
        } else if (baseEnv.equalsIgnoreCase("test.")) {
            currentEnvironment = AppEnvironmentType.TEST;
        }
    }

    public void setCurrentEnvironment(AppEnvironmentType env)
    {
        currentEnvironment = env;
    }

    public AppEnvironmentType getCurrentEnvironment() {
        return currentEnvironment;
    }

    public enum AppEnvironmentType
    {
        /**
         * Each prefix equals the base_env value that selects that constant in the constructor.
         */
        DEV ("dev."),
        TEST ("test."),
        PROD ("");

        private String pathRepresentation;
        private AppEnvironmentType(String pathRep)
        {
            this.pathRepresentation = pathRep;
        }

        public String getPathRepresentation()
        {
            return pathRepresentation;
        }
    }
}
