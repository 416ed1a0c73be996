/*
 * Opens an app by starting the WorldShaking activity with intent extras: the app id and the
 * default style serialized to JSON with Gson. The App overload also passes the main color and
 * display name as strings. mActivity is inherited from ObjectResolver and is the activity that
 * starts the new one.
 */
package com.ixlelio.woldshaking;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.wsutils.WSGlobals;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.helper.ObjectResolver;
import com.ixlelio.wsutils.objects.App;

public class ObjectResolverImpl extends ObjectResolver {

    public ObjectResolverImpl(AppCompatActivity activity, WorldShakingSDK sdk) {
        super(activity, sdk);
    }

    /**
     * Only the id and style are sent, so the started activity receives no color or title extras
     * here.
     */
    @Override
    protected void createAndOpenApp(String id) {
        Intent intent = new Intent(mActivity, WorldShaking.class);
        intent.putExtra(WSGlobals.KEY_APP_ID, id);
        intent.putExtra(WSGlobals.KEY_APP_STYLE, new Gson().toJson(GNTDefaultSettings.getInstance().getStyle()));
        mActivity.startActivity(intent);
    }

    @Override
    protected void createAndOpenApp(App app) {
        Intent intent = new Intent(mActivity, WorldShaking.class);
        // String.valueOf turns each value into text; a null display name is sent as the text
        // "null".
        intent.putExtra(WSGlobals.KEY_APP_ID, String.valueOf(app.getId()));
        intent.putExtra(WSGlobals.KEY_APP_COLOR, String.valueOf(app.getMaincolor()));
        intent.putExtra(WSGlobals.KEY_APP_TITLE, String.valueOf(app.getDisplay_name()));
        intent.putExtra(WSGlobals.KEY_APP_STYLE, new Gson().toJson(GNTDefaultSettings.getInstance().getStyle()));
        mActivity.startActivity(intent);
    }
}
