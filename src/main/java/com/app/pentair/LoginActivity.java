/*
 * Shows a login screen whose navigation drawer lists a locally discovered controller and the
 * stored remote controllers. Picking the local one, by hand or by countdown, hands it to the
 * CommServer singleton, starts WorkActivity and finishes this activity; picking a remote one
 * passes its name and password to PageRemoteLogin. onCreate applies the saved theme, builds the
 * drawer and pages, stops any running CommServer session and posts PentairTimerTask, which starts
 * local discovery once the drawer is open. Results arrive on LocalDiscoveryResultHandler, which
 * calls onLocalDiscovery to fill the local submenu, possibly choose a default and post the
 * autoLoginTask countdown. A login timeout message from CommServer shows a dialog that stops the
 * session and restarts the activity with its own intent.
 */
package com.app.pentair;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.Pages.Login.PageControllerDescriptorEdit;
import com.app.pentair.Pages.Login.PageRemoteLogin;
import com.app.pentair.System.ControllerListHelper;
import com.app.pentair.System.SystemHelper;
import com.app.pentair.communication.CommServer;
import com.app.pentair.communication.ControllerDescriptor;
import com.app.pentair.communication.SystemLocator;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Login screen. The drawer lists a local controller found by discovery and the stored remote
 * controllers. After a local result, a short countdown connects automatically to the default local
 * controller unless something sets cancelAutoLogin first.
 */
