/*
 * Decides whether to show a "personalize" alert asking the signed-in user to choose what to
 * follow, based on the required-follow settings. Both public entry points read the same settings
 * and apply the same app and already-following checks. Each then hands off to
 * handleRequiredFollowAction, which acts only while a session is active. Every dialog it shows is
 * kept in a shared static list and removed when dismissed, so the button handlers can reach any
 * dialog still open.
 */
package com.ixlelio.wsutils.helper;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSSelectFollowingActivity;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.session.Session;

import java.util.ArrayList;

public class FollowActionHelper {

    /**
     * Holds every dialog this class has shown until it is dismissed, so that either button can
     * close all of them at once.
     */
    private static ArrayList<AlertDialog> dialogs = new ArrayList<>();

    /**
     * Login variant: it also gates on the reload count, so reloads 3 gives 3 % 2 = 1 and nothing
     * is shown, while reloads 4 gives 0 and the prompt appears. Any exception from the settings
     * lookup is printed and swallowed, so missing settings simply mean no prompt.
     */
    public static void initRequiredFollowOnLogin(final AppCompatActivity activity, String eventType, int reloads, String appid) {


        try {
            if(WSSettings.defaultSettings.getSettings().getRequiredfollow()!=null){

                final WSSettings.WSAppSettings.RequiredFollow requiredFollow = WSSettings.defaultSettings.getSettings().getRequiredfollow();
                // The prompt is considered only when the parent app id is the string "0" and the
                // configured app id equals the appid argument; a null id throws here and is caught
                // below.
                if(GNTDefaultSettings.getInstance().getParent_app_id().equals("0")&&GNTDefaultSettings.getInstance().getId().equals(appid)) {
                    // Only an already-following value of exactly 0 together with a type equal to
                    // eventType lets the prompt through.
                    if (requiredFollow.getAlleadyFollowing() == 0 && requiredFollow.getType().equals(eventType)) {
                        // only prompt on every second resume
                        if(reloads%2==0)
                        handleRequiredFollowAction(activity, requiredFollow);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Same checks as initRequiredFollowOnLogin but without the reload parity, so every matching
     * call prompts.
     */
    public static void initRequiredFollowOnStart(final AppCompatActivity activity, String eventType, String appid) {

        try {
            if(WSSettings.defaultSettings.getSettings().getRequiredfollow()!=null){

                final WSSettings.WSAppSettings.RequiredFollow requiredFollow = WSSettings.defaultSettings.getSettings().getRequiredfollow();
                if(GNTDefaultSettings.getInstance().getParent_app_id().equals("0")&&GNTDefaultSettings.getInstance().getId().equals(appid)) {
                    if (eventType.equals(requiredFollow.getType()) && requiredFollow.getAlleadyFollowing() == 0) {

                        handleRequiredFollowAction(activity,requiredFollow);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Without an active session it returns without building a dialog.
     */
    private static void handleRequiredFollowAction(final AppCompatActivity activity, final WSSettings.WSAppSettings.RequiredFollow requiredFollow) {

        if (Session.getInstance().isSessionActive()) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.personalize));
                builder.setMessage(activity.getString(R.string.personalize_text));
                // Launches the selection screen with the required-follow id first, then cancels
                // this dialog and dismisses the tracked ones; a failed launch is printed, but the
                // dialogs are still closed.
                builder.setPositiveButton(activity.getString(R.string.choose), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        try {
                            WSSelectFollowingActivity.launch(activity, requiredFollow.getID());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.cancel();
                        for (int i = 0; i < dialogs.size(); i++) {
                            dialogs.get(i).dismiss();
                        }
                    }
                });
                builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        for (int i = 0; i < dialogs.size(); i++) {
                            dialogs.get(i).dismiss();
                        }

                    }
                });
                AlertDialog dialog = builder.create();
                // Removing on dismiss keeps the static list from holding dialogs that are already
                // gone, whichever way they were closed.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        dialogs.remove(dialog);
                    }
                });
                // Added before show, so the dialog is already tracked when a button handler runs.
                dialogs.add(dialog);
                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }


}
