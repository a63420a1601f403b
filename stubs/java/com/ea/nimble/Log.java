/*
 * Stand-in for the identity SDK's logging helpers (com.ea.nimble.Log); they write to android.util.Log, tagged
 * with the class of the object that logs.
 */
package com.ea.nimble;

public final class Log
{
    private Log()
    {
    }

    public static final class Helper
    {
        private Helper()
        {
        }

        public static void LOGE(Object source, String message)
        {
            android.util.Log.e(tag(source), message);
        }

        public static void LOGD(Object source, String message)
        {
            android.util.Log.d(tag(source), message);
        }

        private static String tag(Object source)
        {
            return source == null ? "Nimble" : source.getClass().getName();
        }
    }
}
