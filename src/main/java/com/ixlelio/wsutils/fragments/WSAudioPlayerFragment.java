/*
 * Drives an audio stream player screen on top of a bound GNTAudioService. Each resume binds and
 * starts the service. Once connected, the fragment fetches the stream list through the SDK while
 * mStreamList is still null, fills a ContentAdapter and restores the stream the service already
 * holds. Buttons, list rows and media buttons forwarded by the service all route into play,
 * playPause, stop, playNext and playPrev. The service reports back through mOnMediaChangeListener,
 * which updates the play icon, loading wheel, row flags and the notification builder it shares
 * with the service, while mActualContent is the shared idea of the current stream.
 */
package com.ixlelio.wsutils.fragments;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTDialogUtils;
import com.ixlelio.gntutils.GNTShare;
import com.ixlelio.gntutils.GNTToast;
import com.ixlelio.gntutils.GNTUIUtils;
import com.ixlelio.gntutils.audio.GNTAudioHelper;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.audio.GNTAudioStreamInfo;
import com.ixlelio.gntutils.audio.Stream;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.widgets.GNTSearchView;
import com.ixlelio.gntutils.widgets.GNTShapeDrawable;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.billing.IabHelper;
import com.ixlelio.wsutils.billing.IabResult;
import com.ixlelio.wsutils.billing.Purchase;
import com.ixlelio.wsutils.helper.WSUtils;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.session.Session;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fragment for an audio player
 */
public class WSAudioPlayerFragment extends WSFragment {

    /**
     * Action set on the activity intent wrapped in the notification's PendingIntent, so tapping
     * the notification reopens the activity carrying this action.
     */
    public static final String ACTION_OPEN_WS_PLAYER = "open_player";
    /**
     * Static so that updateContent, called on any instance, leaves a pending replacement that the
     * next initAudioPlayer of any instance can apply; it is cleared only when that replacement is
     * actually made.
     */
    protected static boolean mEventTriggered = false;
    protected static Content mUpdatedContent;
    /**
     * When true, startAudioTrack passes mBuilder to the service's play(Stream, Builder) overload;
     * otherwise the builder-less overload is used.
     */
    private boolean mStartForeground = false;
    private boolean mHasTopMargin = false;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; onPause calls unbindService
     * only while it is true.
     */
    private boolean isMusicServiceBound = false;
    private WorldShakingSDK mSDK;
    private String mContentID;
    /**
     * The stream shown in the header and targeted by play/pause, next/previous, like and share; it
     * can be selected without being played.
     */
    private Content mActualContent;
    private GNTAudioService mRadioService;
    /**
     * Single notification builder created in onCreateView and changed by the media callbacks and
     * the image target; the service receives it through play and updateNotification.
     */
    private NotificationCompat.Builder mBuilder;
    private ImageView mPlayPauseButton;
    private TextView mActualStreamTitle;
    private TextView mActualStreamSubTitle;
    private ImageView mStreamImage;
    private ImageView mStreamImageHeader;
    private ImageView mLikeButton;
    private RelativeLayout mOverlay;
    private RelativeLayout mHeaderDiagonalDropShadow;
    private View mHeaderOverlay;
    private View mHeaderLayout;
    private GNTShapeDrawable mGradient;
    private ProgressWheel mLoadingWheel;
    private RecyclerView mRecyclerView;
    private ContentAdapter mAdapter;
    private ImageView mShareButton;
    /**
     * Receives playback events from the service; onStart, onStop and onPause touch views directly,
     * while onError and onGotStreamInfo post their work with runOnUiThread.
     */
    private GNTAudioHelper.OnMediaChangeListener mOnMediaChangeListener = new GNTAudioHelper.OnMediaChangeListener() {
        @Override
        public void onStart() {
            try {
                checkLiked();
                mPlayPauseButton.setImageResource(R.drawable.ic_icon_pause);
                mLoadingWheel.setVisibility(View.GONE);
                mBuilder.setContentText(mActivity.getString(R.string.playing));
                mRadioService.updateNotification(mBuilder);
                // Every row is reset first so that only the row of mActualContent ends up marked
                // as playing.
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    mAdapter.get(i).setPlaying(false);
                    mAdapter.get(i).setLoading(false);
                }
                // indexOf finds the current stream's row; any exception in this block is printed
                // and skipped, so colorizePlayButton below still runs.
                int pos = mAdapter.indexOf(mActualContent);
                mAdapter.get(pos).setPlaying(true);
                mAdapter.get(pos).setLoading(false);
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the icon swap so the light-scheme black filter lands on the newly set
            // drawable.
            colorizePlayButton();
        }

        @Override
        public void onStop() {
            mPlayPauseButton.setImageResource(R.drawable.ic_icon_play);
            mLoadingWheel.setVisibility(View.GONE);
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                mAdapter.get(i).setPlaying(false);
                mAdapter.get(i).setLoading(false);
            }
            mAdapter.notifyDataSetChanged();
            colorizePlayButton();
        }

