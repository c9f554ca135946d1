/*
 * Base for tappable labels. Its own onTouchEvent swallows every event, and the inner TouchSurface
 * handles the finger release. On release the surface reports the label's index to the parent
 * through notifyParent and, when a touch handler is set, sends it the menu item ID. The base
 * constructor keeps none of the bitmap, text or handler arguments, and setControls creates no
 * children, so subclasses must assign those fields and build the views themselves.
 */
package com.app.pentair.baseclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.app.pentair.System.PentSystem;

//Label consists of an image and a transparent touch surface (ts) above it that handles touch events.
//Touch event handling is programmed by overriding onTouchEvent.
public class PentActiveLabel extends PentSurface
{
    protected ImageView imageView;
    protected TouchSurface ts;
    protected PentTextView2 textView;
    protected Bitmap bmpOver;
    protected String text;
    protected String bitmapName;
    protected int width = 0;
    protected int height = 0;
    protected Handler touchHandler;
    /**
     * Position reported to the parent in arg1 when the label is tapped.
     */
    private int index;
    /**
     * Value sent in arg1 to touchHandler when the label is tapped.
     */
    private int menuItemID;


    public PentActiveLabel(Context context, PentSurface parent, PentSystem.SCREEN_ORIENTATION orientation, String bmpName, String txt, Handler touchHandler)
    {
        // Only context, parent and orientation go to the surface; the remaining arguments are left
        // for subclasses to store.
        super(context, parent, orientation);
    }


    public void startClient()
    {

    }


    /**
     * Needs an imageView created by a subclass. Reapplying the current layout parameters lets an
     * overriding setLayoutParams place the new bitmap.
     */
    protected void setLayout(Bitmap bmp)
    {
        imageView.setImageBitmap(bmp);

        setLayoutParams(getLayoutParams());
    }


   @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Consumes every event without acting on it.
        return true;
    }



    protected void setControls()
    {

    }


    protected void selectionChanged(int selectedIndex)
    {
        Message msg = new Message();
        // Only arg1 carries the index; what and obj keep their defaults.
        msg.arg1 = selectedIndex;

        notifyParent(msg);
    }


    protected class TouchSurface extends PentSurface
    {

        public TouchSurface(Context context, PentSurface parent, PentSystem.SCREEN_ORIENTATION orientation)
        {
            super(context, parent, orientation);
            setBackgroundColor(Color.TRANSPARENT);
        }


        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            // Down and move events are still consumed by returning true, which keeps the rest of
            // the gesture coming to this view until the release.
            if(event.getAction() == MotionEvent.ACTION_UP)
            {
                // The parent is told first; the handler message follows during the same release.
                PentActiveLabel.this.selectionChanged(PentActiveLabel.this.getIndex());

                if(PentActiveLabel.this.touchHandler != null)
                {
                    Message msg = new Message();
                    msg.arg1 = PentActiveLabel.this.getMenuItemID();
                    // sendMessage queues the message on the handler's looper, so the handler runs
                    // later rather than inside this call.
                    PentActiveLabel.this.touchHandler.sendMessage(msg);
                }
            }

            return true;
        }
    }



    public void setIndex(int index)
    {
        this.index = index;
    }


    public int getIndex()
    {
        return index;
    }


    public PentTextView2 getTextView()
    {
        return textView;
    }


    public int getMenuItemID()
    {
        return menuItemID;
    }


    public void setMenuItemID(int menuItemID)
    {
        this.menuItemID = menuItemID;
    }
}
