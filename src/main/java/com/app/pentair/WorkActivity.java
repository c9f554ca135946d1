/*
 * Runs the screen for a connected controller: a navigation drawer whose items pick pages that live
 * as children of a view flipper, with the page objects held by WorkPageManager. onCreate registers
 * a Handler with CommServer and sends a controller-config query. Server events reach
 * CommServerListener, which swaps the pool and spa layouts when the cooling flag changes, fills
 * the drawer on the first connect event, can sync the controller clock, starts a connection
 * watchdog and then forwards each event to the page at the displayed flipper index. Drawer clicks
 * go through MenuItemClickListener, which calls onLeave on the old page before onActivate on the
 * new one. Each path that stops CommServer then finishes the activity, and most of them start
 * LoginActivity first.
 */
package com.app.pentair;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.app.pentair.Pages.Histroy.PageHistory;
import com.app.pentair.Pages.IPageWithSubPages;
import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.Pages.Pool.PagePool;
import com.app.pentair.Pages.Pool.PagePoolExtended;
import com.app.pentair.Pages.Spa.PageSpa;
import com.app.pentair.Pages.Spa.PageSpaExtended;
import com.app.pentair.System.CircuitGroup;
import com.app.pentair.System.ControllerListHelper;
import com.app.pentair.System.DefinitionsHelper;
import com.app.pentair.System.HLTime;
import com.app.pentair.System.PentSystem;
import com.app.pentair.System.PoolConfig2;
import com.app.pentair.System.SystemHelper;
import com.app.pentair.System.WorkPageManager;
import com.app.pentair.communication.CommServer;
import com.app.pentair.communication.ControllerDescriptor;
import com.app.pentair.messages.HLMessage;
import com.app.pentair.messages.MSG_POOL_ADDCLIENT;
import com.app.pentair.messages.MSG_POOL_GETCTLRCONFIG;
import com.app.pentair.messages.MSG_SYSCONFIG_GETSYSTIME;
import com.app.pentair.messages.MSG_SYSCONFIG_GETVERSION;
import com.app.pentair.messages.MSG_SYSCONFIG_SETSYSTIME;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lifecycle order matters here: onCreate builds the views and the server listener, onStart and
 * onStop bracket the indexing client, onPause and onResume set and clear the pause time the
 * watchdog reads, and onDestroy unregisters and stops the watchdog.
 */
public class WorkActivity extends AppCompatActivity {

