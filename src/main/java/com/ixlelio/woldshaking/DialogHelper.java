/*
 * Builds and shows alert dialogs through GNTDialogUtils for logout, login, closing the app, errors
 * and update notices. Each method creates the dialog with localized strings, sets what the buttons
 * do, then shows it at once. The close and error dialogs relaunch WorldShaking in a cleared task
 * with an "exit" extra and finish the current activity. The login dialog hands off to
 * LoginActivity, and the update dialog opens the app's store listing.
 */
package com.ixlelio.woldshaking;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.ixlelio.gntutils.GNTDialogUtils;
import com.ixlelio.gntutils.audio.GNTAudioService;

public class DialogHelper {

    /* ---- LOGOUT ---- */

    public static void showLogoutDialog(final Activity activity, final GNTDialogUtils.DialogCallback callback){
        // Both buttons only pass the click to the caller's callback, so the caller decides whether
        // to dismiss the dialog and what logout does.
        AlertDialog dialog = GNTDialogUtils.createYesNoDialog(activity, activity.getString(R.string.yes), activity.getString(R.string.cancel),
                activity.getString(R.string.logout_message), new GNTDialogUtils.DialogCallback() {

                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        callback.onPositiveClick(dialog);
                    }

                    @Override
                    public void onNegativeClick(AlertDialog dialog) {
                        callback.onNegativeClick(dialog);
                    }

                });
        dialog.show();
    }

    /* ---- LOGIN ---- */

    public static void showLoginDialog(@NonNull final Activity activity,
                                       @NonNull final String origin,
                                       @Nullable final Object object,
                                       final int position) {

        AlertDialog dialog = GNTDialogUtils.createYesNoDialog(activity, activity.getString(R.string.login), activity.getString(R.string.cancel),
                activity.getString(R.string.login_text), new GNTDialogUtils.DialogCallback() {
                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        // The dialog is closed before LoginActivity starts. Origin, object and
                        // position go through unchanged, with false as the second launch argument.
                        dialog.cancel();
                        LoginActivity.launch(activity, false, origin, object, position);
                    }

                    @Override
                    public void onNegativeClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    /* ---- CLOSE / EXIT ---- */

    public static void showCloseDialog(final Activity activity, final GNTAudioService service) {
        AlertDialog dialog = GNTDialogUtils.createYesNoDialog(activity, activity.getString(R.string.yes), activity.getString(R.string.cancel),
                activity.getString(R.string.close_message), new GNTDialogUtils.DialogCallback() {

                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        dialog.cancel();
                        Intent intent = new Intent(activity, WorldShaking.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity in the current
                        // task and starts WorldShaking as its new root, so the "exit" extra
                        // reaches a fresh instance.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("exit", true);
                        // The service may be null, in which case only the restart and finish
                        // happen.
                        if (service != null) {
                            service.stop();
                        }
                        activity.startActivity(intent);
                        // The calling activity is finished as well, after the restart intent has
                        // been sent.
                        activity.finish();
                    }

                    @Override
                    public void onNegativeClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    public static void showErrorDialog(final Activity activity) {
        // Same restart-and-exit flow as showCloseDialog, but with the error message and no audio
        // service to stop.
        AlertDialog dialog = GNTDialogUtils.createYesNoDialog(activity, activity.getString(R.string.yes), activity.getString(R.string.cancel),
                activity.getString(R.string.close_message_error), new GNTDialogUtils.DialogCallback() {

                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        dialog.cancel();
                        Intent intent = new Intent(activity, WorldShaking.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("exit", true);
                        activity.startActivity(intent);
                        activity.finish();
                    }

                    @Override
                    public void onNegativeClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /* ---- UPDATE INFORMATION ---- */

    public static void showUpdateInfoDialog(final Activity activity) {
        AlertDialog dialog = GNTDialogUtils.createOKDialog(activity, activity.getString(R.string.update_info_message), new GNTDialogUtils.DialogCallback() {

            @Override
            public void onPositiveClick(AlertDialog dialog) {
                dialog.cancel();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The listing address is built from the package name at runtime, so each build
                // flavor opens its own listing.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                activity.startActivity(intent);
            }

            @Override
            public void onNegativeClick(AlertDialog dialog) {
                // A negative click only closes the dialog and opens nothing.
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
