/*
 * Builds a label with an image above its text and a transparent touch surface covering both.
 * setControls adds the image, then the text, then the touch surface, so the touch surface is
 * topmost and receives taps. Each setLayoutParams call reloads the bitmap by name. When the new
 * size is positive, it also sizes and places all three children relative to the label's width and
 * height.
 */
package com.app.pentair.baseclasses;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.pentair.System.PentSystem;
import com.app.pentair.System.PictureStore;
import com.app.pentair.System.SystemHelper;

public class PentActiveCombinedLabel extends PentActiveLabel
{
    public PentActiveCombinedLabel(Context context, PentSurface parent, PentSystem.SCREEN_ORIENTATION orientation, String bmpName, String txt, Handler touchHandler)
    {
        // The parent constructor drops the bitmap name, text and handler, so they are assigned
        // here before setControls reads text.
        super(context, parent, orientation, bmpName, txt, touchHandler);
        this.bitmapName = bmpName;
        this.text = txt;
        this.touchHandler = touchHandler;

        setControls();
    }


    public void startClient()
    {

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        // The picture is looked up by name on every layout call, even when the size is still zero.
        imageView.setImageBitmap(PictureStore.get().getPictureByName(bitmapName));

        super.setLayoutParams(layoutParams);

        // Zero-sized passes stop here, leaving the children at their zero-size parameters.
        if((layoutParams.width > 0) && (layoutParams.height > 0))
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);

            //Image takes half of the label's width and height, horizontally centered near the top
            params.width = layoutParams.width / 2;
            params.height = layoutParams.height / 2;
            // Example: a 200 by 160 label gives a 100 by 80 image with a top margin of 10 and a
            // left margin of 50.
            params.topMargin = params.height/8;

            params.leftMargin = (layoutParams.width - params.width) / 2;
            imageView.setLayoutParams(params);

            // The text size is computed by getPercent from 60 and the label height.
            textView.setTextSize(SystemHelper.get().getPercent(60, layoutParams.height), 0.9f);
            params = textView.getLayoutParams();
            params.leftMargin = 0;
            // Integer division comes first: for height 160 this is 40 times 2.6, giving 104, below
            // the image bottom at 90.
            params.topMargin = (int)((layoutParams.height/4)*2.6);      //Text goes below the image
            textView.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(0, 0);
            params.width = layoutParams.width;
            params.height = layoutParams.height;
            params.leftMargin = 0;
            params.topMargin = 0;
            // The touch surface spans the whole label, so a tap on either the image or the text
            // reaches it.
            ts.setLayoutParams(params);
        }
    }


    protected void setControls()
    {
        imageView = new ImageView(context);
        // Children are added with zero-size parameters; real sizes come in setLayoutParams.
        addView(imageView, new RelativeLayout.LayoutParams(0, 0));

        textView = new PentTextView2(context, this, orientation);
        textView.setText(text, 9.0f);
        addView(textView, new RelativeLayout.LayoutParams(0, 0));

        ts = new TouchSurface(context, this, orientation);
        addView(ts);
    }
}
