/*
 * Runs sign-in and registration. Typed credentials go to the shared Session. A Facebook or Google
 * sign-in yields a provider token, which goes to Session.loginByToken. Session answers through
 * mSessionCallback: on an active session it updates a stored virtual user, reopens the screen the
 * user came from through getBackToOrigin, and finishes. launch packs an origin name, a position
 * and one Content, Channel or Post as JSON into intent extras, which loginByGoogle and
 * getBackToOrigin later read back. A two-stage flip animation swaps the login and register forms.
 */
package com.ixlelio.woldshaking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTLog;
import com.ixlelio.gntutils.GNTRotateAnimation;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSGlobals;
import com.ixlelio.wsutils.WSPostFullscreenActivity;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.session.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the activity which manage the login and the registration process
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Extra key for the int position set by launch; loginByGoogle reads it back with a default of
     * 0 when it is absent.
     */
    public static String KEY_POSITION = "position";
    /**
     * Extra key for the origin name, which getBackToOrigin maps to the screen it reopens after
     * login.
     */
    private static String KEY_ORIGIN = "origin";
    /**
     * Scope string given to GoogleAuthUtil.getToken so it returns an OAuth2 access token covering
     * profile and email.
     */
    private static String GP_OAUTH_SCOPES = "oauth2:profile email";
    /**
     * Facebook read permissions, requested in loginByFacebook in the order mail, birthday,
     * relationships, location, hometown.
     */
    private static String FB_PERMISSION_MAIL = "email";
    private static String FB_PERMISSION_BIRTHDAY = "user_birthday";
    private static String FB_PERMISSION_RELATIONSHIP = "user_relationships";
    private static String FB_PERMISSION_HOMETOWN = "user_hometown";
    private static String FB_PERMISSION_LOCATION = "user_location";
    /**
     * One request code serves both the sign-in intent and the connection-failure resolution, so
     * both results reach the same branch of onActivityResult.
     */
    private static int GP_SIGN_IN = 0;
    /**
     * Client id used twice in the sign-in options, as the server auth code target and as the id
     * token audience.
     */
    private static String GP_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID";
    private EditText mUserEmailLogin, mPasswordLogin, mUserEmailRegister, mPasswordRegister,
            mScreenNameRegister;
    private LinearLayout mLoginLayout, mRegisterLayout;
    private ViewGroup mFormLayout;
    private AppCompatActivity mActivity;
    private TextView mRegisterLink, mRegisterText, mForgotPasswordLink;
    private SharedPreferences mPrefs;
    private ProgressDialog mProgressDialog;
    private GoogleApiClient mClient;
    /**
     * mSignInClicked decides whether a connection, or a failed one, should go on with Google
     * sign-in. mIntentInProgress keeps a second resolution from starting while one is already
     * shown.
     */
    private boolean mSignInClicked, mIntentInProgress;
    private View mLoginView;
    private Session mSession;
    /**
     * Session calls this after a login, registration or refresh. It chooses to leave the screen,
     * restart it, or refresh the token.
     */
    private Session.StatusCallback mSessionCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session) {
            if (session != null) {
                LoginActivity.this.mSession = session;
                if (LoginActivity.this.mSession.isSessionActive()) {
                    // contains is checked first, so the default 0 is never what reaches
                    // updateVirtualUser.
                    if (LoginActivity.this.mPrefs.contains("virtual_user_key")) {
                        String key = LoginActivity.this.mPrefs.getString("virtual_user_key", "0");
                        LoginActivity.this.mSDK.updateVirtualUser(key, null);
                    }
                    // The origin is relaunched before finish, so the user lands back on the screen
                    // that needed the login.
                    LoginActivity.this.getBackToOrigin();
                    LoginActivity.this.mActivity.finish();
                } else {
                    // An inactive session with no token restarts this activity and clears the
                    // activities above it. An inactive session that has a token asks Session to
                    // refresh it instead of asking for credentials.
                    if (LoginActivity.this.mSession.getToken() == null) {
                        Intent intent = new Intent(LoginActivity.this.mActivity, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        LoginActivity.this.startActivity(intent);
                        LoginActivity.this.mActivity.finish();
                    } else
                        LoginActivity.this.mSession.refreshTokenRequest();
                }
            } else LoginActivity.this.mSession.clearSession();
        }
    };
    /**
     * Collects Facebook login results. onActivityResult forwards every result to it, whatever the
     * request code.
     */
    private CallbackManager mCallbackManager;
    private WorldShakingSDK mSDK;
    private View.OnClickListener mLoginByFacebook = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loginByFacebook();
        }
    };

    /**
     * Launches the LoginActivity with a specific content in order to get back to the origin after
     * the login
     *
     * @param activity    the activity starting the login
     * @param clear_stack whether the activity stack is cleared
     * @param origin      the origin activity calling this method. Necessary for the login process
     * @param data        the data that the user wants to preserve in order to get back with it
     */
    public static void launch(Activity activity, boolean clear_stack, String origin, Object data
            , int position) {
        // At most one of these is set, picked by the runtime type of data. Any other type, or
        // null, adds no data extras to the intent.
        Channel channel = null;
        Content content = null;
        Post post = null;
        try {
            if (data instanceof Content) content = (Content) data;
            else if (data instanceof Channel) channel = (Channel) data;
            else if (data instanceof Post) post = (Post) data;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        try {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra(KEY_ORIGIN, origin);
            intent.putExtra(LoginActivity.KEY_POSITION, position);
            // origin_data_type names the extra that holds the JSON, and getBackToOrigin switches
            // on it to pick the class to parse. Example: a Post yields the extras post={json} and
            // origin_data_type=post.
            if (content != null) {
                intent.putExtra("content", new Gson().toJson(content));
                intent.putExtra("origin_data_type", "content");
            }
            if (channel != null) {
                intent.putExtra("channel", new Gson().toJson(channel));
                intent.putExtra("origin_data_type", "channel");
            }
            if (post != null) {
                intent.putExtra("post", new Gson().toJson(post));
                intent.putExtra("origin_data_type", "post");
            }
            // With clear_stack, activities above an existing instance are cleared and the activity
            // may start in a new task.
            if (clear_stack) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                    .FLAG_ACTIVITY_NEW_TASK);
            // Started for result with RETURN_FROM_LOGIN so the caller can tell the return apart.
            // The transition override comes after the start call because it applies to the
            // transition just requested.
            activity.startActivityForResult(intent, WSGlobals.RETURN_FROM_LOGIN);
            activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the Google client, the Facebook callback manager and Session first. It then binds
     * the views, styles them by color scheme and wires every button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_login);
        mActivity = this;
        mSDK = WorldShakingSDK.getInstance(this, getString(R.string.app_id));
        // Asks for email, a server auth code and an id token for GP_CLIENT_ID. The false flag does
        // not force a code usable for a refresh token.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(GP_CLIENT_ID, false)
                .requestIdToken(GP_CLIENT_ID)
                .build();
        // enableAutoManage ties connect and disconnect to this activity's lifecycle and sends
        // unresolved failures to onConnectionFailed.
        mClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        mCallbackManager = CallbackManager.Factory.create();
        // Session is a shared instance that already receives the callback here. clearCallback and
        // addCallback run after getInstance and leave mSessionCallback registered.
        mSession = Session.getInstance(mActivity, mSessionCallback, getString(R.string
                        .client_id),
                getString(R.string.client_secret));
        mSession.clearCallback();
        mSession.addCallback(mSessionCallback);
        // Private preferences file named after the package; it holds the remembered username and
        // virtual_user_key.
        mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        mLoginView = findViewById(R.id.login_view);
        TextView app_title = (TextView) findViewById(R.id.app_title);
        app_title.setText(GNTDefaultSettings.getInstance().getMetainformation().getDisplay_name());
        app_title.setTextColor(GNTDefaultSettings.getInstance()
                .getStyle().getColors().getText_icons_color());
        mUserEmailLogin = (EditText) findViewById(R.id.login_email);
        mPasswordLogin = (EditText) findViewById(R.id.login_password);
        mScreenNameRegister = (EditText) findViewById(R.id.register_screenname);
        mUserEmailRegister = (EditText) findViewById(R.id.register_email);
        mPasswordRegister = (EditText) findViewById(R.id.register_password);
        mRegisterText = (TextView) findViewById(R.id.register_text);
        mRegisterLink = (TextView) findViewById(R.id.register_link);
        mForgotPasswordLink = (TextView) findViewById(R.id.forgot_password_link);
        mRegisterLayout = (LinearLayout) findViewById(R.id.register_layout);
        mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
        mFormLayout = (ViewGroup) findViewById(R.id.login_form_layout);
        // In the WHITE scheme, the register email and password hints take the primary color and
        // the other fields the hint color.
        if (GNTDefaultSettings.getInstance().getStyle()
                .getColors().equals(GNTDefaultSettings.GNTAppColorScheme.WHITE)) {
            mUserEmailRegister.setHintTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());
            mPasswordRegister.setHintTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());
            mUserEmailLogin.setHintTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getText_hint_color());
            mPasswordLogin.setHintTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getText_hint_color());
            mScreenNameRegister.setHintTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getText_hint_color());
            mRegisterText.setHintTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getText_hint_color());
            mRegisterLink.setHintTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getText_hint_color());
            mForgotPasswordLink.setHintTextColor(GNTDefaultSettings.getInstance().getStyle()
                    .getColors().getText_hint_color());
        }
        // In the BLACK scheme only the register hints change. In any other scheme every field hint
        // and link text takes text_icons_color.
        if (GNTDefaultSettings.getInstance().getStyle().getColors().equals
                (GNTDefaultSettings.GNTAppColorScheme.BLACK)) {
            mUserEmailRegister.setHintTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getText_hint_color());
            mPasswordRegister.setHintTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getText_hint_color());
        } else {
            int color = GNTDefaultSettings.getInstance().getStyle().getColors().getText_icons_color();
            mUserEmailRegister.setHintTextColor(color);
            mPasswordRegister.setHintTextColor(color);
            mUserEmailLogin.setHintTextColor(color);
            mPasswordLogin.setHintTextColor(color);
            mScreenNameRegister.setHintTextColor(color);
            mRegisterText.setTextColor(color);
            mRegisterLink.setTextColor(color);
            mForgotPasswordLink.setTextColor(color);
        }
        TextView login_link = (TextView) findViewById(R.id.login_link);
        View login_button = findViewById(R.id.login_button);
        View register_button = findViewById(R.id.register_button);
        View facebook_button = findViewById(R.id.login_by_fb);
        View google_button = findViewById(R.id.login_by_gp);
        login_button.setOnClickListener(mLoginClickListener);
        register_button.setOnClickListener(mRegisterClickListener);
        mRegisterLink.setOnClickListener(mRegisterSwitch);
        login_link.setOnClickListener(mLoginSwitch);
        mForgotPasswordLink.setOnClickListener(mForgotClickListener);
        facebook_button.setOnClickListener(mLoginByFacebook);
        google_button.setOnClickListener(mLoginByGoogle);
        createBackground();
        // A remembered username fills the email field and moves focus to the password field.
        if (mPrefs.contains("username")) {
            mUserEmailLogin.setText(mPrefs.getString("username", ""));
            mPasswordLogin.requestFocus();
        }
        // The content area gets the full screen height minus the status bar dimen. Example: 1920
        // px with a 75 px dimen gives 1845 px.
        int height = (int) getResources().getDimension(R.dimen.status_bar_height);
        findViewById(R.id.login_content).setLayoutParams(new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, (Resources.getSystem().getDisplayMetrics
                        ().heightPixels - height)));
        // setStatusBarColor exists only from Lollipop on. The bar is black or white for those
        // schemes and the dark primary color otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals
                    (GNTDefaultSettings.GNTAppColorScheme.BLACK))
                window.setStatusBarColor(Color.BLACK);
            else if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals
                    (GNTDefaultSettings.GNTAppColorScheme.WHITE))
                window.setStatusBarColor(Color.WHITE);
            else
            window.setStatusBarColor(GNTDefaultSettings.getInstance().getStyle().getColors().getDark_primary_color());
        }
        // Keeps the keyboard closed when the screen opens, even though focus may sit in the
        // password field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Paints the login view black or white for those schemes. Otherwise it uses a linear gradient
     * from top-left to bottom-right, dark primary to primary. Any exception is swallowed and the
     * layout's own background stays.
     */
    private void createBackground() {
        try {
            if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals
                    (GNTDefaultSettings.GNTAppColorScheme.BLACK)) {
                mLoginView.setBackgroundColor(Color.BLACK);
            } else if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals
                    (GNTDefaultSettings.GNTAppColorScheme.WHITE)) {
                mLoginView.setBackgroundColor(Color.WHITE);
            } else {
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable
                        .Orientation.TL_BR, new int[]{GNTDefaultSettings.getInstance().getStyle
                        ().getColors().getDark_primary_color(), GNTDefaultSettings.getInstance()
                        .getStyle().getColors().getPrimary_color()});
                gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                mLoginView.setBackground(gradientDrawable);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Starts FB login flow
     */
    private void loginByFacebook() {
        // The SDK is initialized and the callback registered on every tap, before the login call
        // whose result arrives through mCallbackManager.
        FacebookSdk.sdkInitialize(this);
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Success passes only the access token string on. Cancel is reported as a
                        // failure with a fixed message.
                        onResultOK("facebook", loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
                        onResultFailed("facebook", "Login failed");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        onResultFailed("facebook", exception.toString());
                    }
                });
        List<String> permissions = new ArrayList<>();
        permissions.add(FB_PERMISSION_MAIL);
        permissions.add(FB_PERMISSION_BIRTHDAY);
        permissions.add(FB_PERMISSION_RELATIONSHIP);
        permissions.add(FB_PERMISSION_LOCATION);
        permissions.add(FB_PERMISSION_HOMETOWN);
        LoginManager.getInstance().logInWithReadPermissions
                (this, permissions);
    }

    /**
     * Shows a progress dialog and sends the provider token to Session. It runs on the UI thread
     * because the Google path calls it from a worker thread. Any service other than facebook is
     * sent as google.
     */
    public void onResultOK(final String service, final String token) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(mActivity, null, mActivity
                        .getString(R.string.login_user), true);
                if (service.equals("facebook"))
                    LoginActivity.this.mSession.loginByToken(mProgressDialog, "facebook", token);
                else LoginActivity.this.mSession.loginByToken(mProgressDialog, "google", token);
            }
        });
    }

    /**
     * Logs the error detail and shows a generic toast. The service argument is not used.
     */
    public void onResultFailed(final String service, final String error) {
        try {
            GNTLog.d(error);
            Toast.makeText(mActivity, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Google sign-in results are handled here. Facebook results are passed to
            // mCallbackManager below, which receives every result.
            if (requestCode == GP_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    final GoogleSignInAccount acct = result.getSignInAccount();
                    // GoogleAuthUtil.getToken blocks on the network and may not run on the main
                    // thread, hence the worker thread. Both outcomes are passed to onResultOK or
                    // onResultFailed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String token = GoogleAuthUtil.getToken(mActivity, acct.getEmail(),
                                        GP_OAUTH_SCOPES);
                                onResultOK("google", token);
                            } catch (Exception e) {
                                e.printStackTrace();
                                onResultFailed("google", e.toString());
                            }
                        }
                    }).start();
                } else onResultFailed("google", result.getStatus().toString());
            }
            // Passed on for every request code, so Facebook's own request code needs no check
            // here.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * First half of the flip. It rotates the form from 0 to 90 degrees about its center, depth
     * 310, over 250 ms, speeding up. At 90 degrees the form is edge-on, and FlipAnimation swaps
     * the forms and finishes the turn.
     */
    private void switchLayouts() {
        final float centerX = mFormLayout.getWidth() / 2.0f;
        final float centerY = mFormLayout.getHeight() / 2.0f;
        GNTRotateAnimation rotation = new GNTRotateAnimation(0.0f, 90.0f, centerX, centerY,
                310.0f, true);
        rotation.setDuration(250);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new FlipAnimation());
        mFormLayout.startAnimation(rotation);
    }

    private View.OnClickListener mLoginByGoogle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loginByGoogle();
        }
    };

    /**
     * Google sign-in starts on a connection only when the user asked for it; the button starts it
     * itself.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (mSignInClicked) {
            loginByGoogle();
        }
        // Cleared after each connection so that a later reconnect does not start sign-in again on
        // its own.
        mSignInClicked = false;
    }

    /**
     * Copies the origin, data type and position extras from this activity's intent onto the Google
     * sign-in intent; position defaults to 0. The result comes back to onActivityResult under
     * GP_SIGN_IN.
     */
    private void loginByGoogle() {
        String origin = getIntent().getStringExtra(KEY_ORIGIN);
        String dataType = getIntent().getStringExtra("origin_data_type");
        int position = getIntent().getIntExtra(KEY_POSITION, 0);
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mClient);
        signInIntent.putExtra(KEY_ORIGIN, origin);
        signInIntent.putExtra("origin_data_type", dataType);
        signInIntent.putExtra(KEY_POSITION, position);
        startActivityForResult(signInIntent, GP_SIGN_IN);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Starts a resolution only when the user asked to sign in and none is already showing. If
        // sending it fails, the flag is reset and the client reconnects to try again.
        if (!mIntentInProgress && mSignInClicked) {
            if (result.hasResolution()) {
                try {
                    result.startResolutionForResult(this, GP_SIGN_IN);
                    mIntentInProgress = true;
                } catch (IntentSender.SendIntentException e) {
                    mIntentInProgress = false;
                    mClient.connect();
                }
            }
        }
    }

    private View.OnClickListener mLoginSwitch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchLayouts();
        }
    };
    private View.OnClickListener mRegisterSwitch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchLayouts();
        }
    };
    /**
     * Opens the forgot-password link from the default settings as HTML page content.
     */
    private View.OnClickListener mForgotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Content content = new Content();
            content.setContent(WSSettings.defaultSettings.getForgot_link());
            content.setType("htmlpages");
            WSFragmentActivity.launchHTMLContent(mActivity, content);
        }
    };
    /**
     * The remembered username is removed before each attempt. The dialog is handed to Session
     * along with the typed email and password.
     */
    private View.OnClickListener mLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                mProgressDialog = ProgressDialog.show(mActivity, null, mActivity.getString(R
                        .string.login_user), true);
                mPrefs.edit().remove("username").apply();
                mSession.loginUser(mProgressDialog, mUserEmailLogin.getText().toString(), mPasswordLogin
                        .getText().toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Sends the form values under the keys screenname, password and username; the email field
     * supplies username.
     */
    private View.OnClickListener mRegisterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mProgressDialog = ProgressDialog.show(mActivity, null, mActivity.getString(R.string
                    .register_user), true);
            ArrayMap<String, String> values = new ArrayMap<>();
            values.put("screenname", mScreenNameRegister.getText().toString());
            values.put("password", mPasswordRegister.getText().toString());
            values.put("username", mUserEmailRegister.getText().toString());
            mSession.registerUser(mProgressDialog, values);
        }
    };

    /**
     * Rebuilds the object that launch serialized, chosen by origin_data_type. It maps the origin
     * name to a type number and launches the matching screen only when the object has the expected
     * class. Example: origin postfullscreen with a Post gives type 4 and opens
     * WSPostFullscreenActivity; a Content with that origin launches nothing.
     */
    private void getBackToOrigin() {
        Object object = null;
        String dataType = getIntent().getStringExtra("origin_data_type");
        String origin = getIntent().getStringExtra(KEY_ORIGIN);
        if (dataType != null) {
            switch (dataType) {
                case "content":
                    object = new Gson().fromJson(getIntent().getStringExtra("content"), Content
                            .class);
                    break;
                case "post":
                    object = new Gson().fromJson(getIntent().getStringExtra("post"), Post
                            .class);
                    break;
                case "channel":
                    object = new Gson().fromJson(getIntent().getStringExtra("channel"), Channel
                            .class);
                    break;
            }
        }
        if (object != null) {
            // -1 stands for an unknown origin. Only 0, 1, 3 and 4 have launch branches, so any
            // other value starts nothing.
            int type = -1;
            switch (origin) {
                case "wssingleradioplayer":
                    type = 0;
                    break;
                case "wsanongroupchat":
                    type = 1;
                    break;
                case "wsaudioplayer":
                    type = 2;
                    break;
                case "wsspeakerfeedback":
                    type = 3;
                    break;
                case "postfullscreen":
                    type = 4;
                    break;
            }
            switch (type) {
                case 0:
                    if (object instanceof Content)
                        WSFragmentActivity.launchPlayer(this, (Content) object, true);
                    break;
                case 1:
                    if (object instanceof Channel)
                        WSFragmentActivity.launchChannel(this, (Channel) object);
                    break;
                case 3:
                    if (object instanceof Content)
                        WSFragmentActivity.launchQuestionFragment(this, (Content) object);
                    break;
                case 4:
                    if (object instanceof Post)
                        WSPostFullscreenActivity.launch(this, (Post) object);
                    break;
            }
        }
    }

    /**
     * Finishes the flip that switchLayouts starts, once the first rotation ends.
     */
    private final class FlipAnimation implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posted to the view so the second rotation starts after the current animation
            // callback returns, using sizes measured at that point.
            mFormLayout.post(new Runnable() {
                @Override
                public void run() {
                    final float centerX = mFormLayout.getWidth() / 2.0f;
                    final float centerY = mFormLayout.getHeight() / 2.0f;
                    // The second half starts at 270 degrees, which looks the same as 90, and turns
                    // to 360 so the form comes back flat.
                    GNTRotateAnimation rotation = new GNTRotateAnimation(270.0f, 360.0f, centerX,
                            centerY, 310.0f, false);
                    // Visibility swaps while the form is edge-on, so the change is not seen. The
                    // login form is shown if it was gone, otherwise the register form.
                    if (mLoginLayout.getVisibility() == View.GONE) {
                        mLoginLayout.setVisibility(View.VISIBLE);
                        mRegisterLayout.setVisibility(View.GONE);
                    } else {
                        mLoginLayout.setVisibility(View.GONE);
                        mRegisterLayout.setVisibility(View.VISIBLE);
                    }
                    // The second half runs 400 ms and slows down, against 250 ms speeding up for
                    // the first half.
                    rotation.setDuration(400);
                    rotation.setFillAfter(true);
                    rotation.setInterpolator(new DecelerateInterpolator());
                    mFormLayout.startAnimation(rotation);
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
