/*
 * Checks the share screen: a player stored through the user data manager shows its names on the
 * card, the continue button sends a PNG of the card through the system chooser, and recreating the
 * screen leaves exactly one card. The Config asks Robolectric to instrument the views.hdl package
 * as well. The first test polls in real time because the image is produced off the main thread.
 */
package com.ea.gp.nbalivecompanion.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.models.Player;
import com.ea.gp.nbalivecompanion.stubs.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ea.gp.nbalivecompanion.views.hdl")
public class ShareActivityTest
{
    @Test
    public void theCardIsSharedAsPngThroughTheChooser() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Player player = new Player();
        player.setFirstName("JOHN");
        player.setLastName("DOE");
        // Stored before the screen starts, so the card is built with these names.
        GameFaceApplication.getInstance().getUserDataManager().updatePlayer(player);

        Activity share = AppHost.start(new Intent(app, ShareActivity.class));
        assertTrue(AppHost.visibleTexts(share).containsAll(Arrays.asList("JOHN", "DOE")));
        View button = share.findViewById(R.id.continue_button);
        button.performClick();
        // the head is read on the GL thread, the card goes to the chooser, then the button is back
        for (int i = 0; i < 250 && !button.isEnabled(); i++)
        {
            // At most 250 rounds of 20 ms sleep plus 20 ms of looper time, about 5 s of real time,
            // until the button is enabled again.
            Thread.sleep(20);
            AppHost.idle(Duration.ofMillis(20));
        }
        // If the button never came back, no chooser may have started, and assertNotNull reports
        // that.
        Intent chooser = shadowOf(app).getNextStartedActivity();

        assertNotNull("chooser started", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(app.getString(R.string.image_share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PNG behind the stream Uri must match the card view, the first child of layoutRoot,
        // in both width and height.
        BufferedImage card = ImageIO.read(new File(png.getPath()));
        View root = ((ViewGroup) share.findViewById(R.id.layoutRoot)).getChildAt(0);
        assertEquals(root.getWidth(), card.getWidth());
        assertEquals(root.getHeight(), card.getHeight());
    }

    @Test
    public void aRecreatedShareScreenShowsOneCard()
    {
        GameFaceApplication.getInstance().getUserDataManager().updatePlayer(new Player());
        ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class).setup();
        share.recreate();
        AppHost.idle(Duration.ZERO);
        // After recreation layoutRoot must hold one card and not a second one added on top.
        assertEquals(1, ((ViewGroup) share.get().findViewById(R.id.layoutRoot)).getChildCount());
    }
}
