package com.app.pentair;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.pentair.communication.CommServer;
import com.app.pentair.communication.ControllerDescriptor;
import com.app.pentair.messages.MSG_POOL_GETCTLRCONFIG;
import com.app.pentair.stub.ControllerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Calendar;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The work screen itself against the controller stand-in: time sync and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkActivityTest {
    /**
     * The screen under test; null until WorkScreen.open returns and again once a test has closed
     * it itself.
     */
    private WorkScreen screen;

    @After
    public void tearDown() {
        // The null check covers open throwing before assignment, and the connection-check test,
        // which closes and clears the field itself.
        if (screen != null) screen.close();
    }

    @Test
    public void timeSyncSetsTheControllerClockFromThePhone() throws Exception {
        // Stored before open, so the setting is already in place when the connection and config
        // exchange begin.
        setTimeSync(true);
        screen = WorkScreen.open("controller.properties", "clock=2020-01-01T08:00");

        // The controller starts at 2020, so its clock can only come within 120000 ms (two minutes)
        // of the phone's clock if message 8111 really set it.
        WorkScreen.waitFor("controller clock set", () -> screen.hasReceived(8111)
                && Math.abs(screen.controller.getSystemTime() - Calendar.getInstance().getTimeInMillis()) < 120000);
    }

    @Test
    public void timeSyncOffLeavesTheControllerClock() throws Exception {
        setTimeSync(false);
        screen = WorkScreen.open("controller.properties", "clock=2020-01-01T08:00");
        // the add-client answer comes after any clock answer the config answer could have asked for
        screen.openPage(0);
        // Waiting for 12523 lets the messages that follow the config answer arrive before the
        // assertions below.
        WorkScreen.waitFor("add client answer", () -> screen.hasReceived(12523));

        // With sync off, no clock-set answer 8111 may have arrived.
        assertFalse(screen.hasReceived(8111));
        Calendar controllerClock = Calendar.getInstance();
        // The controller's clock still shows the year from the clock=2020 change.
        controllerClock.setTimeInMillis(screen.controller.getSystemTime());
        assertEquals(2020, controllerClock.get(Calendar.YEAR));
    }

    @Test
    public void drawerHeaderShowsTheControllerVersion() throws Exception {
        screen = WorkScreen.open("controller.properties");
        final TextView header = screen.activity.findViewById(R.id.systemName);

        WorkScreen.waitFor("version in the header",
                () -> header.getText().toString().equals("Pentair: 0A-1B-2C version 1.0 stand-in"));
    }

    @Test
    public void exitItemGoesBackToTheLoginScreen() throws Exception {
        screen = WorkScreen.open("controller.properties");
        // The exit entry is expected to be the drawer's last item.
        MenuItem exit = screen.menu().getItem(screen.menu().size() - 1);
        assertEquals("Exit to connection screen", exit.getTitle().toString());

        ((MenuBuilder) screen.menu()).performItemAction(exit, 0);

        assertBackToLogin();
    }

    @Test
    public void longPressOnTheToolbarGoesBackToTheLoginScreen() throws Exception {
        screen = WorkScreen.open("controller.properties");

        // A long press on the toolbar must lead to the same restart as the exit item.
        screen.activity.findViewById(R.id.toolbar).performLongClick();

        assertBackToLogin();
    }

    @Test
    public void aboutItemShowsTheVersion() throws Exception {
        screen = WorkScreen.open("controller.properties");
        // A fresh MenuBuilder is filled only to read the item's title; the click below goes
        // through the activity's own options menu.
        MenuBuilder options = new MenuBuilder(screen.activity);
        screen.activity.onCreateOptionsMenu(options);
        assertEquals("Version", options.findItem(R.id.action_settings).getTitle().toString());

        shadowOf(screen.activity).clickMenuItem(R.id.action_settings);
        // Runs the main looper so the dialog posted by the click is shown before it is read.
        WorkScreen.idle();

        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        TextView message = about.findViewById(android.R.id.message);
        assertEquals("Version: 1.0\n\nThis is a beta version.", message.getText().toString());
    }

    @Test
    public void closedWorkScreenLeavesNoConnectionCheckBehind() throws Exception {
        screen = WorkScreen.open("controller.properties");
        // the connection check runs once and posts itself again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen.close();
        screen = null;

        // Ten seconds of looper time is enough for a reposted check to come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A next scheduled time of zero means nothing is left queued on the main looper, so the
        // check did not post itself again after close.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void laterConfigWithoutCoolingPutsThePlainPoolAndSpaPagesBack() throws Exception {
        screen = WorkScreen.open("controller-cooling.properties");
        ViewFlipper flipper = screen.activity.findViewById(R.id.viewFlipper);
        int children = flipper.getChildCount();
        // the screen then gets the config of a controller with no cooling (the stand-in's defaults)
        Properties p = new Properties();
        // Port 0 lets the system pick free ports, so this second controller cannot collide with
        // the one the screen opened.
        p.setProperty("tcpPort", "0");
        p.setProperty("udpPort", "0");
        p.setProperty("discoveryPort", "0");
        ControllerStandIn plain = ControllerStandIn.start(p);
        try {
            // Clears the earlier messages, so the waits for 28 and 12533 below only match answers
            // from the second controller.
            screen.clearReceived();
            CommServer.get().connectToLocalController(new ControllerDescriptor(
                    InetAddress.getByName("127.0.0.1"), plain.getName(), plain.getTcpPort()));
            WorkScreen.waitFor("login answer", () -> screen.hasReceived(28));
            CommServer.get().sendMessage(MSG_POOL_GETCTLRCONFIG.QUERY((short) 0));
            WorkScreen.waitFor("config answer", () -> screen.hasReceived(12533));
        } finally {
            plain.stop();
        }
        // The flipper keeps its child count, and pages 1 and 2 are again the plain pool and spa
        // pages.
        assertEquals(children, flipper.getChildCount());
        assertEquals(R.id.id_page_work_pool, flipper.getChildAt(1).getId());
        assertEquals(R.id.id_page_work_spa, flipper.getChildAt(2).getId());
    }

    private static void setTimeSync(boolean on) {
        // commit writes synchronously, so the value is stored before the screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("slconnect_settings", Context.MODE_PRIVATE)
                .edit().putBoolean("enable_time_sync", on).commit();
    }

    private void assertBackToLogin() {
        // The restart must start LoginActivity with IS_RESTART set and finish the work screen.
        Intent next = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_RESTART", false));
        assertTrue(screen.activity.isFinishing());
    }
}
