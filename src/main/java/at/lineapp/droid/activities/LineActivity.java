/*
 * Runs the main screen: a grid of lines, a line list drawer, a groups drawer, a mute toggle and an
 * optional banner ad web view. onCreate starts the main service and onStart binds to it, while a
 * one-shot layout listener sizes the grid and builds its adapter; whichever of binding or first
 * layout finishes second builds the group drawer, since it needs both the service's client manager
 * and gridItemHeight. Bus events posted from elsewhere drive the request badge, drawer closing, ad
 * visibility and remote-control line selection. The static service reference, the mute flag and
 * the showAd/internetError pair are shared between lifecycle callbacks, bus handlers and the web
 * view client.
 */
package at.lineapp.droid.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import at.lineapp.droid.R;
import at.lineapp.droid.analytics.TrackingEvents;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.config.base.ConfigColor;
import at.lineapp.droid.config.base.ConfigImage;
import at.lineapp.droid.config.environments.Environment;
import at.lineapp.droid.events.BadgeUpdateEvent;
import at.lineapp.droid.events.NewApiConfigEvent;
import at.lineapp.droid.events.RemoteControlActionEvent;
import at.lineapp.droid.events.TutorialClientChangedEvent;
import at.lineapp.droid.events.UpdateSettingsEvent;
import at.lineapp.droid.service.KillNotificationService;
import at.lineapp.droid.service.KillNotificationService.KillBinder;
import at.lineapp.droid.service.LineappMainService;
import at.lineapp.droid.service.OnDestroyService;
import at.lineapp.droid.ui.client.grid.GridAdapter;
import at.lineapp.droid.ui.client.grid.MyGridView;
import at.lineapp.droid.ui.client.grouping.GroupDrawer;
import at.lineapp.droid.ui.client.grouping.GroupManager;
import at.lineapp.droid.ui.client.grouping.ILineGroupsChangedListener;
import at.lineapp.droid.ui.client.list.LineListAdapter;
import at.lineapp.droid.ui.client.search.LineSearcher;
import at.lineapp.droid.ui.controls.RadarView;
import at.lineapp.droid.ui.dialogs.DialogHandler;
import at.lineapp.droid.ui.settings.AppSettings;
import at.lineapp.droid.utils.LogUtils;
import at.lineapp.droid.utils.Market;
import at.lineapp.droid.utils.bus.UserInterfaceBus;
import at.lineapp.droid.utils.images.ImageHandler;
import at.lineapp.droid.utils.images.ImageLoader;
import at.lineapp.droid.utils.images.ReusableImages;
import at.lineapp.droid.utils.network.NetworkUtils;
import at.lineapp.droid.utils.threading.ThreadUtils;
import at.lineapp.droid.utils.ui.RemoteControl;
import at.lineapp.droid.utils.ui.TTSUtils;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;
import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.discovery.MulticastBlockedException;
import at.lineapp.lineapplib.events.ConnectionStateChangedEvent;
import at.lineapp.lineapplib.events.DeviceNotSupportedEvent;
import at.lineapp.lineapplib.events.LinesAddedEvent;

import com.squareup.otto.Subscribe;

import java.util.List;

import org.slf4j.Logger;

