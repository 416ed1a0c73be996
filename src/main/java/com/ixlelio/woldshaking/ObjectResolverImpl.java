package com.ixlelio.woldshaking;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.helper.ObjectResolver;
import com.ixlelio.wsutils.objects.App;

/**
 * Opens another app inside a new WorldShaking activity, passing its data as string extras.
 */
public class ObjectResolverImpl extends ObjectResolver {

    public ObjectResolverImpl(AppCompatActivity activity, WorldShakingSDK sdk) {
        super(activity, sdk);
    }

    @Override
    protected void createAndOpenApp(String id) {
        Intent intent = new Intent(mActivity, WorldShaking.class);
        intent.putExtra("app_id", id);
        // The style object is sent as JSON, so the receiver must parse it back with a matching
        // type.
        intent.putExtra("app_style", new Gson().toJson(GNTDefaultSettings.getInstance().getStyle()));
        mActivity.startActivity(intent);
    }

    @Override
    protected void createAndOpenApp(App app) {
        Intent intent = new Intent(mActivity, WorldShaking.class);
        intent.putExtra("app_id", String.valueOf(app.getId()));
        intent.putExtra("app_color", String.valueOf(app.getMaincolor()));
        intent.putExtra("app_title", String.valueOf(app.getDisplay_name()));
        intent.putExtra("app_style", new Gson().toJson(GNTDefaultSettings.getInstance().getStyle()));
        mActivity.startActivity(intent);
    }
}
