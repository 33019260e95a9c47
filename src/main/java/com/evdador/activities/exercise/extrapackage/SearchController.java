/*
 * Connects a menu's search view to a CaseFilterable screen. Each text change makes the screen
 * refilter, submit only hides the keyboard, and onBackPressed gives the screen a way to close an
 * open search first. A menu without an action_search item leaves both view references null.
 */
package com.evdador.activities.exercise.extrapackage;

import android.app.Activity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.evdador.R;
import com.evdador.utils.interfaces.CaseFilterable;

/**
 * Ties the search view of a menu's action_search item to a filterable screen: every change of the
 * text refilters it, and Back first closes an open search.
 */
public class SearchController implements SearchView.OnQueryTextListener {

    /**
     * Null when the menu has no action_search item; searchView is then null as well, and no
     * listener is set.
     */
    private MenuItem searchItem;
    private SearchView searchView;
    private CaseFilterable filterable;

    public SearchController(Activity activity, Menu menu, CaseFilterable filterable) {
        this.filterable = filterable;

        // Without the item, getSearchQuery returns "" and onBackPressed returns false.
        searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        }

        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
    }

    /**
     * The text in the search view, or "" when the menu has no search view.
     */
    public String getSearchQuery() {
        return searchView != null ? searchView.getQuery().toString() : "";
    }

    /**
     * Clears and collapses an open search and returns true; returns false when no search is
     * open, so the screen handles Back itself.
     */
    public boolean onBackPressed() {
        // A search counts as open when the item's action view is expanded or the view is not
        // iconified; collapsed and iconified returns false.
        if (searchView == null || (!MenuItemCompat.isActionViewExpanded(searchItem) && searchView.isIconified())) {
            return false;
        }

        // Clearing the text refilters through onQueryTextChange.
        searchView.setQuery("", false);
        // Both the view and the menu item are collapsed, so the check above sees a closed search
        // on the next Back.
        searchView.onActionViewCollapsed();
        MenuItemCompat.collapseActionView(searchItem);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already follows every keystroke, so submit only drops focus to hide the
        // keyboard. Returning true tells the view the submit was handled.
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // filterCases gets no argument; getSearchQuery gives it the current text.
        filterable.filterCases();
        return true;
    }
}
