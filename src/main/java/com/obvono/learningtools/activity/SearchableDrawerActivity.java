/*
 * Adds an action-bar search to the drawer activity and forwards each search to the fragments
 * attached to this activity's fragment manager that implement SearchableFragment. A submitted
 * query arrives as an ACTION_SEARCH intent in onNewIntent, which starts the search and then
 * collapses the search view; a collapse made while searchExpanded is true clears the search
 * instead. searchInvoked and searchQuery survive recreation through the saved state, and
 * setPageTitle uses them to decide whether the title covers the subject spinner. searchEnabled
 * controls whether the search item shows, and changing it rebuilds the menu.
 */
package com.obvono.learningtools.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.obvono.learningtools.R;

import java.util.List;

import unnamed.Log2;
import androidx.core.view.MenuItemCompat;
import unnamed.SearchableFragment;

public class SearchableDrawerActivity extends DrawerActivity {
    /**
     * Set on every expand and reset only in onNewIntent just before its own collapse, so that
     * collapse keeps the new results while a collapse by the user clears them.
     */
    public boolean searchExpanded = false;
    /**
     * The last submitted query; it refills the search view on expand and is matched against the
     * searched title.
     */
    public String searchQuery;
    public boolean searchInvoked;
    public boolean searchEnabled = true;

    /**
     * Kept so onNewIntent can collapse the search item; null until the menu has been created.
     */
    public Menu optionsMenu;

    /**
     * searchQuery is left as it is, so the next expand still refills the old text.
     */
    public void clearSearch() {
        searchInvoked = false;
        // getFragments lists only the fragments added to this activity's manager, not fragments
        // nested inside them.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof SearchableFragment) {
                ((SearchableFragment)fragment).clearSearch();
            }
        }
    }

    public void setSearchEnabled(boolean enabled) {
        // Only a real change rebuilds the menu, which runs onCreateOptionsMenu again to apply the
        // item's visibility.
        if (searchEnabled != enabled) {
            searchEnabled = enabled;
            invalidateOptionsMenu();
        }
    }

    /**
     * A query that is null because the intent had no QUERY extra is stored and passed on as is.
     */
    public void startSearch(String query) {
        searchInvoked = true;
        searchQuery = query;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof SearchableFragment) {
                ((SearchableFragment)fragment).startSearch(query);
            }
        }
    }

    /**
     * A search's title ("Searched: ...", which the searched fragments set) takes the subject
     * spinner's place, so that a tap on it ends the search; the screen's own title, set again when
     * the search is cleared, gives the place back to the spinner.
     */
    @Override
    public void setPageTitle(String title) {
        super.setPageTitle(title);
        // After clearSearch has reset searchInvoked, even the searched title no longer hides the
        // spinner.
        showTitleOverSpinner(searchInvoked && title.equals(getString(R.string.title_searched, searchQuery)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // If the menu has no action_search item, only a warning is logged and search stays
        // unavailable.
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(searchEnabled);
            SearchView searchView = (SearchView)searchMenuItem.getActionView();
            // Connects the SearchView to the searchable configuration of this activity, so a
            // submit comes back as an ACTION_SEARCH intent.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (searchExpanded) { clearSearch(); }
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    searchExpanded = true;
                    // hide nav drawer
                    drawerLayout.closeDrawers();
                    // repopulate the saved search string
                    if (!TextUtils.isEmpty(searchQuery) && item.getActionView() instanceof SearchView) {
                        final SearchView searchView = (SearchView) item.getActionView();
                        // The old text is put back 50 ms later on this thread's looper, and with
                        // submit false, so no new search is run.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                searchView.setQuery(searchQuery, false);
                            }
                        }, 50);
                    }
                    onSearchExpanded();
                    return true;
                }
            });
        } else {
            Log2.warn("Unable to find search menu, search will not be enabled");
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Empty hook, called after every expand, for subclasses to override.
     */
    public void onSearchExpanded() { }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchExpanded = false;
            startSearch(intent.getStringExtra(SearchManager.QUERY));
            if (optionsMenu != null) {
                MenuItem item = optionsMenu.findItem(R.id.action_search);
                if (item != null) {
                    // Because searchExpanded was reset first, this collapse does not reach
                    // clearSearch.
                    item.collapseActionView();
                }
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getString returns null when no query was saved, because onSaveInstanceState skips a null
        // query.
        searchInvoked = savedInstanceState.getBoolean("searchInvoked");
        searchQuery = savedInstanceState.getString("searchString");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("searchInvoked", searchInvoked);
        if (searchQuery != null) {
            outState.putString("searchString", searchQuery);
        }
    }
}
