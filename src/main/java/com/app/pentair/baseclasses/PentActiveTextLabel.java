/*
 * Text-only tappable label: setControls adds a text view and then a touch surface over it. On each
 * positively sized layout, the text is sized as a percentage of the label height that depends on
 * orientation, then placed roughly in the centre. The touch surface is stretched over the whole
 * label. setLayout is emptied because no image view exists here.
 */
package com.app.pentair.baseclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.app.pentair.System.PentSystem;
import com.app.pentair.System.SystemHelper;

public class PentActiveTextLabel extends PentActiveLabel
{
    /**
     * Percentages of the label height used for the text size; the setters change them, and the
     * change takes effect at the next setLayoutParams call.
     */
    private int textSizeInHeightPercentLandscape = 60;
    private int textSizeInHeightPercentPortrait= 45;


    public PentActiveTextLabel(Context context, PentSurface parent, PentSystem.SCREEN_ORIENTATION orientation, String bmpName, String txt, Handler touchHandler)
    {
        super(context, parent, orientation, bmpName, txt, touchHandler);
        // The parent constructor keeps neither value, so both are assigned before setControls
        // reads text.
        this.text = txt;
        this.touchHandler = touchHandler;
        setControls();
    }


    protected void setControls()
    {
        textView = new PentTextView2(context, this, orientation);
        textView.setText(text, 12.0f);
        addView(textView, new RelativeLayout.LayoutParams(0, 0));

        ts = new TouchSurface(context, this, orientation);
        addView(ts);
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        super.setLayoutParams(layoutParams);

        if((layoutParams.width > 0) && (layoutParams.height > 0))
        {
            if(orientation == PentSystem.SCREEN_ORIENTATION.LANDSCAPE)
                textView.setTextSize(SystemHelper.get().getPercent(textSizeInHeightPercentLandscape, layoutParams.height), 0.9f);
            else
                textView.setTextSize(SystemHelper.get().getPercent(textSizeInHeightPercentPortrait, layoutParams.height), 0.6f);

            float txtWdth =  textView.textWidth();

            RelativeLayout.LayoutParams params;
            params = textView.getLayoutParams();
            // The cast covers the whole difference before the integer halving. With width 300,
            // this.width 0 and text width 121.5: 178.5 becomes 178, and 178 halved gives 89.
            params.leftMargin = (int)(layoutParams.width - this.width*1.5 - txtWdth)/2;
            // Uses 70 percent of the text view height: for height 80 and text height 40, (80 minus
            // 28) halved gives 26.
            params.topMargin = (int)((layoutParams.height - textView.height()*0.7f)/2);
            textView.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(0, 0);
            params.width = layoutParams.width;
            params.height = layoutParams.height;
            params.leftMargin = 0;
            params.topMargin = 0;
            // The touch surface spans the full label, so taps anywhere on it are handled.
            ts.setLayoutParams(params);
        }
    }


    /**
     * Left empty because this label has no imageView for the inherited version to use.
     */
    protected void setLayout(Bitmap bmp)
    {

    }


    public void setTextSizePercentLandscape(int textSizePercent)
    {
        textSizeInHeightPercentLandscape = textSizePercent;
    }


    public void setTextSizePercentPortrait(int textSizePercent)
    {
        textSizeInHeightPercentPortrait = textSizePercent;
    }
}
