/*
 * Shows a bottom popup that lists a menu entry's sub-menus, and when one is picked, swaps the
 * matching fragment into a host container. createContextMenu builds and shows the popup, fills its
 * header and list, and later blurs its own content to use as the background. A list click stores
 * the position, dismisses the popup and calls buildUserInterface, which creates one fragment per
 * sub-menu and hands the chosen one to setCurrentFragment. setContainerViewId must be called
 * before a pick, because setCurrentFragment replaces whatever container id the field holds.
 */
package com.ixlelio.wsutils.contextmenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelio.gntutils.BlurTransformation;
import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.billing.IabResult;
import com.ixlelio.wsutils.helper.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class WSContextMenu extends WSMainActivity {
    private Activity mActivity;
    private PopupWindow mPopupWindow;
    private ListView mContextList;
    private TextView mContextHeaderTitle;
    private ImageView mContextHeaderIcon;
    private Button mContextButtonCancel;
    /**
     * Index into mSubMenu and mFragments of the sub-menu to show; it starts at 0 and each list
     * click overwrites it before the fragments are built.
     */
    private int mCurrentFragment = 0;
    private View mView;
    /**
     * One fragment per sub-menu, in mSubMenu order; null until buildUserInterface runs, so
     * setCurrentFragment does nothing before the first pick.
     */
    private Fragment[] mFragments;
    private WorldShakingSDK mSDK;
    private WSSettings.WSMenu mMenuEntry;
    private WSSettings.WSSubMenu[] mSubMenu;
    private FragmentManager mFragmentManager;
    /**
     * Id of the host view whose content setCurrentFragment replaces; it is only set from outside,
     * through setContainerViewId.
     */
    private int mContainerViewId;

    /**
     * Only stores the collaborators; no view or popup exists until createContextMenu is called.
     */
    public WSContextMenu(WorldShakingSDK sdk, Activity activity, FragmentManager fragment_manager, WSSettings.WSMenu entry, WSSettings.WSSubMenu[] sub_menu) {
        mSDK = sdk;
        mActivity = activity;
        mSubMenu = sub_menu;
        mMenuEntry = entry;
        mFragmentManager = fragment_manager;
    }

    public void createContextMenu() {
        LayoutInflater layoutInflater = (LayoutInflater) mActivity.getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null parent because the popup, not an existing view tree,
        // hosts it.
        mView = layoutInflater.inflate(R.layout.context_menu, null);
        try {
            mPopupWindow = new PopupWindow(mActivity);
            mPopupWindow.setContentView(mView);
            mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(mOnDismissListener);
            // PopupWindow needs a background for outside touches to dismiss it on older Android
            // releases, so an empty drawable is set here; the posted blur below replaces it.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

            mContextList = (ListView) mView.findViewById(R.id.context_list);
            mContextList.setOnItemClickListener(mOnItemClickListener);

            mContextHeaderTitle = (TextView) mView.findViewById(R.id.context_header_text);
            mContextHeaderIcon = (ImageView) mView.findViewById(R.id.context_header_icon);
            mContextButtonCancel = (Button) mView.findViewById(R.id.context_button_cancel);
            mContextButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPopupWindow.dismiss();
                }
            });

            // setContextMenuUI also shows the popup, so it must run after the views above are
            // found; the list is filled right after, while the popup is already on screen.
            setContextMenuUI();
            loadContextMenuList();

            // The blur is posted so it runs after the view has been laid out and has a size to
            // capture.
            mView.post(new Runnable() {
                @Override
                public void run() {

                    Bitmap image = BlurTransformation.blur(mView);
                    mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), image));
                }
            });

            // On this call mFragments is still null, so setCurrentFragment returns without
            // starting a transaction.
            if (mCurrentFragment >= 0) {
                setCurrentFragment(mCurrentFragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setContextMenuUI() {
        try {
            mContextHeaderTitle.setText(mMenuEntry.getSettings().getTitle());
            mContextHeaderIcon.setImageResource(GNTBaseUtils.getIcon(mMenuEntry.getSettings().getIcon()));
            mContextButtonCancel.setBackgroundColor(Color.TRANSPARENT);
            mContextButtonCancel.setText(R.string.context_cancel);
            mContextButtonCancel.setTextColor(Color.WHITE);

            TypedValue tv = new TypedValue();
            int actionBarHeight = 0;
            int OFFSET_X = 0;
            int OFFSET_Y = 0;

            // The popup is lifted by twice the theme's action bar height; for example, 56dp at
            // density 3 is 168px, which gives a 336px offset from the bottom. If the theme defines
            // no action bar size, the offset stays 0.
            if(mActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mActivity.getResources().getDisplayMetrics());
                OFFSET_Y = actionBarHeight * 2;
            }

            mPopupWindow.showAtLocation(this.mView, Gravity.BOTTOM, OFFSET_X, OFFSET_Y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadContextMenuList() {
        List<WSSettings.WSSubMenu> context_menu_list = new ArrayList<>();
        try {
            for (int i = 0; i < mSubMenu.length; i++) {
                WSSettings.WSSubMenu sub_menu_entry = mSubMenu[i];
                context_menu_list.add(sub_menu_entry);
            }

            // The list keeps mSubMenu's order, so a clicked row position is also the index into
            // mSubMenu and mFragments.
            ContextMenuAdapter adapter = new ContextMenuAdapter(mActivity,  R.layout.context_menu_list_item, context_menu_list);
            mContextList.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildUserInterface(){
        //initialize the default tabs
        mFragments = new Fragment[mSubMenu.length];
        for(int entry_count = 0; entry_count < mSubMenu.length; entry_count++) {
            WSSettings.WSSubMenu entry = this.mSubMenu[entry_count];

            // The switch has only a default branch, so every page type is created through
            // FragmentHelper.
            switch (entry.getSubMenuSettings().getPagetype()) {
                default:
                    mFragments[entry_count] = FragmentHelper.getFragment(mSDK, entry, GNTDefaultSettings.getInstance().hasTopMargin(mActivity));
                    break;
            }
        }

        // Slots that FragmentHelper left null get a blank Fragment, so the replace in
        // setCurrentFragment never receives null.
        for(int count = 0; count < mFragments.length; count++) {
            if(mFragments[count] == null) {
                mFragments[count] = new Fragment();
            }
        }

        // With no sub-menus the array is empty and no transaction is made.
        if (mFragments.length > 0) {
            setCurrentFragment(mCurrentFragment);
        }
    }

    private void setCurrentFragment(int position) {
        if(mFragments != null) {
            try {
                // Reads back the id given through setContainerViewId; this line does not change
                // it.
                mContainerViewId = getContainerViewId();
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                transaction.replace(mContainerViewId, mFragments[position]);
                // commitAllowingStateLoss lets the swap go through even after the host has saved
                // its state, at the cost of the change not being kept in that saved state.
                transaction.commitAllowingStateLoss();
                mCurrentFragment = position;
                // Passes the fixed values -2 and -12 to the inherited showHideActionBar, the same
                // method the app list's scroll listener feeds with a scroll delta and its first
                // row's top.
                showHideActionBar(-2, -12);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while building or committing the transaction ends here with a short
                // error toast instead of propagating.
                Toast.makeText(mActivity, mActivity.getString(R.string.other_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //listener
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is stored before building, so buildUserInterface opens the sub-menu
            // that was clicked.
            mCurrentFragment= position;
            mPopupWindow.dismiss();
            buildUserInterface();
        }
    };

    PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {

        // Left empty: dismissing by cancel, by an outside touch or by a pick needs no extra work.
        @Override
        public void onDismiss() {

        }
    };

    public void setContainerViewId(int container_view_id) { this.mContainerViewId = container_view_id;}

    public int getContainerViewId() { return this.mContainerViewId; }

    /**
     * Empty overrides: the menu reacts to no billing setup result and no fragment callbacks.
     */
    @Override
    public void onBillingSetupFinished(IabResult result) {

    }

    @Override
    public void onFragmentActionCallback(int nav_id, String action, Object object) {

    }

    @Override
    public void onLocalFragmentActionCallback(int action, Object object) {

    }
}
