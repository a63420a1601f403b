/*
 * Shows an error alert as a custom dialog with an icon, title, message, an optional call-to-action
 * button and an optional okay button. newInstance writes string and drawable resource ids into the
 * arguments Bundle, onCreate resolves them into strings, and onCreateDialog binds the views and
 * applies those strings, so onCreate must run before the dialog is built. Both buttons cancel the
 * dialog, and a registered ErrorDialogListener hears cancels and call-to-action clicks. show
 * commits with state loss instead of throwing, and onDestroy drops the listener and view bindings.
 */
package com.ea.gp.nbalivecompanion.fragments.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.utils.LifecycleHandler;
import com.ea.gp.nbalivecompanion.views.StyledButton;
import com.ea.gp.nbalivecompanion.views.UnderlineTextView;

public class ErrorDialogFragment extends DialogFragment {

    /**
     * Keys into the arguments Bundle, written by newInstance and read back in onCreate.
     */
    private static final String ARG_ALERT_ICON_RES_ID = "alertIconResId";
    private static final String ARG_ERROR_TITLE_RES_ID = "errorTitleResId";
    private static final String ARG_ERROR_MESSAGE_RES_ID = "errorMessageResId";
    private static final String ARG_CHECK_FOREGROUND_STATUS = "checkForegroundStatus";
    private static final String ARG_CALL_TO_ACTION_MESSAGE_RES_ID = "callToActionMessageResId";
    private static final String ARG_SHOW_OKAY_BUTTON_ID = "showOkayButtonId";
    private static final String ARG_OKAY_BUTTON_MESSAGE_RES_ID = "okButtonMessageResId";

    /**
     * 0 marks an optional string as unset, for the call-to-action and okay button labels.
     */
    private final static int INVALID_RES_ID = 0;

    private int alertIconDrawableResId;
    private String errorTitle;
    private String errorMessage;
    /**
     * Stays null when no call-to-action id was given; onCreateDialog then hides that button.
     */
    private String callToActionMessage;

    /**
     * Null means the okay button keeps the text from its layout.
     */
    private String okayButtonMessage;
    private boolean showOkayButton;

    @Bind(R.id.errorIcon) protected ImageView errorIconImageView;
    @Bind(R.id.errorTitle) protected UnderlineTextView errorTitleField;
    @Bind(R.id.errorMessage) protected TextView errorMessageField;
    @Bind(R.id.callToActionButton) protected StyledButton callToActionButton;
    @Bind(R.id.okayButton) protected Button okayButton;

    /**
     * Set through setErrorDialogListener and cleared in onDestroy; each call on it is
     * null-checked.
     */
    private ErrorDialogListener listener;

    /* Instance creation */
    public static ErrorDialogFragment newInstance(int alertIconDrawableResId,
                                                  int errorTitleResId,
                                                  int errorMessageResId,
                                                  int callToActionMessageResId,
                                                  boolean shouldCheckForegroundStatus) {
        // Shorthand with the okay button hidden and no okay label id.
        return newInstance(alertIconDrawableResId,
                errorTitleResId,
                errorMessageResId,
                callToActionMessageResId,
                shouldCheckForegroundStatus,
                false,
                INVALID_RES_ID);
    }

