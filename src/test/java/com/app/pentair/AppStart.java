package com.app.pentair;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.pentair.communication.CommServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part of running the app, Robolectric being its host here. Not part of the
 * test run (surefire excludes it by name); the controller stand-in must already run, see README.
 * Points discovery at 127.0.0.1, makes the last connection local, launches the login screen and
 * lets its discovery and auto-login run, starts the screen it asks for, waits for the summary page,
 * prints the drawer entries and the texts on screen, and writes app-start.png to the build folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("slconnect_settings", Context.MODE_PRIVATE).edit()
                .putString("discovery_address", "127.0.0.1")
                .putString("remote_discovery_host", "127.0.0.1")
                .putInt("connection_type", CommServer.CONNECTION_TYPE_LOCAL).commit();
        // Robolectric's first inflation of the work screen takes seconds; done now, it stays out of
        // the quiet link between login and the config query
        LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme_AppPentairLight))
                .inflate(R.layout.activity_work, null);

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Wait.until("the login screen to connect to the stand-in and start the work screen", 30,
                () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();

        final WorkActivity work = Robolectric.buildActivity(WorkActivity.class, next).setup().get();
        final NavigationView nav = (NavigationView) work.findViewById(R.id.nav_view);
        final ViewFlipper pages = (ViewFlipper) work.findViewById(R.id.viewFlipper);
        Wait.until("the summary page", 30,
                () -> nav.getMenu().size() > 0 && pages.getCurrentView().getId() == R.id.page_summary);
        // the drawer stays open after it is filled; closed as a user would, to see the page
        ((DrawerLayout) work.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Drawer:");
        Menu menu = nav.getMenu();
        for (int i = 0; i < menu.size(); i++)
            System.out.println("  " + menu.getItem(i).getTitle());
        System.out.println("On screen (" + work.getSupportActionBar().getTitle() + "):");
        printTexts(pages.getCurrentView());

        View decor = work.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(buildDir(), "app-start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /** The TextViews (Buttons among them) with text inside the window, in tree order. */
    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The build folder, from the resource settings the build writes for Robolectric. */
    private static File buildDir() throws Exception {
        Properties p = new Properties();
        try (InputStream in = AppStart.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            p.load(in);
        }
        return new File(p.getProperty("android_resource_apk")).getParentFile();
    }
}
