/*
 * Maps each error Style to a fixed icon, title, message and button labels and creates the matching
 * ErrorDialogFragment. Each case fills resource ids over defaults of 0, which the fragment treats
 * as unset for its optional strings, so a style with no call-to-action id gets a hidden
 * call-to-action button. The okay button appears only when the caller asks for it.
 */
package com.ea.gp.nbalivecompanion.fragments.dialog;

import com.ea.gp.nbalivecompanion.R;

public class ErrorDialogFragmentBuilder {

    public enum Style {
        SCAN_ERROR,
        RENDER_ERROR,
        FACE_CAPTURE_UPLOAD_ERROR,
        NETWORK_ERROR,
        NO_CONNECTION_ERROR,
        SAVE_ERROR,
        FILE_ERROR,
        LOGOUT_WARNING,
        PERMISSION_ERROR,
        SCREENSHOT_GENERATED_ERROR,
        READ_SCAN_FROM_DISK_ERROR,
    }

    public static ErrorDialogFragment build(Style style) {
        return build(style, false);
    }

    public static ErrorDialogFragment build(Style style,
                                            boolean showOkayButton) {
        // Zero equals the fragment's unset id, so the call-to-action left at 0 hides that button;
        // the okay label defaults to alert_okay.
        int alertIconResId = 0;
        int alertTitleResId = 0;
        int alertMessageResId = 0;
        int callToActionResId = 0;
        boolean checkForegroundStatus = false;
        int okayButtonResId = R.string.alert_okay;

        // A null style throws a NullPointerException from the switch.
        switch (style) {
            case SCAN_ERROR:
                alertIconResId = R.drawable.icon_rescan;
                alertTitleResId = R.string.alert_scan_failed_title;
                alertMessageResId = R.string.alert_scan_failed_message;
                callToActionResId = R.string.alert_rescan_call_to_action;
                break;
            case RENDER_ERROR:
                alertIconResId = R.drawable.icon_rescan;
                alertTitleResId = R.string.alert_render_failed_title;
                alertMessageResId = R.string.alert_render_failed_message;
                callToActionResId = R.string.alert_rescan_call_to_action;
                break;
            case FACE_CAPTURE_UPLOAD_ERROR:
                alertIconResId = R.drawable.alert_icon;
                alertTitleResId = R.string.uploading_error_title;
                alertMessageResId = R.string.uploading_error_message;
                callToActionResId = R.string.uploading_error_call_to_action_message;
                break;
            // The only style without a call-to-action and the only one that sets the foreground
            // check, so the host activity may close if the app is in the background.
            case NO_CONNECTION_ERROR:
                alertIconResId = R.drawable.icon_wifi_error;
                alertTitleResId = R.string.no_connection_error_title;
                alertMessageResId = R.string.no_connection_error_message;
                checkForegroundStatus = true;
                break;
            case NETWORK_ERROR:
                alertIconResId = R.drawable.alert_icon;
                alertTitleResId = R.string.network_error_title;
                alertMessageResId = R.string.network_error_message;
                callToActionResId = R.string.network_error_call_to_action;
                break;
            case SAVE_ERROR:
                alertIconResId = R.drawable.alert_icon;
                alertTitleResId = R.string.save_error_title;
                alertMessageResId = R.string.save_error_message;
                callToActionResId = R.string.save_error_call_to_action;
                break;
            case FILE_ERROR:
                alertIconResId = R.drawable.alert_icon;
                alertTitleResId = R.string.file_error_title;
                alertMessageResId = R.string.file_error_message;
                callToActionResId = R.string.file_error_call_to_action;
                break;
            // The only style that changes the okay button's label.
            case LOGOUT_WARNING:
                alertIconResId = R.drawable.alert_icon;
                alertTitleResId = R.string.logout_warning_title;
                alertMessageResId = R.string.logout_warning_message;
                callToActionResId = R.string.logout_warning_call_to_action;
                okayButtonResId = R.string.logout_warning_cancel;
                break;
            case PERMISSION_ERROR:
                alertIconResId = R.drawable.alert_icon;
                alertTitleResId = R.string.permission_error_title;
                alertMessageResId = R.string.permission_error_message;
                // PERMISSION_ERROR, SCREENSHOT_GENERATED_ERROR and READ_SCAN_FROM_DISK_ERROR all
                // reuse the file error call-to-action text.
                callToActionResId = R.string.file_error_call_to_action;
                break;
            case SCREENSHOT_GENERATED_ERROR:
                alertIconResId = R.drawable.alert_icon;
                alertTitleResId = R.string.error_generating_screenshot_title;
                alertMessageResId = R.string.error_generating_screenshot_message;
                callToActionResId = R.string.file_error_call_to_action;
                break;
            case READ_SCAN_FROM_DISK_ERROR:
                alertIconResId = R.drawable.alert_icon;
                // Reuses the screenshot error title with its own message.
                alertTitleResId = R.string.error_generating_screenshot_title;
                alertMessageResId = R.string.error_retrieving_scan;
                callToActionResId = R.string.file_error_call_to_action;
                break;
            // Each listed constant has a case; reaching here would leave the title and message ids
            // at 0, which the fragment's onCreate cannot resolve.
            default:
                break;
        }

        // showOkayButton is passed through unchanged; the one-argument build passes false, so its
        // dialogs have no okay button.
        return ErrorDialogFragment.newInstance(
                alertIconResId,
                alertTitleResId,
                alertMessageResId,
                callToActionResId,
                checkForegroundStatus,
                showOkayButton,
                okayButtonResId);
    }
}
