package com.norribex.ildm.ui.menulistview;

/**
 * Fills the swipe menu of one list row; called once for every row view the list builds.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
