/*
 * Draws a bar whose background is a button bitmap generated at the current size, with a title text
 * on top. Each positively sized setLayoutParams rebuilds the bitmap, sets it as the background,
 * sizes the title from the height, and places the title. createBarLookingBitmaps uses the RIGHT
 * group shape with the text scaler when the title has text, and otherwise uses the bar's own group
 * type. It always uses the released button type. An optional overlay image is scaled down and
 * drawn centred on the bitmap.
 */
package com.app.pentair.baseclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.app.pentair.System.BitmapHelper;
import com.app.pentair.System.ButtonTypeTriplet;
import com.app.pentair.System.DefinitionsHelper;
import com.app.pentair.System.PentSystem;
import com.app.pentair.System.ScreenManager;
import com.app.pentair.System.SystemHelper;

public class PentBar extends PentSurface
{
    protected PentTextView2 titleText;
    protected Bitmap bmpMain;
    private Bitmap bmpOver = null;
    protected DefinitionsHelper.ButtonGroupType barType;
    protected String text;
    protected float textSize;
    protected ButtonTypeTriplet buttonTypeTriplet = null;


    public PentBar(Context context, PentSurface parent, PentSystem.SCREEN_ORIENTATION orientation, DefinitionsHelper.ButtonGroupType barType, ButtonTypeTriplet buttonTypeTriplet, String txt)
    {
        super(context, parent, orientation);

        this.barType = barType;
        setBackgroundColor(Color.TRANSPARENT);

        // Falls back to the regular released, pushed and selected button types when no triplet is
        // supplied.
        if(buttonTypeTriplet == null)
            this.buttonTypeTriplet = new ButtonTypeTriplet(DefinitionsHelper.ButtonType.REGULAR_RELEASED,
                    DefinitionsHelper.ButtonType.REGULAR_PUSHED, DefinitionsHelper.ButtonType.REGULAR_SELECTED);
        else
            this.buttonTypeTriplet = buttonTypeTriplet;

        titleText = new PentTextView2(context, this, orientation);

        // The initial size of 20 is replaced by the height-based size at the first positively
        // sized layout.
        titleText.setText(txt, 20.0f);
        addView(titleText, new RelativeLayout.LayoutParams(0, 0));
    }


    public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        super.setLayoutParams(layoutParams);

        // Zero sizes skip bitmap creation, so no zero-sized bitmap is requested.
        if((layoutParams.width > 0) && (layoutParams.height > 0))
        {
            createBarLookingBitmaps(layoutParams.width, layoutParams.height, bmpOver, barType);
            // The background is rebuilt on every positively sized layout, so a resize regenerates
            // the button bitmap.
            setBackgroundDrawable(BitmapHelper.get().createDrawableFromBitmap(bmpMain));

            // The title size is computed by getPercent from 50 and the bar height.
            titleText.setTextSize(SystemHelper.get().getPercent(50, layoutParams.height));
            RelativeLayout.LayoutParams txtParams = titleText.getLayoutParams();

            // A 400-wide bar indents the title by 100 in landscape and by 50 in portrait.
            if(orientation == PentSystem.SCREEN_ORIENTATION.LANDSCAPE)
                txtParams.leftMargin = layoutParams.width/4;
            else
                txtParams.leftMargin = layoutParams.width/8;
            // Centres the title vertically: height 80 and text height 40 give a top margin of 20.
            txtParams.topMargin = (layoutParams.height - titleText.height())/2;

            titleText.setLayoutParams(txtParams);
        }
    }


    protected void createBarLookingBitmaps(int width, int height, Bitmap bmpOver, DefinitionsHelper.ButtonGroupType barType)
    {
        // The overlay is scaled first; a null overlay gives null here.
        Bitmap bitmapCopyOver = scaleBitmap(width, height, bmpOver);
        float horizontalScaler = ScreenManager.get(context).getTextScaler();

        if(titleText.getText() != null)         //The bar requires a border image if a text for button exists
        {
            // Only the released state of the triplet is drawn.
            this.bmpMain = BitmapHelper.get().createButtonBitmap(buttonTypeTriplet.getReleased(), DefinitionsHelper.ButtonGroupType.RIGHT, width, height, Color.TRANSPARENT, horizontalScaler);
        }
        else
            this.bmpMain = BitmapHelper.get().createButtonBitmap(buttonTypeTriplet.getReleased(), barType, width, height, Color.TRANSPARENT);

        // With no overlay, the plain button bitmap is the result.
        if(bitmapCopyOver != null)
        {
            // Centres the overlay: a 300-wide bar with a 200-wide overlay draws it at x equal to
            // 150 minus 100, which is 50.
            bmpMain = BitmapHelper.get().drawOverlay(bmpMain, bitmapCopyOver, (width / 2 - bitmapCopyOver.getWidth()/ 2), (height / 2 - bitmapCopyOver.getHeight()/2));
        }
    }


    protected Bitmap scaleBitmap(int width, int height, Bitmap bitmapCopyFrom)
    {
        Bitmap result = null;
        if(bitmapCopyFrom != null)
        {
            // Integer division runs first: width 100 gives 33 times 2, which is 66, and height 100
            // gives 25 times 3, which is 75.
            int newWidth = width / 3 * 2;
            int newHeight = height / 4 * 3;
            result = BitmapHelper.get().createScaledBitmap(bitmapCopyFrom, newWidth, newHeight);                             //Keep the image small enough to stay inside the button's body
        }

        return result;
    }
}
