package com.miui.virtualsim.widget;

/**
 * Search views report every event through a single OnQueryTextListener.
 */
public interface SearchView {

  /**
   * Only one listener is held; each boolean return follows the convention below, false for default
   * handling, true when the listener handled it.
   */
  void setOnQueryTextListener(OnQueryTextListener listenner);

  interface OnQueryTextListener {
    /**
     * @param queryText searching text
     *
     * @return do something ,eg clickable, visibility...
     * false: use the default behavior
     * true : handle the searching event requires still working
     */
    boolean onQueryTextChange(String queryText);


    /**
     * called when edittext gained focus
     *
     * @return do something ,eg clickable, visibility...
     * false: use the default behavior
     * true : handle the searching event requires still working
     */
    boolean onEditTextClicked();

    /**
     * called when search triggered
     *
     * @return do something ,eg clickable, visibility...
     * false: use the default behavior
     * true : handle the searching event requires still working
     */
    boolean onQueryTextSubmit();

    /**
     * called when quit querying mode
     *
     * @return do something ,eg clickable, visibility...
     * false: use the default behavior
     * true : handle the searching event requires still working
     */
    boolean onQueryClose();

    /**
     * called when delete button in keyboard was clicked
     * @return true :
     *          quit because of clicking delete button
     *         false :
     *          quit cause of other reasons, eg clicking back button on phone
     */
    boolean interceptKeyEvent();

    /**
     * called when input method window registered
     */
    void finishComposing();

  }
}
