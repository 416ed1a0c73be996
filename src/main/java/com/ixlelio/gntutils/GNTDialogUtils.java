/*
 * Every factory goes through create, which differs only in which buttons it adds and whether an
 * EditText becomes the dialog's content. A one-element boolean array shared by the button and
 * cancel listeners records that an answer was given, so a cancel arriving after a button click
 * reports nothing further.
 */
package com.ixlelio.gntutils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * Builds the app's dialogs. They are returned unshown; the callback receives the dialog and closes
 * it. Cancelling with back counts as the negative answer.
 */
public class GNTDialogUtils {

    public static AlertDialog createYesNoDialog(Activity activity, String positiveText, String negativeText,
                                                String message, DialogCallback callback) {
        // Labels are passed on by position, giving both a positive and a negative button and no
        // input field.
        return create(activity, message, positiveText, negativeText, null, callback);
    }

    public static AlertDialog createOKDialog(Activity activity, String message, DialogCallback callback) {
        // With a null negative label no negative button is added, but back still reaches
        // onNegativeClick through the cancel listener.
        return create(activity, message, activity.getString(android.R.string.ok), null, null, callback);
    }

    /**
     * Takes the negative label first, the order its callers pass.
     */
    public static AlertDialog createYesNoDialogWithInput(Activity activity, String negativeText, String positiveText,
                                                         String message, DialogCallback callback) {
        // The EditText is not kept anywhere else, so the callback can reach it only through the
        // dialog it receives.
        return create(activity, message, positiveText, negativeText, new EditText(activity), callback);
    }

    private static AlertDialog create(Activity activity, String message, String positiveText, String negativeText,
                                      View input, final DialogCallback callback) {
        // An array is used because the anonymous listeners may capture only effectively final
        // locals, and the flag must still change.
        final boolean[] answered = {false};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the callback, so a cancel triggered afterwards, for example
                        // by the callback calling cancel, does not also report a negative answer.
                        answered[0] = true;
                        callback.onPositiveClick((AlertDialog) dialog);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A cancel that follows a button answer is ignored; only an unanswered
                        // cancel counts as the negative answer.
                        if (!answered[0]) {
                            answered[0] = true;
                            callback.onNegativeClick((AlertDialog) dialog);
                        }
                    }
                });
        // A null label skips the negative button, which is how createOKDialog gets a single
        // button.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    answered[0] = true;
                    callback.onNegativeClick((AlertDialog) dialog);
                }
            });
        }
        // Only createYesNoDialogWithInput passes a view; the others pass null and show the message
        // alone.
        if (input != null) {
            builder.setView(input);
        }
        // create builds the dialog without showing it.
        return builder.create();
    }

    /**
     * onNegativeClick serves both the negative button and cancelling with back.
     */
    public interface DialogCallback {
        void onPositiveClick(AlertDialog dialog);

        void onNegativeClick(AlertDialog dialog);
    }
}
