package com.app.pentair.System;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

/**
 * Shared animations.
 */
public class AnimationHelper
{
    /**
     * A new endless blink on every call, so views blink independently: the alpha fades from 1 to
     * 0.2 and back every second.
     */
    public static Animation blinkAnimation()
    {
        Animation animation = new AlphaAnimation(1.0f, 0.2f);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }
}
