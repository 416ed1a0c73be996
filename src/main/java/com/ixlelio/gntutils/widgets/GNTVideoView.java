package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that tells a PlayPauseListener when playback starts or pauses, also when the media
 * controller does it.
 */
public class GNTVideoView extends VideoView {

    //region Variables
    private PlayPauseListener mPlayPauseListener;
    //endregion

    //region Constructors
    public GNTVideoView(Context context) {
        super(context);
    }

    public GNTVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNTVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion

    //region Methods
    @Override
    public void start() {
        super.start();
        if (mPlayPauseListener != null) {
            mPlayPauseListener.onPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mPlayPauseListener != null) {
            mPlayPauseListener.onPause();
        }
    }
    //endregion

    //region Public Methods
    public void setPlayPauseListener(PlayPauseListener listener) {
        mPlayPauseListener = listener;
    }
    //endregion

    //region Inner Classes
    public interface PlayPauseListener {
        void onPlay();

        void onPause();
    }
    //endregion
}
