package com.ixlelio.gntutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Utility class to take care of the sharing process on hte 3 apps used in GNT.
 */

public class GNTShare {
    ///////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    /**
     * Only the WhatsApp and Twitter constants are honoured by shareText; any other package name
     * leaves the intent untargeted.
     */
    public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    public static final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";

    private static final String INTENT_TYPE_IMAGE = "image/png";
    private static final String INTENT_TYPE_TEXT = "text/plain";

    ///////////////////////////////////////////////////////////////////////////
    // Instance variables
    ///////////////////////////////////////////////////////////////////////////
    private CallbackManager mFacebookCallbackManager;
    /**
     * Bound to the activity given to the constructor. Results reach the callback only through
     * mFacebookCallbackManager.
     */
    private ShareDialog mShareDialog;

    ///////////////////////////////////////////////////////////////////////////
    // Public methods - style/text/images
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Hide the default constructor.
     */
    private GNTShare() { }

    /**
     * Default public constructor.
     * @param activity Activity where facebook will be initialized.
     * @param facebook_Callback {@link FacebookCallback<Sharer.Result>} Callback to be called when facebook does its job.
     */
    public GNTShare(Activity activity, FacebookCallback<Sharer.Result> facebook_Callback) {
        // The SDK is initialized per instance, so every GNTShare created calls sdkInitialize and
        // activateApp again.
        initializeFaceBookSDK(activity, facebook_Callback);
    }

