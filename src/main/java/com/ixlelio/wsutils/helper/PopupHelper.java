/*
 * Shows popups for page types that have no fragment; only "wsshareapp" is handled, by creating a
 * WSShareApp and opening its popup window with the given activity, SDK and view.
 */
package com.ixlelio.wsutils.helper;

import android.view.View;

import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.fragments.WSShareApp;

public class PopupHelper {

    public PopupHelper() {
    }

    public void popupHelper(WSMainActivity context, WorldShakingSDK worldShakingSDK, View itemView, String pagetype) {

        WSShareApp wsShareApp = new WSShareApp();
        // pagetype must be non-null, because switching on a null String throws.
        switch (pagetype) {
            case "wsshareapp":

                wsShareApp.createPopUpWindow(context, worldShakingSDK, itemView);
                break;

            default:
                break;

        }


    }


}
