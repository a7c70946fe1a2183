/*
 * Gives a VTActivity screen an action-bar search that is passed to each attached fragment
 * implementing SearchableFragment. The search view's expand and collapse and the incoming
 * ACTION_SEARCH intent share the searchExpanded flag: a submit resets it before collapsing the
 * view, so the results stay, while a collapse by the user clears the search. The query and the
 * searchInvoked flag are written to the saved state and read back after recreation. Unlike the
 * drawer variant, the search item is always left visible and the drawer is not touched.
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

public class SearchableVTActivity extends VTActivity {
    public String searchQuery;
    /**
     * Set on expand and reset only when a search intent arrives, which tells a collapse after a
     * submit apart from one made by the user.
     */
    public boolean searchExpanded = false;
    public boolean searchInvoked;

    public Menu optionsMenu;

    /**
     * Resets searchInvoked before notifying the fragments; the stored query stays so the next
     * expand can refill it.
     */
    public void clearSearch() {
        searchInvoked = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof SearchableFragment) {
                ((SearchableFragment)fragment).clearSearch();
            }
        }
    }

    /**
     * Subclasses that override this can change the screen after calling super, as
     * SelectProblemSubjectActivity does.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // Without an action_search item in the menu, only a warning is logged and no search is
        // wired.
        if (searchMenuItem != null) {
            SearchView searchView = (SearchView)searchMenuItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Clears only after an expand by the user; the collapse from onNewIntent finds
                    // the flag reset and keeps the results.
                    if (searchExpanded) { clearSearch(); }
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    searchExpanded = true;
                    // repopulate the saved search string
                    if (!TextUtils.isEmpty(searchQuery) && item.getActionView() instanceof SearchView) {
                        final SearchView searchView = (SearchView) item.getActionView();
                        // The query is set after 50 ms, with submit false, so the old text appears
                        // without a new search.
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
     * Empty hook that runs after every expand.
     */
    public void onSearchExpanded() { }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchExpanded = false;
            // The QUERY extra may be absent, in which case null is stored and passed to the
            // fragments.
            startSearch(intent.getStringExtra(SearchManager.QUERY));
            if (optionsMenu != null) {
                MenuItem item = optionsMenu.findItem(R.id.action_search);
                if (item != null) {
                    item.collapseActionView();
                }
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        searchInvoked = savedInstanceState.getBoolean("searchInvoked");
        // Null when no query was saved, since a null query is not written out.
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