@SuppressLint("ClickableViewAccessibility")
public class LineActivity extends Activity
        implements ServiceConnection, ILineGroupsChangedListener {

    private static Logger Log = LogUtils.create(LineActivity.class);

    /**
     * Static so other code can reach the bound service through getMainService(). It is set in
     * onServiceConnected and cleared in onServiceDisconnected, so callers must expect null before
     * binding and after disconnect.
     */
    private static LineappMainService lineappMainService;

    public final static String MIC_ACTION = "MIC_ACTION";
    /**
     * Request codes for startActivityForResult; onActivityResult branches on these three values.
     */
    public final static int BOOKING_ACTIVITY_ID = 1;
    public final static int QR_CODE_SCAN_ACTIVITY_ID = 2;
    public final static int INSTALL_TTS_DATA_ACTIVITY_ID = 3;

    /**
     * Grid columns (linesInRow) and rows (linesInColumn), computed once in the layout listener and
     * swapped when the grid is wider than tall.
     */
    private int linesInRow;
    private int linesInColumn;
    private DrawerLayout drawerLayout;
    private ListView lineList;
    private LineappMainService.LocalBinder binder;
    private RadarView radar;
    private View lvLinelist;
    /**
     * True while the microphone is off. The gesture listener flips it, and onResume re-syncs it
     * with the service's real microphone state.
     */
    private boolean mute = false;
    private TextView txtBadgeRequestingLines;
    private GestureDetector onAirGestures;
    private GroupDrawer groupDrawer;
    private Bitmap headerAvatar;
    private GridAdapter gridAdapter;
    private LineListAdapter lineListAdapter;
    private TTSUtils ttsManager;
    private WebView ad;
    /**
     * showAd is true from the moment an ad load starts until an error or a hide; internetError
     * records a failed load so updateHelpArrows does not keep retrying.
     */
    private boolean showAd = false;
    private boolean internetError = false;

    private Animation animBadgeResize;
    private AppSettings appSettings;

    /**
     * Keeps the multicast-blocked dialog to one showing per activity instance.
     */
    private boolean multicastExceptionShown = false;

    public static LineappMainService getMainService() {
        return lineappMainService;
    }

    /**
     * Stays -1 until the grid has been measured. onServiceConnected treats a positive value as
     * "grid ready" before it builds the group drawer.
     */
    private int gridItemHeight = -1;

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate. The close-app confirmation also calls this
        // method directly before finishing.
        ClientBus.instance().unregister(this);
        ServiceBus.instance().unregister(this);
        UserInterfaceBus.instance().unregister(this);
        lineListAdapter.unregister();
        appSettings.unregister();
        Intent destroy = new Intent(this, OnDestroyService.class);
        startService(destroy);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Names the UI thread before any other work so that later log lines carry the name.
        ThreadUtils.nameUiThread(LineActivity.class);
        super.onCreate(savedInstanceState);
        // Registration must precede any service start so that events posted during startup reach
        // the @Subscribe handlers.
        ClientBus.instance().register(this);
        ServiceBus.instance().register(this);
        UserInterfaceBus.instance().register(this);

        // The "track-first" flag marks the first-use funnel as done. Until it is set, each launch
        // logs a start event, and the first tap on the list button logs the matching end.
        if (!LineappSettings.preferences.getBoolean("track-first"))
            TrackingEvents.main_mgmt_click_start();
        Market.checkForRatings(this);
        Log.warn("onCreate");
        Log.debug(gridAdapter == null ? "null" : gridAdapter.toString());

        setContentView(R.layout.activity_line);

        /* Preinit needed components */
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // These views are looked up early because bus handlers and the drawer listener use them
        // before the rest of the setup.
        txtBadgeRequestingLines = (TextView) findViewById(R.id.txt_badge_requesting_lines);
        radar = (RadarView) findViewById(R.id.radar);
        ad = (WebView) findViewById(R.id.grid_ad_placeholder);
        animBadgeResize = AnimationUtils.loadAnimation(this, R.anim.resize_txt_badge);

        // Starting the service, and not only binding to it, keeps it alive between the bind in
        // onStart and the unbind in onStop.
        Intent intent = new Intent(this, LineappMainService.class);
        startService(intent);

        // One detector serves both mute views. Each touch listener returns true to consume the
        // whole gesture, so the detector sees every event it needs to tell a double tap from a
        // confirmed single tap.
        onAirGestures = new GestureDetector(this, new GestureListener());
        findViewById(R.id.line_mute_on).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onAirGestures.onTouchEvent(event);
                return true;
            }
        });

        findViewById(R.id.line_mute_off).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onAirGestures.onTouchEvent(event);
                return true;
            }
        });

        findViewById(R.id.line_open_list).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap on the list button closes the tracking funnel begun in onCreate and
                // persists the flag so it is not reported again.
                if (!LineappSettings.preferences.getBoolean("track-first")) {
                    TrackingEvents.main_mgmt_click_end();
                    LineappSettings.preferences.putBoolean("track-first", true);
                }
                drawerLayout.openDrawer(Gravity.END);
            }
        });

        findViewById(R.id.line_open_groups).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The groups drawer opens only when the GROUPS feature is unlocked; otherwise a
                // dialog explains that it is unavailable.
                if (FeatureManager.instance().isFeatureUnlocked(FeatureManager.Features.GROUPS))
                    drawerLayout.openDrawer(Gravity.START);
                else DialogHandler.showGroupFeatureNotAvailable(LineActivity.this);
            }
        });

        // Keeps the two drawers mutually exclusive: opening one locks the other closed, and
        // closing it unlocks the other again. The groups drawer is unlocked only if its feature is
        // unlocked.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (appSettings != null) appSettings.setSettingsOpened(true);

                // The drawer is identified by comparing the view passed in with each drawer's root
                // view.
                if (findViewById(R.id.settings_bg).equals(drawerView)) {
                    drawerLayout.setDrawerLockMode(
                            DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                            findViewById(R.id.groups_header_bg));
                    if (lineappMainService != null &&
                            lineappMainService.getManager() != null && lineappMainService.getManager().isRunning()) {

                    }
                } else if (findViewById(R.id.groups_header_bg).equals(drawerView)) {
                    drawerLayout.setDrawerLockMode(
                            DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                            findViewById(R.id.settings_bg));
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (appSettings != null) appSettings.setSettingsOpened(false);

                // Closing the settings drawer also hides the settings panel and scrolls the line
                // list back to its first item below the headers.
                if (findViewById(R.id.settings_bg).equals(drawerView)) {
                    if (appSettings != null) appSettings.hideSettings();
                    if (lineList != null) lineList.setSelectionAfterHeaderView();
                    if (FeatureManager.instance().isFeatureUnlocked(FeatureManager.Features.GROUPS)) {
                        drawerLayout.setDrawerLockMode(
                                DrawerLayout.LOCK_MODE_UNLOCKED,
                                findViewById(R.id.groups_header_bg));
                    }
                } else if (findViewById(R.id.groups_header_bg).equals(drawerView)) {
                    drawerLayout.setDrawerLockMode(
                            DrawerLayout.LOCK_MODE_UNLOCKED,
                            findViewById(R.id.settings_bg));
                }
            }
        });

        // Created here, but init() runs only in onServiceConnected, once the service exists.
        appSettings = new AppSettings(this);

        lineListAdapter = new LineListAdapter(this);
        lineListAdapter.register();
        new LineSearcher(this);

        lvLinelist = findViewById(R.id.lv_linelistcontainer);


        final MyGridView gridView = (MyGridView) findViewById(R.id.grid_lineGridView);
        // Large and extra-large screens allow 12 lines, free rotation and the extra tap-and-hold
        // padding. Smaller screens keep whatever maxLinesOnScreen Environment already holds.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            Environment.instance().maxLinesOnScreen = 12;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            findViewById(R.id.lineActivity_infoTapAndHold_padding).setVisibility(View.VISIBLE);
        }

        // The grid has no size until first layout, so sizing and adapter creation wait for it. The
        // listener removes itself at once so that it runs only one time.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // More than 6 lines means a 3x4 portrait layout, otherwise 2x3. For example, with
                // 12 lines and a 1200x800 grid, the landscape swap yields 4 columns and 3 rows.
                linesInRow = Environment.instance().maxLinesOnScreen > 6 ? 3 : 2;
                linesInColumn = Environment.instance().maxLinesOnScreen > 6 ? 4 : 3;
                if (gridView.getWidth() > gridView.getHeight()) {
                    Log.warn("landscape");
                    int tmp = linesInRow;
                    linesInRow = linesInColumn;
                    linesInColumn = tmp;
                }
                Log.warn("linesInRow " + linesInRow + " linesInColumn " + linesInColumn);

                gridView.setNumColumns(linesInRow);
                // Row height is the grid height minus the gaps between rows, divided by the row
                // count, using the grid's horizontal spacing as the gap. For example, height 900,
                // 3 rows and spacing 15 give (900 - 30) / 3 = 290. Integer division drops any
                // remainder.
                gridItemHeight = (gridView.getHeight()
                        - ((linesInColumn - 1) * gridView.getHorizontalSpacing()))
                        / linesInColumn;
                int width = gridView.getColumnWidth();

                // The adapter first exists here, so on the very first onStart, which runs before
                // layout, the gridAdapter branch there is skipped.
                gridAdapter = new GridAdapter(LineActivity.this, gridItemHeight, width);
                gridAdapter.onStart();
                gridView.setAdapter(gridAdapter);
                gridView.setMyAdapter(gridAdapter);

                // Builds the drawer here only if the service bound before layout; otherwise
                // onServiceConnected builds it once gridItemHeight is positive.
                if (binder != null) {
                    groupDrawer = new GroupDrawer(LineActivity.this, (LinearLayout) findViewById(R.id.groulists), gridItemHeight,
                            binder.getService().getManager().getClientManager());
                    groupDrawer.getGroupManager().addLineGroupsChangedListener(gridAdapter);
                    gridAdapter.onGroupsChanged(groupDrawer.getGroupManager());
                }

                // Forces a redraw after the column count, adapter and group state have all been
                // set.
                gridAdapter.notifyDataSetChanged();
            }
        });

        UserInterfaceUtils.setFont(this, "Chalkduster", (TextView) findViewById(R.id.tv_lineActivity_infoTapAndHold));

        lineList = (ListView) findViewById(R.id.lv_linelist);
        lineList.setDivider(null);
        lineList.setDividerHeight(0);

        Log.debug("setAdapter");
        lineList.setAdapter(lineListAdapter);

        // Applies images and colours supplied by FeatureManager to views whose id names match the
        // config keys.
        loadImages();
        loadColors();

    }

    /**
     * For each configured colour, the key is resolved to a view id by name. The code first tries
     * to treat the view as a TextView and set its text colour; any exception, such as a cast
     * failure on a non-text view, falls back to a background colour. The outer catch drops keys
     * that fail both ways, including keys with no matching id, for which getIdentifier returns 0.
     */
    public void loadColors()
    {
        for(ConfigColor colour : FeatureManager.instance().getColors())
        {
            try
            {
                if(colour.getKey().equals("groups_line_separator"))
                {
                    // The separator colour belongs to list rows, not to one view, so the list
                    // adapter applies it itself.
                    lineListAdapter.loadColors();
                    continue;
                }
                try
                {
                    int id = getResources().getIdentifier(colour.getKey(), "id", getPackageName());
                    UserInterfaceUtils.setTextColor(colour.getKey(),(TextView) findViewById(id));
                }
                catch(Exception ex)
                {
                    int id = getResources().getIdentifier(colour.getKey(), "id", getPackageName());
                    UserInterfaceUtils.setBackgroundColor(findViewById(id),colour.getColour());
                }
            }catch(Exception ex)
            {

            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.debug("onStart");
        TrackingEvents.main_screenDuration_start();

        Log.debug(gridAdapter == null ? "null" : gridAdapter.toString());
        loadFeatures(false);
        // Only true after a stop and restart of this same instance, because the adapter is built
        // on first layout, which comes after the first onStart.
        if (gridAdapter != null) {
            gridAdapter.onStart();
            MyGridView lineGrid = (MyGridView) findViewById(R.id.grid_lineGridView);
            lineGrid.setAdapter(gridAdapter);
            lineGrid.setMyAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
        }

        Intent intent = new Intent(this, LineappMainService.class);
        bindService(intent, LineActivity.this, Context.BIND_AUTO_CREATE);

        Intent intentNotificationService = new Intent(this, KillNotificationService.class);
        // Both bindings use this activity as the connection; onServiceConnected tells them apart
        // by the binder's class.
        bindService(intentNotificationService, LineActivity.this, Context.BIND_AUTO_CREATE);

        loadAdWebView();
        ReusableImages.preloadDefaultImages(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.debug("onResume");
        Log.debug(gridAdapter == null ? "null" : gridAdapter.toString());
        lineListAdapter.notifyDataSetChanged();

        if (lineappMainService != null) {
            Log.debug("MIC IS " + lineappMainService.isMicrophoneOn() + " mute is " + mute);
            if (lineappMainService.isMicrophoneOn() == mute) {
                mute = !mute;
                toggleOnAirIcon();
            }
        }
    }

    /**
     * Large layouts (more than 6 lines) never show the ad. Otherwise it loads only with 1 to 4
     * active clients, an internet connection and the no-ads feature locked; in every other case it
     * is hidden and showAd cleared.
     */
    private void loadAdWebView() {
        if (Environment.instance().maxLinesOnScreen > 6) return;
        if (lineListAdapter.getActiveClientsCount() > 0 && lineListAdapter.getActiveClientsCount() < 5 && NetworkUtils.checkInternetConnection(this) &&
                (!FeatureManager.instance().isFeatureUnlocked(FeatureManager.Features.NO_ADS_FEATURE))) {
            showAd = true;
            ad.setPadding(0, 0, 0, 0);
            ad.loadUrl(getString(R.string.url_adBanner));
            ad.getSettings().setLoadWithOverviewMode(true);
            ad.getSettings().setUseWideViewPort(true);
            ad.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            ad.setHorizontalScrollBarEnabled(false);
            ad.setVerticalScrollBarEnabled(false);
            ad.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            // Consuming ACTION_MOVE keeps the banner from scrolling, while other touches still
            // reach the web view so that links can be tapped.
            ad.setOnTouchListener(new OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    /* Swallow touch move events */
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });

            ad.setWebViewClient(new WebViewClient() {
                // Any load failure hides the banner and sets internetError, which stops
                // updateHelpArrows from retrying the load.
                private void noInternetDisableAd() {
                    internetError = true;
                    showAd = false;
                    ad.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                               SslError error) {
                    Log.error("SSLERROR loading ad web view", error);
                    noInternetDisableAd();
                    // The base WebViewClient cancels the load on an SSL error, so the banner is
                    // never shown over a bad certificate.
                    super.onReceivedSslError(view, handler, error);
                }

                // Links in the banner open in an external viewer via ACTION_VIEW. Returning true
                // stops the web view itself from navigating.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                public void onPageFinished(WebView view, String url) {
                    // Any page other than the banner disables the ad
                    if (!getString(R.string.url_adBanner).equals(url)) {
                        noInternetDisableAd();
                        return;
                    }
                    // showAd may have been cleared while the page was loading, for example by an
                    // empty grid in updateHelpArrows, so the view is made visible only if it is
                    // still wanted.
                    if (showAd) {
                        internetError = false;
                        ad.setVisibility(View.VISIBLE);
                        ad.bringToFront();
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    noInternetDisableAd();
                }
            });
        } else {
            showAd = false;
            ad.setVisibility(View.GONE);
        }
    }

    /**
     * Reapplies everything that depends on unlocked features: the ad, the lock-screen sticky
     * notification, the groups button colour and drawer lock, and the version text. Pass true only
     * when the feature set may have changed (after a QR scan) so that FeatureManager refreshes
     * first.
     */
    public void loadFeatures(boolean updateQr) {

        if (updateQr)
            FeatureManager.instance().update();
        toggleProFeaturesEnabledState();

        loadAdWebView();

        if (FeatureManager.instance().isFeatureUnlocked(FeatureManager.Features.LOCK_SCREEN)) {
            // The sticky notification shows the stored user name and is created only when the
            // lock-screen feature is unlocked and the user enabled it.
            boolean showUserNameEnabled = LineappSettings.preferences.getBoolean("feature_lockscreen");
            if (showUserNameEnabled)
                LineappSettings
                        .notifications
                        .createSticky(LineappSettings.notificationStickyId, LineappSettings.preferences.getString("name"));
        }

        if (FeatureManager.instance().isFeatureUnlocked(FeatureManager.Features.GROUPS)) {
            drawerLayout.setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_UNLOCKED,
                    findViewById(R.id.groups_header_bg));

            // A loadColour result of 0 means no configured colour, so the built-in resource colour
            // is used.
            if(FeatureManager.instance().loadColour("line_open_groups_on_bg")!= 0)
                findViewById(R.id.line_open_groups).setBackgroundColor(FeatureManager.instance().loadColour("line_open_groups_on_bg"));
            else
                findViewById(R.id.line_open_groups)
                        .setBackgroundColor(this.getResources().getColor(R.color.menu_red));
        }
        else {
            if(FeatureManager.instance().loadColour("line_open_groups_off_bg")!= 0)
                findViewById(R.id.line_open_groups).setBackgroundColor(FeatureManager.instance().loadColour("line_open_groups_off_bg"));
            else
                findViewById(R.id.line_open_groups)
                        .setBackgroundColor(this.getResources().getColor(R.color.gray));

            // With groups locked, licensed-only clients and groups are removed and the groups
            // drawer is locked shut.
            lineListAdapter.noLicenceRemoveClients();
            if (groupDrawer != null)
                groupDrawer.getGroupManager().noLicenseRemoveGroups();
            drawerLayout.setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                    findViewById(R.id.groups_header_bg));
        }

        ((TextView) findViewById(R.id.settings_lock_status))
                .setText(FeatureManager.instance().getVersionInfoText(this));
    }

    @Subscribe
    public void onUpdateSettings(UpdateSettingsEvent event)
    {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (FeatureManager.instance().isFeatureUnlocked(FeatureManager.Features.GROUPS)) {
                    drawerLayout.setDrawerLockMode(
                            DrawerLayout.LOCK_MODE_UNLOCKED,
                            findViewById(R.id.groups_header_bg));

                    findViewById(R.id.line_open_groups)
                            .setBackgroundColor(
                                    (FeatureManager.instance().loadColour("line_open_groups_on_bg") != 0) ?
                                            FeatureManager.instance().loadColour("line_open_groups_on_bg") :
                                            getResources().getColor(R.color.menu_red));

                    loadImages();
                    loadColors();
                    lineListAdapter.loadImages();
                }
            }
        });
    }

    /**
     * Same key-to-id lookup as loadColors: each configured image URL is shown in the ImageView
     * whose id name matches the key. Keys that do not resolve, and views that are not ImageViews,
     * are skipped by the catch.
     */
    public void loadImages() {
        for (ConfigImage image : FeatureManager.instance().getImages()) {
            try {
                int id = getResources().getIdentifier(image.getKey(), "id", getPackageName());
                ImageLoader.instance().display(image.getUrl(), (ImageView) findViewById(id));
            } catch (Exception ex) {
            }
        }
    }

    private void toggleProFeaturesEnabledState() {
    }

    @Override
    protected void onStop() {
        TrackingEvents.main_screenDuration_end();
        if (groupDrawer != null)
            groupDrawer.onStop();
        if (lineListAdapter != null)
            lineListAdapter.onStop();
        if (gridAdapter != null)
            gridAdapter.onStop();
        ImageHandler.getImageHandler().clear();
        unbindService(this);
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BOOKING_ACTIVITY_ID) {
            lvLinelist.setVisibility(View.VISIBLE);
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                String error_msg = data.getStringExtra("error_msg");
                if (error_msg != null) {
                    DialogHandler.showBookingWebViewError(this, error_msg);
                }
            }
        }
        if (requestCode == QR_CODE_SCAN_ACTIVITY_ID) {
            lvLinelist.setVisibility(View.VISIBLE);
            loadFeatures(true);
        }
        if (requestCode == INSTALL_TTS_DATA_ACTIVITY_ID) {
            // Once TTS data has been installed, the service re-registers text-to-speech, if it is
            // still bound.
            if (lineappMainService != null)
                lineappMainService.registerTextToSpeech();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else if (drawerLayout.isDrawerOpen(Gravity.END))
            drawerLayout.closeDrawer(Gravity.END);
        else DialogHandler.showCloseApp(this, new OnClickListener() {
            public void onClick(View view) {
                TrackingEvents.main_screenDuration_end();
                LineActivity.this.onDestroy();
                if(binder!=null)
                binder.getService().stopLineapp();
                LineappSettings.notifications.cancelSticky(LineappSettings.notificationStickyId);
                LineActivity.this.finish();
                System.exit(0);
            }
        });
    }

    @Subscribe
    public void onServiceException(Exception ex) {
        if (ex.getClass() == MulticastBlockedException.class && !multicastExceptionShown) {
            multicastExceptionShown = true;
            DialogHandler.showMulticastException(LineActivity.this);
        }


    }

    @Subscribe
    public void onTutorialClientAdded(TutorialClientChangedEvent event) {
        // A true flag from the event closes the settings drawer on the UI thread.
        if (event.get()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(findViewById(R.id.settings_bg));
                }
            });
        }
    }

    @Subscribe
    public void onConnectionStateChanged(ConnectionStateChangedEvent state) {
        updateHelpArrows();
    }

    @Subscribe
    public void onBadgeUpdatedEvent(final BadgeUpdateEvent badge) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int requestingCount = badge.get();

                if (requestingCount > 0) {
                    txtBadgeRequestingLines.setText("" + requestingCount);
                    txtBadgeRequestingLines.startAnimation(animBadgeResize);
                } else {
                    txtBadgeRequestingLines.clearAnimation();
                }

                UserInterfaceUtils.toggleVisibility(txtBadgeRequestingLines, requestingCount > 0);
            }
        });
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        if (service.getClass() == KillBinder.class)
            ((KillBinder) service).service.startService(new Intent(this, KillNotificationService.class));
        else {
            binder = (LineappMainService.LocalBinder) service;
            Log.debug("Service connected");

            // Built here only if the grid has already been measured; otherwise the layout listener
            // builds it once the binder is set. Only this path also registers the activity as a
            // group listener.
            if (gridItemHeight > 0) {
                groupDrawer = new GroupDrawer(this, (LinearLayout) findViewById(R.id.groulists), gridItemHeight,
                        binder.getService().getManager().getClientManager());
                groupDrawer.getGroupManager().addLineGroupsChangedListener(gridAdapter);
                groupDrawer.getGroupManager().addLineGroupsChangedListener(this);
                gridAdapter.onGroupsChanged(groupDrawer.getGroupManager());
            }

            lineappMainService = binder.getService();
            Log.debug("clients: " + LineappMainService.getClientProvider().getAllClients().size());
            // The TTS manager is fetched once per activity instance and kept across later rebinds.
            if (ttsManager == null) {
                ttsManager = lineappMainService.getTTSManager();
            }
            findViewById(R.id.line_mute_off).performClick();
            findViewById(R.id.line_mute_on).performClick();

            // Settings need the bound service, which is why init runs here rather than in
            // onCreate.
            appSettings.init();
            loadFeatures(false);

            // Reposts the service's current clients as added and as connection changes so that bus
            // subscribers, such as the adapters, rebuild from the full list.
            List<Client> clients = LineappMainService.getClientProvider().getAllClients();

            ClientBus.instance().post(new LinesAddedEvent(clients));
            for (Client client : clients)
                ClientBus.instance().post(new ConnectionStateChangedEvent(client));
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        binder = null;
        lineappMainService = null;
    }

    /**
     * Shows exactly one of the two mute views. Each side applies a configured background colour
     * when UserInterfaceUtils reports one (returns true), else a built-in colour, plus configured
     * text colour and icon image.
     */
    private void toggleOnAirIcon() {
        if (mute) {
            ((TextView) findViewById(R.id.line_mute_on_text)).setText(getResources().getString(R.string.main_micOff));
            if(!UserInterfaceUtils.setBackgroundColor("line_mute_on", findViewById(R.id.line_mute_on)) )
            {
                findViewById(R.id.line_mute_on).setBackgroundColor(
                        getResources().getColor(R.color.menu_red));
            }
            UserInterfaceUtils.setTextColor("line_mute_on_text", (TextView) findViewById(R.id.line_mute_on_text));
            findViewById(R.id.lay_mute).setVisibility(View.VISIBLE);
            findViewById(R.id.line_mute_on).setVisibility(View.VISIBLE);
            UserInterfaceUtils.setBackgroundImage("line_mic_off", (ImageView) findViewById(R.id.line_mic_off));
            findViewById(R.id.line_mute_off).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.line_mute_off_text)).setText(getResources().getString(R.string.main_micOn));
            if(!UserInterfaceUtils.setBackgroundColor("line_mute_off", findViewById(R.id.line_mute_off)) )
            {
                findViewById(R.id.line_mute_off).setBackgroundColor(
                        getResources().getColor(R.color.air_green));
            }
            UserInterfaceUtils.setTextColor("line_mute_off_text", (TextView) findViewById(R.id.line_mute_off_text));
            UserInterfaceUtils.setBackgroundImage("line_mic_on", (ImageView) findViewById(R.id.line_mic_on));
            findViewById(R.id.lay_mute).setVisibility(View.GONE);
            findViewById(R.id.line_mute_off).setVisibility(View.VISIBLE);
            findViewById(R.id.line_mute_on).setVisibility(View.GONE);
        }
    }

    /**
     * Bus callbacks may run off the UI thread, so the work hops to it first. The Handler created
     * there uses the main looper, and the check runs after a 300 ms delay.
     */
    private void updateHelpArrows() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /* Delay the update by 300 ms */
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gridAdapter != null) {
                            // A non-empty grid retries the ad only if none is shown and no load
                            // has failed; an empty grid hides it.
                            if (gridAdapter.getCount() > 0) {
                                if (!internetError && !showAd)
                                    loadAdWebView();
                            } else {
                                showAd = false;
                                ad.setVisibility(View.GONE);
                            }
                            gridAdapter.getCount();
                        }
                    }
                }, 300);
            }
        });
    }

    @Override
    public void onGroupsChanged(GroupManager groupManager) {
        updateHelpArrows();
    }

    @Override
    public void onGroupChanged(int position, GroupManager groupManager) {
        // Not interested
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(Gravity.START))
                drawerLayout.closeDrawer(Gravity.START);
            else if (drawerLayout.isDrawerOpen(Gravity.END))
                drawerLayout.closeDrawer(Gravity.END);
            else DialogHandler.showCloseApp(this, new OnClickListener() {
                public void onClick(View view) {
                    TrackingEvents.main_screenDuration_end();
                    LineActivity.this.onDestroy();
                    if(binder!=null)
                        binder.getService().stopLineapp();
                    LineappSettings.notifications.cancelSticky(LineappSettings.notificationStickyId);
                    LineActivity.this.finish();
                    System.exit(0);
                }
            });
        }


        return RemoteControl.instance().listen(keyCode);
    }

    @Subscribe
    public void onRemoteControlActionReceived(RemoteControlActionEvent remote) {
        if (gridAdapter != null) {
            switch (remote.get()) {
                case ON:
                    if (!LineappSettings.preferences.getBoolean("feature_remoteTogglePermanent"))
                        gridAdapter.togglePTT();
                    else
                        gridAdapter.togglePermanent();
                    break;
                case NEXT:
                    gridAdapter.selectLine(GridAdapter.SelectedMode.NEXT);
                    break;
                case PREV:
                    gridAdapter.selectLine(GridAdapter.SelectedMode.PREVIOUS);
                    break;
            }
        }
        Log.debug("remote event = " + remote.get());
    }

    @Subscribe
    public void onDeviceNotSupportedReceived(DeviceNotSupportedEvent device) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHandler.showDeviceNotSupportedException(LineActivity.this);
            }
        });
    }

    @Subscribe
    public void onNewApiConfigReceived(NewApiConfigEvent event) {
        DialogHandler.showNewApiConfigNotification(this);
    }

    /**
     * A double tap mutes and a confirmed single tap unmutes. Each acts only when the state
     * actually changes and the service is bound.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The icon updates before the service call, and the gesture is consumed even when
            // nothing changes.
            if (!mute && lineappMainService != null) {
                mute = true;
                toggleOnAirIcon();
                lineappMainService.toggleMicrophone(false);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mute && lineappMainService != null) {
                mute = false;
                toggleOnAirIcon();
                lineappMainService.toggleMicrophone(true);
            }

            return true;
        }

    }


}