    /**
     * Shared by every page item that setMainItems adds to the drawer. The exit item has its own
     * listener and never reaches this one.
     */
    private class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only the first drawer click on this activity instance sends the add-client query.
            // The flag is an instance field, so a recreated activity starts at false and sends the
            // query again.
            if (!isFeedbackClientAdded) {
                isFeedbackClientAdded = true;
                MSG_POOL_ADDCLIENT msg = MSG_POOL_ADDCLIENT.QUERY((short) 0, 0, SystemHelper.get().createID());
                CommServer.get().sendMessage(msg);
            }
            int id = item.getItemId();
            // Top-level page ids are shown directly. Sub-page ids are mapped to their parent page,
            // and the item's order is passed on as the sub-page to open first.
            switch (id) {
                case WorkPageManager.SUMMARY_PAGE:
                case WorkPageManager.POOL_PAGE:
                case WorkPageManager.SPA_PAGE:
                case WorkPageManager.FEATURES_PAGE:
                case WorkPageManager.LIGHTS_PAGE:
                case WorkPageManager.CHLORINATOR_PAGE:
                case WorkPageManager.INTELLICHEM_PAGE:
                case WorkPageManager.SCHEDULES_PAGE:
                case WorkPageManager.HISTORY_PAGE: {
                    // get selected page from the manager
                    IPentSurface newPage = WorkPageManager.get().getPage(id);
                    if (newPage != null) {
                        // If the orientation the page reports differs from the current
                        // configuration, the device has turned since the page was built. For
                        // example, a page built in portrait and opened in landscape is rebuilt
                        // below.
                        int oldOrientation = newPage.getOrientation();
                        int currentOrientation = instance.getResources().getConfiguration().orientation;
                        if (currentOrientation != oldOrientation) {
                            // device rotated, recycle pages ...
                            RelativeLayout newPageLayout = null;
                            int index = -1;
                            // The extended types are tested before the plain ones. An object that
                            // is an instance of both types is therefore rebuilt with the extended
                            // layout.
                            if (newPage instanceof PagePoolExtended) {
                                Log.i("YYY", "ESTENDED POOL");
                                // Finds the flipper child by its layout's view id. The result is
                                // -1 if no child has that id, and then the swap below is skipped.
                                index = findViewIndexByID(R.id.id_page_work_pool_extended);
                                newPage = new PagePoolExtended(instance, pagesSwitcher);
                                newPageLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.page_work_pool_extended, null);
                            } else if (newPage instanceof PagePool) {
                                Log.i("YYY", "JUST POOL");
                                index = findViewIndexByID(R.id.id_page_work_pool);
                                newPage = new PagePool(instance, pagesSwitcher);
                                newPageLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.page_work_pool, null);
                            } else if (newPage instanceof PageSpaExtended) {
                                index = findViewIndexByID(R.id.id_page_work_spa_extended);
                                newPage = new PageSpaExtended(instance, pagesSwitcher);
                                newPageLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.page_work_spa_extended, null);
                            } else if (newPage instanceof PageSpa) {
                                index = findViewIndexByID(R.id.id_page_work_spa);
                                newPage = new PageSpa(instance, pagesSwitcher);
                                newPageLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.page_work_spa, null);
                            }
                            // ... and recreate
                            if (index >= 0 && newPageLayout != null) {
                                // Removing and then adding at the same index leaves every other
                                // child where it was, so flipper positions used elsewhere stay
                                // valid.
                                pagesSwitcher.removeViewAt(index);
                                pagesSwitcher.addView(newPageLayout, index);
                                WorkPageManager.get().replacePage(newPage);
                            }
                        }
                        // check if currently diplayed page is a different one and switch if needed
                        if (currentPage != null && currentPage.getClassID() == newPage.getClassID()) {
                            // same page, just refresh it (the one a rotation rebuilt, if it did)
                            currentPage = newPage;
                            if (currentPage != null) {
                                currentPage.onActivate();
                            }
                        } else {
                            // have to switch visible page and refresh
                            if (currentPage != null) {
                                // The outgoing page gets onLeave before the new page gets
                                // onActivate, so the old page is left before the new one starts.
                                currentPage.onLeave();
                            }
                            currentPage = newPage;
                            currentPage.onActivate();
                        }
                    }
                }
                break;
                case WorkPageManager.LIGHTS_SUB_PAGE_LIGHTS:
                case WorkPageManager.LIGHTS_SUB_PAGE_COLORS:
                case WorkPageManager.LIGHTS_SUB_PAGE_INTELLIBRITE:
                case WorkPageManager.LIGHTS_SUB_PAGE_MAGICSTREAM: {
                    // Unlike the top-level case, the current page is left even when it is already
                    // the lights page. It is then activated again with the new sub-page selection.
                    if (currentPage != null) {
                        currentPage.onLeave();
                    }
                    // id is rewritten to the parent page so that the flipper switch after this
                    // switch shows the parent's child and not a sub-page id.
                    id = WorkPageManager.LIGHTS_PAGE;
                    IPentSurface newPage = WorkPageManager.get().getPage(id);
                    if (newPage != null) {
                        ((IPageWithSubPages) newPage).setInitialSelectionIndex(item.getOrder());
                        currentPage = newPage;
                        currentPage.onActivate();
                    }
                }
                break;
                case WorkPageManager.SUMMARY_SUB_PAGE_MAIN:
                case WorkPageManager.SUMMARY_SUB_PAGE_CIRCUITS: {
                    if (currentPage != null) {
                        currentPage.onLeave();
                    }
                    // Same flow as the lights sub-pages: the summary page is reused and opened at
                    // the sub-page given by the item's order. The cast requires the summary page
                    // to implement IPageWithSubPages.
                    id = WorkPageManager.SUMMARY_PAGE;
                    IPentSurface newPage = WorkPageManager.get().getPage(id);
                    if (newPage != null) {
                        ((IPageWithSubPages) newPage).setInitialSelectionIndex(item.getOrder());
                        currentPage = newPage;
                        currentPage.onActivate();
                    }
                }
                break;
            }
            Log.i("PPP", "page ID = " + id);
            // The page id, or the parent id for a sub-page, is used directly as the flipper child
            // index. Page ids and child positions must therefore line up.
            pagesSwitcher.setDisplayedChild(id);
            drawer.closeDrawer(Gravity.START);
            // Returning false leaves the click unconsumed, so any other handling the menu has for
            // it still runs.
            return false;
        }
    }

    /**
     * Built with the default constructor in onCreate, so it is bound to the main looper and its
     * messages run on the UI thread. That is why it can touch views directly.
     */
    private class CommServerListener extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the event code. Any payload comes in obj and is read as an HLMessage.
            switch (msg.arg1) {
                case 28: {
                    Log.i("PPP", "**HLM_CLIENTLOGINA");
                    // The drawer header shows the progress of the connection: found in onCreate,
                    // then this status, then connected in initMenuAndStatus, and the version when
                    // it arrives.
                    drawerTextView.setText(systemName + " " + getString(R.string.getting_system_info));
                }
                break;
                case 34: {
                    Log.i("XPEN", "8 call to Stop");
                    // This exit stops the link and starts LoginActivity without the IS_RESTART
                    // extra. Every other exit that opens the login screen sets that extra.
                    CommServer.get().stop();

                    Intent i = new Intent(instance, LoginActivity.class);
                    startActivity(i);
                    killActivity();
                }
                break;
                case 8121: {
                    // A null payload still updates the header, showing -- in place of a version.
                    if (msg.obj != null) {
                        MSG_SYSCONFIG_GETVERSION verMsg = new MSG_SYSCONFIG_GETVERSION((HLMessage) msg.obj);
                        drawerTextView.setText(systemName + " " + getString(R.string.remote_version) + " " + verMsg.getVersion());
                    } else {
                        drawerTextView.setText(systemName + " " + getString(R.string.remote_version) + " --");
                    }
                }
                break;
                case 8111: {
                    Log.i("PPP", "Received MSG_SYSCONFIG_GETSYSTIME");
                    MSG_SYSCONFIG_GETSYSTIME msgTime = new MSG_SYSCONFIG_GETSYSTIME((HLMessage) msg.obj);
                    Log.i("PPP", "** going to synchronoze time here!");
                    // The phone's local clock is read when the event is handled. Calendar months
                    // count from 0, so one is added: March is 2 and is sent as 3.
                    Calendar cal = Calendar.getInstance();
                    HLTime aTime = new HLTime((short) cal.get(Calendar.YEAR),
                            (short) (cal.get(Calendar.MONTH) + 1),
                            (short) 0,
                            (short) cal.get(Calendar.DAY_OF_MONTH),
                            (short) cal.get(Calendar.HOUR_OF_DAY),
                            (short) cal.get(Calendar.MINUTE),
                            (short) 0, (short) 0);
                    // Only the DST flag is taken from the parsed payload. It is sent back as 1
                    // when set and 0 otherwise.
                    int isDst = (msgTime.isDST()) ? 1 : 0;
                    Log.i("PPP", "sent MSG_SYSCONFIG_SETSYSTIME");
                    CommServer.get().sendMessage(MSG_SYSCONFIG_SETSYSTIME.QUERY((short) 0, aTime, isDst));
                }
                break;
                case 12533: {
                    PoolConfig2 pc = PentSystem.get().getPoolConfig();
                    // An int flag. Any value above 0 counts as present when the layouts are chosen
                    // below.
                    int tmpCoolPresent = pc.getM_EquipPresent(DefinitionsHelper.POOL_HEATPUMPHASCOOL);

                    // Child 1 is the pool page slot, child 2 the spa's. They are touched only when the
                    // cool flag changes: the extended layouts are inserted when the flag is positive,
                    // the plain ones otherwise.
                    if (coolPresent != tmpCoolPresent) {
                        coolPresent = tmpCoolPresent;
                        // After this removal the spa child shifts to index 1. Inserting the new
                        // pool layout at 1 pushes the spa back to 2, so the removeViewAt(2) that
                        // follows replaces the spa.
                        pagesSwitcher.removeViewAt(1);
                        if (coolPresent > 0) {
                            // recreate pool page to add the extended
                            RelativeLayout poolLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.page_work_pool_extended, null);
                            pagesSwitcher.addView(poolLayout, 1);
                            // and the spa page (child 2) to add its cool set point
                            pagesSwitcher.removeViewAt(2);
                            pagesSwitcher.addView(getLayoutInflater().inflate(R.layout.page_work_spa_extended, null), 2);
                        } else {
                            pagesSwitcher.addView(getLayoutInflater().inflate(R.layout.page_work_pool, null), 1);
                            pagesSwitcher.removeViewAt(2);
                            pagesSwitcher.addView(getLayoutInflater().inflate(R.layout.page_work_spa, null), 2);
                        }
                    }
                    Log.i("PPP", "**HLM_POOL_GETCTLRCONFIGA coolPresent = " + coolPresent);
                    // Clock sync runs only over a local connection and only when the preference is
                    // on, and the preference defaults to off. A MSG_SYSCONFIG_GETSYSTIME payload
                    // is read in case 8111.
                    SharedPreferences settings = getSharedPreferences("slconnect_settings", Context.MODE_PRIVATE);
                    boolean timeSync = settings.getBoolean("enable_time_sync", false);
                    if (CommServer.get().getConnectionType() == CommServer.CONNECTION_TYPE_LOCAL && timeSync) {
                        // sync time
                        Log.i("PPP", "Sending MSG_SYSCONFIG_GETSYSTIME");
                        CommServer.get().sendMessage(MSG_SYSCONFIG_GETSYSTIME.QUERY((short) 0));
                    }
                }
                break;
                case 12527: {
                    // Runs once per activity. isConnected blocks repeats, and a null handler means
                    // onDestroy has already run, so no watchdog is started for a dead activity.
                    if (!isConnected && connectionMonitorHandler != null) {
                        isConnected = true;
                        // Fills the drawer and shows the summary page on the UI thread.
                        initMenuAndStatus();

                        // start monitorinng connection
                        connectionMonitorHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                long current = Calendar.getInstance().getTimeInMillis();
                                long lastUpdateTimeStamp = CommServer.get().getLastCommandTimeStamp();

                                // Both values are epoch milliseconds. The gap must exceed 60000
                                // ms, so a gap of exactly 60 s still passes.
                                if (current - lastUpdateTimeStamp > 60 * 1000) {
                                    if (connectionMonitorHandler != null) {
                                        // Drops any other queued copy of this runnable. This
                                        // branch does not post again, so the monitoring loop ends
                                        // here.
                                        connectionMonitorHandler.removeCallbacks(this);
                                    }
                                    // No LoginActivity is started on a timeout, unlike the exits
                                    // the user chooses.
                                    CommServer.get().stop();
                                    killActivity();
                                } else {
                                    // pausedAtMillis is 0 while the activity is resumed (reset in
                                    // onResume). Otherwise it holds the epoch milliseconds of the
                                    // last onPause.
                                    if (pausedAtMillis <= 0) {
                                        // Resumed and still receiving traffic, so the next check
                                        // is scheduled in 4 s.
                                        connectionMonitorHandler.postDelayed(this, 4000);
                                    } else {
                                        // 120000 ms is two minutes in the background, measured
                                        // from the last onPause.
                                        if (current - pausedAtMillis > 120000) {
                                            if (connectionMonitorHandler != null) {
                                                connectionMonitorHandler.removeCallbacks(this);
                                            }
                                            Log.i("XPEN", "10 call to Stop");
                                            CommServer.get().stop();
                                            killActivity();
                                        } else {
                                            connectionMonitorHandler.postDelayed(this, 4000);
                                        }
                                    }
                                }
                            }
                        }, 4000);
                    }
                }
                break;
                default: {
                    Log.i("PPP", "**HLM = " + msg.arg1);
                }
                break;
            }

            // propagate message to active page
            int index = pagesSwitcher.getDisplayedChild();
            // The displayed flipper index is passed to getPage as a page id, so the same index and
            // id alignment as in the drawer handler applies. The instanceof test also rejects a
            // null result. Every event, including those handled above, reaches the page.
            if (WorkPageManager.get().getPage(index) instanceof IPentSurface) {
                WorkPageManager.get().getPage(index).notifyUpdate(msg);
            }
        }
    }

    /**
     * Set to this in onCreate. Inner classes and anonymous listeners use it where they need the
     * activity as a Context or need to finish it.
     */
    private WorkActivity instance;

    /**
     * Holds one child per page. Children are replaced in place, so positions stay stable.
     */
    private ViewFlipper pagesSwitcher;
    /**
     * Controller name from the connection descriptor, shown in the drawer header. It stays null if
     * the descriptor is missing in onCreate.
     */
    private String systemName;
    private TextView drawerTextView;
    private ProgressBar progressBar;
    private DrawerLayout drawer;
    /**
     * Last cooling flag seen in the controller config. It starts at 0, so a first config with the
     * flag at 0 leaves the layouts alone and a positive one swaps in the extended layouts.
     */
    private int coolPresent = 0;
    /**
     * Main-thread handler for the watchdog. onDestroy sets it to null, and both the connect event
     * and the watchdog check for that.
     */
    private Handler connectionMonitorHandler;
    /**
     * Becomes true on the first connect event, so the drawer and the watchdog are set up only
     * once.
     */
    private boolean isConnected = false;
    /**
     * 0 while resumed, otherwise the epoch milliseconds of the last onPause. The watchdog reads
     * it.
     */
    private long pausedAtMillis = 0;
    private ViewPager mViewPager;
    private NavigationView navigationView;
    /**
     * The page most recently activated from the drawer. The drawer handler calls onLeave on it
     * before it activates another page.
     */
    private IPentSurface currentPage;
    /**
     * Guards the one-time add-client query sent on the first drawer click.
     */
    private boolean isFeedbackClientAdded = false;
    private CommServerListener commServerListener;
    /**
     * Created empty in onCreate. onConfigurationChanged reads it only when it has items.
     */
    private ArrayList<IPentSurface> pageList;
    private MenuItemClickListener menuItemClickListener;
    // App Indexing API client
    private GoogleApiClient client;

    /**
     * Builds the view action reported to App Indexing. onStart and onStop each build a fresh one,
     * with the same name and address.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Work Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // connect is asynchronous, and the start call is issued right after it without waiting for
        // the connection.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // end is reported before disconnect, mirroring the order used in onStart.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Starts the pause time that the watchdog compares against its 120 s limit.
        pausedAtMillis = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Posted with runOnUiThread so it works whichever thread calls it. setMainItems does nothing
     * if the drawer menu is already filled.
     */
    private void initMenuAndStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                drawerTextView.setText(systemName + " " + getString(R.string.connected));
                setMainItems(navigationView);

                progressBar.setVisibility(View.GONE);
                // Falls back to child 0 when no child has the summary view id.
                int index = findViewIndexByID(R.id.page_summary);
                if (index < 0)
                    index = 0;

                pagesSwitcher.setDisplayedChild(index);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // read app theme
        SharedPreferences settings = getSharedPreferences("slconnect_settings", Context.MODE_PRIVATE);
        boolean isDarkTheme = settings.getBoolean("is_dark_theme", false);
        if (isDarkTheme) {
            setTheme(R.style.AppTheme_AppPentairDark);
        } else {
            setTheme(R.style.AppTheme_AppPentairLight);
        }

        setContentView(R.layout.activity_work);

        instance = this;

        // create and register listener
        commServerListener = new CommServerListener();
        // Registered before the controller-config query below, so the reply has a listener to
        // reach.
        CommServer.get().registerClient(commServerListener);

        // create thr handler to monitor connection state
        connectionMonitorHandler = new Handler();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A long press on the toolbar stops the link and goes back to login with IS_RESTART set.
        toolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.i("XPEN", "3 call to Stop");
                CommServer.get().stop();

                Intent i = new Intent(instance, LoginActivity.class);
                i.putExtra("IS_RESTART", true);
                startActivity(i);
                killActivity();
                return false;
            }
        });

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // The drawer is held open and locked until setMainItems has filled it and unlocks it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        drawer.openDrawer(Gravity.START);

        progressBar = (ProgressBar) findViewById(R.id.progressBarConnection);
        progressBar.setVisibility(View.VISIBLE);

        // check connectiontype and go back to login if no ID present
        ControllerDescriptor cd = CommServer.get().getCurrentControllerDescriptor();
        String appTitle = getString(R.string.unknown);
        if (cd != null) {
            appTitle = cd.getName();
            systemName = appTitle;
            // A non-empty nickname replaces the title. systemName keeps the descriptor's name,
            // which the header uses and which served as the lookup key.
            ControllerDescriptor moreInfo = ControllerListHelper.get(this).getDescriptor(systemName);
            if (moreInfo.getControllerNickName() != null && !moreInfo.getControllerNickName().equals("")) {
                appTitle = moreInfo.getControllerNickName();
            }
        } else {
            // missing conn desriptor - restart!
            Log.i("XPEN", "4 call to Stop");
            CommServer.get().stop();

            Intent i = new Intent(instance, LoginActivity.class);
            i.putExtra("IS_RESTART", true);
            startActivity(i);
            killActivity();
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(appTitle);

        // show the system name in the drawer header
        drawerTextView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.systemName);

        // Initial header state. Later events replace this text.
        drawerTextView.setText(systemName + " " + getString(R.string.found));
        menuItemClickListener = new MenuItemClickListener();

        // init the flipper switcher
        pagesSwitcher = (ViewFlipper) findViewById(R.id.viewFlipper);
        int pageCount = pagesSwitcher.getChildCount() - 1;
        // Shows the first child until the connect event switches to the summary page.
        pagesSwitcher.setDisplayedChild(0);

        // init local variables
        pageList = new ArrayList<>();

        // query for extended pool to determine if cool/heat needs to be installed
        Log.i("ControlSurface", "query - MSG_POOL_GETCTLRCONFIG");
        // Sent only after the listener is registered, so a reply can reach the handler.
        CommServer.get().sendMessage(MSG_POOL_GETCTLRCONFIG.QUERY((short) 0));

        // Built here because onStart, which calls connect on it, runs after onCreate.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_work, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true keeps the menu shown without changes.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The settings item opens a version dialog. If the package lookup fails, the text
            // keeps the unknown string.
            case R.id.action_settings: {
                String versionName = getString(R.string.unknown);
                try {
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                AlertDialog alert = (new AlertDialog.Builder(this)).create();
                alert.setTitle(getString(R.string.app_name));
                alert.setMessage(getString(R.string.Version) + ": " + versionName + "\n\n" + getString(R.string.BetaNote));
                // The neutral button's listener does nothing. Clicking it closes the dialog
                // through the default behaviour of dialog buttons.
                alert.setButton( DialogInterface.BUTTON_NEUTRAL, getString(R.string.Ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alert.show();
            }
            break;
            // The home item reopens the drawer. Both cases then fall through to the superclass
            // handling.
            case android.R.id.home: {
                drawer.openDrawer(Gravity.START);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the drawer and registers each page with WorkPageManager in this order: summary, the
     * controller's circuit groups, schedules, history, then exit. It runs only while the menu is
     * empty, so repeated connect events do not add items twice.
     */
    private void setMainItems(NavigationView anavigationView) {

        Menu nav_Menu = anavigationView.getMenu();

        MenuItem item;

        if (nav_Menu.size() == 0) {
            PoolConfig2 aPoolConfig = PentSystem.get().getPoolConfig();
            ArrayList<CircuitGroup> arrCircGrp = aPoolConfig.getCircuitGroupList(this);
            // Looks up the same flipper as the pagesSwitcher field, by the same view id.
            ViewFlipper pagesSwitcher = (ViewFlipper) this.findViewById(R.id.viewFlipper);
            Drawable drawable = null;
            // add summary page
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = getDrawable(R.mipmap.fish);
            }
            item = nav_Menu.add(0, WorkPageManager.SUMMARY_PAGE, 0, getString(R.string.SUMMARY)).setIcon(drawable);
            item.setOnMenuItemClickListener(menuItemClickListener);
            WorkPageManager.get().addPage(this, WorkPageManager.SUMMARY_PAGE, pagesSwitcher, 0);
            // Each circuit group id below adds its pages, and ids not listed add nothing. Id 0
            // adds both the pool and the spa page, 6 adds only the pool page and 7 adds only the
            // spa page.
            for (int i = 0; i < arrCircGrp.size(); i++) {
                arrCircGrp.get(i).getName();

                switch (arrCircGrp.get(i).getGroupID()) {
                    case 0: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            drawable = getDrawable(R.mipmap.pool_spa_main);
                        }
                        item = nav_Menu.add(0, WorkPageManager.POOL_PAGE, 0, getString(R.string.pool_group)).setIcon(drawable);
                        item.setOnMenuItemClickListener(menuItemClickListener);
                        WorkPageManager.get().addPage(this, WorkPageManager.POOL_PAGE, pagesSwitcher, 0);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            drawable = getDrawable(R.mipmap.spa_icon);
                        }
                        // load the spa page
                        item = nav_Menu.add(0, WorkPageManager.SPA_PAGE, 0, getString(R.string.spa_group)).setIcon(drawable);
                        item.setOnMenuItemClickListener(menuItemClickListener);
                        WorkPageManager.get().addPage(this, WorkPageManager.SPA_PAGE, pagesSwitcher, 0);
                    }
                    break;
                    case 6: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            drawable = getDrawable(R.mipmap.pool_spa_main);
                        }
                        item = nav_Menu.add(0, WorkPageManager.POOL_PAGE, 0, getString(R.string.pool_group)).setIcon(drawable);
                        item.setOnMenuItemClickListener(menuItemClickListener);
                        WorkPageManager.get().addPage(this, WorkPageManager.POOL_PAGE, pagesSwitcher, 0);
                    }
                    break;
                    case 7: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            drawable = getDrawable(R.mipmap.spa_icon);
                        }
                        // load the spa page
                        item = nav_Menu.add(0, WorkPageManager.SPA_PAGE, 0, getString(R.string.spa_group)).setIcon(drawable);
                        item.setOnMenuItemClickListener(menuItemClickListener);
                        WorkPageManager.get().addPage(this, WorkPageManager.SPA_PAGE, pagesSwitcher, 0);
                    }
                    break;
                    case 1: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            drawable = getDrawable(R.mipmap.settings);
                        }
                        // load the features page
                        item = nav_Menu.add(0, WorkPageManager.FEATURES_PAGE, 0, getString(R.string.features_group)).setIcon(drawable);
                        item.setOnMenuItemClickListener(menuItemClickListener);
                        WorkPageManager.get().addPage(this, WorkPageManager.FEATURES_PAGE, pagesSwitcher, 0);
                    }
                    break;
                    case 2: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            drawable = getDrawable(R.mipmap.pentair_ibrite);
                        }
                        // load the lights page
                        item = nav_Menu.add(0, WorkPageManager.LIGHTS_PAGE, 0, getString(R.string.lights_group)).setIcon(drawable);
                        item.setOnMenuItemClickListener(menuItemClickListener);
                        WorkPageManager.get().addPage(this, WorkPageManager.LIGHTS_PAGE, pagesSwitcher, 0);
                    }
                    break;
                    case 8: {
                        // Group 8 adds the chlorinator page only when group 3 is absent. With
                        // group 3 present, only the page that group 3 adds appears.
                        if (!aPoolConfig.isCircuitGroupPresent(this, 3)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                drawable = getDrawable(R.mipmap.pentair_ph_orp);
                            }
                            // load the chlor page
                            item = nav_Menu.add(0, WorkPageManager.CHLORINATOR_PAGE, 0, getString(R.string.chlorinator_group)).setIcon(drawable);
                            item.setOnMenuItemClickListener(menuItemClickListener);
                            WorkPageManager.get().addPage(this, WorkPageManager.CHLORINATOR_PAGE, pagesSwitcher, 0);
                        }
                    }
                    break;
                    case 3: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            drawable = getDrawable(R.mipmap.pentair_chlor);
                        }
                        item = nav_Menu.add(0, WorkPageManager.INTELLICHEM_PAGE, 0, getString(R.string.intellichem_group)).setIcon(drawable);
                        item.setOnMenuItemClickListener(menuItemClickListener);
                        WorkPageManager.get().addPage(this, WorkPageManager.INTELLICHEM_PAGE, pagesSwitcher, 0);
                    }
                    break;
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = getDrawable(R.mipmap.schedule_icon);
            }
            // add schedules
            item = nav_Menu.add(0, WorkPageManager.SCHEDULES_PAGE, 0, getString(R.string.SCHEDULES)).setIcon(drawable);
            item.setOnMenuItemClickListener(menuItemClickListener);
            WorkPageManager.get().addPage(this, WorkPageManager.SCHEDULES_PAGE, pagesSwitcher, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = getDrawable(R.mipmap.history);
            }
            // add history page
            item = nav_Menu.add(0, WorkPageManager.HISTORY_PAGE, 0, getString(R.string.HISTORY)).setIcon(drawable);
            item.setOnMenuItemClickListener(menuItemClickListener);
            WorkPageManager.get().addPage(this, WorkPageManager.HISTORY_PAGE, pagesSwitcher, 0);

            // everything added, unlock the menu
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            int pageCount = pagesSwitcher.getChildCount() - 1;

            // launch the first page
            WorkPageManager.get().getFirstPage().onActivate();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = getDrawable(android.R.drawable.ic_menu_set_as);
            }
            // add exit to the connection page
            item = nav_Menu.add(0, 0, 0, getString(R.string.Exit_to_Connectin_Screen)).setIcon(drawable);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Log.i("XPEN", "7 call to Stop");
                    CommServer.get().stop();

                    Intent i = new Intent(instance, LoginActivity.class);
                    i.putExtra("IS_RESTART", true);
                    startActivity(i);
                    killActivity();
                    return false;
                }
            });
        }
    }

    /**
     * Unregistering stops server events reaching a destroyed activity. The watchdog's pending
     * check is removed, and nulling the handler stops the handler event from starting it again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregister client
        CommServer.get().unregisterClient(commServerListener);
        // clean up the page manager
        WorkPageManager.cleanUp();
        // kill the handler
        connectionMonitorHandler.removeCallbacksAndMessages(null);
        connectionMonitorHandler = null;
    }

    /**
     * Only the history, pool, extended pool, spa and extended spa pages are rebuilt on a configuration change.
     * Any other displayed page keeps its current views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A one-element array, because an anonymous class can only use effectively final locals,
        // yet the layout listener below has to assign the layout.
        final RelativeLayout[] newPageLayout = {null};

        Log.i("PPA", "*** current mainView ID = " + pagesSwitcher.getCurrentView().getId());
        ViewGroup mainView = (ViewGroup) pagesSwitcher.getCurrentView();
        // The case is chosen by the view id of the displayed child, not by page class, so the
        // layout and the page type must agree.
        switch (pagesSwitcher.getCurrentView().getId()) {
            case (R.id.id_page_history): {
                // Leaves the displayed page through pageList only when the list has items, using
                // the displayed index as a position in that list.
                if (pageList.size() > 0)
                    pageList.get(pagesSwitcher.getDisplayedChild()).onLeave();

                // recreate history page
                View historyView = findViewById(R.id.id_page_history);
                ViewTreeObserver vto = historyView.getViewTreeObserver();
                final View view = historyView;
                // The history page is rebuilt only after the next layout pass, once the old view
                // is laid out in the new configuration.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Removed first so the listener fires only once, even though the swap
                        // below triggers further layout passes.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // recreate initial layout
                        newPageLayout[0] = (RelativeLayout) getLayoutInflater().inflate(R.layout.page_work_history, null);
                        // Read inside the callback, so this is the displayed index at layout time.
                        int index = pagesSwitcher.getDisplayedChild();
                        pagesSwitcher.removeViewAt(index);
                        pagesSwitcher.addView(newPageLayout[0], index);
                        pagesSwitcher.setDisplayedChild(index);

                        IPentSurface aPage = new PageHistory(instance, pagesSwitcher);
                        // recreate the pages
                        WorkPageManager.get().replacePage(aPage);
                        aPage.onActivate();
                    }
                });

            }
            break;
            // The other four cases rebuild at once: inflate the plain or extended layout, swap it
            // in at the displayed index, show that index again, register a new page object and
            // activate it.
            case (R.id.id_page_work_pool): {
                // recreate initial layout
                newPageLayout[0] = (RelativeLayout) getLayoutInflater().inflate(R.layout.page_work_pool, null);
                int index = pagesSwitcher.getDisplayedChild();
                pagesSwitcher.removeViewAt(index);
                pagesSwitcher.addView(newPageLayout[0], index);
                // Shown again after the swap because removing the displayed child changes which
                // child the flipper shows.
                pagesSwitcher.setDisplayedChild(index);

                IPentSurface aPage = new PagePool(this, pagesSwitcher);
                // recreate the pages
                WorkPageManager.get().replacePage(aPage);
                aPage.onActivate();
            }
            break;
            case (R.id.id_page_work_pool_extended): {
                // recreate initial layout
                newPageLayout[0] = (RelativeLayout) getLayoutInflater().inflate(R.layout.page_work_pool_extended, null);
                int index = pagesSwitcher.getDisplayedChild();
                pagesSwitcher.removeViewAt(index);
                pagesSwitcher.addView(newPageLayout[0], index);
                pagesSwitcher.setDisplayedChild(index);

                IPentSurface aPage = new PagePoolExtended(this, pagesSwitcher);
                // recreate the pages
                WorkPageManager.get().replacePage(aPage);
                aPage.onActivate();
            }
            break;
            case (R.id.id_page_work_spa_extended): {
                // recreate initial layout
                newPageLayout[0] = (RelativeLayout) getLayoutInflater().inflate(R.layout.page_work_spa_extended, null);
                int index = pagesSwitcher.getDisplayedChild();
                pagesSwitcher.removeViewAt(index);
                pagesSwitcher.addView(newPageLayout[0], index);
                pagesSwitcher.setDisplayedChild(index);

                IPentSurface aPage = new PageSpaExtended(this, pagesSwitcher);
                // recreate the pages
                WorkPageManager.get().replacePage(aPage);
                aPage.onActivate();
            }
            break;
            case (R.id.id_page_work_spa): {
                // recreate initial layout
                newPageLayout[0] = (RelativeLayout) getLayoutInflater().inflate(R.layout.page_work_spa, null);
                int index = pagesSwitcher.getDisplayedChild();
                pagesSwitcher.removeViewAt(index);
                pagesSwitcher.addView(newPageLayout[0], index);
                pagesSwitcher.setDisplayedChild(index);

                IPentSurface aPage = new PageSpa(this, pagesSwitcher);
                // recreate the pages
                WorkPageManager.get().replacePage(aPage);
                aPage.onActivate();
            }
            break;
        }
    }

    /**
     * Linear scan of the flipper children by view id. It returns the first match, or -1 when none
     * matches, and callers treat -1 as not found.
     */
    private int findViewIndexByID(int resID) {
        int index = -1;
        for (int i = 0; i < pagesSwitcher.getChildCount(); i++) {
            View page = pagesSwitcher.getChildAt(i);
            if (page.getId() == resID) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Matches only children that are themselves IPentSurface views, by their class id. It returns
     * the first match or -1.
     */
    private int findPageIndexByClassID(int pageID) {
        int index = -1;
        for (int i = 0; i < pagesSwitcher.getChildCount(); i++) {
            View page = pagesSwitcher.getChildAt(i);
            if (page instanceof IPentSurface) {
                if (((IPentSurface) page).getClassID() == pageID) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the pause time makes the watchdog apply only its 60 s silence rule again.
        pausedAtMillis = 0;

        // check connectiontype and go back to login if no ID present
        ControllerDescriptor cd = CommServer.get().getCurrentControllerDescriptor();
        // A null descriptor and a descriptor with a null or empty name end the session the same
        // way: a toast, a stopped link and the login screen with IS_RESTART.
        if (cd == null) {
            // missing conn desriptor - restart!
            Toast.makeText(this, "Connection has been lost", Toast.LENGTH_LONG).show();
            Log.i("XPEN", "5 call to Stop");
            CommServer.get().stop();

            Intent i = new Intent(instance, LoginActivity.class);
            i.putExtra("IS_RESTART", true);
            startActivity(i);
            killActivity();
        } else if (cd.getName() == null || cd.getName().equals("")) {
            // missing conn desriptor - restart!
            Toast.makeText(this, "Connection has been lost", Toast.LENGTH_LONG).show();
            Log.i("XPEN", "6 call to Stop");
            CommServer.get().stop();

            Intent i = new Intent(instance, LoginActivity.class);
            i.putExtra("IS_RESTART", true);
            startActivity(i);
            killActivity();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the drawer closed opens the drawer instead of passing the key on. With the
        // drawer open, the key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !drawer.isDrawerOpen(Gravity.START)) {
            drawer.openDrawer(Gravity.START);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes through the stored instance. Callers that want the login screen start LoginActivity
     * before calling this.
     */
    public void killActivity() {
        instance.finish();
    }
}