    /**
     * Method to handle the open of the system share dialog.
     * It can be targeted to a specific app - Whatsapp, twitter
     * @param activity Activity where this must be called.
     * @param text String to be shared.
     * @param packageName Package name template of the app to be targeted, can be null if no app is to be targeted.
     */
    public static void shareText(final Activity activity, final String text, final String packageName) {
        // Posted to the UI thread so callers may invoke this from a background thread and the
        // toast and startActivity still run on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    shareIntent.setType(INTENT_TYPE_TEXT);
                    // The null check is required because a switch on a null String throws
                    // NullPointerException. A null or unrecognised package opens the chooser with
                    // every text handler.
                    if (packageName != null) {
                        switch (packageName) {
                            case WHATSAPP_PACKAGE_NAME:
                                shareIntent.setPackage(WHATSAPP_PACKAGE_NAME);
                                break;
                            case TWITTER_PACKAGE_NAME:
                                shareIntent.setPackage(TWITTER_PACKAGE_NAME);
                                break;
                        }
                    }

                    // The chooser has an empty title. Any exception from building or starting it
                    // is caught below and only shows the default error toast.
                    activity.startActivity(Intent.createChooser(shareIntent, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity.getBaseContext(), R.string.default_error_message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Method to handle the share of just a text on gmail.
     * Falls back to the system share dialog if no gmail app is found.
     * @param activity Activity that is calling this.
     * @param text Text to be shared.
     * @param emailAddress Optional if addresse is to be added.
     * @param subject Optional if the subject is already added.
     */
    public static void shareTextOnGMail(final Activity activity, final String text, String emailAddress, String subject) {
        // Unlike shareText, this runs on the caller's thread, so it must be called from the UI
        // thread.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddress == null ? null : new String[]{emailAddress});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType(INTENT_TYPE_TEXT);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);

        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(emailIntent, 0);
        ResolveInfo best = null;
        for (ResolveInfo info : activities) {
            // A match is a package ending in ".gm" or an activity class name containing "gmail" in
            // any case. When several match, the last one in the list wins.
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        }
        if (best != null) {
            // The explicit class skips the chooser and opens the matched activity directly.
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            activity.startActivity(emailIntent);
        } else {
            // The fallback carries only the text; emailAddress and subject are not passed on.
            shareText(activity, text, null);
        }
    }

    /**
     * Method to share a bitmap completely on the system menu.
     * the app to be targeted will come up from a dialog menu.
     * @param activity Activity that will handle the share.
     * @param bitmap Bitmap to be shared.
     * @param file_name Name of the bitmap file.
     * @param dialog The progress dialog for the user feedback, dismissed once the share is started or fails.
     */
    public static void shareBitmapOnSystem(final Activity activity, final Bitmap bitmap, final String file_name, final ProgressDialog dialog) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The image goes to <cacheDir>/<file_name>.png, so "promo" becomes promo.png.
                    // A later share with the same name overwrites it, including one from
                    // sendEmailUsingSelectedEmailApp.
                    File cachePath = new File(activity.getApplicationContext().getCacheDir(), file_name + ".png");
                    FileOutputStream fOut;
                    fOut = new FileOutputStream(cachePath);
                    // PNG is lossless, so the quality value 100 is ignored by Bitmap.compress.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    // The stream is flushed and closed before the URI is handed out, so the
                    // receiving app reads a complete file.
                    fOut.close();
                    cachePath.setReadable(true, false);

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The authority must equal a FileProvider declared as "<package>.provider"
                    // whose paths include the cache directory. Otherwise getUriForFile throws
                    // IllegalArgumentException, which the IOException catch below does not handle.
                    Uri photoURI = FileProvider.getUriForFile(activity.getBaseContext(), activity.getApplication().getPackageName() + ".provider", cachePath);
                    share.putExtra(Intent.EXTRA_STREAM, photoURI);
                    share.setType(INTENT_TYPE_IMAGE);
                    share.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    activity.startActivity(share);
                    // The progress dialog is dismissed only after startActivity returns.
                    dialog.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Method to target exclusively the email client to share the bitmap.
     * @param activity Activity where this must run.
     * @param bitmap Bitmap that will be shared as an image.
     * @param file_name String with the file name.
     * @param dialog Progress dialog for feedback purposes.
     */
    public static void shareBitmapOnGmail(final Activity activity, final Bitmap bitmap, final String file_name, final ProgressDialog dialog) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Verify if there is any email client among the installed apps.
                    final PackageManager pm = activity.getPackageManager();
                    ResolveInfo selectedEmailActivity = null;

                    // SENDTO with "mailto:" resolves only apps that handle email addresses, which
                    // excludes generic share targets.
                    Intent emailDummyIntent = new Intent(Intent.ACTION_SENDTO);
                    emailDummyIntent.setData(Uri.parse("mailto:"));

                    List<ResolveInfo> emailActivities = pm.queryIntentActivities(emailDummyIntent, 0);

                    // Fall back to apps that handle message/rfc822.
                    if (emailActivities == null || emailActivities.size() == 0) {
                        // This query runs only when no mailto handler was found.
                        Intent emailDummyIntentRFC822 = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        emailDummyIntentRFC822.setType("message/rfc822");
                        emailActivities = pm.queryIntentActivities(emailDummyIntentRFC822, 0);
                    }

                    // Display to the user the available email clients.
                    if (emailActivities != null && !emailActivities.isEmpty()) {
                        // If there is only one email client -no chooser would be needed.
                        if (emailActivities.size() == 1) {
                            // With exactly one client, the picker is skipped.
                            selectedEmailActivity = emailActivities.get(0);
                        } else {
                            // If there is default email client configured from user.
                            for (ResolveInfo currAvailableEmailActivity : emailActivities) {
                                // If several clients are marked default, the last one wins.
                                if (true == currAvailableEmailActivity.isDefault) {
                                    selectedEmailActivity = currAvailableEmailActivity;
                                }
                            }
                        }
                        // Case where there is more than one email client and none of them is configured as default.
                        if (selectedEmailActivity != null) {
                            sendEmailUsingSelectedEmailApp(activity, bitmap, file_name, selectedEmailActivity);
                            dialog.dismiss();
                        } else {
                            final String[] availableEmailAppsName = new String[emailActivities.size()];
                            for (int i = 0; i < emailActivities.size(); i++) {
                                // Labels are built in list order, so the index "which" in the
                                // click handler maps back to the same ResolveInfo.
                                availableEmailAppsName[i] = emailActivities.get(i).activityInfo.applicationInfo.loadLabel(pm).toString();
                            }
                            // Final copy needed for capture by the anonymous listener, since
                            // emailActivities is reassigned above.
                            final List<ResolveInfo> emailActivitiesForDialog = emailActivities;
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                            builder.setTitle("");
                            builder.setItems(availableEmailAppsName, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // "dialog" here is the listener parameter and shadows the
                                    // outer ProgressDialog, so the dismiss below closes the
                                    // picker.
                                    sendEmailUsingSelectedEmailApp(activity, bitmap, file_name, emailActivitiesForDialog.get(which));
                                    dialog.dismiss();
                                }
                            });

                            builder.create().show();
                            dialog.dismiss();
                        }
                    }
                    // Case of no email clients available.
                    else {
                        sendEmailUsingSelectedEmailApp(activity, bitmap, file_name, null);
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    // Exceptions are only logged. The progress dialog is not dismissed on this
                    // path.
                    e.printStackTrace();
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public methods - Facebook
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Method to initialize the facebook SDK for sharing purposes.
     * @param activity Activity that will be responsible for handling the share.
     * @param facebook_callback {@link FacebookCallback<Sharer.Result>} to handle the result of the operation by facebook.
     */
    private void initializeFaceBookSDK(Activity activity, FacebookCallback<Sharer.Result> facebook_callback) {
        // Must run before CallbackManager and ShareDialog are created, because both use the
        // initialized SDK.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        AppEventsLogger.activateApp(activity);
        mFacebookCallbackManager = CallbackManager.Factory.create();
        mShareDialog = new ShareDialog(activity);
        // The callback fires only if the host activity forwards onActivityResult to
        // getFaceBookCallbackManager().
        mShareDialog.registerCallback(mFacebookCallbackManager, facebook_callback);
    }

    /**
     * Method to share a link using facebook SDK.
     * @param link String with the url to be shared..
     */
    public void shareFacebookLink(String link) {
        // Uri.parse does not validate; a malformed link is passed to the dialog as is.
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build();
        mShareDialog.show(content);
    }

    /**
     * Method to share an image via facebook SDK.
     * Requires the facebook app; if it is not installed a message is shown instead.
     * @param activity Activity that will handle the share.
     * @param bitmap Bitmap to be shared.
     * @param dialog The progress dialog for the user feedback, dismissed when done.
     */
    public void shareFacebookImage(final Activity activity, final Bitmap bitmap, final ProgressDialog dialog) {
        // Photo sharing is offered only when the native Facebook app is present; otherwise a toast
        // is shown and the dialog is closed.
        if (isPackageInstalled(activity.getApplicationContext(), FACEBOOK_PACKAGE_NAME)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                    SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                    mShareDialog.show(content);
                    dialog.dismiss();

                }
            });
        } else {
            Toast.makeText(activity.getApplicationContext(), R.string.is_facebook_installed, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }

    /**
     * Method to share a video through facebook SDK.
     * @param video_file_uri Uri of a local video file.
     */
    public void shareFacebookVideo(Uri video_file_uri) {
        // Expects a local file URI, not a remote URL.
        ShareVideo video = new ShareVideo.Builder().setLocalUrl(video_file_uri).build();
        ShareVideoContent content = new ShareVideoContent
                .Builder()
                .setVideo(video)
                .build();

        mShareDialog.show(content);
    }

    /**
     * Utility method to verify if a specific package is installed.
     * @param context Context.
     * @param package_name String with the package name.
     * @return True if the package is installed false otherwise.
     */
    public static boolean isPackageInstalled(Context context, String package_name) {
        PackageManager packageManager = context.getPackageManager();
        // Starts as true and is flipped only when getPackageInfo throws, so any exception, not
        // just NameNotFoundException, counts as not installed.
        boolean available = true;
        try {
            packageManager.getPackageInfo(package_name, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            available = false;
        }
        return available;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Getters
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Getter method to get the facebook callback manager to track the status of the facebook operations.
     * @return {@link CallbackManager} FacebookCallbackManager
     */
    public CallbackManager getFaceBookCallbackManager() {
        return this.mFacebookCallbackManager;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Method to send a image through an email client.
     * @param activity Activity from which this method was called.
     * @param bitmap bitmap to be sent by the email client.
     * @param file_name String with the filename.
     * @param p_selectedEmailApp Email client selected by the user, null to let the user pick one from a chooser.
     */
    private static void sendEmailUsingSelectedEmailApp(Activity activity, Bitmap bitmap, String file_name, ResolveInfo p_selectedEmailApp) {
        try {
            // Same cache path scheme as shareBitmapOnSystem, so both write to
            // <cacheDir>/<file_name>.png.
            File cachePath = new File(activity.getApplicationContext().getCacheDir(),  file_name + ".png");
            FileOutputStream fOut;
            fOut = new FileOutputStream(cachePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            cachePath.setReadable(true, false);

            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            Uri photoURI = FileProvider.getUriForFile(activity.getBaseContext(), activity.getApplication().getPackageName() + ".provider", cachePath);
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, photoURI);
            // Intent.setType below clears data set here, so the sent intent carries only the image
            // type and the stream.
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.setType(INTENT_TYPE_IMAGE);
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

            if (p_selectedEmailApp != null) {
                // The explicit component bypasses the chooser. Null instead opens a chooser over
                // every image/png handler.
                emailIntent.setComponent(new ComponentName(p_selectedEmailApp.activityInfo.packageName, p_selectedEmailApp.activityInfo.name));
                activity.startActivity(emailIntent);
            } else {
                activity.startActivity(Intent.createChooser(emailIntent, ""));
            }

        }
        catch (Exception e)
        {
            // Failures (file write, provider URI, startActivity) are only logged; the caller gets
            // no signal.
            e.printStackTrace();
        }
    }
}
