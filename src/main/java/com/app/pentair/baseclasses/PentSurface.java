package com.app.pentair.baseclasses;

import android.content.Context;
import android.os.Message;
import android.widget.RelativeLayout;

import com.app.pentair.System.PentSystem;

/**
 * Base of the code-built surfaces: a RelativeLayout that knows its parent surface and the screen
 * orientation it was built for. Children report to their parent through notifyParent.
 */
public class PentSurface extends RelativeLayout
{
    protected Context context;
    protected PentSystem.SCREEN_ORIENTATION orientation;
    protected PentSurface parentSurface;

    /**
     * parent may be null for a top-level surface.
     */
    public PentSurface(Context context, PentSurface parent, PentSystem.SCREEN_ORIENTATION orientation)
    {
        super(context);
        this.context = context;
        this.parentSurface = parent;
        this.orientation = orientation;
    }

    /**
     * Hands msg to the parent surface's onChildNotify. Without a parent the message is dropped.
     */
    protected void notifyParent(Message msg)
    {
        if (parentSurface != null)
            parentSurface.onChildNotify(msg);
    }

    /**
     * Called when a child surface notifies this one. By default the message goes on up the chain;
     * surfaces that act on it override this.
     */
    protected void onChildNotify(Message msg)
    {
        notifyParent(msg);
    }
}
