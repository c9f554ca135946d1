package com.app.pentair.Pages.Light;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.app.pentair.R;
import com.app.pentair.Wait;
import com.app.pentair.WorkScreen;
import com.app.pentair.communication.CommServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/** The lights page (4) with the stand-in's config: tabs lights, colours, IntelliBrite, MagicStream. */
final class LightPage {
    private static final Class<?>[] PAGES = {PageLightLight.class, PageLightColors.class,
            PageLightIntellibrite.class, PageLightMagicStream.class};

    private LightPage() {
    }

    /** Taps a tab button above the pager, as a person would, and returns the sub-page it shows. */
    static View tab(WorkScreen screen, int index) throws InterruptedException {
        ViewGroup bar = (ViewGroup) screen.activity.findViewById(R.id.upperBarLights);
        ViewPager pager = (ViewPager) screen.activity.findViewById(R.id.lights_view_pager);
        bar.getChildAt(index).performClick();
        View[] page = {null};
        Wait.until("tab " + index, 10, () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (PAGES[index].isInstance(pager.getChildAt(i))) page[0] = pager.getChildAt(i);
            }
            return pager.getCurrentItem() == index && page[0] != null;
        });
        return page[0];
    }

    /**
     * What the page shows right after each colour update (12504) it handled: registered after
     * WorkActivity's listener, so for every update it runs after the page's, however late the
     * main looper gets to them.
     */
    static List<String> afterEachColourUpdate(Supplier<String> shown) {
        List<String> seen = new CopyOnWriteArrayList<>();
        CommServer.get().registerClient(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 12504) seen.add(shown.get());
            }
        });
        return seen;
    }
}