public class LoginActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created lazily by PentairTimerTask the first time it runs with the drawer open, then reused
     * for later discovery runs.
     */
    private SystemLocator systemLocator;
    /**
     * Carries PentairTimerTask, the first autoLoginTask post from onLocalDiscovery and the
     * removeCallbacks calls made by the menu listeners.
     */
    private Handler handler = new Handler();
    /**
     * Removed from the handler when the drawer is dragged or a menu item is picked, so discovery
     * does not start if the task has not run yet.
     */
    private PentairTimerTask pentairTimerTask;
    private DrawerLayout drawer;
    private ProgressBar progressBar;
    /**
     * Drawer menu: group 1 holds the local submenu and group 2 the remote submenu, which
     * fillOutRemoteMenu rebuilds on every call.
     */
    private Menu nav_Menu;
    private BroadcastReceiver broadcastReceiver;
    private Context context;
    private NavigationView navigationView;
    /**
     * Only read and written through the getter and setter below; no other code in this class
     * assigns it.
     */
    private ControllerDescriptor selectedControllerDescriptor;
    /**
     * Once true, the next tick of autoLoginTask stops without connecting. It is set from the
     * IS_RESTART extra, by the settings button, by each drawer item click and by the countdown
     * itself.
     */
    private boolean cancelAutoLogin = false;
    /**
     * Null until the end of onCreate, which is why onLocalDiscovery checks it before posting.
     */
    private Runnable autoLoginTask;
    /**
     * Holds the intent this activity was started with, reused to restart it after a login timeout.
     */
    private Intent instanceIntent;

    /**
     * Pages in ViewSwitcher child order: index 0 is the remote login page, index 1 the descriptor
     * edit page.
     */
    public View [] arrayPages;
    private View pageRemoteLogin;
    private View pageEditControllerDescriptor;
    SubMenu subMenuRemote;
    SubMenu subMenuLocal;
    /**
     * Set by fillOutRemoteMenu to the stored controller matching the last remote connection, or by
     * onLocalDiscovery to the local controller when the last connection was local. The countdown
     * only connects when it is local.
     */
    private ControllerDescriptor defaultControllerDescriptor;
    /**
     * Number of one-second ticks. With 2, the first run 200 ms after discovery goes to 1, the next
     * to 0, and the third connects, about 2.2 seconds after the result.
     */
    private final int AUTO_CONNECTION_DELAY = 2;

    private ArrayList mainSettingsSelectedItems = new ArrayList();
    /**
     * Index 0 is the dark theme flag and index 1 time sync, matching the order of items; the
     * dialog edits this array in place.
     */
    private boolean[] mainSettingsCheckedItems = new boolean[]{false, false};

    /**
     * Copies of the dialog choices that the OK and Cancel buttons write to preferences.
     */
    private boolean applyNewTheme = false;
    private boolean applyTimeSync = false;
    /**
     * Dialog labels, built in onCreate once context is set.
     */
    private String[] items;

    /**
     * Registered with CommServer in onCreate so a login timeout can reset this screen.
     */
    private OnLoginTimeoutListener onLoginTimeoutListener = new OnLoginTimeoutListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView inflates the layout, so preferences are
        // read first; showSettingsDialog writes the same file and keys.
        SharedPreferences settings = getSharedPreferences("slconnect_settings", Context.MODE_PRIVATE);
        boolean isDarkTheme = settings.getBoolean("is_dark_theme", false);
        if (isDarkTheme) {
            setTheme(R.style.AppTheme_AppPentairDark);
        } else {
            setTheme(R.style.AppTheme_AppPentairLight);
        }

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        // CommServer is given this activity as its context.
        CommServer.get().setContext(this);

        // Label order must match mainSettingsCheckedItems: dark theme first, time sync second.
        items = new String[]{context.getString(R.string.ApplyDarkTheme), context.getString(R.string.EnableTimeSynch)};

        setContentView(R.layout.activity_login);
        // The progress bar's visibility also serves as a busy flag: each drawer item listener
        // ignores clicks while it is VISIBLE.
        findViewById(R.id.progressBarLogin).setVisibility(View.GONE);
        CommServer.get().registerLoginTimeOut(onLoginTimeoutListener);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This local variable holds the drawer view here; the navigationView field is only
        // assigned in onCreateOptionsMenu.
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        nav_Menu = navigationView.getMenu();
        // Built before the drawer opens so stored controllers are listed and a remote default may
        // already be chosen.
        fillOutRemoteMenu();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close){

            @Override
            public void onDrawerStateChanged(int newState) {
                // Dragging the drawer cancels a discovery start that has not run yet, and every
                // state change rebuilds the remote submenu so newly stored controllers appear.
                if (newState == DrawerLayout.STATE_DRAGGING){
                    handler.removeCallbacks(pentairTimerTask);
                }
                fillOutRemoteMenu();
            }
        };
        mDrawerToggle.syncState();
        drawer.addDrawerListener(mDrawerToggle);

        // connection_type is -1 when never saved, in which case the type currently held by
        // CommServer is used.
        int previousConnectionType = settings.getInt("connection_type", -1);
        if (previousConnectionType < 0){
            previousConnectionType = CommServer.get().getConnectionType();
        }

        // Both branches open the drawer at the start edge, which PentairTimerTask requires before
        // it starts discovery.
        if (previousConnectionType == CommServer.CONNECTION_TYPE_LOCAL){
            drawer.openDrawer(Gravity.START);
        }else{
            drawer.openDrawer(Gravity.START);
        }

        NavigationView navigationMenuView = (NavigationView) findViewById(R.id.nav_view);
        navigationMenuView.setNavigationItemSelectedListener(this);

        // Discovery starts one second after creation unless the drawer is dragged or an item is
        // picked first.
        pentairTimerTask = new PentairTimerTask(drawer);
        handler.postDelayed(pentairTimerTask, 1000);

        ViewSwitcher pagesSwitcher = (ViewSwitcher)findViewById(R.id.viewSwitcher);
        // Each page wraps one ViewSwitcher child; page 0 is shown first.
        pageRemoteLogin = new PageRemoteLogin(context, pagesSwitcher, pagesSwitcher.getChildAt(0));
        pageEditControllerDescriptor = new PageControllerDescriptorEdit(context, pagesSwitcher, pagesSwitcher.getChildAt(1));

        arrayPages = new View[2];
        arrayPages[0] = pageRemoteLogin;
        arrayPages[1] = pageEditControllerDescriptor;
        pagesSwitcher.setDisplayedChild(0);

        // Assumes the drawer's second child is the NavigationView; its header holds the settings
        // button.
        NavigationView drawerNavigationView = (NavigationView) drawer.getChildAt(1);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only WIFI_STATE_DISABLED is handled: it disables the first drawer menu item;
                // every other state is ignored.
                int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                switch (extraWifiState){
                    case WifiManager.WIFI_STATE_DISABLED:
                        nav_Menu.getItem(0).setEnabled(false);
                        break;
                }
            }
        };

        Log.i("XPEN", "2 call to Stop");
        // Stops any CommServer session before a new login starts.
        CommServer.get().stop();
        // Unregistered in onDestroy.
        registerReceiver(broadcastReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        // One-element array so the anonymous Runnable can decrement the count.
        final int [] downCounter = {AUTO_CONNECTION_DELAY};
        // This local handler shadows the field. The countdown re-posts itself here, but
        // onLocalDiscovery makes the first post on the field handler. cancelAutoLogin therefore
        // stops the countdown on its next tick, whichever handler it is queued on.
        final Handler handler = new Handler();
        // An intent carrying IS_RESTART true starts with the countdown already cancelled; without
        // the extra it defaults to false.
        cancelAutoLogin = this.getIntent().getBooleanExtra("IS_RESTART", false);
        // Counts down before connecting automatically to the default local controller
        autoLoginTask = new Runnable() {
            @Override
            public void run() {
                // Each tick posts itself one second later while the counter is above zero. At zero
                // it connects only if the default descriptor is local, hides the progress bar if
                // there is no default, and does nothing for a remote default.
                if (!cancelAutoLogin) {
                    if (downCounter[0] > 0) {
                        downCounter[0]--;
                        handler.postDelayed(this, 1000);
                    } else {
                        handler.removeCallbacks(this);
                        if (defaultControllerDescriptor != null){
                            if (defaultControllerDescriptor.getConnectionType() == CommServer.CONNECTION_TYPE_LOCAL){
                                // a countdown another discovery result started stops on its next tick
                                cancelAutoLogin = true;
                                findViewById(R.id.progressBarLogin).setVisibility(View.VISIBLE);
                                // Recording the local type makes the next onLocalDiscovery choose
                                // the local controller as default again.
                                SystemHelper.get().setLastConnectionType(LoginActivity.this.context, CommServer.CONNECTION_TYPE_LOCAL);
                                CommServer.get().setCurrentControllerDescriptor(defaultControllerDescriptor);
                                CommServer.get().connectToLocalController(defaultControllerDescriptor);
                                Intent intent = new Intent(context, WorkActivity.class);
                                startActivity(intent);
                                // Finishing keeps the login screen off the back stack once
                                // WorkActivity is started.
                                killActivity();
                            }
                        }else {
                            findViewById(R.id.progressBarLogin).setVisibility(View.GONE);
                        }
                    }
                }else{
                    // Clears any queued copy of the countdown from this handler.
                    cancelAutoLogin = true;
                    handler.removeCallbacks(this);
                }
            }
        };

        // The settings button sits in the drawer header; auto login is cancelled first because the
        // dialog can recreate the activity.
        ImageButton buttonSettings = (ImageButton)drawerNavigationView.getHeaderView(0).findViewById(R.id.imageButtonSettings);
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAutoLogin = true;
                handler.removeCallbacks(autoLoginTask);
                showSettingsDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first and only leaves the activity when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        // The only assignment of the navigationView field.
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Returning true shows the inflated menu.
        return true;
    }

    /**
     * Rebuilds group 2 from scratch. Removing the group first keeps repeated calls, one per drawer
     * state change, from stacking duplicate submenus.
     */
    private void fillOutRemoteMenu(){
        nav_Menu.removeGroup(2);
        // Order 1 places the remote submenu after the local submenu, which uses order 0.
        subMenuRemote = nav_Menu.addSubMenu(2, 0, 1, R.string.Connect_Remote);
        subMenuRemote.setHeaderIcon(R.mipmap.pentair_ibrite);
        ControllerListHelper dbList = ControllerListHelper.get(context);
        ArrayList<ControllerDescriptor> sourceList = dbList.getDescriptorList();
        // Name of the last remote controller, used below to check its item and make it the
        // default.
        String lastSystemName = SystemHelper.get().getLastRemoteConnection(this);
        // The add-new item uses id 0 and order 0; the leading spaces indent the title under the
        // submenu header.
        MenuItem itemAddNew = subMenuRemote.add(2, 0, 0, "        "+getString(R.string.AddNewRemoteAdapter));
        itemAddNew.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Ignored while a connection is in progress. Otherwise it cancels auto login,
                // unlocks the drawer that PentairTimerTask locked open, closes it and shows page
                // 0, the remote login page. Returning false leaves the click unconsumed so normal
                // menu handling still runs.
                if (findViewById(R.id.progressBarLogin).getVisibility() != View.VISIBLE) {
                    cancelAutoLogin = true;
                    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    drawer.closeDrawer(Gravity.START);
                    ViewSwitcher pagesSwitcher = (ViewSwitcher)findViewById(R.id.viewSwitcher);
                    pagesSwitcher.setDisplayedChild(0);
                }
                return false;
            }
        });
        for(int i = 0; i < sourceList.size(); i++){
            final ControllerDescriptor cd = sourceList.get(i);
            // The unique ID becomes the menu item ID, which is how the click listener finds this
            // descriptor again.
            final int itemID = cd.getUniqueID();
            MenuItem item = subMenuRemote.add(2, itemID, i, "        " + cd.getControllerNickName());
            // Only when the last connection was remote and the name matches; if several stored
            // controllers match, the last one in the list becomes the default.
            if (cd.getName().equals(lastSystemName) && SystemHelper.get().getLastConnectionType(context) == CommServer.CONNECTION_TYPE_REMOTE){
                item.setChecked(true);
                defaultControllerDescriptor = cd;
                defaultControllerDescriptor.setConnectionType(CommServer.CONNECTION_TYPE_REMOTE);
            }
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Ignored while a connection is in progress. Otherwise it moves the check mark
                    // to this item, shows the progress bar, reloads the stored list and looks up
                    // the descriptor whose unique ID equals the item ID.
                    if (findViewById(R.id.progressBarLogin).getVisibility() != View.VISIBLE) {
                        handler.removeCallbacks(pentairTimerTask);
                        for (int i = 0; i < subMenuRemote.size(); i++) {
                            subMenuRemote.getItem(i).setChecked(false);
                        }
                        item.setChecked(true);
                        // Keeps further drawer clicks ignored until the timeout listener hides the
                        // bar again.
                        findViewById(R.id.progressBarLogin).setVisibility(View.VISIBLE);
                        ControllerListHelper dbList = ControllerListHelper.get(context);
                        ArrayList<ControllerDescriptor> sourceList = dbList.getDescriptorList();
                        int counter = 0;

                        Iterator iterator = sourceList.iterator();

                        while (iterator.hasNext()) {
                            ControllerDescriptor cd = (ControllerDescriptor) iterator.next();
                            if (cd.getUniqueID() == item.getItemId()) {
                                // Cancelling here stops a pending local countdown from connecting
                                // during a remote login.
                                cancelAutoLogin = true;
                                handler.removeCallbacks(autoLoginTask);
                                ((PageRemoteLogin)pageRemoteLogin).startRemoteConnection(cd.getName(), cd.getPassword());
                                break;
                            }
                            counter++;
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id){
            // Shows an about dialog with the package version name, or the unknown string if
            // PackageManager cannot find the package.
            case R.id.action_settings:
                String versionName = getString(R.string.unknown);
                try {
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle(getString(R.string.app_name));
                alertDialog.setMessage(context.getString(R.string.Version)+": " + versionName);
                // The neutral button has no action of its own; pressing it just dismisses the
                // dialog.
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Any drawer selection cancels a discovery start that has not run yet. Returning true
        // marks the item as selected.
        handler.removeCallbacks(pentairTimerTask);
        switch (id){
            default:
                break;
        }

        return true;
    }

    /**
     * Keeps the last entry whose name has the system prefix. HashMap iteration order is
     * unspecified, so with several matches which one wins is not fixed.
     */
    public void onLocalDiscovery(HashMap<String, ControllerDescriptor> systemList){
        Iterator it = systemList.entrySet().iterator();
        ControllerDescriptor localFoundControllerDescriptor = null;
        while (it.hasNext()) {
            Map.Entry<String, ControllerDescriptor> pair = (Map.Entry)it.next();
            if (SystemHelper.get().hasSystemPrefix(pair.getValue().getName())) {
                pair.getValue().setConnectionType(ControllerDescriptor.LOCAL_TYPE);
                localFoundControllerDescriptor = pair.getValue();
            }
        }
        if (localFoundControllerDescriptor != null) {
            MenuItem itemLocal;
            // The local submenu is created once in group 1 at order 0, above the remote list;
            // later results only retitle its single item.
            if (subMenuLocal == null) {
                subMenuLocal = nav_Menu.addSubMenu(1, 0, 0, R.string.Connect_Local);
                itemLocal = subMenuLocal.add(1, 0, 0, "        " + localFoundControllerDescriptor.getName());
            } else itemLocal = subMenuLocal.getItem(0).setTitle(localFoundControllerDescriptor.getName());
            final ControllerDescriptor finalLocalFoundControllerDescriptor = localFoundControllerDescriptor;
            CommServer.get().getCurrentControllerDescriptor();
            int connectionType = SystemHelper.get().getLastConnectionType(context);
            // Only when the last connection was local does the found controller become the
            // default, with remote check marks cleared so just the local item is checked.
            if (connectionType == CommServer.CONNECTION_TYPE_LOCAL) {
                for (int i = 0; i < subMenuRemote.size(); i++) {
                    subMenuRemote.getItem(i).setChecked(false);
                }
                itemLocal.setChecked(true);
                defaultControllerDescriptor = localFoundControllerDescriptor;
                defaultControllerDescriptor.setConnectionType(CommServer.CONNECTION_TYPE_LOCAL);
            }

            // The listener is replaced on each result and bound to that result's descriptor.
            itemLocal.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (findViewById(R.id.progressBarLogin).getVisibility() != View.VISIBLE) {
                        handler.removeCallbacks(pentairTimerTask);
                        findViewById(R.id.progressBarLogin).setVisibility(View.VISIBLE);
                        cancelAutoLogin = true;
                        handler.removeCallbacks(autoLoginTask);
                        SystemHelper.get().setLastConnectionType(LoginActivity.this.context, CommServer.CONNECTION_TYPE_LOCAL);
                        CommServer.get().setCurrentControllerDescriptor(finalLocalFoundControllerDescriptor);
                        // Connects with the descriptor set on the line above, read back from
                        // CommServer.
                        CommServer.get().connectToLocalController(CommServer.get().getCurrentControllerDescriptor());
                        Intent intent = new Intent(context, WorkActivity.class);
                        startActivity(intent);
                        killActivity();
                    }
                    return false;
                }
            });
            // Posted only when a prefixed controller was found; the countdown then decides whether
            // to connect.
            if (autoLoginTask != null)
                handler.postDelayed(autoLoginTask, 200);
        }
    }

    public ControllerDescriptor getSelectedControllerDescriptor() {
        return selectedControllerDescriptor;
    }

    public void setSelectedControllerDescriptor(ControllerDescriptor selectedControllerDescriptor) {
        this.selectedControllerDescriptor = selectedControllerDescriptor;
    }

    /**
     * Locks the drawer open and, only if the drawer is already open, starts local discovery and
     * clears any queued copy of itself. If the drawer is not yet open it does nothing and is not
     * posted again.
     */
    private class PentairTimerTask implements Runnable{
        DrawerLayout drawer;
        public PentairTimerTask(DrawerLayout _drawer){
            drawer = _drawer;
        }

        @Override
        public void run() {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                if (systemLocator==null){
                    // The result handler is attached once, when the locator is first created.
                    systemLocator = new SystemLocator(context);
                    systemLocator.setResultHandler(new LoginActivity.LocalDiscoveryResultHandler());
                }
                systemLocator.startLocalDiscovery();
                handler.removeCallbacks(this);
            }
        }
    }

    /**
     * Discovery messages carry either a HashMap result or an exception in msg.obj. A
     * SocketException is also an IOException, so the IOException block is an else branch. Either
     * error sets login mode 0.
     */
    private class LocalDiscoveryResultHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // A HashMap result goes to onLocalDiscovery on this handler's thread; the error checks
            // that follow are independent of it.
            if (msg.obj instanceof HashMap) {
                onLocalDiscovery((HashMap<String, ControllerDescriptor>) msg.obj);
            }
            if (msg.obj instanceof SocketException) {
                String text = ((SocketException) msg.obj).getMessage();
                // An exception without a message falls back to its class name as the toast text.
                if (text == null) text = "SocketException";
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                SystemHelper.get().setLoginMode(LoginActivity.this.context, 0);
            } else if (msg.obj instanceof IOException) {
                String text = ((IOException) msg.obj).getMessage();
                if (text == null) text = "IOException";
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                SystemHelper.get().setLoginMode(LoginActivity.this.context, 0);
            }
        }
    }

    @Override
    public void onDestroy(){
        // Each page releases its own resources through IPentSurface; the receiver registered in
        // onCreate is removed here.
        super.onDestroy();
        ((IPentSurface)pageRemoteLogin).cleanUp();
        ((IPentSurface)pageEditControllerDescriptor).cleanUp();
        unregisterReceiver(broadcastReceiver);
    }

    private void showSettingsDialog(){
        // Loads the stored flags into the shared array so the dialog opens with the current values
        // checked.
        SharedPreferences settings = context.getSharedPreferences("slconnect_settings", Context.MODE_PRIVATE);
        mainSettingsCheckedItems[0] = settings.getBoolean("is_dark_theme", false);
        mainSettingsCheckedItems[1] = settings.getBoolean("enable_time_sync", false);
        // Captured as finals so both buttons can compare against, or restore, the values the
        // dialog opened with.
        final boolean prevDarkTheme = mainSettingsCheckedItems[0];
        final boolean prevTimeSync = mainSettingsCheckedItems[1];

        AlertDialog dialog;
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMultiChoiceItems(items, mainSettingsCheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                        if (isChecked) {
                            // Mark the item as checked
                            mainSettingsCheckedItems[indexSelected] = true;
                        } else if (mainSettingsSelectedItems.contains(indexSelected)) {
                            // Clear the item if it is in the selected list
                            mainSettingsCheckedItems[indexSelected] = false;
                        }
                    }
                })
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // OK copies the array into both preferences and recreates the activity
                        // when a value changed, so onCreate reads the theme again.
                        applyNewTheme = mainSettingsCheckedItems[0];
                        applyTimeSync = mainSettingsCheckedItems[1];
                        SharedPreferences settings = context.getSharedPreferences("slconnect_settings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("is_dark_theme", applyNewTheme);
                        editor.putBoolean("enable_time_sync", applyTimeSync);
                        // commit writes synchronously, so the values are stored before a recreated
                        // onCreate reads them.
                        editor.commit();
                        if (prevDarkTheme != mainSettingsCheckedItems[0]) ((Activity)context).recreate();
                        if (prevTimeSync != mainSettingsCheckedItems[1]) ((Activity)context).recreate();
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel writes back the values the dialog opened with.
                        applyNewTheme = prevDarkTheme;
                        applyTimeSync = prevTimeSync;
                        SharedPreferences settings = context.getSharedPreferences("slconnect_settings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("is_dark_theme", applyNewTheme);
                        editor.putBoolean("enable_time_sync", applyTimeSync);
                        editor.commit();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Finishes this activity; context is always this activity, assigned in onCreate.
     */
    public void killActivity(){
        ((Activity)context).finish();
    }

    /**
     * Handler registered with CommServer. Only messages whose arg1 equals 101 are acted on; others
     * are ignored.
     */
    private class OnLoginTimeoutListener extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 101){
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped when the activity is finishing, so no dialog is shown for an
                        // activity that is going away.
                        if (!((Activity)context).isFinishing()){
                            ((Activity)context).findViewById(R.id.progressBarLogin).setVisibility(View.GONE);
                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                            // Not cancelable, so the only way out is OK, which always takes the
                            // restart path.
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle(R.string.app_name);
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Log.i("XPEN", "1 call to Stop");
                                    // OK stops the session, finishes this activity and starts it
                                    // again with the same intent, so onCreate runs from the
                                    // beginning.
                                    CommServer.get().stop();
                                    // Captured before finishing so the restart uses the original
                                    // intent and its extras.
                                    instanceIntent = ((Activity) context).getIntent();
                                    killActivity();
                                    ((Activity) context).startActivity(instanceIntent);
                                }
                            });
                            alertDialog.setMessage(getString(R.string.Login_failed));
                            alertDialog.show();
                        }
                    }
                });
            }
        }
    }
}