    public static ErrorDialogFragment newInstance(int alertIconDrawableResId,
                                                  int errorTitleResId,
                                                  int errorMessageResId,
                                                  int callToActionMessageResId,
                                                  boolean shouldCheckForegroundStatus,
                                                  boolean showOkayButton,
                                                  int okayButtonMessageResId) {
        // Values kept in the fragment's arguments are restored by the framework when it recreates
        // the fragment.
        Bundle args = new Bundle();

        args.putInt(ARG_ALERT_ICON_RES_ID, alertIconDrawableResId);
        args.putInt(ARG_ERROR_TITLE_RES_ID, errorTitleResId);
        args.putInt(ARG_ERROR_MESSAGE_RES_ID, errorMessageResId);
        args.putInt(ARG_CALL_TO_ACTION_MESSAGE_RES_ID, callToActionMessageResId);
        args.putBoolean(ARG_SHOW_OKAY_BUTTON_ID, showOkayButton);
        args.putInt(ARG_OKAY_BUTTON_MESSAGE_RES_ID, okayButtonMessageResId);
        args.putBoolean(ARG_CHECK_FOREGROUND_STATUS, shouldCheckForegroundStatus);

        ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host application must be a GameFaceApplication or this cast throws.
        GameFaceApplication app = (GameFaceApplication) getActivity().getApplication();
        app.getTrackingHelper().trackPageView(this);


        // With the flag set and the app neither visible nor in the foreground, the host task is
        // sent to the back and the activity finished.
        if (getArguments().getBoolean(ARG_CHECK_FOREGROUND_STATUS)) {
            if (!LifecycleHandler.isApplicationVisible() && !LifecycleHandler.isApplicationInForeground()) {

                getActivity().moveTaskToBack(true);
                getActivity().finish();
            }
        }

        if (getArguments() != null) {
            alertIconDrawableResId = getArguments().getInt(ARG_ALERT_ICON_RES_ID);

            int errorTitleResId = getArguments().getInt(ARG_ERROR_TITLE_RES_ID);
            // Title and message ids are resolved unconditionally, so both must be real string
            // resources; 0 would make getString throw.
            errorTitle = getResources().getString(errorTitleResId);

            int errorMessageResId = getArguments().getInt(ARG_ERROR_MESSAGE_RES_ID);
            errorMessage = getResources().getString(errorMessageResId);

            int callToActionMessageResId =
                    getArguments().getInt(ARG_CALL_TO_ACTION_MESSAGE_RES_ID);

            if (callToActionMessageResId != INVALID_RES_ID) {
                callToActionMessage = getResources().getString(callToActionMessageResId);
            }

            showOkayButton =
                    getArguments().getBoolean(ARG_SHOW_OKAY_BUTTON_ID);

            int okayButtonMessageResId = getArguments()
                    .getInt(ARG_OKAY_BUTTON_MESSAGE_RES_ID);
            if (okayButtonMessageResId != INVALID_RES_ID) {
                okayButtonMessage = getResources().getString(okayButtonMessageResId);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain untitled dialog with a transparent window background; setContentView has to come
        // before ButterKnife.bind, which looks the views up in the dialog's content.
        Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        ButterKnife.bind(this, dialog);

        errorIconImageView.setImageResource(alertIconDrawableResId);

        errorTitleField.setGravity(Gravity.CENTER_HORIZONTAL);
        errorTitleField.setText(errorTitle);

        errorMessageField.setGravity(Gravity.CENTER_HORIZONTAL);
        errorMessageField.setText(errorMessage);

        // Shown only when onCreate resolved a call-to-action string.
        if (callToActionMessage == null) {
            callToActionButton.setVisibility(View.GONE);
        } else {
            callToActionButton.setVisibility(View.VISIBLE);
            callToActionButton.setText(callToActionMessage);
        }

        // The custom label is applied only when non-empty, while visibility depends on
        // showOkayButton alone.
        if (okayButtonMessage != null && !okayButtonMessage.isEmpty()) {
            okayButton.setText(okayButtonMessage);
        }
        okayButton.setVisibility(showOkayButton ? View.VISIBLE : View.GONE);

        return dialog;
    }

    /**
     * Committing with state loss avoids the exception thrown after onSaveInstanceState, though the
     * dialog may then not come back on restore; any IllegalStateException that still occurs is
     * only printed.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Size the dialog to the alert dimensions
        int width = getResources().getDimensionPixelSize(R.dimen.face_scanner_alert_width);
        int height = getResources().getDimensionPixelSize(R.dimen.face_scanner_alert_height);
        // Window size comes from dimension resources and is set each time the fragment resumes.
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After unbind the view fields are null, which makes later setMessage calls do nothing.
        listener = null;

        ButterKnife.unbind(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs on a back press or outside touch and also when either button cancels the dialog.
        super.onCancel(dialog);

        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Does nothing until views are bound or after they are unbound; a null message clears the
     * text.
     */
    public void setMessage(String message) {
        if (errorMessageField == null) return;

        if (message == null) {
            message = "";
        }
        errorMessageField.setText(message);
    }

    /**
     * Cancelling also reaches onCancel, so a listener gets both onCancel and
     * onCallToActionButtonClick for this click.
     */
    @OnClick(R.id.callToActionButton)
    protected void onCallToActionButtonClick() {
        getDialog().cancel();

        if (listener != null) {
            listener.onCallToActionButtonClick();
        }
    }

    /**
     * The okay button only cancels, so a listener hears just onCancel.
     */
    @OnClick(R.id.okayButton)
    protected void onOkayButtonClick() {
        getDialog().cancel();
    }

    public void setErrorDialogListener(ErrorDialogListener listener) {
        this.listener = listener;
    }

    public interface ErrorDialogListener {
        void onCancel();

        void onCallToActionButtonClick();
    }

    /**
     * No-op listener, so callers can override only the callback they need.
     */
    public static class SimpleDialogListener implements ErrorDialogListener {
        @Override
        public void onCancel() {}

        @Override
        public void onCallToActionButtonClick() {}
    }
}
