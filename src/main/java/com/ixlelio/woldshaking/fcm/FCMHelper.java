/*
 * Sends the current Firebase messaging token to the backend through the SDK when it differs from
 * the value stored under "fcm_token". The new token is saved to the given preferences only after
 * the server reports success. The activity is used only to read the app id string.
 */
package com.ixlelio.woldshaking.fcm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixlelio.gntutils.GNTLog;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.woldshaking.R;
import com.ixlelio.wsutils.WorldShakingSDK;

public class FCMHelper {

    public static void updateFCM(SharedPreferences sharedPreferences, Activity activity,
                                 WorldShakingSDK sdk) {
        // "DEFAULT" is returned when nothing has been stored yet, so on a first run any real token
        // differs from it and is sent.
        String pushKey = sharedPreferences.getString("fcm_token","DEFAULT");
        if(!"fcm_token".equals(pushKey)) {
            // getToken can be null before the instance ID is ready; in that case nothing is sent
            // and a later call can retry.
            if (FirebaseInstanceId.getInstance().getToken() != null) {
                if (!FirebaseInstanceId.getInstance().getToken().equals(pushKey)) {
                        pushKey = FirebaseInstanceId.getInstance().getToken();
                        GNTLog.d(pushKey);
                        ArrayMap<String, String> params = new ArrayMap<>();
                        params.put("app_id", activity.getString(R.string.app_id));
                        params.put("push_device", "AND");
                        params.put("push_key", pushKey);
                        // The first map is empty, and the second carries the app id, device type
                        // "AND" and the token.
                        sdk.updateGCM(new ArrayMap<String, String>(), params, new GNTRequestUtils.GNTRequestCallback<String>() {
                            @Override
                            public void onSuccess(String response) {
                                // Saved only once the server took it, so a failed request is sent
                                // again on the next start.
                                sharedPreferences.edit().putString("fcm_token", params.get("push_key")).apply();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                GNTLog.d(throwable.toString());
                            }
                        });
                }
            }
        }
    }
}
