/*
 * Keeps one shared, ordered list of page surfaces keyed by class ID. addPage creates the page for
 * an ID only when none is listed yet. For the pool and spa IDs it picks the extended page when the
 * pool configuration reports a cooling heat pump. It then sets the starting sub-page where
 * supported, activates the page and appends it. getPage and replacePage find pages by the ID each
 * page reports. The static cleanUp tells every page to clean up and empties the list, so later
 * addPage calls build fresh pages. The manager also stores the graph view container that callers
 * hand it.
 */
package com.app.pentair.System;

import android.content.Context;
import android.view.ViewGroup;

import com.app.pentair.Pages.Features.PageFeatures;
import com.app.pentair.Pages.Histroy.GraphViewContainer;
import com.app.pentair.Pages.Histroy.PageHistory;
import com.app.pentair.Pages.IPageWithSubPages;
import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.Pages.Intellichem.PageIntelliChlor;
import com.app.pentair.Pages.Intellichem.PageIntellichem;
import com.app.pentair.Pages.Light.PageLight;
import com.app.pentair.Pages.Pool.PagePool;
import com.app.pentair.Pages.Pool.PagePoolExtended;
import com.app.pentair.Pages.Schedule.PageSchedule;
import com.app.pentair.Pages.Spa.PageSpa;
import com.app.pentair.Pages.Spa.PageSpaExtended;
import com.app.pentair.Pages.Summary.PageSummary;

import java.util.ArrayList;

public class WorkPageManager
{
    public final static int SUMMARY_PAGE = 0;
    public final static int POOL_PAGE = 1;
    public final static int SPA_PAGE = 2;
    public final static int FEATURES_PAGE = 3;
    public final static int LIGHTS_PAGE = 4;
    public final static int CHLORINATOR_PAGE = 5;
    public final static int INTELLICHEM_PAGE = 6;
    public final static int SCHEDULES_PAGE = 7;
    public final static int HISTORY_PAGE = 8;
    /**
     * SCHEDULES_MAIN_PAGE and the sub-page IDs below have no case in addPage, so passing them
     * there adds nothing.
     */
    public final static int SCHEDULES_MAIN_PAGE = 9;
    public final static int LIGHTS_SUB_PAGE_LIGHTS = 20;
    public final static int LIGHTS_SUB_PAGE_COLORS = 21;
    public final static int LIGHTS_SUB_PAGE_INTELLIBRITE = 22;
    public final static int LIGHTS_SUB_PAGE_MAGICSTREAM = 23;
    public final static int SUMMARY_SUB_PAGE_MAIN = 24;
    public final static int SUMMARY_SUB_PAGE_CIRCUITS = 25;
    private static WorkPageManager instance = null;
    /**
     * Static, but created in the private constructor; the static cleanUp checks for null because
     * it can run before get has ever been called.
     */
    private static ArrayList<IPentSurface> pageList = null;
    private GraphViewContainer graphViewContainer;


    /**
     * Builds the single instance on the first call and returns that same instance afterwards.
     */
    public static WorkPageManager get()
    {
        if(instance == null)
            instance = new WorkPageManager();

        return instance;
    }


    private WorkPageManager()
    {
        pageList = new ArrayList<>();
    }


    /**
     * subPageIndex is used only when the created page implements IPageWithSubPages; other pages
     * ignore it.
     */
    public void addPage(Context cntx, int classID, ViewGroup container, int subPageIndex)
    {
        // The check compares against each listed page's own getClassID, so a page must report the
        // ID it was created for, or repeat calls would add it again.
        if(getPage(classID) == null)        //Adds the requested page only if it is not in the list yet.
        {
            IPentSurface page = null;

            switch(classID)
            {
                case SUMMARY_PAGE:
                    page = new PageSummary(cntx, container);

                    break;
                case POOL_PAGE:
                    PoolConfig2 poolConfig = PentSystem.get().getPoolConfig();
                    // A count above zero picks the extended pool page.
                    int coolPresent = poolConfig.getM_EquipPresent(DefinitionsHelper.POOL_HEATPUMPHASCOOL);
                    if(coolPresent > 0)
                        page = new PagePoolExtended(cntx, container);
                    else
                        page = new PagePool(cntx, container);

                    break;
                case SPA_PAGE:
                    // The spa page takes the cool set point page when the heat pump cools, as the pool does.
                    if(PentSystem.get().getPoolConfig().getM_EquipPresent(DefinitionsHelper.POOL_HEATPUMPHASCOOL) > 0)
                        page = new PageSpaExtended(cntx, container);
                    else
                        page = new PageSpa(cntx, container);
                    break;
                case FEATURES_PAGE:
                    page = new PageFeatures(cntx, container);
                    break;
                case LIGHTS_PAGE:
                    page = new PageLight(cntx, container);
                    break;
                case CHLORINATOR_PAGE:
                    page = new PageIntelliChlor(cntx, container);
                    break;
                case INTELLICHEM_PAGE:
                    page = new PageIntellichem(cntx, container);
                    break;
                case SCHEDULES_PAGE:
                    page = new PageSchedule(cntx, container);
                   break;
                case HISTORY_PAGE:
                    page = new PageHistory(cntx, container);
                   break;
            }

            if(page == null)        //No page class for this ID
                return;

            if(page instanceof IPageWithSubPages)
                ((IPageWithSubPages) page).setInitialSelectionIndex(subPageIndex);

            // The page is activated before it is listed, so it is already active by the time
            // getPage can return it.
            page.onActivate();
            pageList.add(page);
        }
    }


    /**
     * Linear search in insertion order that returns the first page with a matching ID, or null
     * when none is listed.
     */
    public IPentSurface getPage(int pageID)
    {
        IPentSurface result = null;

        for(IPentSurface page: pageList)
        {
            if (page.getClassID() == pageID)
            {
                result = page;
                break;
            }
        }

        return result;
    }


    /**
     * Does nothing when no listed page has the same ID. Otherwise the new page takes the old one's
     * position: replacing the pool page in [summary, pool] keeps it at index 1.
     */
    public void replacePage(IPentSurface newPage)
    {
        for(int i = 0; i < pageList.size(); i++)
        {
            if(pageList.get(i).getClassID() == newPage.getClassID())
            {
                // The old page is dropped without its cleanUp being called here.
                pageList.remove(i);
                pageList.add(i, newPage);
                break;
            }
        }
    }


    public IPentSurface getFirstPage()
    {
        // Throws IndexOutOfBoundsException when no page has been added, or after cleanUp.
        return pageList.get(0);
    }


    public static void cleanUp()
    {
        if(pageList != null)
        {
            for(IPentSurface page : pageList)
            {
                page.cleanUp();
            }

            // Clearing after each page's cleanUp means getPage returns null, so addPage recreates
            // pages on the next request.
            pageList.clear();
        }
    }


    public GraphViewContainer getGraphViewContainer()
    {
        // Only stored and returned here; the manager itself never uses it.
        return graphViewContainer;
    }

   public void setGraphViewContainer(GraphViewContainer graphViewContainer)
   {
       this.graphViewContainer = graphViewContainer;
   }
}
