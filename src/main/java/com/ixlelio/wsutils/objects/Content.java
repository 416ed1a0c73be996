/*
 * Holds one content item with its nested subcontent, attached links, interaction counters and the
 * current user's state, and acts on it through the SDK, dialogs and the billing helper. The
 * interaction methods (like, dislike, follow, unfollow, participate) send the item's id to
 * WorldShakingSDK and turn a returned Interaction that carries an error into an onError call.
 * Buying goes from createPurchaseDialog to buyContent, which starts the billing flow with a
 * one-time payload hash, checks that hash on return, and records the purchase in the activity's
 * inventory before telling the caller. checkIfItemIsPurchased reads the same inventory and queries
 * the store again only when the product is missing or a refresh is forced.
 */
package com.ixlelio.wsutils.objects;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.google.firebase.appindexing.Action;
import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTDialogUtils;
import com.ixlelio.gntutils.GNTLog;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.billing.IabHelper;
import com.ixlelio.wsutils.billing.IabResult;
import com.ixlelio.wsutils.billing.Inventory;
import com.ixlelio.wsutils.billing.Purchase;
import com.ixlelio.wsutils.billing.WSBillingHelper;

import java.util.ArrayList;
import java.util.Date;

public class Content implements Comparable<Content> {

    public static final String CONTENT_POOL = "contentpool";
    public static final String CONTENT_GROUP = "contentgroup";


    //Type values
    public static final String TYPE_PERSONS = "persons";
    /**
     * String values compared against the type field; TYPE_EVENT and TYPE_EVENT_2 hold different
     * strings, so a check must test each one it means to accept.
     */
    public static final String TYPE_LINKS = "links";
    public static final String TYPE_URL = "url";
    public static final String TYPE_EVENT = "event1";
    public static final String TYPE_EVENT_2 = "event";
    public static final String TYPE_CHAT = "chat";
    public static final String TYPE_FLOOR = "floor";
    public static final String TYPE_GAME = "game";
    public static final String TYPE_BOARDS = "boards";
    public static final String TYPE_BOARDS_LIST = "boards_list";
    public static final String TYPE_EVENT_LIST = "event_list";
    public static final String TYPE_LOCATIONS = "locations";
    public static final String TYPE_LOCATIONS_LIST = "locations_list";
    public static final String TYPE_CONTENT = "content";
    public static final String TYPE_SPEAKER_FEEDBACKS = "speakerfeedbacks";
    public static final String TYPE_SONGS = "songs";
    public static final String TYPE_SONGS_LIST = "songs_list";
    public static final String TYPE_HTML = "html";
    public static final String TYPE_HTML_PAGES = "htmlpages";
    public static final String TYPE_HEADER = "header";
    public static final String TYPE_URL_GOOGLEPLAY = "googleplay_install";
    public static final String TYPE_AUDIO_STREAMS = "audiostreams";
    public static final String TYPE_VIDEOSTREAMS = "videostreams";
    public static final String TYPE_VIDEOSTREAMS_LIST = "videostreams_list";
    public static final String TYPE_ALBUM = "albums";
    public static final String TYPE_LYRIC = "lyrics";
    public static final String TYPE_APPS = "apps";

    private String id;
    private String parent_id;
    private String type;
    private String title;
    private String subtitle;
    private String content;
    private String street;
    private String postalcode;
    private String city;
    private String phonenumber;
    private String email;
    private String deeplink_path;
    private String image;
    private String share_url;
    private String startdate;
    private String enddate;
    private String locationname;
    private double latitude;
    private double longitude;
    private String price;
    private String googleproductid;
    private String vanity;
    /**
     * Attached links searched by containsURL and containsExternalID; both iterate this list
     * directly, so it has to be set before they are called.
     */
    private ArrayList<URL> urls;

    private int isorderedlist;

    private String ORDERBY;
    private int POS;

    /**
     * Child items of the same class, so an item can form a tree; toString prints it recursively
     * through each child's toString.
     */
    private ArrayList<Content> subcontent;

    private String accentcolor;
    private String premium_id;

    private String dataorigin;

    private int num_likes;
    private int num_follows;

    private String video_url;

    private String root_content;

    /**
     * Int flag rather than boolean; compareTo orders items by this value.
     */
    private int liked = 0;
    private boolean following = false;
    private int participated = 0;

    /**
     * Kept only in this object: toString and equals ignore these flags.
     */
    private boolean isPlaying = false;
    private boolean isLoading = false;

    private Settings settings;

    private String destination;

