/*
 * Turns a menu or submenu entry from the app settings into the fragment that renders it. The two
 * public getFragment overloads take the page type, subentry type, search query, ids and channel
 * out of their entry. They pass these values to one private getFragment, which switches on the
 * page type string and calls the matching fragment factory. Most list page types share
 * WSContentListFragment and differ only in the ContentAdapter entry constant and the header flag.
 * An unrecognized page type, and "wsshareapp", yield null, so callers must handle a null fragment.
 */
package com.ixlelio.wsutils.helper;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.WSShareCameraActivity;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.fragments.WSAudioPlayerFragment;
import com.ixlelio.wsutils.fragments.WSChannelFragment;
import com.ixlelio.wsutils.fragments.WSChannelsFragment;
import com.ixlelio.wsutils.fragments.WSChatFragment;
import com.ixlelio.wsutils.fragments.WSContentListFragment;
import com.ixlelio.wsutils.fragments.WSContentMapFragment;
import com.ixlelio.wsutils.fragments.WSImageFragment;
import com.ixlelio.wsutils.fragments.WSImageSliderPrototypeFragment;
import com.ixlelio.wsutils.fragments.WSMultiPageFragment;
import com.ixlelio.wsutils.fragments.WSPersonBioFragment;
import com.ixlelio.wsutils.fragments.WSPostFragment;
import com.ixlelio.wsutils.fragments.WSProductSwipeFragment;
import com.ixlelio.wsutils.fragments.WSSingleRadioPlayerFragment;
import com.ixlelio.wsutils.fragments.WSSpeakerFeedback;
import com.ixlelio.wsutils.fragments.WSTimelineFragment;
import com.ixlelio.wsutils.fragments.WSWebFragment;

public class FragmentHelper {

    /**
     * For a top-level menu entry the id is the content id when set, otherwise the container id,
     * and a root content id replaces both and marks the request as a pool category. Example:
     * content id null, container id "12" and root content id "7" give id "7" with isPoolCategory
     * true; without the root id they give id "12" with isPoolCategory false.
     */
    public static WSFragment getFragment(WorldShakingSDK sdk, WSSettings.WSMenu entry, boolean reset){
        WSFragment fragment = null;

        String pagetype = entry.getSettings().getPagetype();
        String subentrytype = entry.getSettings().getSubentrytype();
        String search_query = entry.getSettings().getSearch_query();
        String container_id = entry.getSettings().getContainer_id();
        String channel = entry.getSettings().getChannel();
        int featured = entry.getSettings().getFeatured();
        String id = "";
        if(entry.getSettings().getContent_id()!=null){
            id = entry.getSettings().getContent_id();
        } else{
            id = entry.getSettings().getContainer_id();
        }

        if(entry.getSettings().getRoot_content_id()!=null) {
            id = entry.getSettings().getRoot_content_id();
            // The menu entry itself is passed along so the private overload can read its URL for
            // the web page types.
            fragment = getFragment(sdk, id, entry, pagetype, subentrytype, search_query, featured, reset, true, container_id, channel);
        } else {
            fragment = getFragment(sdk, id, entry, pagetype, subentrytype, search_query, featured, reset, false, container_id, channel);
        }

        return fragment;

    }

    /**
     * Submenu settings supply no featured value, container id or root content id, so featured is
     * fixed at 0, isPoolCategory is false and the container id is null; timeline page types
     * therefore receive a null container id from here.
     */
    public static WSFragment getFragment(WorldShakingSDK sdk, WSSettings.WSSubMenu entry, boolean reset){
        WSFragment fragment = null;

        String pagetype = entry.getSubMenuSettings().getPagetype();
        String subentrytype = entry.getSubMenuSettings().getSubentrytype();
        String search_query = entry.getSubMenuSettings().getSearch_query();
        String channel = entry.getSubMenuSettings().getChannel();
        int featured = 0;
        String id = entry.getSubMenuSettings().getContent_id();

        // entry is passed as null, so the URL lookup in the private overload throws, is caught,
        // and leaves url null for submenu web pages.
        fragment = getFragment(sdk, id, null, pagetype, subentrytype, search_query, featured, reset, false, null, channel);

        return fragment;

    }




