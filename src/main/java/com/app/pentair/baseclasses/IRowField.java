/*
 * Describes a text field in a table row: its text, text and background colours, text height,
 * layout parameters, and horizontal alignment using the PentRowTextField alignment type.
 */
package com.app.pentair.baseclasses;

import android.view.ViewGroup;

public interface IRowField
{
    void setText(String text);
    void setTextColor(int color);
    void setBackgroundColor(int rgb);
    int getTextHeight();
    void setLayoutParams(ViewGroup.LayoutParams layoutParams);
    PentRowTextField.HorizontalAlignment getHorizontalAlignment();
    void setHorizontalAlignment(PentRowTextField.HorizontalAlignment halign);
}