    private Voting voting;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        try {
            if (!image.equals("")) {
                if (!image.contains("http")) {
                    image = "http://" + image;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public int getNum_likes() {
        return num_likes;
    }

    public void setNum_likes(int num_likes) {
        this.num_likes = num_likes;
    }

    public int getNum_follows() {
        return num_follows;
    }

    public void setNum_follows(int num_follows) {
        this.num_follows = num_follows;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public String getLocationname() {
        return locationname;
    }

    public void setLocationname(String locationname) {
        this.locationname = locationname;
    }

    public int getPOS() {
        return POS;
    }

    public void setPOS(int position) {
        this.POS = position;
    }

    public String getORDERBY() {
        return ORDERBY;
    }

    public void setORDERBY(String ORDERBY) {
        this.ORDERBY = ORDERBY;
    }

    public int isorderedlist() {
        return isorderedlist;
    }

    public void setIsorderedlist(int isorderedlist) {
        this.isorderedlist = isorderedlist;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public ArrayList<URL> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<URL> urls) {
        this.urls = urls;
    }

    public String getGoogle_product_id() {
        return googleproductid;
    }

    public void setGoogle_product_id(String googleproductid) {
        this.googleproductid = googleproductid;
    }

    public ArrayList<Content> getSubcontent() {
        return subcontent;
    }

    public void setSubcontent(ArrayList<Content> subcontent) {
        this.subcontent = subcontent;
    }

    public String getAccentcolor() {
        return accentcolor;
    }

    public void setAccentcolor(String accentcolor) {
        this.accentcolor = accentcolor;
    }

    public String getRoot_content() {
        return root_content;
    }

    public void setRoot_content(String root_content) {
        this.root_content = root_content;
    }

    public int isLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public int isParticipated() {
        return participated;
    }

    public void setIsParticipated(int participate) {
        participated = participate;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public Voting getVoting() {
        return voting;
    }

    public void setVoting(Voting voting) {
        this.voting = voting;
    }

    public String getDataorigin() {
        return dataorigin;
    }

    public void setDataorigin(String dataorigin) {
        this.dataorigin = dataorigin;
    }

    public String getPremium_id() {
        return premium_id;
    }




    public void setPremium_id(String premium_id) {
        this.premium_id = premium_id;
    }

    public String getPhoneNumber(){
        return phonenumber;
    }

    public void setPhoneNumber(String phone_number){
        phonenumber = phone_number;
    }

    public String getEMail(){
        return email;
    }

    public void setEMail(String e_mail){
        email = e_mail;
    }

    public String getStreet(){
        return street;
    }

    public void setStreet(String street){
        this.street = street;
    }

    public String getPostalCode(){
        return postalcode;
    }

    public void setPostalCode(String postal_code){
        postalcode = postal_code;
    }

    public String getCity(){
        return city;
    }

    public void setCity(String city){
        this.city = city;
    }

    public void setDestination(String destination){
        this.destination = destination;
    }

    public String getDestination(){
        return destination;
    }

    @Override
    public String toString() {
        // Prints identity, text, address, date, location, price and subcontent fields; counters,
        // per-user state, settings, voting, premium_id and dataorigin are left out.
        return "Content{" +
                "id='" + id + '\'' +
                ", parent_id='" + parent_id + '\'' +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", content='" + content + '\'' +
                ", street='" + street + '\'' +
                ", postalcode='" + postalcode + '\'' +
                ", city='" + city + '\'' +
                ", phonenumber='" + phonenumber + '\'' +
                ", email='" + email + '\'' +
                ", deeplink_path='" + deeplink_path + '\'' +
                ", image='" + image + '\'' +
                ", share_url='" + share_url + '\'' +
                ", startdate='" + startdate + '\'' +
                ", enddate='" + enddate + '\'' +
                ", locationname='" + locationname + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", price=" + price +
                ", googleproductid='" + googleproductid + '\'' +
                ", vanity='" + vanity + '\'' +
                ", subcontent=" + subcontent +
                ", accentcolor='" + accentcolor + '\'' +
                '}';
    }


    @Override
    public boolean equals(Object o) {
        // Two items are equal when both id and content text match, with null matching null; title,
        // type and all other fields play no part.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Content content1 = (Content) o;

        if (id != null ? !id.equals(content1.id) : content1.id != null) return false;
        return content != null ? content.equals(content1.content) : content1.content == null;

    }


    @Override
    public int compareTo(Content content) {
        // Sorts in descending order of liked because the other item's value comes first. Example:
        // this.liked = 0 and other.liked = 1 gives Double.compare(1, 0) = 1, so this item sorts
        // after the liked one.
        return Double.compare(content.isLiked(), liked);
    }

    public String getDeeplink_path() {
        return deeplink_path;
    }

    public void setDeeplink_path(String deeplink_path) {
        this.deeplink_path = deeplink_path;
    }

    public String getVanity() {
        return vanity;
    }

    public void setVanity(String vanity) {
        this.vanity = vanity;
    }

    /**
     * Builds a Firebase App Indexing view action whose object is the item title plus its deep
     * link, the app URL from GNTDefaultSettings followed by deeplink_path, marked as completed.
     */
    public static Action getAction(Content content) {
        String name = content.getTitle();
        // String concatenation turns a null deeplink_path into the text "null" at the end of the
        // URL.
        String appUrl = GNTDefaultSettings.getInstance().getApp_url() + content.getDeeplink_path();
        String appUri = Uri.parse(appUrl).toString();
        return new Action.Builder("ViewAction")
                .setObject(name, appUri)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    /**
     * Same link getAction uses, returned as text without parsing.
     */
    public static String getDeeplink(Content content){
        return GNTDefaultSettings.getInstance().getApp_url() + content.getDeeplink_path();
    }

    /**
     * Sends a like request (flag true) for this item's id with the fixed target kind "content" and
     * forwards the result to the caller.
     */
    public void like(WorldShakingSDK mSDK, final WorldShakingSDK.InteractionCallback callback) {
        mSDK.like(true, "content", String.valueOf(id), new GNTRequestUtils.GNTRequestCallback<Interaction>() {
            @Override
            public void onSuccess(Interaction object) {
                if (object.getError() == null) {
                    callback.onSuccess(object);
                } else {
                    // The server error is not passed on; the caller gets a Throwable with no
                    // message.
                    callback.onError(new Throwable());
                }
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    public void dislike(WorldShakingSDK mSDK, final WorldShakingSDK.InteractionCallback callback) {
        // Same request as like with the flag set to false, so the server records the item as not
        // liked.
        mSDK.like(false, "content", String.valueOf(id), new GNTRequestUtils.GNTRequestCallback<Interaction>() {
            @Override
            public void onSuccess(Interaction object) {
                if (object.getError() == null) {
                    callback.onSuccess(object);
                } else {
                    callback.onError(new Throwable());
                }
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    public void follow(WorldShakingSDK mSDK, final WorldShakingSDK.InteractionCallback callback) {
        // Follow requests take no target kind, only the flag and the item's id; true follows and
        // unfollow sends false.
        mSDK.follow(true, String.valueOf(id), new GNTRequestUtils.GNTRequestCallback<Interaction>() {
            @Override
            public void onSuccess(Interaction object) {
                if (object.getError() == null) {
                    callback.onSuccess(object);
                } else {
                    callback.onError(new Throwable());
                }
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Shows dialog_string in an OK dialog whose buttons both just close it; nothing about the
     * follow state changes here.
     */
    public void createFollowDialog(WSMainActivity activity, String dialog_string) {
        AlertDialog dialog = GNTDialogUtils.createOKDialog(activity, dialog_string, new GNTDialogUtils.DialogCallback() {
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

    public void unfollow(WorldShakingSDK mSDK, final WorldShakingSDK.InteractionCallback callback) {
        mSDK.follow(false, String.valueOf(id), new GNTRequestUtils.GNTRequestCallback<Interaction>() {
            @Override
            public void onSuccess(Interaction object) {
                if (object.getError() == null) {
                    callback.onSuccess(object);
                } else {
                    callback.onError(new Throwable());
                }
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    public void participate(WorldShakingSDK mSDK, final WorldShakingSDK.InteractionCallback callback) {
        mSDK.participate(true, "content", String.valueOf(id), new GNTRequestUtils.GNTRequestCallback<Interaction>() {
            @Override
            public void onSuccess(Interaction object) {
                if (object.getError() == null) {
                    callback.onSuccess(object);
                } else {
                    callback.onError(new Throwable());
                }
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Same closing-only OK dialog as createFollowDialog, used for the participation message.
     */
    public void createParticipatedDialog(WSMainActivity activity, String dialog_string) {
        AlertDialog dialog = GNTDialogUtils.createOKDialog(activity, dialog_string, new GNTDialogUtils.DialogCallback() {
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
     * Asks whether to buy this item under its title; only the positive button goes on to
     * buyContent with the activity's billing helper.
     */
    public void createPurchaseDialog(final WSMainActivity activity, final IabHelper.OnIabPurchaseFinishedListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(activity.getString(R.string.buy_track));

        // Not cancelable, so back or an outside tap does not close it and the user has to pick a
        // button.
        builder.setCancelable(false);
        builder.setNegativeButton(activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }).setPositiveButton(activity.getString(R.string.buy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                buyContent(activity, activity.getBillingHelper(), listener);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void buyContent(final WSMainActivity activity, IabHelper mHelper, final IabHelper.OnIabPurchaseFinishedListener listener) {
        try {
            // Payload is a SHA-1 of the content text and the current time in milliseconds, so each
            // purchase attempt gets its own value; it is sent with the request and compared with
            // the returned purchase. A null content throws here and lands in the catch below.
            final String hash = GNTBaseUtils.makeSHA1Hash(content.toString() + new Date().getTime());
            // 10001 is the request code for the billing activity result, and the same number goes
            // into the failure result in the catch.
            mHelper.launchPurchaseFlow(activity, googleproductid, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    if (result.isSuccess() && info != null) {
                        // A purchase whose payload does not match the hash only raises a toast; it
                        // is neither stored nor reported to listener.
                        if (!WSBillingHelper.verifyIabPayload(info, hash)) {
                            Toast.makeText(activity, activity.getString(R.string.purchase_authenticity_verification_failure), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The inventory is updated before listener runs, so code in the listener
                        // that reads the inventory already sees this purchase.
                        activity.getInventory().addPurchase(info);
                        activity.updateInventory();
                        listener.onIabPurchaseFinished(result, info);
                    } else {
                        // On failure or a null purchase only a toast is shown; listener is not
                        // called on this path.
                        Toast.makeText(activity, activity.getString(R.string.item_not_synchronized), Toast.LENGTH_LONG).show();
                    }
                }
            }, hash);
        } catch (Exception e) {
            // Any exception while hashing or launching the flow is reported to listener as a
            // failed result with a null purchase.
            listener.onIabPurchaseFinished(new IabResult(10001, "Not successful"), null);
            e.printStackTrace();
        }
    }

    /**
     * Same flow as buyContent but for a subscription product; a failed or empty result shows no
     * toast and does not reach listener.
     */
    public void subscribeContent(final WSMainActivity activity, IabHelper mHelper, final IabHelper.OnIabPurchaseFinishedListener listener){
        try {
            final String hash = GNTBaseUtils.makeSHA1Hash(content.toString() + new Date().getTime());
            mHelper.launchSubscriptionPurchaseFlow(activity, googleproductid, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            if(result.isSuccess() && info != null){
                                if (!WSBillingHelper.verifyIabPayload(info, hash)) {
                                    Toast.makeText(activity, activity.getString(R.string.purchase_authenticity_verification_failure), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                activity.getInventory().addPurchase(info);
                                activity.updateInventory();
                                listener.onIabPurchaseFinished(result,info);
                            }
                        }
                    },
                    hash);

        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(10001, "Not successful"), null);
            e.printStackTrace();
        }
    }


    /**
     * Reports through callback whether googleproductid is in the activity's inventory, querying
     * the store only when needed.
     */
    public void checkIfItemIsPurchased(final WSMainActivity activity, boolean forcerefresh, final PurchaseCallback callback) {
        try {
            // A store query happens when the product is absent or forcerefresh is true. Example:
            // product present and forcerefresh false answers true at once; product absent queries
            // and answers from the new inventory.
            if (!(activity.getInventory().hasPurchase(googleproductid)) || forcerefresh) {
                activity.updateInventory(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        try {
                            GNTLog.d(inv.toString());
                            // Replaces the activity's inventory with the query result, so later
                            // checks without forcerefresh read this snapshot.
                            activity.setInventory(inv);
                            callback.isPurchased(inv.hasPurchase(googleproductid));
                        } catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                callback.isPurchased(true);
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Single-method answer from checkIfItemIsPurchased, called at most once per check.
     */
    public interface PurchaseCallback {
        void isPurchased(boolean b);
    }

    /**
     * Inner class, not static, so each instance is tied to an outer Content; voting starts at 0.
     */
    public class Settings {
        private int voting = 0;

        public int getVoting() {
            return voting;
        }

        public void setVoting(int voting) {
            this.voting = voting;
        }
    }

    /**
     * Returns the link of the first URL whose type equals the argument, or null when none matches;
     * comparison is case-sensitive.
     */
    public String containsURL(String type){
        for(URL tmp:urls){
            if(tmp.getType().equals(type)){
                return tmp.getLink();
            }
        }

        return null;
    }

    /**
     * Same search as containsURL but returns the external id of the first match.
     */
    public String containsExternalID(String type){
        for(URL tmp:urls){
            if(tmp.getType().equals(type)){
                return tmp.getExternal_id();
            }
        }

        return null;
    }

    /**
     * Inner class, not static; fields start as empty strings, so getters return "" rather than
     * null until a setter stores null.
     */
    public class URL{
        private String type = "";
        private String title = "";
        private String link = "";
        private String link_preview = "";
        private String external_id = "";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getLink_preview() {
            return link_preview;
        }

        public void setLink_preview(String link_preview) {
            this.link_preview = link_preview;
        }

        public String getExternal_id(){
            return external_id;
        }

        public void setExternal_id(String external_id){
            this.external_id = external_id;
        }
    }
}
