/*
 * Hosts a two-page summary screen in a ViewPager, with the general page at index 0, the circuits
 * page at index 1 and a button bar above for switching between them. initialSubPageIndex holds the
 * page on screen and is kept in step by both the buttons and the swipe callback. notifyUpdate
 * forwards messages only to that page. Button taps call onActivate on the chosen page directly,
 * while a swipe relies on the adapter, which calls onActivate when it instantiates a page and
 * onLeave when it destroys one.
 */
package com.app.pentair.Pages.Summary;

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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.app.pentair.Pages.IPageWithSubPages;
import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.PentSystem;
import com.app.pentair.System.PoolConfig2;

import java.util.ArrayList;

public class PageSummary implements IPentSurface, IPageWithSubPages {
    private Context context;
    private PoolConfig2 poolConfig;
    private ViewGroup parent;
    private LayoutInflater layoutInflater;
    private ButtonBarLayout upperBar;
    private Button buttonMain, buttonCircuits;
    private ArrayList<IPentSurface> vList;
    private ViewPager viewPager;
    private View view;

    protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Despite its name, this tracks the subpage currently shown, 0 or 1, and is rewritten on every
     * tap or swipe.
     */
    private int initialSubPageIndex = 0;


    @Override
    public void onActivate() {
        // Returns to whichever subpage was shown last and refreshes it; the other page is not
        // activated here.
        this.viewPager.setCurrentItem(initialSubPageIndex);
        this.vList.get(initialSubPageIndex).onActivate();
    }

    @Override
    public void onLeave() {

    }

    @Override
    public int getClassID() {
        return 0;
    }

    @Override
    public void notifyUpdate(Message msg) {
        // Only the visible subpage receives updates; the hidden one is refreshed when it is next
        // activated.
        if (this.vList!=null && this.vList.get(initialSubPageIndex)!=null)
            this.vList.get(initialSubPageIndex).notifyUpdate(msg);
    }

    @Override
    public void cleanUp() {

    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public int getOrientation() {
        return originalOrientation;
    }

    private void setSubPages() {
        // The order in this list sets the pager positions, which the button handlers and
        // onPageSelected hard-code as 0 for main and 1 for circuits.
        vList = new ArrayList<>();

        poolConfig = PentSystem.get().getPoolConfig();

        //Display main (i.e. general) page
        IPentSurface viewMain = new PageSummaryMain(context, parent);
        vList.add(viewMain);

        //Display circuits page
        IPentSurface viewCircuits = new PageSummaryCircuits(context, parent);
        vList.add(viewCircuits);
    }

    @Override
    public void setInitialSelectionIndex(int index) {

    }

    public PageSummary(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;

        this.originalOrientation = ((Activity) context).getResources().getConfiguration().orientation;

        // The subpages must exist before the adapter below is built, because the adapter keeps
        // this list and takes its page count from it.
        setSubPages();

        this.layoutInflater = ((Activity) context).getLayoutInflater();
        // With parent given, inflate attaches the layout and returns parent, so view is the parent
        // and the lookups below search all of it.
        this.view = layoutInflater.inflate(R.layout.page_work_summary, parent);

        this.upperBar = (ButtonBarLayout)this.view.findViewById(R.id.upperBarSummary);
        this.upperBar.setGravity(Gravity.CENTER_HORIZONTAL);

        this.buttonMain = (Button) this.view.findViewById(R.id.buttonSummary);
        this.buttonCircuits = (Button) this.view.findViewById(R.id.buttonCircuits);

        // Both sizes are the match-parent constant, so every page fills the pager.
        PentPageAdapterS pageAdapter = new PentPageAdapterS(vList, new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        viewPager = (ViewPager)this.view.findViewById(R.id.summary_view_pager);
        viewPager.setAdapter(pageAdapter);

        viewPager.setCurrentItem(initialSubPageIndex);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as circuits, which holds while the list has
                // two pages; the shown page's button gets colorPrimary and the other gets
                // colorPentBlueDark.
                if (position==0){
                    buttonCircuits.setTextColor(ContextCompat.getColor(context, R.color.colorPentBlueDark));
                    buttonMain.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

                    initialSubPageIndex = 0;
                    viewPager.setCurrentItem(initialSubPageIndex);
                }
                else{
                    buttonMain.setTextColor(ContextCompat.getColor(context, R.color.colorPentBlueDark));
                    buttonCircuits.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

                    initialSubPageIndex = 1;
                    viewPager.setCurrentItem(initialSubPageIndex);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The starting colours match the starting index 0.
        buttonMain.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        buttonCircuits.setTextColor(ContextCompat.getColor(context, R.color.colorPentBlueDark));

        buttonMain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buttonCircuits.setTextColor(ContextCompat.getColor(context, R.color.colorPentBlueDark));
                buttonMain.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                initialSubPageIndex = 0;
                viewPager.setCurrentItem(initialSubPageIndex);
                vList.get(initialSubPageIndex).onActivate();
            }
        });

        buttonCircuits.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buttonMain.setTextColor(ContextCompat.getColor(context, R.color.colorPentBlueDark));
                buttonCircuits.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

                initialSubPageIndex = 1;
                viewPager.setCurrentItem(initialSubPageIndex);
                vList.get(initialSubPageIndex).onActivate();
            }
        });
    }

    private class PentPageAdapterS extends PagerAdapter {
        private ArrayList<IPentSurface> viewList;
        private ViewGroup.LayoutParams lp;

        public PentPageAdapterS(ArrayList<IPentSurface> viewList, ViewGroup.LayoutParams lp) {
            this.viewList = viewList;
            this.lp = lp;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is its own view, so an identity check is enough.
            return view == o;
        }

        @Override
        public View instantiateItem(ViewGroup collection, int index) {
            // Pages that implement IPageAdapterView are given the pager's size before they are
            // added.
            if (viewList.get(index) instanceof IPageAdapterView) {
                ((IPageAdapterView)viewList.get(index)).setLParamsExternally(lp.width, lp.height);
            }
            // Activates the page each time the pager builds it; the casts to View below mean every
            // entry in the list must itself be a View subclass, or a ClassCastException is thrown.
            viewList.get(index).onActivate();

            ((ViewPager) collection).addView((View) viewList.get(index), lp);

            return (View)viewList.get(index);
        }

        /**
         * The page's onLeave runs before its view is removed from the pager.
         */
        @Override
        public void destroyItem(ViewGroup collection, int index, Object view) {
            ((IPentSurface) view).onLeave();
            ((ViewPager) collection).removeView((View) view);
        }
    }

    /**
     * Optional hooks a page can implement: one takes a Handler, and the other takes an explicit
     * width and height, which the adapter supplies.
     */
    public interface IPageAdapterView{
        void setListener(Handler handler);
        void setLParamsExternally(int w, int h);
    }

}
