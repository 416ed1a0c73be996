/*
 * Static helpers for an Android app built on the WSSettings, GNTDefaultSettings and
 * WorldShakingSDK types. They filter server menus down to supported page types and append a
 * privacy or share-app entry. Other helpers cache page JSON in SharedPreferences under the key
 * "saved_content" (an id list) and keys "data_content_<id>", and tint drawables from the
 * GNTDefaultSettings singleton style. The rest check location permissions, show a no-connection
 * dialog and start or end Firebase App Indexing actions. The follow, like and participate helpers
 * pick a request from the passed Content's current state, then patch whichever adapter row sits at
 * the given position when the callback succeeds.
 */
package com.ixlelio.wsutils.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTDialogUtils;
import com.ixlelio.gntutils.GNTLog;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.TimelineObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSUtils {

    /**
     * Keeps, in their original order, only the entries whose page type is listed by
     * WSContentPageType.getTypes(). For example, [valid, unknown type, null entry] becomes a
     * one-element array. A null menu array throws at menu.length, because that read sits outside
     * the try.
     */
    public static WSSettings.WSMenu[] getCleanedMenu(WSSettings.WSMenu[] menu) {
        ArrayList<WSSettings.WSMenu> menus = new ArrayList<>();
        for (int i = 0; i < menu.length; i++) {
            try {
                WSSettings.WSMenu entry = menu[i];
                String pagetype = entry.getSettings().getPagetype();
                if (isValidContentPageType(pagetype)) {
                    menus.add(entry);
                }
            } catch (Exception e) {
                // Reached when an entry or its settings is null, since getSettings() or
                // getPagetype() then throws. The entry is dropped and the loop carries on.
                GNTLog.e("Type not supported");
            }
        }
        return menus.toArray(new WSSettings.WSMenu[menus.size()]);
    }

    /**
     * Filters the menu as getCleanedMenu does, then appends one privacy entry built from the four
     * arguments. Two valid entries give a three-element array with the privacy entry at index 2.
     */
    public static WSSettings.WSMenu[] addPrivacy(WSSettings.WSMenu[] menu, String privacyIcon, String privacyTitle, String privacyPageType, String privacyUrl) {
        ArrayList<WSSettings.WSMenu> menus = new ArrayList<>();
        // WSMenu and WSMenuSettings are inner classes, so each needs an enclosing WSSettings
        // instance. A throwaway one is created for each.
        WSSettings.WSMenu privacy = new WSSettings().new WSMenu();
        WSSettings.WSMenuSettings privacySettings = new WSSettings().new WSMenuSettings();
        for (int i = 0; i < menu.length; i++) {
            try {
                WSSettings.WSMenu entry = menu[i];
                String pagetype = entry.getSettings().getPagetype();
                if (isValidContentPageType(pagetype)) {
                    menus.add(entry);
                }
            } catch (Exception e) {
                GNTLog.e("Type not supported");
            }
        }
        privacySettings.setIcon(privacyIcon);
        privacySettings.setTitle(privacyTitle);
        privacySettings.setPagetype(privacyPageType);
        privacySettings.setUrl(privacyUrl);
        // The position field is set to 0 even though the entry is placed last in the returned
        // array, so array order and this field disagree.
        privacy.setPosition(0);
        privacy.setSettings(privacySettings);
        menus.add(privacy);

        return menus.toArray(new WSSettings.WSMenu[menus.size()]);
    }

    /**
     * Same filtering as getCleanedMenu, then appends a share-app entry. Unlike addPrivacy, it sets
     * no URL.
     */
    public static WSSettings.WSMenu[] addShareApp(WSSettings.WSMenu[] menu, String shareAppIcon, String shareAppTitle, String shareAppPageType) {
        ArrayList<WSSettings.WSMenu> menus = new ArrayList<>();
        WSSettings.WSMenu shareApp = new WSSettings().new WSMenu();
        WSSettings.WSMenuSettings shareAppSettings = new WSSettings().new WSMenuSettings();
        for (int i = 0; i < menu.length; i++) {
            try {
                WSSettings.WSMenu entry = menu[i];
                String pagetype = entry.getSettings().getPagetype();
                if (isValidContentPageType(pagetype)) {
                    menus.add(entry);
                }
            } catch (Exception e) {
                GNTLog.e("Type not supported");
            }
        }
        shareAppSettings.setIcon(shareAppIcon);
        shareAppSettings.setTitle(shareAppTitle);
        shareAppSettings.setPagetype(shareAppPageType);
        shareApp.setPosition(0);
        shareApp.setSettings(shareAppSettings);
        menus.add(shareApp);

        return menus.toArray(new WSSettings.WSMenu[menus.size()]);
    }

    /**
     * Exact, case-sensitive match via ArrayList.contains. A null type matches only if the type
     * list itself holds null.
     */
    public static boolean isValidContentPageType(String type) {
        ArrayList<String> existing_types = WSSettings.WSContentPageType.getTypes();
        return existing_types.contains(type);
    }

    /**
     * Expects response to be a JSON array of objects, each with an "id" string. Returns true only
     * when every step succeeds, and false on any exception.
     */
    public static boolean saveAppPages(String response, SharedPreferences prefs) {
        try {
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            // On the first run the preference holds "", which Gson turns into null, so the else
            // branch starts an empty list.
            ArrayList<String> saved_content = new Gson().fromJson(prefs.getString("saved_content", ""), type);
            if (saved_content != null) {
                // drop previously stored pages before writing the new ones
                for (String id : saved_content) {
                    // Each page key recorded by the previous call is removed before new pages are
                    // parsed. If the parse below then fails, those removals have already been
                    // applied and the method returns false.
                    prefs.edit().remove("data_content_" + id).apply();
                }
            } else {
                saved_content = new ArrayList<>();
            }
            // A malformed response, or an element without "id", throws into the catch below. Pages
            // written before the failure stay stored, but the id list is not updated.
            JSONArray list = new JSONArray(response);
            for (int i = 0; i < list.length(); i++) {
                JSONObject object = list.getJSONObject(i);
                String id = object.getString("id");
                // Each page is saved as its raw JSON text. Every edit().apply() is a separate
                // asynchronous commit.
                prefs.edit().putString("data_content_" + id, object.toString()).apply();
                saved_content.add(id);
            }
            // The id list written here is what the next call reads to find the keys to remove.
            prefs.edit().putString("saved_content", new Gson().toJson(saved_content, type)).apply();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Tints with the primary color only when the color scheme is not BLACK. In BLACK mode the
     * drawable is returned untouched. MULTIPLY blends the filter color with the drawable's pixels,
     * and the filter is set on the passed instance itself.
     */
    public static Drawable getPrimaryColoredDrawableIfBlackMode(Drawable drawable) {
        GNTDefaultSettings.GNTAppStyle style = GNTDefaultSettings.getInstance().getStyle();
        if (!style.getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK))
            drawable.setColorFilter(style.getColors().getPrimary_color(), PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    /**
     * Same rule as the method above, but uses the text/icons color instead of the primary color.
     */
    public static Drawable getLightPrimaryColoredDrawableIfBlackMode(Drawable drawable) {
        GNTDefaultSettings.GNTAppStyle style = GNTDefaultSettings.getInstance().getStyle();
        if (!style.getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK))
            drawable.setColorFilter(style.getColors().getText_icons_color(), PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    /**
     * Returns true only when both fine and coarse location are granted. It only checks and never
     * requests either permission.
     */
    public static boolean checkPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the no_connection string with a single OK-style dialog. Both button callbacks just
     * cancel it.
     */
    public static void showNoConnectionDialog(final Activity activity) {
        AlertDialog dialog = GNTDialogUtils.createOKDialog(activity, activity.getString(R.string.no_connection), new GNTDialogUtils.DialogCallback() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                dialog.cancel();
            }

            @Override
            public void onNegativeClick(AlertDialog dialog) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Starts an indexing action only when Google app indexing is enabled in the app-store settings
     * and the content has a non-empty deeplink path. The action built by Content.getAction here is
     * ended by removeFromAppIndex.
     */
    public static void addToAppIndex(final WSMainActivity activity, final Content content) {
        try {
            if (GNTDefaultSettings.getInstance().getAppstores().getAndroid().isEnable_google_app_indexing()) {
                // A null deeplink path or missing settings throws here, and the catch-all
                // Throwable below silently skips indexing.
                if (!content.getDeeplink_path().equals("")) {
                    //use Firebase App Indexing for Android
                    FirebaseUserActions.getInstance().start(Content.getAction(content));
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Counterpart of addToAppIndex, under the same two conditions. It ends the action that
     * addToAppIndex started for this content.
     */
    public static void removeFromAppIndex(final WSMainActivity activity, final Content content) {
        try {
            if (GNTDefaultSettings.getInstance().getAppstores().getAndroid().isEnable_google_app_indexing()) {
                if (!content.getDeeplink_path().equals("")) {
                    //use Firebase App Indexing for Android
                    FirebaseUserActions.getInstance().end(Content.getAction(content));
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Sends follow when the passed content is not followed, otherwise unfollow. The new state and
     * server count go onto the adapter item at position, not onto the content argument.
     */
    public static void followContent(final WSMainActivity activity, final Content content, final WorldShakingSDK worldShakingSDK, final GNTBaseRecyclerViewAdapter adapter, final int position) {
        if (!content.isFollowing()) {
            content.follow(worldShakingSDK, new WorldShakingSDK.InteractionCallback() {
                @Override
                public void onSuccess(Interaction interaction) {
                    // The row is looked up by position when the response arrives. A Content row is
                    // changed in place.
                    if (adapter.get(position) instanceof Content) {
                        ((Content) adapter.get(position)).setFollowing(true);
                        ((Content) adapter.get(position)).setNum_follows(interaction.getCount());
                    } else if (adapter.get(position) instanceof TimelineObject) {
                        TimelineObject object = (TimelineObject) adapter.get(position);
                        // A TimelineObject keeps its content as a JSON tree, so the tree is
                        // decoded, changed and re-encoded. This local content shadows the
                        // parameter.
                        Content content = new Gson().fromJson(object.getObject(), Content.class);
                        content.setFollowing(true);
                        content.setNum_follows(interaction.getCount());
                        ((TimelineObject) adapter.get(position)).setObject(new Gson().toJsonTree(content).getAsJsonObject());
                    }
                    // Runs on every success, even when the row is neither type, so the row is
                    // always rebound.
                    adapter.notifyItemChanged(position);
                }

                @Override
                public void onError(Throwable error) {
                    // Failures are only logged, so the row keeps showing the pre-tap state.
                    GNTLog.e(error.toString());
                }
            });
        } else {
            content.unfollow(worldShakingSDK, new WorldShakingSDK.InteractionCallback() {
                @Override
                public void onSuccess(Interaction interaction) {
                    if (adapter.get(position) instanceof Content) {
                        ((Content) adapter.get(position)).setFollowing(false);
                        ((Content) adapter.get(position)).setNum_follows(interaction.getCount());
                    } else if (adapter.get(position) instanceof TimelineObject) {
                        TimelineObject object = (TimelineObject) adapter.get(position);
                        // Same decode, change and re-encode as the follow branch, with following
                        // set to false.
                        Content content = new Gson().fromJson(object.getObject(), Content.class);
                        content.setFollowing(false);
                        content.setNum_follows(interaction.getCount());
                        ((TimelineObject) adapter.get(position)).setObject(new Gson().toJsonTree(content).getAsJsonObject());
                    }
                    adapter.notifyItemChanged(position);
                }

                @Override
                public void onError(Throwable error) {
                    GNTLog.e(error.toString());
                }
            });
        }
    }

    /**
     * isLiked is an int flag. 0 sends like and stores 1, and any other value sends dislike and
     * stores 0. The like count always comes from interaction.getCount().
     */
    public static void likeContent(final WSMainActivity activity, final Content content, final WorldShakingSDK worldShakingSDK, final GNTBaseRecyclerViewAdapter adapter, final int position) {
        if (content.isLiked() == 0){
            content.like(worldShakingSDK, new WorldShakingSDK.InteractionCallback() {
                @Override
                public void onSuccess(Interaction interaction) {
                    if (adapter.get(position) instanceof Content) {
                        ((Content) adapter.get(position)).setLiked(1);
                        ((Content) adapter.get(position)).setNum_likes(interaction.getCount());
                    } else if (adapter.get(position) instanceof TimelineObject) {
                        TimelineObject object = (TimelineObject) adapter.get(position);
                        // Same round trip through the TimelineObject's JSON tree as in
                        // followContent.
                        Content content = new Gson().fromJson(object.getObject(), Content.class);
                        content.setLiked(1);
                        content.setNum_likes(interaction.getCount());
                        ((TimelineObject) adapter.get(position)).setObject(new Gson().toJsonTree(content).getAsJsonObject());
                    }
                    adapter.notifyItemChanged(position);
                }

                @Override
                public void onError(Throwable error) {
                    GNTLog.e(error.toString());
                }
            });
        }else{
            content.dislike(worldShakingSDK, new WorldShakingSDK.InteractionCallback() {
                @Override
                public void onSuccess(Interaction interaction) {
                    if (adapter.get(position) instanceof Content) {
                        ((Content) adapter.get(position)).setLiked(0);
                        ((Content) adapter.get(position)).setNum_likes(interaction.getCount());
                    } else if (adapter.get(position) instanceof TimelineObject) {
                        TimelineObject object = (TimelineObject) adapter.get(position);
                        // Same round trip, here resetting the flag to 0 with the server's count.
                        Content content = new Gson().fromJson(object.getObject(), Content.class);
                        content.setLiked(0);
                        content.setNum_likes(interaction.getCount());
                        ((TimelineObject) adapter.get(position)).setObject(new Gson().toJsonTree(content).getAsJsonObject());
                    }
                    adapter.notifyItemChanged(position);
                }

                @Override
                public void onError(Throwable error) {
                    GNTLog.e(error.toString());
                }
            });
        }
    }

    /**
     * Sends participate only when isParticipated() is 0. Otherwise the method does nothing, and
     * there is no undo path.
     */
    public static void participateContent(final WSMainActivity activity, final Content content, final WorldShakingSDK worldShakingSDK, final GNTBaseRecyclerViewAdapter adapter, final int position) {
        if (content.isParticipated() == 0)
            content.participate(worldShakingSDK, new WorldShakingSDK.InteractionCallback() {
                @Override
                public void onSuccess(Interaction interaction) {
                    // Only a Content row gets the flag and the confirmation dialog. A
                    // TimelineObject row is just rebound without changes.
                    if (adapter.get(position) instanceof Content) {
                        ((Content) adapter.get(position)).setIsParticipated(1);
                        // The dialog is raised on the content argument, not on the adapter item,
                        // using the participate_dialog string.
                        content.createParticipatedDialog(activity, activity.getString(R.string.participate_dialog));
                    }
                    adapter.notifyItemChanged(position);
                }

                @Override
                public void onError(Throwable error) {
                    // As with the other interactions, an error leaves the row as it was and is
                    // only logged.
                    GNTLog.e(error.toString());
                }
            });
    }
}
