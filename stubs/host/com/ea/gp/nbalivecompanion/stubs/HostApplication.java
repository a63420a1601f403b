/*
 * Stand-in for the device's process start: the system creates the content providers that the manifest declares
 * before Application.onCreate, and Robolectric does not. The identity SDK sets itself up through such a provider
 * (com.ea.nimble.NimbleStartup), so this host runs it first, then the app's own onCreate.
 * robolectric.properties names this class as the application.
 */
package com.ea.gp.nbalivecompanion.stubs;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.nimble.NimbleStartup;

public class HostApplication extends GameFaceApplication
{
    @Override
    public void onCreate()
    {
        new NimbleStartup().attachInfo(this, null);
        super.onCreate();
    }
}
