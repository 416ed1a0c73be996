// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which ships outside every
// registry here and needs the YouTube app on the device: the base activity a player view lives in.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
