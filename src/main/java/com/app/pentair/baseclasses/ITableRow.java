/*
 * Declares a row that reports its height and accepts layout parameters.
 */
package com.app.pentair.baseclasses;

import android.view.ViewGroup;

public interface ITableRow
{
    int getRowHeight();
    void setLayoutParams(ViewGroup.LayoutParams layoutParams);
}