    /**
     * Each page type string selects one factory and a fixed set of arguments: id feeds most of
     * them, while the timeline types use featured and container_id instead. The anonymous group
     * chat types use channelID, and the web types also get the URL. pagetype must be non-null,
     * since switching on a null String throws a NullPointerException that is not caught here.
     */
    private static WSFragment getFragment(WorldShakingSDK sdk, String id, WSSettings.WSMenu entry, String pagetype, String subentrytype, String search_query, int featured, boolean reset, boolean isPoolCategory, String container_id, String channelID) {

        WSFragment fragment = null;
        String url = null;
        // The URL is only read from a menu entry; when entry is null the exception is printed and
        // url stays null.
        try{
            url = entry.getSettings().getUrl();
        }catch (Exception e){
            e.printStackTrace();
        }


        // Matching is exact and case-sensitive, so the settings string must equal a case label
        // character for character.
        switch (pagetype) {
            case "wspostgrid":
            case "wspoststripes":
            case "wsposttimeline":
                // The last argument selects the header variant: false for the plain grid, stripes
                // and timeline types, true for the two "withheader" types below.
                fragment = WSPostFragment.newInstance(sdk, pagetype, id, search_query, featured, reset, false);
                break;

            case "wspoststripeswithheader":
            case "wsposttimelinewithheader":
                fragment = WSPostFragment.newInstance(sdk, pagetype, id, search_query, featured, reset, true);
                break;

            case "wsaudioplayer":
                fragment = WSAudioPlayerFragment.newInstance(sdk, id, true, reset);
                break;

            case "wspersonbio":
                fragment = WSPersonBioFragment.newInstance(sdk, id, reset);
                break;

            case "wsfloorplan":
                fragment = WSImageFragment.newInstance(sdk, id, reset);
                break;

            case "wscontentmap":
                fragment = WSContentMapFragment.newInstance(sdk, id, reset);
                break;

            case "wschat":
                fragment = WSChatFragment.newInstance(sdk, id, true,reset);
                break;

            case "wshtmlpage":
            case "wslink":
                // Both web types get the current style from GNTDefaultSettings along with the id
                // and the URL read above.
                fragment = WSWebFragment.newInstance(sdk, id, url, GNTDefaultSettings.getInstance().getStyle());
                break;

            case "wslinklist":
            case "wsimagelinklist":
            case "wsimagepicturezoomlist":
                // All three link list layouts share the LINK_ENTRY adapter type and pass the
                // subentry type and pool category flag on unchanged.
                fragment = WSContentListFragment.newInstance(sdk, id, subentrytype, ContentAdapter.LINK_ENTRY, isPoolCategory, reset, false);
                break;

            case "wslinklistwithheader":
            case "wsimagelinklistwithheader":
            case "wsimagepicturezoomlistwithheader":
                fragment = WSContentListFragment.newInstance(sdk, id, subentrytype, ContentAdapter.LINK_ENTRY, isPoolCategory, reset, true);
                break;

            case "wsimagepersonslist":
                fragment = WSContentListFragment.newInstance(sdk, id, subentrytype, ContentAdapter.PERSON_ENTRY, isPoolCategory, reset, false);
                break;

            case "wsimagepersonslistwithHeader":
                fragment = WSContentListFragment.newInstance(sdk, id, subentrytype, ContentAdapter.PERSON_ENTRY, isPoolCategory, reset, true);
                break;

            case "wssongorderedlist":
                fragment = WSContentListFragment.newInstance(sdk, id, subentrytype, ContentAdapter.CHART_ENTRY, isPoolCategory, reset, false);
                break;

            case "wssonglist":
                fragment = WSContentListFragment.newInstance(sdk, id, subentrytype, ContentAdapter.SONG_ENTRY_WITH_PREVIEW, isPoolCategory, reset, false);
                break;

            case "wssongorderedlistwithheader":
                fragment = WSContentListFragment.newInstance(sdk, id, subentrytype, ContentAdapter.CHART_ENTRY, isPoolCategory, reset, true);
                break;

            case "wscontentstripes":
                fragment = WSContentListFragment.newInstance(sdk, id, subentrytype, ContentAdapter.STRIPE_ENTRY, isPoolCategory, reset, false);
                break;

            case "wscontentstripeswithheader":
                fragment = WSContentListFragment.newInstance(sdk, id, subentrytype, ContentAdapter.STRIPE_ENTRY, isPoolCategory, reset, true);
                break;

            case "wsmultitimetable":
                // Both multi-page types share one factory; the final flag is false only for
                // "wsmultitimetable".
                fragment = WSMultiPageFragment.newInstance(sdk, id, reset, false);
                break;

            case "wsmultipage":
                fragment = WSMultiPageFragment.newInstance(sdk, id, reset, true);
                break;

            case "wstimeline":
                // Timeline pages ignore id and are driven by the featured value and the container
                // id.
                fragment = WSTimelineFragment.newInstance(sdk, featured, reset, false, container_id);
                break;

            case "wstimelinewithheader":
                fragment = WSTimelineFragment.newInstance(sdk, featured, reset, true, container_id);
                break;

            case "wseventstripes":
                // The event, game, grid list and app promotion lists all pass true as the last
                // argument, so they always use the header variant.
                fragment = WSContentListFragment.newInstance(sdk,id,subentrytype,ContentAdapter.EVENT_STRIPE_ENTRY,isPoolCategory,reset,true);
                break;

            case "wsgamelist":
                fragment = WSContentListFragment.newInstance(sdk, id, subentrytype, ContentAdapter.GAME_STRIPE_ENTRY, isPoolCategory, reset, true);
                break;

            case "wslocationsmaplist":
                // Built exactly like "wsmultipage", with the final flag set to true.
                fragment = WSMultiPageFragment.newInstance(sdk, id, reset, true);
                break;

            case "wssingleradioplayer":
                fragment = WSSingleRadioPlayerFragment.newInstance(sdk, id, true);
                break;

            case "wsselfiecam":
                // The selfie camera page is built from the page type alone, without the SDK or an
                // id.
                fragment = WSShareCameraActivity.newInstance(pagetype);
                break;
            case "wspostgridlist":
                fragment = WSContentListFragment.newInstance(sdk, id, subentrytype, ContentAdapter.CAM_LIST_ENTRY, isPoolCategory,reset, true);
                break;
            case "wsapppromotionstripes":
                fragment = WSContentListFragment.newInstance(sdk, id, subentrytype, ContentAdapter.APPS_ENTRY, isPoolCategory,reset, true);
                break;
            case "wsanongroupchat":
                // Group chat pages take the channel id rather than the content id; for submenu
                // entries this is the submenu's own channel.
                fragment = WSChannelFragment.newInstance(sdk, channelID, true);
                break;
            case "wsanongroupchatlist":
                fragment = WSChannelsFragment.newInstance(sdk, channelID, true);
                break;
            case "wsimageslider":
                fragment = WSImageSliderPrototypeFragment.newInstance(sdk, id);
                break;
            case "wsproductswipe":
                fragment = WSProductSwipeFragment.newInstance(sdk, id, ContentAdapter.PRODUCT_LIST_ENTRY);
                break;
            case "wsspeakerfeedback":
                fragment = WSSpeakerFeedback.newInstance(sdk, id, search_query);
                break;
            // The fragment stays null for this type; PopupHelper handles the same page type
            // string.
            case "wsshareapp":
                // shown as a popup, not as a fragment
                break;

        }

        // A null result means either an unknown page type or "wsshareapp".
        return fragment;
    }
}
