/*
 * Builds the lights screen as a ViewPager of sub-pages with a row of tab buttons above it.
 * setSubPages picks the sub-pages from the pool configuration, and setUpperBar adds one button per
 * sub-page whose id equals its pager position. The adapter activates each sub-page as the pager
 * creates it and calls onLeave when the pager drops it. Swipes and button clicks both end in
 * selectButtons, which colors the matching button. Updates passed to notifyUpdate reach only the
 * sub-page currently shown.
 */
package com.app.pentair.Pages.Light;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.pentair.Controls.PentMaterialButton;
import com.app.pentair.Pages.IPageWithSubPages;
import com.app.pentair.Pages.IPentSurface;
import com.app.pentair.R;
import com.app.pentair.System.DefinitionsHelper;
import com.app.pentair.System.PentSystem;
import com.app.pentair.System.PoolConfig2;

import java.util.ArrayList;

public class PageLight implements IPentSurface, IPageWithSubPages {

    /**
     * Lets a sub-page receive the pager's layout size before it is added: the adapter calls
     * setLParamsExternally in instantiateItem, while setListener is not called anywhere in this
     * class.
     */
    public interface IPageAdapterView {
        void setLParamsExternally(int width, int height);

        void setListener(Handler handler);
    }

    private Context context;
    private LayoutInflater layoutInflater;
    protected int originalOrientation = Configuration.ORIENTATION_PORTRAIT;
    private View view;
    private ViewPager viewPager;
    private LinearLayout upperBar;
    /**
     * Sub-pages in tab order, where index i is both the pager position and the id of the i-th
     * upper bar button; setSubPages always puts at least one entry here.
     */
    private ArrayList<IPentSurface> vList;
    private PoolConfig2 poolConfig;
    private ViewGroup parent;
    /**
     * Stays 0 during construction, because setInitialSelectionIndex can only run afterwards; a
     * later value takes effect on the next onActivate.
     */
    private int initialSubPageIndex = 0;

    /**
     * Serves the vList surfaces themselves as pager pages, so each must also be a View or the
     * casts below throw ClassCastException.
     */
    private class PentPageAdapter extends PagerAdapter {
        private ArrayList<IPentSurface> viewList;
        private ViewGroup.LayoutParams lp;

        public PentPageAdapter(ArrayList<IPentSurface> viewList, ViewGroup.LayoutParams lp) {
            this.viewList = viewList;
            this.lp = lp;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == o;
        }

        @Override
        public View instantiateItem(ViewGroup collection, int index) {
            // The size goes to the sub-page before it is activated and added, using the
            // MATCH_PARENT params the constructor passed in.
            if (viewList.get(index) instanceof IPageAdapterView) {
                ((IPageAdapterView) viewList.get(index)).setLParamsExternally(lp.width, lp.height);
            }

            viewList.get(index).onActivate();

            ((ViewPager) collection).addView((View) viewList.get(index), lp);
            return (View) viewList.get(index);
        }

        /**
         * ViewPager destroys pages that fall outside its offscreen range, so one sub-page can get
         * onActivate and onLeave several times as the user swipes.
         */
        @Override
        public void destroyItem(ViewGroup collection, int index, Object view) {
            ((IPentSurface) view).onLeave();
            ((ViewPager) collection).removeView((View) view);
        }
    }

