// Stand-in for Android-PickerView's (wheelview) IPickerViewData (not served by any registry here)
package com.contrarywind.interfaces;

/**
 * An option that names itself in the picker; other options are shown with toString().
 */
public interface IPickerViewData {
    String getPickerViewText();
}
