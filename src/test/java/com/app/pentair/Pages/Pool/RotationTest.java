/*
 * Turns the work screen to landscape on the pool, spa and history pages and checks that each page
 * is rebuilt in place. rotateOn opens a page and records its view and page object. It then applies
 * the +land qualifier, pushes the configuration change through the activity controller and waits
 * for a new child at the page's index in the view flipper. The checks that follow are that the
 * activity instance stayed, that the new view has the same layout id and is shown, and that
 * WorkPageManager holds a new page object. Each test then uses a control on the new view to show
 * that it still reaches the controller.
 */
package com.app.pentair.Pages.Pool;

import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.pentair.Pages.Histroy.PageHistory;
import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.Pages.Spa.PageSpa;
import com.app.pentair.Pages.Spa.PageSpaExtended;
import com.app.pentair.R;
import com.app.pentair.System.WorkPageManager;
import com.app.pentair.Wait;
import com.app.pentair.WorkScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.app.pentair.WorkScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Turning the phone to landscape: WorkActivity keeps running (the manifest lets it handle the
 * change) and swaps the shown pool, spa or history page for a fresh layout and page object.
 */
@RunWith(RobolectricTestRunner.class)
public class RotationTest {
    private WorkScreen screen;
    /**
     * Held from before the rotation, for the comparisons in rotateOn.
     */
    private View oldView;
    private IPentSurface oldPage;

    @After
    public void tearDown() {
        if (screen != null) screen.close();
    }

    private ViewFlipper flipper() {
        return screen.activity.findViewById(R.id.viewFlipper);
    }

    /** Opens a page, turns to landscape and returns the page's new view after the checks all share. */
    private View rotateOn(String file, int pageId, int layoutId) throws Exception {
        screen = WorkScreen.open(file);
        screen.openPage(pageId);
        // The flipper holds each page at an index equal to its page id.
        oldView = flipper().getChildAt(pageId);
        oldPage = WorkPageManager.get().getPage(pageId);
        assertEquals(layoutId, oldView.getId());

        // Adds landscape to the current qualifiers. configurationChange then delivers the new
        // configuration to the running activity.
        RuntimeEnvironment.setQualifiers("+land");
        screen.activityController.configurationChange(
                RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // An identity check: while the same view object sits at the index, the page has not been
        // swapped yet.
        waitFor("page rebuilt", () -> flipper().getChildAt(pageId) != oldView);

        // The activity is the same instance, so the change was handled without recreating it.
        assertSame(screen.activity, screen.activityController.get());
        View newView = flipper().getChildAt(pageId);
        assertEquals(layoutId, newView.getId());
        assertSame(newView, flipper().getCurrentView());
        // A new page object must back the new view, not the one made before the rotation.
        assertNotSame(oldPage, WorkPageManager.get().getPage(pageId));
        return newView;
    }

    @Test
    public void rotationRebuildsPoolPage() throws Exception {
        View view = rotateOn("controller.properties", 1, R.id.id_page_work_pool);
        IPentSurface page = WorkPageManager.get().getPage(1);
        assertTrue(page instanceof PagePool && !(page instanceof PagePoolExtended));
        // The new page reports landscape itself.
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, page.getOrientation());
        // In landscape, controller.properties still gives the four-button bar seen in
        // solarBarSetsEachSolarMode.
        assertEquals(4, ((LinearLayout) view.findViewById(R.id.bottomBar)).getChildCount());

        TextView setPoint = view.findViewById(R.id.labelActualSetPoint);
        // 82 must appear on the new label, which is a different view from the one before the
        // rotation.
        waitFor("set point on the new page", () -> setPoint.getText().toString().equals("82\u00B0"));
        view.findViewById(R.id.imageHeatButtonPlus).performClick();
        waitFor("83 from the new page", () -> screen.controller.getHeatSetPoint(0) == 83
                && setPoint.getText().toString().equals("83\u00B0"));
    }

    @Test
    public void rotationRebuildsExtendedPoolPage() throws Exception {
        View view = rotateOn("controller-cooling.properties", 1, R.id.id_page_work_pool_extended);
        assertTrue(WorkPageManager.get().getPage(1) instanceof PagePoolExtended);

        TextView coolSetPoint = view.findViewById(R.id.labelActualSetPointCool);
        // The cool set point starts at 88 under controller-cooling.properties.
        Wait.until("cool set point on the new page", 15, () -> coolSetPoint.getText().toString().equals("88\u00B0"));
        view.findViewById(R.id.imageCoolButtonMinus).performClick();
        waitFor("87 from the new page", () -> screen.controller.getCoolSetPoint(0) == 87
                && coolSetPoint.getText().toString().equals("87\u00B0"));
    }

    @Test
    public void rotationRebuildsSpaPage() throws Exception {
        View view = rotateOn("controller.properties", 2, R.id.id_page_work_spa);
        assertTrue(WorkPageManager.get().getPage(2) instanceof PageSpa);

        TextView setPoint = view.findViewById(R.id.labelActualSetPointSpa);
        // Spa is body 1 in the controller calls, and its set point starts at 100.
        waitFor("set point on the new page", () -> setPoint.getText().toString().equals("100\u00B0"));
        view.findViewById(R.id.imageSpaHeatButtonMinus).performClick();
        waitFor("99 from the new page", () -> screen.controller.getHeatSetPoint(1) == 99
                && setPoint.getText().toString().equals("99\u00B0"));
    }

    @Test
    public void rotationRebuildsExtendedSpaPage() throws Exception {
        View view = rotateOn("controller-cooling.properties", 2, R.id.id_page_work_spa_extended);
        assertTrue(WorkPageManager.get().getPage(2) instanceof PageSpaExtended);

        TextView coolSetPoint = view.findViewById(R.id.labelSpaActualSetPointCool);
        waitFor("cool set point on the new page", () -> coolSetPoint.getText().toString().equals("100\u00B0"));
        view.findViewById(R.id.imageSpaCoolButtonMinus).performClick();
        waitFor("99 from the new page", () -> screen.controller.getCoolSetPoint(1) == 99
                && coolSetPoint.getText().toString().equals("99\u00B0"));
    }

    @Test
    public void rotationRebuildsHistoryPage() throws Exception {
        View view = rotateOn("controller.properties", 8, R.id.id_page_history);
        PageHistory page = (PageHistory) WorkPageManager.get().getPage(8);
        // The new page asks for its window again and draws the answer in the new graph
        waitFor("history on the new page", () -> page.getCurrentTimeLine() != null);
        // The hidden progress bar shows that the history answer has been handled on the new page.
        assertEquals(View.GONE, view.findViewById(R.id.progressBarHistory).getVisibility());
    }
}
