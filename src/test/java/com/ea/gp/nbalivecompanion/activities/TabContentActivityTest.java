/*
 * Exercises the main tab screen: camera permission gating of the scan tab, the player card and its
 * buttons, its response to a render in progress, the render-failed dialog, and the news and info
 * links. The click helper idles the looper after each click so that work posted by the click runs,
 * and opened names the next started intent by its component class or, for an implicit intent, by
 * its action and data. State is set through GameFaceApplication's preference and user data
 * managers before or while the screen runs.
 */
package com.ea.gp.nbalivecompanion.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.activities.help.OpenSourceLicenseActivity;
import com.ea.gp.nbalivecompanion.activities.help.UsageSharingActivity;
import com.ea.gp.nbalivecompanion.activities.scan.GenderSelectActivity;
import com.ea.gp.nbalivecompanion.activities.update.UpdatePlayerInfoActivity;
import com.ea.gp.nbalivecompanion.managers.NBANotificationManager;
import com.ea.gp.nbalivecompanion.models.Player;
import com.ea.gp.nbalivecompanion.stubs.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabContentActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    private static void click(Activity activity, int id)
    {
        activity.findViewById(id).performClick();
        // Zero duration runs only what is already due on the main looper.
        AppHost.idle(Duration.ZERO);
    }

    private static String opened(Activity activity)
    {
        Intent intent = AppHost.nextStarted(activity);
        // For example, a link yields the view action, a space, then the URL string.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void scanTabAsksForTheCameraAndShowsThePlayerOnceGranted()
    {
        Player player = new Player();
        player.setFirstName("Jo");
        player.setLastName("Smith");
        // Saved before the screen starts, so the scan tab has names to show once the camera is
        // allowed.
        GameFaceApplication.getInstance().getPreferenceManager().savePlayerMetadata(player);
        // With false here no dialog is expected; the true case is what shows the render-failed
        // dialog below.
        TabContentActivity tabs = AppHost.start(TabContentActivity.Companion.getInstance(app, false));
        // The camera was not granted in this test, so opening on the scan tab requests it.
        ShadowActivity.PermissionsRequest request = shadowOf(tabs).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // Denied, the scan tab must not show the player, but the other tabs still work.
        tabs.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        AppHost.idle(Duration.ZERO);
        assertFalse(AppHost.visibleTexts(tabs).contains("Smith"));
        click(tabs, R.id.action_news);
        assertTrue(AppHost.visibleTexts(tabs).contains(tabs.getString(R.string.news_title)));

        // Going back to the scan tab asks again; the grant is recorded both on the application and
        // in the result, so later checks agree.
        click(tabs, R.id.action_scan);
        request = shadowOf(tabs).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        tabs.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        AppHost.idle(Duration.ZERO);
        List<String> texts = AppHost.visibleTexts(tabs);
        assertTrue(texts.toString(), texts.contains("Jo") && texts.contains("Smith"));

        // Each card button opens its own screen: share, edit details, and rescan from gender
        // choice.
        click(tabs, R.id.share_image_view);
        assertEquals(ShareActivity.class.getName(), opened(tabs));
        click(tabs, R.id.edit_image_view);
        assertEquals(UpdatePlayerInfoActivity.class.getName(), opened(tabs));
        click(tabs, R.id.rescan_image_view);
        assertEquals(GenderSelectActivity.class.getName(), opened(tabs));

        // Only the preference changes, with no click or idle, and the tab already shows the
        // processing text and hides the share button.
        GameFaceApplication.getInstance().getPreferenceManager().saveRenderInProgress(true);
        texts = AppHost.visibleTexts(tabs);
        assertTrue(texts.contains(tabs.getString(R.string.player_processing)));
        assertFalse(texts.contains(tabs.getString(R.string.button_share)));

        // the scan tab, once left, no longer follows the player's details
        TextView lastName = tabs.findViewById(R.id.last_name);
        click(tabs, R.id.action_news);
        player.setLastName("Jones");
        GameFaceApplication.getInstance().getUserDataManager().updatePlayer(player);
        assertEquals("Smith", lastName.getText().toString());
    }

    @Test
    public void renderFailedDialogCancelsTheNotificationLeadsToRescanAndShowsOnce()
    {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted under NBANotificationManager.NOTIFICATION_ID before the screen
        // opens.
        notifications.notify(NBANotificationManager.NOTIFICATION_ID, new Notification());

        ActivityController<TabContentActivity> controller =
                Robolectric.buildActivity(TabContentActivity.class, TabContentActivity.Companion.getInstance(app, true)).setup();
        AppHost.idle(Duration.ZERO);
        // Opening with true cancels that notification and shows the dialog.
        assertEquals(0, shadowOf(notifications).size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The dialog's button leads to gender choice for a new scan.
        dialog.findViewById(R.id.callToActionButton).performClick();
        AppHost.idle(Duration.ZERO);
        assertEquals(GenderSelectActivity.class.getName(), opened(controller.get()));

        // A restart through the lifecycle must neither show the dialog again nor start another
        // screen.
        controller.pause().stop().restart().start().resume();
        AppHost.idle(Duration.ZERO);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AppHost.nextStarted(controller.get()));
    }

    @Test
    public void newsAndInfoOpenTheirLinksAndScreens()
    {
        // Granted up front, so the scan tab does not stop the test with a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TabContentActivity tabs = AppHost.start(TabContentActivity.Companion.getInstance(app, false));
        click(tabs, R.id.action_news);
        click(tabs, R.id.get_the_game_button);
        // Link buttons start a view intent for the URL held in the matching string resource.
        assertEquals(Intent.ACTION_VIEW + " " + tabs.getString(R.string.sneakpeek_url), opened(tabs));

        click(tabs, R.id.action_info);
        // The info tab shows the app_version string formatted with the version number.
        assertTrue(AppHost.visibleTexts(tabs).contains(String.format(tabs.getString(R.string.app_version), "2.3.1.0")));
        click(tabs, R.id.customer_support_text_view);
        assertEquals(Intent.ACTION_VIEW + " " + tabs.getString(R.string.support_url), opened(tabs));
        click(tabs, R.id.forums_text_view);
        assertEquals(Intent.ACTION_VIEW + " " + tabs.getString(R.string.forums_url), opened(tabs));
        click(tabs, R.id.legal_agreements_text_view);
        // Legal agreements, notices and usage sharing each open their own activity rather than a
        // link.
        assertEquals(LegalAgreementsActivity.class.getName(), opened(tabs));
        click(tabs, R.id.legal_notices_text_view);
        assertEquals(OpenSourceLicenseActivity.class.getName(), opened(tabs));
        click(tabs, R.id.usage_sharing_text_view);
        assertEquals(UsageSharingActivity.class.getName(), opened(tabs));
    }
}
