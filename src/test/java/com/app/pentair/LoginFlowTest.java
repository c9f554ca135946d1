package com.app.pentair;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.app.pentair.System.ControllerListHelper;
import com.app.pentair.System.PentSystem;
import com.app.pentair.System.SystemHelper;
import com.app.pentair.communication.CommServer;
import com.app.pentair.communication.ControllerDescriptor;
import com.app.pentair.stub.ControllerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewAnimator;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen as the app joins it to the work screen, against the controller stand-in on
 * 127.0.0.1 (default file): local and remote connects, the stored controllers, the settings and
 * About dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginFlowTest.ShadowViewSwitcher.class)
public class LoginFlowTest {
    /**
     * Robolectric's ViewAnimator shadow keeps the displayed child in a field of its own, which
     * ViewSwitcher.getNextView does not read; this makes getNextView follow it as on a device.
     */
    @Implements(ViewSwitcher.class)
    public static class ShadowViewSwitcher extends ShadowViewAnimator {
        /**
         * Robolectric injects the ViewSwitcher this shadow belongs to, so getNextView can read
         * that switcher's own children.
         */
        @RealObject
        private ViewSwitcher real;

        @Implementation
        protected View getNextView() {
            // With the two children of a ViewSwitcher, the next view is the one not displayed:
            // displayed child 0 gives child 1, and any other index gives child 0.
            return real.getChildAt(getDisplayedChild() == 0 ? 1 : 0);
        }
    }

