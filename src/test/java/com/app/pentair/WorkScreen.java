package com.app.pentair;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.pentair.Controls.RoundBar;
import com.app.pentair.communication.CommServer;
import com.app.pentair.communication.ControllerDescriptor;
import com.app.pentair.stub.ControllerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the controller stand-in on 127.0.0.1 and a WorkActivity connected to it the way
 * LoginActivity's local connect does it (current descriptor, connectToLocalController, then
 * WorkActivity), waited on until the drawer is built from the controller's config.
 */
public class WorkScreen {
    public final ControllerStandIn controller;
    public final ActivityController<WorkActivity> activityController;
    public final WorkActivity activity;
    /** Every message CommServer handed on, oldest first. */
    public final List<Message> received = new CopyOnWriteArrayList<>();
    private final Handler recorder;

    private WorkScreen(ControllerStandIn controller) throws Exception {
        this.controller = controller;
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        CommServer.get().setContext(login);
        // The first inflation of the work screen takes Robolectric many seconds under load; done
        // here, it stays out of the quiet gap between login and the config query.
        LayoutInflater.from(new ContextThemeWrapper(login, R.style.AppTheme_AppPentairLight))
                .inflate(R.layout.activity_work, null);
        recorder = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(Message.obtain(msg));
            }
        };
        CommServer.get().registerClient(recorder);
        ControllerDescriptor cd = new ControllerDescriptor(InetAddress.getByName("127.0.0.1"),
                controller.getName(), controller.getTcpPort());
        CommServer.get().setCurrentControllerDescriptor(cd);
        CommServer.get().connectToLocalController(cd);
        waitFor("login answer", () -> hasReceived(28));
        activityController = Robolectric.buildActivity(WorkActivity.class).setup();
        activity = activityController.get();
        waitFor("drawer built", () -> menu().size() > 0);
    }

    /**
     * Starts the stand-in with a properties file of stubs/controller and connects to it. The pages
     * need no discovery, so every port is a free one and screens can run side by side. Each change
     * ("key=value", e.g. "hybrid=true") replaces one property of the file.
     */
    public static WorkScreen open(String propertiesFile, String... changes) throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/controller/" + propertiesFile)) {
            p.load(in);
        }
        for (String change : changes) {
            int eq = change.indexOf('=');
            p.setProperty(change.substring(0, eq), change.substring(eq + 1));
        }
        p.setProperty("tcpPort", "0");
        p.setProperty("udpPort", "0");
        p.setProperty("discoveryPort", "0");
        ControllerStandIn controller = ControllerStandIn.start(p);
        try {
            return new WorkScreen(controller);
        } catch (Exception | AssertionError e) {
            close(null, controller);
            throw e;
        }
    }

    public Menu menu() {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /** Taps a drawer item as a person would, by its item id (the page id). */
    public void openPage(int itemId) {
        menu().performIdentifierAction(itemId, 0);
        idle();
    }

    public boolean hasReceived(int msgID) {
        for (Message m : received) {
            if (m.arg1 == msgID) return true;
        }
        return false;
    }

    /** Forgets what was received, so a later wait sees only new messages. */
    public void clearReceived() {
        received.clear();
    }

    public void close() {
        activityController.pause().stop().destroy();
        close(recorder, controller);
    }

    private static void close(Handler recorder, ControllerStandIn controller) {
        if (recorder != null) CommServer.get().unregisterClient(recorder);
        CommServer.get().stop();
        CommServer.get().cleanUp();
        controller.stop();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drags a finger along a laid-out RoundBar's ring: down at the first progress, through the
     * others, up at the last (progress p sits at canvas angle 135 + 270 * p / max degrees).
     */
    public static void dragDial(RoundBar dial, int... progresses) {
        waitFor("dial laid out", () -> dial.getWidth() > 0 && dial.getHeight() > 0);
        int w = dial.getWidth() - dial.getPaddingLeft() - dial.getPaddingRight();
        int h = dial.getHeight() - dial.getPaddingTop() - dial.getPaddingBottom();
        float cx = dial.getPaddingLeft() + w / 2.0f, cy = dial.getPaddingTop() + h / 2.0f;
        float r = Math.min(w, h) / 2.0f - 12 * dial.getResources().getDisplayMetrics().density;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < progresses.length; i++) {
            double a = Math.toRadians(135 + 270.0 * progresses[i] / dial.getMax());
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = cx + (float) (r * Math.cos(a)), y = cy + (float) (r * Math.sin(a));
            dial.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
            if (i == progresses.length - 1) {
                dial.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    /** Runs the main looper (see Wait.until) until the condition holds, or fails after 15 s of real time. */
    public static void waitFor(String what, BooleanSupplier condition) {
        try {
            Wait.until(what, 15, condition);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts of every visible TextView (buttons included) below a view. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collect(view, result);
        return result;
    }

    private static void collect(View view, List<String> result) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), result);
            }
        }
    }
}
