package com.app.pentair.Pages;

/**
 * Lets a page be told which sub-page index to select first.
 */
public interface IPageWithSubPages {
    void setInitialSelectionIndex(int index);
}
