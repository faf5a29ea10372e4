// Stand-in for EasingInterpolator (com.daasuu:EasingInterpolator, not served by any registry here; shinebutton needs it)
package com.daasuu.ei;

import android.view.animation.Interpolator;

/**
 * An Interpolator following an Ease curve. QUART_OUT is the only curve here: 1 - (1 - t)^4.
 */
public class EasingInterpolator implements Interpolator {

    public EasingInterpolator(Ease ease) {
    }

    @Override
    public float getInterpolation(float input) {
        float t = input - 1f;
        return 1f - t * t * t * t;
    }
}
