/*
 * Shows one song's details and lets the user play its audio preview or open its video. The song's
 * Content comes from a factory argument or from an SDK request by id, and createUI fills the text,
 * images and buttons only once it is available. onCreate binds and starts GNTAudioService; when
 * the binder connects, the fragment's media listener is registered, and playback events from then
 * on drive the equalizer, play icon and loading icon. A play tap first passes a purchase check,
 * then goes to the item-click listener, which plays or stops depending on the Content's loading
 * and playing flags. Playback stops in onPause, and onDestroy removes the listener and unbinds the
 * service.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.BlurTransformation;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTDialogUtils;
import com.ixlelio.gntutils.audio.GNTAudioHelper;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.audio.GNTAudioStreamInfo;
import com.ixlelio.gntutils.audio.Stream;
import com.ixlelio.gntutils.external.EqualizerView;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.widgets.GNTButton;
import com.ixlelio.gntutils.widgets.GNTScrollView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSGlobals;
import com.ixlelio.wsutils.WSYoutubeFullscreenActivity;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.billing.WSBillingHelper;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class WSSongFragment extends WSFragment {
    private View mView;
    /**
     * The song being shown; its playing and loading flags are shared state, read by the click
     * listener and createPlayerView and written by play() and the media listener.
     */
    private Content mContent;
    private String mContentID;

    private ContentAdapter.OnItemClickListener mOnItemClickListener;
    private DataPassListener mPassData;
    /**
     * Stays null until onServiceConnected runs; onPause and onDestroy check for null before using
     * it.
     */
    private GNTAudioService mRadioService;

    private ImageView mPlayIcon, mAlbumImage, mBackgroundImage;
    private View mPlayButton, mFloatingHeader;
    private TextView mContentContent;
    private TextView mSongTitle;
    private EqualizerView mEqualizer;
    private GNTScrollView mScrollView;
    private GNTButton mActionButton;
    private TextView mArtistName;
    private View mContentLayout;
    private View mLoadingIcon;
    /**
     * Only stored by setHasTopMargin and returned by hasTopMargin here; nothing else in this class
     * reads it.
     */
    private boolean mHasTopMargin = false;
    private WorldShakingSDK mSDK;
    private ContentAdapter mAdapter;

    public WSSongFragment() {
        // The listener is built in the constructor, so it exists before any view does; row clicks
        // are ignored and only ACTION_PLAY is handled.
        mOnItemClickListener = new ContentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onActionClick(final View view, int action, final int position) {
                switch (action) {
                    case ContentAdapter.ACTION_PLAY:
                        // While the content is still loading, a tap does not start or stop
                        // anything; it only keeps the loading icon showing. Otherwise the tap
                        // toggles, so a song that is not playing calls play and a playing one
                        // calls stop.
                        if (!mContent.isLoading()) {
                            mLoadingIcon.setVisibility(View.GONE);
                            if (!mContent.isPlaying()) {
                                play(mContent);
                            } else {
                                stop();
                            }
                        } else {
                            mEqualizer.setVisibility(View.GONE);
                            mEqualizer.stopBars();
                            mPlayIcon.setVisibility(View.GONE);
                            mLoadingIcon.setVisibility(View.VISIBLE);
                        }

                        break;
                }
            }
        };
    }

    /**
     * Content is not set here, so getContent later requests it from the given SDK by this id.
     */
    public static WSSongFragment newInstance(WorldShakingSDK sdk, String content_id, boolean has_top_margin) {
        WSSongFragment fragment = new WSSongFragment();
        fragment.setContentID(content_id);
        fragment.setSDK(sdk);
        fragment.setHasTopMargin(has_top_margin);
        return fragment;
    }

    /**
     * Content is set up front and no SDK is stored, so getContent goes straight to createUI
     * without a request; content must be non-null because its id is read here.
     */
    public static WSSongFragment newInstance(Content content, boolean has_top_margin) {
        WSSongFragment fragment = new WSSongFragment();
        fragment.setContent(content);
        fragment.setContentID(content.getId());
        fragment.setHasTopMargin(has_top_margin);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasOptionsMenu();

        // BIND_AUTO_CREATE creates the service if needed, and startService also puts it in the
        // started state, so it outlives the binding. Any exception is swallowed, which leaves
        // mRadioService null.
        try {
            //connect to the service
            Intent serviceIntent = new Intent(mActivity, GNTAudioService.class);
            mActivity.bindService(serviceIntent, musicConnection, Context.BIND_AUTO_CREATE);
            mActivity.startService(serviceIntent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_song_tranparent, container, false);
        int backgroundColor = ResourcesCompat.getColor(getResources(), R.color.BlackTransparentAA, null);
        // The host activity is cast to WSMainActivity, so a host of another type throws
        // ClassCastException here.
        mActivity = (WSMainActivity) getActivity();
        mFloatingHeader = mView.findViewById(R.id.floating_header);
        mBackgroundImage = (ImageView) mView.findViewById(R.id.header_image_full);
        mAlbumImage = (ImageView) mView.findViewById(R.id.album_view);
        mContentLayout = mView.findViewById(R.id.content_layout);
        mEqualizer = (EqualizerView) mView.findViewById(R.id.equalizer_view);
        mPlayButton = mView.findViewById(R.id.action_play);
        mPlayIcon = (ImageView) mView.findViewById(R.id.stream_play_icon);
        mLoadingIcon = mView.findViewById(R.id.stream_loading_icon);
        mContentContent = (TextView) mView.findViewById(R.id.content_content);
        mArtistName = (TextView) mView.findViewById(R.id.artist_name);
        mSongTitle = (TextView) mView.findViewById(R.id.song_title);
        mScrollView = (GNTScrollView) mView.findViewById(R.id.scrollview);
        mActionButton = (GNTButton) mView.findViewById(R.id.action_button);
        LinearLayout  linear_content_layout = (LinearLayout) mView.findViewById(R.id.linear_content_layout);
        linear_content_layout.setBackgroundColor(Color.TRANSPARENT);
        GNTDefaultSettings default_settings = GNTDefaultSettings.getInstance();
        // Only the BLACK colour scheme recolours the equalizer bars to the primary colour; other
        // schemes keep the default bar colour.
        if (default_settings.getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)) {
            mEqualizer.setBarColor(default_settings.getStyle().getColors().getPrimary_color());
        }

        mScrollView.setBackgroundColor(backgroundColor);

        mAdapter = new ContentAdapter(mActivity, ContentAdapter.SONG_ENTRY, true);
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        mScrollView.setVisibility(View.VISIBLE);
        mActionButton.setVisibility(View.VISIBLE);
        mActionButton.setBackground(mActionButton.getResources().getDrawable(R.drawable.ic_icon_play_border));
        // Worked example: at a scroll position of 300 px, moving down by 12 px calls
        // showHideActionBar(12, -300).
        mScrollView.setOnScrollChangedListener(new GNTScrollView.OnScrollChangedListener() {
            public void onScrollChanged(int deltaX, int deltaY) {
                // The action bar gets the vertical scroll delta and the negated scroll position.
                int scrollY = mScrollView.getScrollY(); // For ScrollView
                mActivity.showHideActionBar(deltaY, -scrollY);
            }
        });

        // The album view first shows a bitmap handed over through the static WSGlobals.bitmap,
        // which is then cleared so the static field no longer holds it; Picasso replaces the image
        // later in createUI.
        try {
            mAlbumImage.setImageBitmap(WSGlobals.bitmap);
            WSGlobals.bitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getContent calls createUI at once or after the request succeeds, so the views must be
        // bound before this call.
        getContent();
        return mView;
    }

    /**
     * Method will create player UI (action button & equalizer)
     * if Content has URL audio_preview
     */
    public void createPlayerView() {
        // Three states when an audio_preview URL exists: loading shows only the loading icon,
        // playing shows the animated equalizer, and idle shows the play icon. Without that URL the
        // play button is hidden. Exceptions, such as a null mContent, are printed and ignored.
        try {
            if (mContent.containsURL("audio_preview") != null) {
                mPlayButton.setVisibility(View.VISIBLE);
                if (!mContent.isLoading()) {
                    mLoadingIcon.setVisibility(View.GONE);
                    if (mContent.isPlaying()) {
                        mEqualizer.setVisibility(View.VISIBLE);
                        mEqualizer.animateBars();
                        mPlayIcon.setVisibility(View.GONE);
                    } else {
                        mEqualizer.setVisibility(View.GONE);
                        mEqualizer.stopBars();
                        mPlayIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    mEqualizer.setVisibility(View.GONE);
                    mEqualizer.stopBars();
                    mPlayIcon.setVisibility(View.GONE);
                    mLoadingIcon.setVisibility(View.VISIBLE);
                }
            } else {
                mPlayButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the id with type "audiostreams" under the tag "song"; on error the trace is only
     * printed, so the views stay unfilled.
     */
    public void getContent() {
        try {
            if (mContent == null) {
                ArrayMap<String, String> options = new ArrayMap<>();
                options.put("id", mContentID);
                options.put("type", "audiostreams");
                mSDK.getContent(options, new GNTRequestUtils.GNTRequestCallback<Content>() {
                    @Override
                    public void onSuccess(Content response) {
                        mContent = response;
                        createUI();
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                    }
                }, "song");
            } else {
                createUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** strip html tags from text and return Unformatted String. **/
    public String stripHtml(String html) {
        // fromHtml parses the markup and toString drops the spans, so "<b>Hi</b>" becomes "Hi".
        return Html.fromHtml(html).toString();
    }

    private void createUI() {
        float scaling = 1.0f; // scale of the original image
        int blur_intensity = 20;
        // Skipped when the fragment is no longer attached, because the SDK callback can arrive
        // after the fragment has been removed.
        if (isAdded()) {
            mContentContent.setText(Html.fromHtml(mContent.getContent()));
            mArtistName.setText(mContent.getSubtitle());
            mSongTitle.setText(mContent.getTitle());
            // The image is loaded three times: into the album view, plainly into the background,
            // and then blurred (intensity 20, scale 1.0) into the background. Both outcomes of the
            // blurred load make mView visible, so the page shows even if the image fails.
            Picasso.with(mActivity).load(mContent.getImage()).into(mAlbumImage);
            Picasso.with(mActivity).load(mContent.getImage()).into(mBackgroundImage);
            Picasso.with(mActivity).load(mContent.getImage()).transform(new BlurTransformation(mActivity, blur_intensity, scaling)).into(mBackgroundImage, new Callback() {
                @Override
                public void onSuccess() {
                    mView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    mView.setVisibility(View.VISIBLE);

                }
            });
            // The first URL typed youtube or vimeo wins; for example, URLs [audio_preview, vimeo,
            // youtube] pick the vimeo link. An empty result hides the action button. The click
            // passes the whole Content, not this link, to WSYoutubeFullscreenActivity.
            String url = "";
            for (Content.URL tmp : mContent.getUrls()) {
                if (tmp.getType().equals("youtube")) {
                    url = tmp.getLink();
                    break;
                } else if (tmp.getType().equals("vimeo")) {
                    url = tmp.getLink();
                    break;
                }
            }

            if (!url.equals("")) {
                mActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WSYoutubeFullscreenActivity.launch(mActivity, mView, mContent);
                    }
                });
            } else {
                mActionButton.setVisibility(View.GONE);
            }

            // The position is read once here and reused by every later tap.
            final int position = mContent.getPOS();
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Purchased or not-purchasable content both toggle playback and pass the
                    // content to the host under "wscontentlist" with updateList true; the
                    // not-purchased callback does nothing.
                    WSBillingHelper.checkIfPurchased(mActivity, mContent, false, new WSBillingHelper.PurchaseCallback() {
                        @Override
                        public void onPurchased() {
                            mOnItemClickListener.onActionClick(view, ContentAdapter.ACTION_PLAY, position);
                            mPassData.passData("wscontentlist", mContent, true);
                        }

                        @Override
                        public void onNotPurchased() {
                        }

                        @Override
                        public void onNotPurchaseAble() {
                            mOnItemClickListener.onActionClick(view, ContentAdapter.ACTION_PLAY, position);
                            if (mPassData != null) {
                                mPassData.passData("wscontentlist", mContent, true);
                            }
                        }
                    });
                }
            });

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Passes fixed values to the action bar in the same (delta, negated position) form that
        // the scroll listener uses.
        mActivity.showHideActionBar(-3, -100);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the fragment leaves the foreground.
        if (mRadioService != null) {
            mRadioService.stop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before unbinding so the service stops calling into this
        // fragment's views; unbindService throws IllegalArgumentException if the service was never
        // bound, and that is ignored.
        if (mRadioService != null) {
            mRadioService.removeMediaChangeListener(mOnMediaChangeListener);
        }
        try {
            mActivity.unbindService(musicConnection);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setSDK(WorldShakingSDK mSDK) {
        this.mSDK = mSDK;
    }

    public void setContentID(String mContentID) {
        this.mContentID = mContentID;
    }

    public void setContent(Content mContent) {
        this.mContent = mContent;
    }

    public boolean hasTopMargin() {
        return mHasTopMargin;
    }

    public void setHasTopMargin(boolean mhasTopMargin) {
        this.mHasTopMargin = mhasTopMargin;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * On "yes" the URL opens through an ACTION_VIEW intent in whatever app handles it; both
     * buttons cancel the dialog first.
     */
    public void watchVideo(final String url) {
        //open dialog
        AlertDialog dialog_youtube = GNTDialogUtils.createYesNoDialog(mActivity, getString(R.string.yes), getString(R.string.no), getString(R.string.open_video), new GNTDialogUtils.DialogCallback() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                dialog.cancel();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mActivity.startActivity(intent);
                return;
            }

            @Override
            public void onNegativeClick(AlertDialog dialog) {
                dialog.cancel();
                return;
            }
        });
        dialog_youtube.show();
    }

    /**
     * Stops Media Player
     **/
    private void stop() {
        // The listener's onPause is called directly, so the icons reset at once without waiting
        // for a callback from the service. mRadioService must already be connected.
        mRadioService.stop();
        mOnMediaChangeListener.onPause();
    }

    /** plays content **/
    public void play(Content content) {
        // The loading flags are set on mContent, while the stream's title, image and URL come from
        // the content argument. The adapter is reset to hold only this song before playback
        // starts.
        mContent.setLoading(true);
        mAdapter.clear();
        mAdapter.add(mContent);
        mAdapter.notifyDataSetChanged();
        //check if content has audio_preview url
        String preview = "";
        // The first audio_preview link becomes the stream URL; if there is none, the stream gets
        // an empty URL.
        for (Content.URL tmp : content.getUrls()) {
            if (tmp.getType().equals("audio_preview")) {
                preview = tmp.getLink();
                break;
            }
        }
        Stream stream = new Stream();
        stream.setName(content.getTitle());
        stream.setImage(content.getImage());
        stream.setUrl(preview);
        mRadioService.play(stream);
    }

    /**
     * The media listener is registered only after the binder delivers the service, and it is
     * removed again when the service disconnects or the fragment is destroyed.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // If the binder is not a MusicBinder, the cast throws and is ignored, so
                // mRadioService stays null and no listener is registered.
                GNTAudioService.MusicBinder binder = (GNTAudioService.MusicBinder) service;
                //get mRadioService
                mRadioService = binder.getService();
                mRadioService.addMediaChangeListener(mOnMediaChangeListener);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mRadioService != null) {
                mRadioService.removeMediaChangeListener(mOnMediaChangeListener);
            }
        }
    };
    /**
     * onStart marks the content as playing and shows the equalizer; onPause and onStop return it
     * to idle with the play icon. onError clears only the flags and leaves the icons as they are;
     * onInfo and onGotStreamInfo do nothing.
     */
    private GNTAudioHelper.OnMediaChangeListener mOnMediaChangeListener = new GNTAudioHelper.OnMediaChangeListener() {
        @Override
        public void onStart() {
            try {
                if (mContent != null) {
                    mEqualizer.setVisibility(View.VISIBLE);
                    mEqualizer.animateBars();
                    mPlayIcon.setVisibility(View.GONE);
                    mLoadingIcon.setVisibility(View.GONE);
                    mContent.setPlaying(true);
                    mContent.setLoading(false);
                    mAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPause() {
            try {
                if (mContent != null) {
                    mContent.setPlaying(false);
                    mContent.setLoading(false);
                    mEqualizer.setVisibility(View.GONE);
                    mEqualizer.stopBars();
                    mLoadingIcon.setVisibility(View.GONE);
                    mPlayIcon.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStop() {
            try {
                if (mContent != null) {
                    mContent.setPlaying(false);
                    mContent.setLoading(false);
                    mEqualizer.setVisibility(View.GONE);
                    mEqualizer.stopBars();
                    mLoadingIcon.setVisibility(View.GONE);
                    mPlayIcon.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onInfo(int what, int extra) {

        }

        @Override
        public void onError(int what, int extra) {
            // The reset runs through runOnUiThread so the adapter notification happens on the main
            // thread, whichever thread reports the error.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mContent != null) {
                            mContent.setPlaying(false);
                            mContent.setLoading(false);
                            mAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onGotStreamInfo(GNTAudioStreamInfo info) {

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement DataPassListener; otherwise the rethrown exception
            // names the activity.
            mPassData = (DataPassListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DataPassListener");
        }
    }

    /**
     * Implemented by the host activity; this fragment calls it with the tag "wscontentlist" and
     * updateList true after a play tap.
     */
    public interface DataPassListener {
        void passData(String tag, Content object, boolean updateList);
    }

}