    public PageLight(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;

        // Orientation is captured once here and reported unchanged by getOrientation; context must
        // be an Activity for this cast to succeed.
        originalOrientation = ((Activity) context).getResources().getConfiguration().orientation;

        // Must run before setUpperBar and the adapter are created, because both read vList.
        setSubPages();

        layoutInflater = ((Activity) context).getLayoutInflater();
        // With a non-null root, inflate attaches the layout to parent and returns parent, so view
        // and getView refer to parent itself and the lookups below search all of it.
        this.view = layoutInflater.inflate(R.layout.page_work_lights, parent);
        upperBar = (LinearLayout) view.findViewById(R.id.upperBarLights);
        upperBar.setGravity(Gravity.CENTER_HORIZONTAL);

        setUpperBar();

        // creating the pager adapter
        PentPageAdapter pageAdapter = new PentPageAdapter(vList, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // assigning adapter to pager
        viewPager = (ViewPager) view.findViewById(R.id.lights_view_pager);
        viewPager.setAdapter(pageAdapter);

        viewPager.setCurrentItem(initialSubPageIndex);

        // assigning event handler
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectButtons(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Needed because the listener was added after setCurrentItem, so no onPageSelected call
        // reported the starting page.
        selectButtons(initialSubPageIndex);
    }

    @Override
    public void setInitialSelectionIndex(int index) {
        initialSubPageIndex = index;
    }

    @Override
    public void onActivate() {
        // Re-applies the index from setInitialSelectionIndex each time the page becomes active; if
        // the page changes, onPageSelected then recolors the buttons.
        viewPager.setCurrentItem(initialSubPageIndex);
    }

    @Override
    public void onLeave() {
    }

    @Override
    public int getClassID() {
        return 4;
    }

    @Override
    public void notifyUpdate(Message msg) {
        // Only the sub-page at the pager's current position receives msg; the other sub-pages are
        // not notified.
        if (vList != null && vList.size() > 0 && vList.get(viewPager.getCurrentItem()) instanceof IPentSurface) {
            IPentSurface surface = vList.get(viewPager.getCurrentItem());
            surface.notifyUpdate(msg);
        }
    }

    @Override
    public void cleanUp() {
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public int getOrientation() {
        return originalOrientation;
    }

    private void setUpperBar() {
        LinearLayout.LayoutParams lp;
        // vList always holds at least one entry, so the divisor is never zero; for example, four
        // sub-pages and a 400 px width give each button 100 px.
        int buttonWidth = view.getWidth() / vList.size();

        for (int buttonID = 0; buttonID < vList.size(); buttonID++) {
            // This default label stays for any class ID not matched in the switch below.
            String name = context.getString(R.string.unknown);

            IPentSurface subPage = vList.get(buttonID);
            // The label is chosen by the sub-page's class ID; 21 is the value PageLightColors
            // returns.
            switch (subPage.getClassID()) {
                case 20:
                    name = context.getString(R.string.LightsOnOff);
                    break;
                case 21:
                    name = context.getString(R.string.color_lights);
                    break;
                case 22:
                    // With more than three tabs, a different string resource labels the same
                    // sub-page, so with all four sub-pages present Intelli_brite is used rather
                    // than intellibrite.
                    if (vList.size() > 3)
                        name = context.getString(R.string.Intelli_brite);
                    else
                        name = context.getString(R.string.intellibrite);
                    break;
                case 23:
                    if (vList.size() > 3)
                        name = context.getString(R.string.Magic_stream);
                    else
                        name = context.getString(R.string.magicstream);
                    break;
            }

            // set bar button parameters
            PentMaterialButton button = new PentMaterialButton(context);
            button.setText(name);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setPadding(4, 10, 4, 10);
            // The id equals the position in vList; selectButtons compares it against the pager
            // position, and the click handler passes it to setCurrentItem.
            button.setId(buttonID);
            button.setDeselected();
            lp = new LinearLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(4, 0, 0, 0);
            // add button to tool bar
            upperBar.addView(button, lp);

            // register button click event responses
            final int finalButtonID = buttonID;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only moves the pager; the button colors change through onPageSelected.
                    viewPager.setCurrentItem(finalButtonID);
                    // show appropriate page.
                }
            });


        }
    }

    /**
     * Colors the button whose id equals selectedId with the accent color and greys all the others;
     * for example, position 2 highlights the third button added.
     */
    private void selectButtons(int selectedId) {
        PentMaterialButton button;
        LinearLayout tools = upperBar;

        for (int i = 0; i < tools.getChildCount(); i++) {
            // Every upperBar child is cast to PentMaterialButton, so a child of another type would
            // throw here.
            if ((button = (PentMaterialButton) tools.getChildAt(i)) != null) {
                if (button.getId() == selectedId) {
                    button.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                } else {
                    button.setTextColor(Color.GRAY);
                }
            }
        }
    }

    private void setSubPages() {
        vList = new ArrayList<IPentSurface>();

        poolConfig = PentSystem.get().getPoolConfig();
        // A zero flag means special lights may be present, so optional pages follow the plain
        // lights page; otherwise only the plain lights page is listed. The order of the adds sets
        // the tab order: lights, colors, IntelliBrite, MagicStream.
        if (poolConfig.getM_EquipPresent(DefinitionsHelper.POOL_NO_SPECIAL_LIGHTS) == 0) {  // special lights may be present in the install
            IPentSurface viewLights = new PageLightLight(context, parent);
            vList.add(viewLights);

            // The colors page depends on an interface tab bit, whereas the next two pages depend
            // on equipment flags.
            if ((poolConfig.getM_InterfaceTabFlags() & DefinitionsHelper.POOL_TAB_CONFIGCOLORS) != 0) {// if color lights present
                IPentSurface viewColors = new PageLightColors(context, parent);
                vList.add(viewColors);
            }

            if (poolConfig.getM_EquipPresent(DefinitionsHelper.POOL_IBRITEPRESENT) != 0) {// if IntelliBrite present
                IPentSurface viewIntellibrite = new PageLightIntellibrite(context, parent);
                vList.add(viewIntellibrite);
            }

            if (poolConfig.getM_EquipPresent(DefinitionsHelper.POOL_MAGICSTREAMPRESENT) != 0) {// if Magicstream present
                IPentSurface viewMagicStream = new PageLightMagicStream(context, parent);
                vList.add(viewMagicStream);
            }
        } else {
            IPentSurface viewLights = new PageLightLight(context, parent);
            vList.add(viewLights);
        }
    }
}
