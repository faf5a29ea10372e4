// Stand-in for Android-PickerView's CustomListener (not served by any registry here)
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Gets the picker's custom layout once it is inflated, to wire its buttons.
 */
public interface CustomListener {
    void customLayout(View v);
}
