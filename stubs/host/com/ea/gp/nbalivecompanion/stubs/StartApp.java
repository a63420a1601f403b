/*
 * Stand-in for the device's launcher: the start command (see README) runs this under Robolectric. It starts
 * the stand-in backend, opens the app from its launcher entry and follows every screen the app opens by
 * itself, printing each activity with its visible texts and saving a PNG of it under target/screens/ (a real
 * picture where Robolectric's native graphics run: -Drobolectric.graphicsMode=NATIVE, x86_64 only).
 */
package com.ea.gp.nbalivecompanion.stubs;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{
    private static FakeBackend backend;

    /** Before the app is created: its managers read the backend's address when they are built. */
    @BeforeClass
    public static void startBackend() throws Exception
    {
        backend = FakeBackend.start();
    }

    @Test
    public void start() throws Exception
    {
        try
        {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.ea.gp.nbalivecompanion");
            for (int screen = 1; intent != null && screen <= 10; screen++)
            {
                Activity activity = AppHost.start(intent);
                File png = AppHost.screenshot(activity, new File("target/screens", screen + "-" + activity.getClass().getSimpleName() + ".png"));
                System.out.println("SCREEN " + screen + ": " + activity.getClass().getName());
                System.out.println("  texts: " + AppHost.visibleTexts(activity));
                System.out.println("  picture: " + png.getPath());
                AppHost.idle(Duration.ofSeconds(3));
                intent = AppHost.nextStarted(activity);
            }
        }
        finally
        {
            backend.stop();
        }
    }
}