        @Override
        public void onError(final int what, final int extra) {
            // Posted with runOnUiThread so the view updates run on the main thread whatever thread
            // delivers the error; the controls are reset the same way as in onStop before a
            // message is chosen.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mPlayPauseButton.setImageResource(R.drawable.ic_icon_play);
                    mLoadingWheel.setVisibility(View.GONE);
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        mAdapter.get(i).setPlaying(false);
                        mAdapter.get(i).setLoading(false);
                    }
                    mAdapter.notifyDataSetChanged();
                    try {
                        // Only the two known prepare failures get their own text:
                        // MEDIA_ERROR_KNOWN paired with MEDIA_ERROR_PREPARE or with
                        // MEDIA_ERROR_PREPARE_TIMEOUT. Any other pair, for example a known error
                        // with a different extra, shows the generic failure text.
                        if (what == GNTAudioHelper.MEDIA_ERROR_KNOWN && extra == GNTAudioHelper.MEDIA_ERROR_PREPARE) {
                            GNTToast.showToast(mActivity, mActivity.getString(R.string.failure_prepare));
                        } else if (what == GNTAudioHelper.MEDIA_ERROR_KNOWN && extra == GNTAudioHelper.MEDIA_ERROR_PREPARE_TIMEOUT) {
                            GNTToast.showToast(mActivity, mActivity.getString(R.string.failure_time_out));
                        } else {
                            GNTToast.showToast(mActivity, mActivity.getString(R.string.failure));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onGotStreamInfo(final GNTAudioStreamInfo info) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // A null info leaves the notification unchanged. The large icon is taken from
                    // the bitmap already shown in mStreamImage; if that view holds a non-bitmap
                    // drawable, the cast throws and only the icon step is skipped.
                    if (info != null) {
                        try {
                            mBuilder.setLargeIcon(((BitmapDrawable) mStreamImage.getDrawable()).getBitmap());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mBuilder.setOngoing(true);
                        mBuilder.setContentTitle(mActualContent.getTitle());
                        // The content text becomes the stream title reported by the service,
                        // replacing the playing text that onStart wrote.
                        mBuilder.setContentText(info.getStreamTitle());
                        mRadioService.updateNotification(mBuilder);
                    }
                }
            });
        }

        @Override
        public void onInfo(int what, int extra) {

        }

        @Override
        public void onPause() {
            // Service-side pause: shows the play icon, writes the pause text into the notification
            // and clears every row flag; any exception is swallowed silently.
            try {
                mPlayPauseButton.setImageResource(R.drawable.ic_icon_play);
                mBuilder.setContentText(getString(R.string.pause));
                mRadioService.updateNotification(mBuilder);
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    mAdapter.get(i).setPlaying(false);
                    mAdapter.get(i).setLoading(false);
                }
                mAdapter.notifyDataSetChanged();
                colorizePlayButton();
            } catch (Exception ignored) {

            }
        }
    };
    /**
     * Picasso target for the current stream's artwork, kept in a field because Picasso holds
     * targets weakly and a local one could be collected before the image arrives. It fills
     * mStreamImage and primes mBuilder but calls no updateNotification itself; later play or
     * updateNotification calls carry these values.
     */
    private Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                mStreamImage.setImageBitmap(bitmap);
                mBuilder.setLargeIcon(bitmap);
                mBuilder.setOngoing(true);
                mBuilder.setContentTitle(mActualContent.getTitle());
                mBuilder.setContentText(getString(R.string.playing));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Error and placeholder drawables only change the on-screen image, never the notification
        // builder.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            mStreamImage.setImageDrawable(errorDrawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            mStreamImage.setImageDrawable(placeHolderDrawable);
        }
    };
    private LinearLayoutManager mLayoutManager;
    private ArrayList<Content> mStreamList;
    /**
     * Stores the bound service and then either requests the stream list or, when there is nothing
     * to request, sets up the player straight away.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                GNTAudioService.MusicBinder binder = (GNTAudioService.MusicBinder) service;
                mRadioService = binder.getService();
                isMusicServiceBound = true;
                //get stream list
                if (mStreamList == null && mSDK != null) {
                    // The list is fetched once and kept across rebinds. When mStreamList is
                    // already filled, as after onPause and onResume, or when mSDK is null, the
                    // player is set up from what is held. With no SDK and no list, initAudioPlayer
                    // falls into its failure toast.
                    try {
                        ArrayMap<String, String> options = new ArrayMap<>();
                        options.put("id", mContentID);
                        options.put("type", "audiostreams");
                        mSDK.getContentGroups(options,
                                new GNTRequestUtils.GNTRequestCallback<Content>() {
                                    @Override
                                    public void onSuccess(Content content) {
                                        // The streams are the group's subcontent. They are sorted
                                        // by Content's natural order only for an active session;
                                        // otherwise the server order is kept.
                                        mStreamList = content.getSubcontent();
                                        if (Session.getInstance() != null && Session.getInstance().isSessionActive()) {
                                            Collections.sort(mStreamList);
                                        }
                                        initAudioPlayer();
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        error.printStackTrace();
                                        // initAudioPlayer still runs on failure; with mStreamList
                                        // null it hides the wheel and shows the failure toast.
                                        initAudioPlayer();
                                    }
                                }, "wsaudioplayer");
                    } catch (Exception ignored) {
                        // Setup exceptions show a dialog whose confirm button finishes the
                        // activity.
                        showErrorDialog();
                    }
                } else {
                    initAudioPlayer();
                }
            } catch (Exception ignored) {
                showErrorDialog();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the media change listener is dropped here; the media button listener is removed
            // in onPause.
            if (mRadioService != null) {
                mRadioService.removeMediaChangeListener(mOnMediaChangeListener);
            }
            isMusicServiceBound = false;
        }
    };
    /**
     * A row tap opens a separate player through WSFragmentActivity.launchPlayer, while the row's
     * action button toggles playback within this fragment.
     */
    private ContentAdapter.OnItemClickListener mOnItemClickListener = new ContentAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            final Content content = mAdapter.get(position);
            // The row index is stored as POS, which like_dislike_action later uses to reinsert the
            // content at the same index.
            content.setPOS(position);
            WSFragmentActivity.launchPlayer(mActivity, content, true);
        }

        @Override
        public void onActionClick(View v, int action, final int position) {
            Content content = mAdapter.get(position);
            // equals decides whether the tapped row is the current stream. A different row, or the
            // current one while paused or stopped, goes through play with its network and purchase
            // checks.
            if (content.equals(mActualContent) && isPlaying()) {
                stop();
            } else {
                play(content);
            }
        }
    };
    private int mHeaderHeight;
    /**
     * The three transport buttons are thin wrappers, so the on-screen controls and the media
     * buttons share the same playNext, playPause and playPrev logic.
     */
    private View.OnClickListener mOnNextButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            playNext();
        }
    };
    private View.OnClickListener mOnPlayPauseButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            playPause();
        }
    };
    private View.OnClickListener mOnPrevButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            playPrev();
        }
    };
    /**
     * Media buttons map onto the same actions. Play and toggle both go through playPause, which
     * pauses or resumes depending on state, while stop and pause both call stop on the service
     * rather than pausing it.
     */
    private GNTAudioService.OnMediaButtonListener mOnMediaButtonListener = new GNTAudioService.OnMediaButtonListener() {
        @Override
        public void onTogglePlayback() {
            playPause();
        }

        @Override
        public void onPlay() {
            playPause();
        }

        @Override
        public void onStop() {
            stop();
        }

        @Override
        public void onPause() {
            stop();
        }

        @Override
        public void onNext() {
            playNext();
        }

        @Override
        public void onPrev() {
            playPrev();
        }
    };

    /**
     * Instantiates a new fragment
     *
     * @return {@link WSAudioPlayerFragment}
     */
    public static WSAudioPlayerFragment newInstance(WorldShakingSDK SDK, String content_id, boolean foreground_activated, boolean has_top_margin) {
        // The values are stored by setters into fields, not into a Bundle of arguments.
        WSAudioPlayerFragment audioPlayerFragment = new WSAudioPlayerFragment();
        audioPlayerFragment.setContentID(content_id);
        audioPlayerFragment.setSDK(SDK);
        audioPlayerFragment.setStartForeground(foreground_activated);
        audioPlayerFragment.setHasTopMargin(has_top_margin);
        return audioPlayerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the search item is added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All lookups and styling run inside one try block. If any step throws, the rest of the
        // setup is skipped, but the inflated view is still returned.
        View view = inflater.inflate(R.layout.fragment_audioplayer, container, false);

        try {
            mGradient = new GNTShapeDrawable(mActivity);
            mHeaderLayout = view.findViewById(R.id.player_header);
            mHeaderDiagonalDropShadow = (RelativeLayout) view.findViewById(R.id.diagonal_header_drop_shadow);
            // Large header height in pixels, given to the adapter and used as the baseline for the
            // header parallax below.
            mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height_large);

            mOverlay = (RelativeLayout) view.findViewById(R.id.audioplayer_layout_overlay);
            mLoadingWheel = (ProgressWheel) view.findViewById(R.id.loading_wheel);
            mStreamImage = (ImageView) view.findViewById(R.id.imageView);
            mStreamImageHeader = (ImageView) view.findViewById(R.id.header_image_full);
            mPlayPauseButton = (ImageView) view.findViewById(R.id.play_pause);
            mActualStreamTitle = (TextView) view.findViewById(R.id.actual_stream_title);
            mActualStreamSubTitle = (TextView) view.findViewById(R.id.actual_stream_subtitle);
            mHeaderOverlay = view.findViewById(R.id.header_overlay);
            mLikeButton = (ImageView) view.findViewById(R.id.like_button);
            mLikeButton.setOnClickListener(mLikeButtonClickListener);
            mShareButton = (ImageView) view.findViewById(R.id.share_button);
            mShareButton.setOnClickListener(mShareButtonClickListener);
            ImageView next_button = (ImageView) view.findViewById(R.id.next);
            ImageView prev_button = (ImageView) view.findViewById(R.id.previous);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.stream_list);


            GNTUIUtils.setTransparentDarkColorBackground(mHeaderOverlay);
            mAdapter = new ContentAdapter(mActivity, ContentAdapter.AUDIO_STREAM_ENTRY, true, 1, mHeaderHeight);
            mBuilder = new NotificationCompat.Builder(mActivity);

            //set click listener
            mPlayPauseButton.setOnClickListener(mOnPlayPauseButtonClickListener);
            next_button.setOnClickListener(mOnNextButtonClickListener);
            prev_button.setOnClickListener(mOnPrevButtonClickListener);

            mLayoutManager = new LinearLayoutManager(mActivity);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mAdapter);
            // Parallax: view.getTop() - mHeaderHeight is how far the first laid-out row sits above
            // the header's resting place. The header moves by that full amount and the image by
            // half. For example, a first row top of 100 with a 300 px header gives -200 for the
            // header and -100 for the image.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    View view = recyclerView.getChildAt(0);
                    if (view != null) {
                        mHeaderLayout.setTranslationY(view.getTop() - mHeaderHeight);
                        mStreamImageHeader.setTranslationY((int) ((view.getTop() - mHeaderHeight) * 0.5));
                        // The scroll delta and the same offset go to the activity, which decides
                        // whether to show or hide the action bar.
                        mActivity.showHideActionBar(dy, view.getTop() - mHeaderHeight);
                    }
                }
            });

            mAdapter.setOnItemClickListener(mOnItemClickListener);

            /* PENDING INTENT */
            Intent intent = mActivity.getIntent();
            // The activity's own launching intent is modified with CLEAR_TOP and the player action
            // and wrapped for the notification. FLAG_UPDATE_CURRENT lets a newer fragment refresh
            // an earlier pending intent that used request code 0.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(ACTION_OPEN_WS_PLAYER);
            PendingIntent pendInt = PendingIntent.getActivity(mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendInt);
            // The notification uses the radio icon, stays ongoing and takes the app's primary
            // color.
            mBuilder.setSmallIcon(R.drawable.ic_icon_radio)
                    .setOngoing(true)
                    .setColor(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());

            // For the LIGHT scheme, colorizePlayButton later replaces the play button's filter
            // with black each time its icon changes.
            if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.LIGHT)) {
                next_button.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                mPlayPauseButton.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                prev_button.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }

            // BLACK scheme: the diagonal shadow is blanked with a transparent multiply, both
            // overlays get translucent black and the list gets the gradient. Other schemes tint
            // the shadow with the app background color and put the translucent black behind the
            // header.
            if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)) {
                int background_color = ResourcesCompat.getColor(getResources(), R.color.BlackTransparentAA, null);
                mHeaderDiagonalDropShadow.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);
                mOverlay.setBackgroundColor(background_color);
                mHeaderOverlay.setBackgroundColor(background_color);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mRecyclerView.setBackground(mGradient);
                } else {
                    mRecyclerView.setBackground(mGradient);
                }
            } else {
                int background_color = ResourcesCompat.getColor(getResources(), R.color.BlackTransparentAA, null);
                mHeaderDiagonalDropShadow.getBackground().setColorFilter(GNTUIUtils.getBackgroundColor(), PorterDuff.Mode.MULTIPLY);
                mHeaderLayout.setBackgroundColor(background_color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onPause() {
        // Both listeners are detached before unbinding, so the service stops calling into this
        // fragment's views while it is in the background; playback itself is not stopped here.
        super.onPause();
        try {
            if (mRadioService != null) {
                mRadioService.removeMediaChangeListener(mOnMediaChangeListener);
                mRadioService.removeMediaButtonListener();
            }
            if (isMusicServiceBound) {
                mActivity.unbindService(musicConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Counterpart of addToAppIndex in startAudioTrack: the current stream leaves the app index
        // when the fragment stops.
        WSUtils.removeFromAppIndex(mActivity, mActualContent);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Rebinding on every resume re-runs onServiceConnected and therefore initAudioPlayer,
            // which rebuilds the UI from the service's current stream. startService keeps the
            // service running after onPause unbinds it.
            checkLiked();
            Intent service_intent = new Intent(mActivity, GNTAudioService.class);
            mActivity.bindService(service_intent, musicConnection, Context.BIND_AUTO_CREATE);
            mActivity.startService(service_intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.appfragment_menu, menu);
        // Syncs the action bar with the current scroll offset when the menu is built, using the
        // first row as onScrolled does; with no rows laid out, fixed values are passed instead.
        if (mRecyclerView.getChildAt(0) != null) {
            mActivity.showHideActionBar(-2, mRecyclerView.getChildAt(0).getTop() - mHeaderHeight);
        } else {
            mActivity.showHideActionBar(-2, -11);
        }
        MenuItem item = menu.findItem(R.id.action_search);
        GNTSearchView sv = new GNTSearchView(mActivity);

        // The search item collapses into a GNTSearchView action view, and both expand and collapse
        // are allowed by returning true.
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, sv);
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting and every text change both run the adapter's filter, so the list
                // narrows as the user types; returning false leaves the default handling to the
                // SearchView.
                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                return false;
            }
        });
        // While search is open, the home indicator is swapped for the back arrow.
        sv.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_icon_back);
            }
        });
    }

    /**
     * Requires mRadioService to be set, which onServiceConnected does before any path reaches
     * here. Fills the adapter, registers both listeners, works out the current stream and syncs
     * the controls; a null or empty list only produces the failure toast.
     */
    private void initAudioPlayer() {
        if (mStreamList != null && mStreamList.size() > 0) {
            //sort out audio streams
            if (Session.getInstance() != null && Session.getInstance().isSessionActive() && mEventTriggered) {
                // Applies a pending updateContent: the entry whose index equals the update's POS
                // is replaced by it, and the list is re-sorted. For example, with POS 2 the item
                // at index 2 is swapped, then the sort may move it. A POS outside the list leaves
                // the event pending.
                for (int index = 0; index < mStreamList.size(); index++) {
                    if (mUpdatedContent.getPOS() == index) {
                        mStreamList.remove(index);
                        mStreamList.add(index, mUpdatedContent);
                        Collections.sort(mStreamList);
                        mEventTriggered = false;
                    }
                }
            }
            mAdapter.clear();
            mAdapter.addAll(mStreamList);
            mAdapter.notifyDataSetChanged();
            // Listeners are added here as well as in startAudioTrack, so a resume that only
            // restores state still receives service events.
            mRadioService.addMediaChangeListener(mOnMediaChangeListener);
            mRadioService.addMediaButtonListener(mOnMediaButtonListener);

            boolean was_started = false;
            //check if one of the streams is started and get it information
            if ((mRadioService != null) && (mRadioService.getStream() != null)) {
                // The service's stream is matched to a list entry by comparing its URL with each
                // content's getContent value. The first match becomes mActualContent and fills the
                // header and artwork.
                for (int i = 0; i < mStreamList.size(); i++) {
                    String content_url = mRadioService.getStream().getUrl();
                    if (content_url.equals(mStreamList.get(i).getContent())) {
                        mActualContent = mStreamList.get(i);
                        checkLiked();
                        Picasso.with(mActivity).load(mActualContent.getImage()).into(mTarget);
                        mActualStreamTitle.setText(mActualContent.getTitle());
                        mActualStreamSubTitle.setText(mActualContent.getSubtitle());
                        was_started = true;
                        break;
                    }
                }
            }

            // All row flags are cleared before the playing state is applied below.
            for (int i = 0; i < mStreamList.size(); i++) {
                mAdapter.get(i).setPlaying(false);
                mAdapter.get(i).setLoading(false);
            }
            //check if playing and change view accordingly
            if (!isPlaying()) {
                // When nothing is playing, a stream the service still holds stays selected;
                // otherwise the first list entry becomes current, ready for the play button.
                if (!was_started) {
                    mActualContent = mStreamList.get(0);
                    checkLiked();
                    if (mActualContent.getImage() != null) {
                        Picasso.with(mActivity).load(mActualContent.getImage()).into(mTarget);
                    }
                    mActualStreamTitle.setText(mActualContent.getTitle());
                    mActualStreamSubTitle.setText(mActualContent.getSubtitle());
                }
                mPlayPauseButton.setImageResource(R.drawable.ic_icon_play);
                colorizePlayButton();
            } else {
                mPlayPauseButton.setImageResource(R.drawable.ic_icon_pause);
                //do this to start the streaminfo task and update notification
                mRadioService.stopStreamInfoTask();
                mRadioService.startStreamInfoTask();
                // The current row is marked playing only when it is found in the adapter.
                int pos = mAdapter.indexOf(mActualContent);
                if (pos >= 0) {
                    mAdapter.get(pos).setPlaying(true);
                    mAdapter.get(pos).setLoading(false);
                }
                mAdapter.notifyItemChanged(pos);
                colorizePlayButton();
            }

            // The header, image, overlay and list are made visible only on success; the failure
            // branch hides the wheel and leaves them as they are.
            mLoadingWheel.setVisibility(View.GONE);
            mStreamImageHeader.setVisibility(View.VISIBLE);
            mHeaderOverlay.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mHeaderLayout.setVisibility(View.VISIBLE);
        } else {
            mLoadingWheel.setVisibility(View.GONE);
            Toast.makeText(mActivity, getString(R.string.failure), Toast.LENGTH_LONG).show();
        }
    }

    //play a file
    private void play(final Content content) {
        // Playback gate: it checks connectivity, then purchase state, and only then calls
        // startAudioTrack. A null or empty Google product id means the content is free.
        if (GNTBaseUtils.isNetworkAvailable(mActivity)) {
            //check if an item is purchased
            if (content.getGoogle_product_id() == null || content.getGoogle_product_id().equals("")) {
                startAudioTrack(content);
            } else {
                //ask for purchase
                content.checkIfItemIsPurchased(mActivity, false, new Content.PurchaseCallback() {
                    @Override
                    public void isPurchased(boolean purchased) {
                        if (purchased) {
                            startAudioTrack(content);
                        } else {
                            // An unpurchased item opens the purchase dialog. A successful purchase
                            // is added to the activity's inventory and play is called again for
                            // the same content; a failed one shows a toast.
                            content.createPurchaseDialog(mActivity, new IabHelper.OnIabPurchaseFinishedListener() {
                                @Override
                                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                    //check if new purchase was made
                                    if (result.isSuccess()) {
                                        mActivity.getInventory().addPurchase(info);
                                        mActivity.updateInventory();
                                        //already own it so play track
                                        play(content);
                                    }
                                    //cannot purchase still
                                    else {
                                        Toast.makeText(mActivity, getString(R.string.track_not_bought), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } else {
            // Without a network, only the wheel is hidden and a short toast shown; the selection
            // and the service state are left untouched.
            try {
                mLoadingWheel.setVisibility(View.GONE);
                Toast.makeText(mActivity, getString(R.string.no_connected), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops whatever the service is playing, makes content the current stream and builds a Stream
     * from its image, title, subtitle and content URL. Its row shows loading until onStart marks
     * it playing. With mStartForeground the builder is passed along; the artwork load and app
     * indexing follow the play call.
     */
    private void startAudioTrack(Content content) {
        mRadioService.stopStream();
        mLoadingWheel.setVisibility(View.VISIBLE);
        checkLiked();
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            mAdapter.get(i).setPlaying(false);
            mAdapter.get(i).setLoading(false);
        }
        mActualContent = content;
        mActualStreamTitle.setText(mActualContent.getTitle());
        mActualStreamSubTitle.setText(mActualContent.getSubtitle());
        Stream stream = new Stream();
        stream.setImage(mActualContent.getImage());
        stream.setName(mActualContent.getTitle());
        stream.setSubname(mActualContent.getSubtitle());
        stream.setUrl(mActualContent.getContent());
        mRadioService.addMediaChangeListener(mOnMediaChangeListener);
        mRadioService.addMediaButtonListener(mOnMediaButtonListener);
        int pos = mAdapter.indexOf(mActualContent);
        mAdapter.get(pos).setPlaying(false);
        mAdapter.get(pos).setLoading(true);
        // Every row is refreshed because all flags were reset above.
        mAdapter.notifyDataSetChanged();
        if (mStartForeground) {
            mRadioService.play(stream, mBuilder);
        } else {
            mRadioService.play(stream);
        }
        Picasso.with(mActivity).load(mActualContent.getImage()).into(mTarget);

        WSUtils.addToAppIndex(mActivity, mActualContent);
    }

    /**
     * Treats a missing service, or any exception from it, as not playing, so callers can use it
     * before binding completes.
     */
    private boolean isPlaying() {
        boolean playing = false;
        try {
            playing = mRadioService.isPlaying();
        } catch (Exception ignored) {
        }
        return playing;
    }

    private void stop() {
        // No views are changed here.
        mRadioService.stop();
    }

    /**
     * The index comes from the adapter and the item from mStreamList. At index 0 prev is -1 and
     * nothing plays; for example, at index 3 the stream at index 2 is played.
     */
    private void playPrev() {
        try {
            int prev = mAdapter.indexOf(mActualContent) - 1;
            if (prev >= 0) {
                play(mStreamList.get(prev));
            }
        } catch (Exception ignored) {}
    }

    /**
     * At the last index, next equals the list size, so nothing plays; there is no wrap-around.
     */
    private void playNext() {
        try {
            int next = mAdapter.indexOf(mActualContent) + 1;
            if (next < mStreamList.size()) {
                play(mStreamList.get(next));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Pauses only if the service is playing the same URL as mActualContent. If another stream was
     * selected, or nothing is playing, play starts mActualContent instead. Any exception, such as
     * with no bound service yet, shows a snackbar.
     */
    private void playPause() {
        try {
            checkLiked();
            boolean was_started = false;
            //check if the track changed
            if (mRadioService != null && mRadioService.getStream() != null) {
                if (mRadioService.getStream().getUrl().equals(mActualContent.getContent())) {
                    was_started = true;
                }
            }
            //pause
            if (mRadioService.isPlaying() && was_started) {
                mRadioService.pause();
            } else {
                mLoadingWheel.setVisibility(View.VISIBLE);
                //start content
                play(mActualContent);
            }
        } catch (Exception ignored) {
            Snackbar.make(mRecyclerView, getString(R.string.other_error), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Only the LIGHT scheme gets a black multiply filter; other schemes keep the drawable as it
     * is.
     */
    private void colorizePlayButton() {
        if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.LIGHT)) {
            mPlayPauseButton.getDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Shows a dialog asking to reopen the player and finishes the activity on confirm
     */
    public void showErrorDialog() {
        // The negative button has no action of its own.
        GNTDialogUtils.createOKDialog(mActivity, getString(R.string.reopen), new GNTDialogUtils.DialogCallback() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                mActivity.finish();
            }

            @Override
            public void onNegativeClick(AlertDialog dialog) {
            }
        }).show();
    }

    @Override
    public void setSDK(WorldShakingSDK SDK) {
        // Called from newInstance; with no SDK set, the stream list is never requested.
        mSDK = SDK;
    }

    /**
     * Start Foreground version of the player
     *
     * @param isForeground
     */
    public void setStartForeground(boolean isForeground) {
        this.mStartForeground = isForeground;
    }

    /**
     * ID of the content group whose audiostreams subcontent is requested on connection.
     */
    public void setContentID(String ID) {
        this.mContentID = ID;
    }

    /**
     * Set top margin
     */
    public void setHasTopMargin(boolean hasTopMargin) {
        this.mHasTopMargin = hasTopMargin;
    }

    /**
     * Synchronize data when some property of the content changed
     *
     * @param content content to updated
     */
    public void updateContent(Content content, boolean isEvent){
        // Only records the change; it takes effect at the next initAudioPlayer, and only if a
        // session is active at that time.
        mEventTriggered = isEvent;
        mUpdatedContent = content;
    }

    /**
     * Shares the current stream's share URL as plain text.
     */
    private View.OnClickListener mShareButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GNTShare.shareText(mActivity, mActualContent.getShare_url(), null);
        }
    };

    private View.OnClickListener mLikeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            like_dislike_action();
        }
    };

    /**
     * With an active session, passes the content, SDK, adapter and POS to WSUtils.likeContent,
     * then flips the local flag and icon, where 0 means not liked. The content is removed,
     * reinserted at its stored POS and the list re-sorted, so liked items can move. Without a
     * session, the activity gets NOT_LOGGED_IN.
     */
    private void like_dislike_action() {
        if (Session.getInstance() != null && Session.getInstance().isSessionActive()) {
            WSUtils.likeContent(mActivity , mActualContent, mSDK, mAdapter, mActualContent.getPOS());
            if (mActualContent.isLiked() != 0) {
                mLikeButton.setImageResource(R.drawable.heart_o);
                mLikeButton.setColorFilter(null);
                mActualContent.setLiked(0);
                mStreamList.remove(mActualContent);
                // For example, with POS 1 the item goes back to index 1 before the sort orders the
                // whole list and the adapter is rebuilt from it.
                mStreamList.add(mActualContent.getPOS(), mActualContent);
                Collections.sort(mStreamList);
                mAdapter.clear();
                mAdapter.addAll(mStreamList);
                mAdapter.notifyDataSetChanged();
            } else {
                mLikeButton.setImageResource(R.drawable.heart);
                mActualContent.setLiked(1);
                mStreamList.remove(mActualContent);
                mStreamList.add(mActualContent.getPOS(), mActualContent);
                Collections.sort(mStreamList);
                mAdapter.clear();
                mAdapter.addAll(mStreamList);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "wsaudioplayer", mActualContent);
        }
    }

    /**
     * Syncs the heart icon with mActualContent: 0 shows the outline and clears any tint, and any
     * other value shows the filled heart. With no current content the icon is left unchanged, and
     * a NullPointerException from a missing view is only printed.
     */
    private void checkLiked(){
        try {
            if (mActualContent != null) {
                if (mActualContent.isLiked() == 0) {
                    mLikeButton.setImageResource(R.drawable.heart_o);
                    mLikeButton.setColorFilter(null);
                } else {
                    mLikeButton.setImageResource(R.drawable.heart);
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }
}
