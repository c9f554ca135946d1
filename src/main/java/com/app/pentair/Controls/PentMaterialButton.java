/*
 * Button that shows one of three looks: two selected tints and a deselected one. On Lollipop and
 * later it uses a background tint list; on older versions it uses a flat background color. Each
 * set* call repaints at once and starts a 2000 ms lock. Each update* call repaints only while
 * unlocked and then restarts the lock, so periodic updates cannot override a recent local choice.
 * Repaints from a non-main thread are posted to the hosting Activity. isSelected reads the look
 * back by comparing the current color with LTGRAY.
 */
package com.app.pentair.Controls;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatButton;
import android.view.animation.Animation;

import com.app.pentair.System.AnimationHelper;
import com.app.pentair.System.SystemHelper;

public class PentMaterialButton extends AppCompatButton {
    /**
     * Last color passed to setBackgroundColor. Before Lollipop, where no tint list is used,
     * isSelected reads it.
     */
    private int legacyBackgroundColor = Color.LTGRAY;
    /**
     * While false, the update* calls do nothing; the set* calls ignore it. resetAllowChange clears
     * it and runnable sets it back.
     */
    private boolean allowChange = true;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the button, so
     * runnable runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            allowChange = true;
        }
    };

    public PentMaterialButton(Context context) {
        super(context);
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until an Activity turns up. Returns
     * null when the chain ends in a plain Context.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    /**
     * The check and the lock start happen in one synchronized step on this button, so two threads
     * cannot both pass the check.
     */
    public synchronized void updateSelected1() {
        if (allowChange) {
            resetAllowChange();
            selected1();
        }
    }

    public synchronized void setSelected1() {
        resetAllowChange();
        selected1();
    }

    /**
     * Paints directly on the main thread. From any other thread it posts to the owning Activity,
     * and if none is found the change is dropped.
     */
    private void selected1() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            selected1Internal();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selected1Internal();
                    }
                });
            }
        }
    }

    private void selected1Internal() {
        ColorStateList colorStateList = SystemHelper.get().getColorListSelected1(this.getContext());
        // Tint lists exist from Lollipop on. Older versions get the list's default color as a flat
        // background, which also updates legacyBackgroundColor through the override below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundTintList(colorStateList);
        } else {
            setBackgroundColor(colorStateList.getDefaultColor());
        }
    }

    public synchronized void updateSelected2() {
        if (allowChange) {
            resetAllowChange();
            selected2();
        }
    }

    public synchronized void setSelected2() {
        resetAllowChange();
        selected2();
    }

    private void selected2() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            selected2Internal();
        } else {
            Activity activity = getActivity();
            if (getActivity() != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selected2Internal();
                    }
                });
            }
        }
    }

    private void selected2Internal() {
        ColorStateList colorStateList = SystemHelper.get().getColorListSelected2(this.getContext());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundTintList(colorStateList);
        } else {
            setBackgroundColor(colorStateList.getDefaultColor());
        }
    }

    public synchronized void updateDeselected() {
        if (allowChange) {
            resetAllowChange();
            deselected();
        }
    }

    public synchronized void setDeselected() {
        resetAllowChange();
        deselected();
    }

    private void deselected() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deselectedInternal();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deselectedInternal();
                    }
                });
            }
        }
    }

    private void deselectedInternal() {
        ColorStateList colorStateList = SystemHelper.get().getColorListDefault();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundTintList(colorStateList);
        } else {
            // Before Lollipop the deselected look is always LTGRAY, the value isSelected tests
            // against.
            setBackgroundColor(Color.LTGRAY);
        }
    }

    @Override
    public boolean isSelected() {
        // Any main color other than LTGRAY counts as selected, so both selected looks return true.
        return getMainTintColor() != Color.LTGRAY;
    }

    private int getMainTintColor(){
        int color = legacyBackgroundColor;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList colorStateList = getBackgroundTintList();
            // Reads the tint for the enabled state, falling back to LTGRAY when the list has no
            // entry for it.
            color = colorStateList.getColorForState(new int[]{android.R.attr.state_enabled}, Color.LTGRAY);
        }
        return color;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        legacyBackgroundColor = color;
    }

    public void setAllowChange(boolean state) {
        allowChange = state;
    }

    /**
     * A new call drops the pending posting, so allowChange turns true 2000 ms after the latest one.
     */
    private void resetAllowChange() {
        allowChange = false;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 2000);
    }

    /**
     * true attaches and starts a fresh blink animation. false cancels and resets whatever
     * animation is attached, and does nothing if none is.
     */
    public void setFlashing(boolean state){
        if (state) {
            Animation flashingAnim = AnimationHelper.blinkAnimation();
            this.setAnimation(flashingAnim);
            flashingAnim.start();
        } else {
            Animation anim = this.getAnimation();
            if (anim != null) {
                anim.cancel();
                anim.reset();
            }
        }
    }
}
