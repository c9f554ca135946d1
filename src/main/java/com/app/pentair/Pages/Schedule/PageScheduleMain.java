/*
 * Holds two sub-pages, the schedule list and an egg-timer page, in a ViewPager, with two header
 * buttons that switch between them. setSubPages builds the sub-page list first, because the pager
 * adapter is created from it. initialSubPageIndex tracks the selected sub-page. Header taps and
 * swipes both update it and recolor the buttons, and activation and incoming messages go only to
 * the sub-page it names.
 */
package com.app.pentair.Pages.Schedule;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ButtonBarLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.app.pentair.Pages.IPageWithSubPages;
import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.PentSystem;
import com.app.pentair.System.PoolConfig2;

import java.util.ArrayList;

public class PageScheduleMain implements IPentSurface, IPageWithSubPages
{
    protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * 0 is the schedule list and 1 the egg-timer page, matching the order in which setSubPages
     * adds them.
     */
    private int initialSubPageIndex = 0;
    private Context context;
    private ViewGroup parent;
    private View view;
    private Button buttonMain, buttonEggTimers;
    private LayoutInflater layoutInflater;
    private ArrayList<IPentSurface> vList;
    private ViewPager viewPager;
    private ButtonBarLayout upperBar;
    private PoolConfig2 poolConfig;

    public PageScheduleMain(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        originalOrientation = ((Activity)context).getResources().getConfiguration().orientation;

        // Must run before the adapter is built below, because the adapter keeps this list and
        // takes its page count from it.
        setSubPages();
        layoutInflater = ((Activity)context).getLayoutInflater();
        // Inflated into parent; the upper bar, the buttons and the pager are then looked up in the
        // returned view.
        view = layoutInflater.inflate(R.layout.page_work_schedules, parent);
        upperBar = (ButtonBarLayout) view.findViewById(R.id.upperBarSummary);
        upperBar.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonMain = (Button)view.findViewById(R.id.buttonSummary);
        buttonEggTimers = (Button)view.findViewById(R.id.buttonCircuits);


        // Both dimensions are MATCH_PARENT so each page fills the pager, and the same params are
        // passed to pages that accept them.
        PentPageAdapterS pageAdapter = new PentPageAdapterS(vList, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        viewPager = (ViewPager) view.findViewById(R.id.summary_view_pager);

        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(initialSubPageIndex);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state)
            {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            // A swipe recolors the buttons and records the index, but unlike a button tap it does
            // not call onActivate on the new page.
            public void onPageSelected(int position)
            {
                // Position 0 selects the schedule list; any other position is treated as the
                // egg-timer page.
                if (position == 0)
                {
                    buttonEggTimers.setTextColor(ContextCompat.getColor(context, R.color.colorPentBlueDark));
                    buttonMain.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

                    initialSubPageIndex = 0;
                    viewPager.setCurrentItem(initialSubPageIndex);
                }
                else
                {
                    buttonMain.setTextColor(ContextCompat.getColor(context, R.color.colorPentBlueDark));
                    buttonEggTimers.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

                    initialSubPageIndex = 1;
                    viewPager.setCurrentItem(initialSubPageIndex);
                }
            }
        });

        // The starting colors mark the schedule list as selected: colorPrimary marks the active
        // button and colorPentBlueDark the other one.
        buttonMain.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

        buttonEggTimers.setTextColor(ContextCompat.getColor(context, R.color.colorPentBlueDark));

        buttonMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonEggTimers.setTextColor(ContextCompat.getColor(context, R.color.colorPentBlueDark));
                buttonMain.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

                initialSubPageIndex = 0;
                viewPager.setCurrentItem(initialSubPageIndex);
                // Reactivating the schedule list makes it clear its rows and request its data from
                // the server again.
                vList.get(initialSubPageIndex).onActivate();
            }
        });

        buttonEggTimers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonMain.setTextColor(ContextCompat.getColor(context, R.color.colorPentBlueDark));
                buttonEggTimers.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

                initialSubPageIndex = 1;
                viewPager.setCurrentItem(initialSubPageIndex);
                vList.get(initialSubPageIndex).onActivate();
            }
        });

    }

    public void setInitialSelectionIndex(int index)
    {
    }

    @Override
    public void onActivate()
    {
        // Shows the last selected sub-page again and activates only that one.
        viewPager.setCurrentItem(initialSubPageIndex);
        vList.get(initialSubPageIndex).onActivate();
    }

    @Override
    public void onLeave() {

    }

    @Override
    public int getClassID()
    {
        return 9;
    }

    @Override
    public void notifyUpdate(Message msg)
    {
        // Messages reach only the selected sub-page; a reply that arrives while the other page is
        // selected is not passed to that other page.
        if (vList != null)
        {
            if (vList.get(initialSubPageIndex) != null)
                vList.get(initialSubPageIndex).notifyUpdate(msg);
        }
    }

    @Override
    public void cleanUp() {

    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public int getOrientation()
    { return originalOrientation; }

    /**
     * Pager adapter whose item keys are the page objects themselves; isViewFromObject matches them
     * by identity.
     */
    private class PentPageAdapterS extends PagerAdapter {

        private ArrayList<IPentSurface> viewList;
        private ViewGroup.LayoutParams lp;

        public PentPageAdapterS(ArrayList<IPentSurface> viewList, ViewGroup.LayoutParams lp)
        {
            this.viewList = viewList;
            this.lp = lp;
        }

        @Override
        public int getCount()
        { return viewList.size(); }

        @Override
        public boolean isViewFromObject(View view, Object object)
        { return view == object; }

        @Override
        public View instantiateItem(ViewGroup collection, int index)
        {
            // Pages that implement IPageAdapterView are given the pager's width and height before
            // they are added.
            if (viewList.get(index) instanceof IPageAdapterView)
            {
                ((IPageAdapterView) viewList.get(index)).setLParamsExternally(lp.width, lp.height);
            }

            // A page is activated each time the pager instantiates it, and destroyItem calls
            // onLeave when the pager drops it.
            viewList.get(index).onActivate();

            ((ViewPager) collection).addView((View) viewList.get(index), lp);
            return (View) viewList.get(index);
        }

        @Override
        public void destroyItem(ViewGroup collection, int index, Object view)
        {
            ((IPentSurface) view).onLeave();
            ((ViewPager) collection).removeView((View) view);
        }
    }

    private void setSubPages()
    {
        vList = new ArrayList<>();
        poolConfig = PentSystem.get().getPoolConfig();

        IPentSurface viewMain = new PageSchedule(context, parent);
        vList.add(viewMain);

        IPentSurface viewEggTimer = new PageEggTimer(context, parent);
        vList.add(viewEggTimer);
    }

    /**
     * Contract for pages that take their layout size from the adapter and accept a Handler.
     */
    public interface IPageAdapterView
    {
        public void setLParamsExternally(int width, int height);
        public void setListener(Handler handler);
    }
}
