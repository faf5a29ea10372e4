// Stand-in for EasingInterpolator's Ease (com.daasuu:EasingInterpolator, not served by any registry here; shinebutton needs it)
package com.daasuu.ei;

/**
 * Easing curves. QUART_OUT: fast start, slowing down to the end.
 */
public enum Ease {
    QUART_OUT
}
