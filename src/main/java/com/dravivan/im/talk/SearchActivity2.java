package com.dravivan.im.talk;

/**
 * The name the search hub opens for its chat search: the same search as {@link SearchActivity}.
 */
public class SearchActivity2 extends SearchActivity {
}