    /**
     * Resolved against the working directory of the test run, so tests must be run from the folder
     * that holds the stubs directory.
     */
    private static final File FILE = new File("stubs/controller/controller.properties");

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every activity started through launch, in start order; tearDown walks this list to destroy
     * them.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();
    /**
     * Replaced in each setUp and stopped last in tearDown, after the app's connection has been
     * closed.
     */
    private ControllerStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = ControllerStandIn.start(FILE);
        // commit writes synchronously, so both hosts are stored before any activity of the test
        // reads them.
        settings().edit()
                .putString("discovery_address", "127.0.0.1")
                .putString("remote_discovery_host", "127.0.0.1").commit();
        // the list is a process-wide singleton, so a former test's entries may still be there
        for (ControllerDescriptor cd : controllers().getDescriptorList())
            controllers().deleteController(cd.getName());
    }

    @After
    public void tearDown() {
        // The activities are destroyed before the connection is stopped, so none of them is still
        // running when the CommServer is cleaned up.
        for (ActivityController<?> c : launched)
            c.pause().stop().destroy();
        CommServer.get().stop();
        CommServer.get().cleanUp();
        // The stored pool config is removed so the next test's work screen only shows what its own
        // connection delivers.
        PentSystem.get().deletePoolConfig();
        standIn.stop();
    }

    /**
     * The same preference file that setUp writes the discovery hosts into and that the settings
     * test reads back.
     */
    private SharedPreferences settings() {
        return app.getSharedPreferences("slconnect_settings", Context.MODE_PRIVATE);
    }

    private ControllerListHelper controllers() {
        return ControllerListHelper.get(app);
    }

    private <T extends android.app.Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; the intent may be null for
        // a plain launch.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        launched.add(c);
        return c.get();
    }

    /**
     * Both activities hold a nav_view, so this serves the login drawer and the work drawer alike.
     */
    private static Menu drawer(android.app.Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /** The drawer's sub menu holding the entry with this title (the app indents titles), or null. */
    private static SubMenu holding(Menu menu, String title) {
        // Only sub menus of top-level items are searched, so a top-level title never matches; the
        // first sub menu with a match is returned, so with duplicate titles the earlier group
        // wins. A title stored as "  Home" matches "Home" after trim.
        for (int i = 0; i < menu.size(); i++) {
            SubMenu sub = menu.getItem(i).getSubMenu();
            for (int j = 0; sub != null && j < sub.size(); j++) {
                if (sub.getItem(j).getTitle().toString().trim().equals(title))
                    return sub;
            }
        }
        return null;
    }

    /** Taps a drawer entry: its menu performs the item's action, which runs its click listener. */
    private static void tap(Menu menu, String title) {
        // Fails the test with the title in the message when no entry is found, instead of throwing
        // on a null sub menu.
        SubMenu sub = holding(menu, title);
        assertNotNull("drawer entry " + title, sub);
        for (int j = 0; j < sub.size(); j++) {
            if (sub.getItem(j).getTitle().toString().trim().equals(title)) {
                // Flags 0 performs the item's normal action, as a tap in the drawer does, which
                // runs the listener the app attached to that item.
                sub.performIdentifierAction(sub.getItem(j).getItemId(), 0);
                return;
            }
        }
    }

    /** Waits for the login screen to start the work screen and returns its intent. */
    private static Intent workIntent(LoginActivity login) throws InterruptedException {
        // Polls for up to 20 s because the login connects in the background; peek leaves the
        // intent in place, and the following get consumes it.
        Wait.until("the work screen to start", 20, () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(WorkActivity.class.getName(), next.getComponent().getClassName());
        // The login screen finishes itself after starting the work screen, so a later test step
        // cannot see it as still active.
        assertTrue(login.isFinishing());
        return next;
    }

    private static String message(Dialog dialog) {
        // Reads the standard message view of an alert dialog; a dialog without a message view
        // would throw here.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void localConnect_discoveredControllerOpensWorkScreenWithPagesOfItsConfig() throws Exception {
        final LoginActivity login = launch(LoginActivity.class, null);
        Wait.until("discovery", 10, () -> holding(drawer(login), standIn.getName()) != null);
        // Robolectric's first inflation of the work screen takes seconds; done now, it stays out
        // of the quiet link between login and the config query
        LayoutInflater.from(login).inflate(R.layout.activity_work, null);

        tap(drawer(login), standIn.getName());
        WorkActivity work = launch(WorkActivity.class, workIntent(login));
        final Menu menu = drawer(work);
        // The work drawer is filled only after the config arrives, so it starts empty and is
        // awaited.
        Wait.until("the work drawer", 20, () -> menu.size() > 0);

        // pool and spa circuits, features, lights; the equipment tab with chemistry present gives
        // the chemistry page and no chlorinator page
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            titles.add(menu.getItem(i).getTitle().toString());
        int[] ids = {R.string.SUMMARY, R.string.pool_group, R.string.spa_group, R.string.features_group,
                R.string.lights_group, R.string.intellichem_group, R.string.SCHEDULES, R.string.HISTORY,
                R.string.Exit_to_Connectin_Screen};
        List<String> expected = new ArrayList<>();
        for (int id : ids)
            expected.add(work.getString(id));
        assertEquals(expected, titles);
        assertEquals(CommServer.CONNECTION_TYPE_LOCAL, SystemHelper.get().getLastConnectionType(app));
    }

    /** A stored controller with this password, tapped in the drawer; returns the login screen. */
    private LoginActivity tapStoredController(String password) {
        // Stored as remote with the nickname Home and tapped by that nickname; setUp has emptied
        // the list, so it is the only entry.
        ControllerDescriptor cd = new ControllerDescriptor(standIn.getName(), password);
        cd.setControllerNickName("Home");
        cd.setConnectionType(ControllerDescriptor.REMOTE_TYPE);
        controllers().addController(cd);
        LoginActivity login = launch(LoginActivity.class, null);
        tap(drawer(login), "Home");
        return login;
    }

    @Test
    public void remoteConnect_storedControllerWithRightPasswordOpensWorkScreen() throws Exception {
        LoginActivity login = tapStoredController(standIn.getPassword());

        workIntent(login);
        assertEquals(CommServer.CONNECTION_TYPE_REMOTE, SystemHelper.get().getLastConnectionType(app));
        assertEquals(standIn.getName(), SystemHelper.get().getLastRemoteConnection(app));
    }

    @Test
    public void remoteConnect_wrongPasswordEndsInLoginFailedAfterTheLoginTimer() throws Exception {
        final List<Integer> answers = new CopyOnWriteArrayList<>();
        // The handler records each message's arg1; a copy-on-write list lets the wait read it
        // while entries are added.
        CommServer.get().registerClient(new Handler(Looper.getMainLooper(), m -> answers.add(m.arg1)));
        LoginActivity login = tapStoredController(standIn.getPassword() + "x");
        Wait.until("the gateway to reject the login", 10, () -> answers.contains(13));
        // Right after the rejection no dialog is shown yet; the failure dialog waits for the login
        // timer.
        assertNull(ShadowDialog.getLatestDialog());

        // the 20 s login timer, on the looper clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.Login_failed), message(dialog));
        // arg1 28 must never have arrived, and no work screen may have been started.
        assertFalse(answers.contains(28));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedControllers_newSystemIsStoredAndListedAfterItsLogin() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.editTextRemoteSystemName)).setText(standIn.getName());
        ((EditText) login.findViewById(R.id.editTextRemotePassword)).setText(standIn.getPassword());
        // A system typed in by hand and connected remotely is stored only after its login
        // succeeds, which workIntent awaits.
        login.findViewById(R.id.buttonRemoteConnect).performClick();
        workIntent(login);

        List<ControllerDescriptor> stored = controllers().getDescriptorList();
        assertEquals(1, stored.size());
        assertEquals(standIn.getName(), stored.get(0).getName());
        assertEquals(standIn.getPassword(), stored.get(0).getPassword());
        assertEquals(ControllerDescriptor.REMOTE_TYPE, stored.get(0).getConnectionType());
        // back on the login screen (as the work screen's exit starts it): page row and drawer entry
        LoginActivity again = launch(LoginActivity.class, new Intent().putExtra("IS_RESTART", true));
        LinearLayout rows = (LinearLayout) again.findViewById(R.id.controllerTable);
        assertEquals(1, rows.getChildCount());
        assertEquals(standIn.getName(),
                ((TextView) rows.getChildAt(0).findViewById(R.id.textSystemNameValue)).getText().toString());
        assertNotNull(holding(drawer(again), standIn.getName()));
    }

    @Test
    public void storedControllers_editPageRenamesAfterTheShortPartAlertAndDeletesAfterConfirmation() {
        ControllerDescriptor cd = new ControllerDescriptor(standIn.getName(), "pw");
        cd.setControllerNickName("Home");
        cd.setConnectionType(ControllerDescriptor.REMOTE_TYPE);
        controllers().addController(cd);
        LoginActivity login = launch(LoginActivity.class, null);
        ViewSwitcher switcher = (ViewSwitcher) login.findViewById(R.id.viewSwitcher);
        LinearLayout rows = (LinearLayout) switcher.getChildAt(0).findViewById(R.id.controllerTable);
        View edit = switcher.getChildAt(1);

        // The edit button flips the switcher to the edit page; idling runs the posted work before
        // the page is checked.
        rows.getChildAt(0).findViewById(R.id.buttonControllerEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, switcher.getDisplayedChild());
        EditText part1 = (EditText) edit.findViewById(R.id.editTextSystemName);
        // The edit page splits the system name into parts; this first part is the one the rename
        // later in this test replaces.
        assertEquals("0A", part1.getText().toString());
        assertEquals("Home", ((EditText) edit.findViewById(R.id.editTextNickName)).getText().toString());

        // leaving a part with one character shows the alert
        assertTrue(part1.requestFocus());
        part1.setText("0");
        // Moving focus to the second part with only one character left in the first shows the
        // No_space alert; the neutral button dismisses it.
        edit.findViewById(R.id.editTextSystemName2).requestFocus();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertEquals(login.getString(R.string.No_space), message(alert));
        ((AlertDialog) alert).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Both characters are restored before saving, so the save changes only the nickname.
        part1.setText("0A");
        ((EditText) edit.findViewById(R.id.editTextNickName)).setText("Pool house");
        edit.findViewById(R.id.buttonSave).performClick();
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals(1, controllers().getDescriptorList().size());
        assertEquals("Pool house", controllers().getDescriptor(standIn.getName()).getControllerNickName());
        assertEquals("Pool house",
                ((TextView) rows.getChildAt(0).findViewById(R.id.textSystemNameValue)).getText().toString());

        // a new system name replaces the entry
        rows.getChildAt(0).findViewById(R.id.buttonControllerEdit).performClick();
        part1.setText("0B");
        edit.findViewById(R.id.buttonSave).performClick();
        // Changing the name replaces the entry rather than adding one, and the nickname moves over
        // to the new name.
        assertEquals(1, controllers().getDescriptorList().size());
        assertEquals("Pool house", controllers().getDescriptor(standIn.getName().replace("0A", "0B")).getControllerNickName());

        rows.getChildAt(0).findViewById(R.id.buttonControllerEdit).performClick();
        edit.findViewById(R.id.buttonDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.AreYouSureYouWantToDeleteConnection), message(confirm));
        // Deleting waits for the confirmation: the entry is still stored until the positive button
        // is clicked.
        assertEquals(1, controllers().getDescriptorList().size());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controllers().getDescriptorList().isEmpty());
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void settingsDialog_storesDarkThemeAndTimeSync_themeAppliesAfterRecreate() {
        // Built directly, so the controller is kept and c.get() can show the new instance after
        // the recreate.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        launched.add(c);
        assertTrue(isLightTheme(c.get()));

        NavigationView nav = (NavigationView) c.get().findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.imageButtonSettings).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // Idling first lets the list create its rows, which getChildAt returns for the two clicks.
        shadowOf(Looper.getMainLooper()).idle();
        // The first two items are ticked, which sets the dark theme and time sync flags asserted
        // below.
        items.performItemClick(items.getChildAt(0), 0, 0);
        items.performItemClick(items.getChildAt(1), 1, 1);
        LoginActivity before = c.get();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(settings().getBoolean("is_dark_theme", false));
        assertTrue(settings().getBoolean("enable_time_sync", false));
        // the dialog recreated the activity
        assertNotSame(before, c.get());
        assertFalse(isLightTheme(c.get()));
    }

    private static boolean isLightTheme(android.app.Activity activity) {
        // Resolves appcompat's isLightTheme attribute of the current theme; a true boolean
        // resolves to nonzero data.
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    @Test
    public void aboutDialog_showsTheVersion() {
        LoginActivity login = launch(LoginActivity.class, null);

        // The action_settings menu item opens the About dialog, which holds the version text.
        shadowOf(login).clickMenuItem(R.id.action_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // versionName of the manifest
        assertEquals(login.getString(R.string.Version) + ": 1.0", message(dialog));
    }
}
