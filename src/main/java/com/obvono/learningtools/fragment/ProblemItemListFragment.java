/*
 * Shows a list of problem items, each wrapping a flashcard, and filters it by a search term. Items
 * arrive through setItems, possibly before the view exists. updateUi builds a RatedAdapter over
 * either the filtered list or all items, and onCreateView runs it again, so whichever of the two
 * happens last fills the list. startSearch fills filteredItems by substring or per-word fuzzy
 * match and clearSearch drops it; getItemCount and updateUi prefer it while it is non-null. Row
 * clicks come in from the view binding and navigate to a practice test for the clicked flashcard.
 */
package com.obvono.learningtools.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.activity.SearchableDrawerActivity;
import com.obvono.learningtools.activity.VTActivity;
import com.obvono.learningtools.adapter.RatedAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseFragment;
import unnamed.Navigator;
import unnamed.ProblemItem;
import unnamed.StringSimilarity;
import unnamed.Flashcard;
import unnamed.Log2;
import unnamed.SearchableFragment;

public class ProblemItemListFragment extends BaseFragment implements SearchableFragment {

    /**
     * All items given by setItems; while it is null, searching does nothing and updateUi does
     * nothing.
     */
    public List<ProblemItem> items;
    /**
     * Non-null only while a search is active; an empty list means the search matched nothing, not
     * that no search is running.
     */
    public List<ProblemItem> filteredItems;
    public RatedAdapter adapter;
    public Unbinder unbinder;
    /*
        Fuzzy word matching is enabled by default
     */
    public boolean fuzzyMatch = true;
    public ListView listView;
    public TextView emptyText;
    public String emptyMessage;

    public ProblemItemListFragment() {
        Log2.info("Constructor");
    }

    public void setFuzzyMatch(boolean fuzzyMatch) {
        this.fuzzyMatch = fuzzyMatch;
    }

    /**
     * Expects the host activity to be a VTActivity, since the title update casts to it without a
     * check.
     */
    @Override
    public void startSearch(final String filter) {
        // Without items the search returns before storing anything, so an earlier filteredItems
        // stays as it was.
        if (items == null) {
            return;
        }

        // Show searched filter in title
        ((VTActivity) getActivity()).setPageTitle(getString(R.string.title_searched, filter));

        filteredItems = new ArrayList<>();
        // Both the filter and the names are lowercased, so matching ignores case: the filter "Alg"
        // matches the name "Linear Algebra" through the contains check.
        String filterLc = filter.toLowerCase();
        StringSimilarity matcher = new StringSimilarity();

        for (ProblemItem item : items) {
            String itemLc = item.getFlashcard().getName().toLowerCase();
            // Contains check with the whole filter term
            if (itemLc.contains(filterLc)) {
                filteredItems.add(item);
                continue;
            }
            // Fuzzy match with each word in the title
            if(fuzzyMatch) {
                // Splits on single spaces only, so two spaces in a row yield an empty word that is
                // still scored.
                String[] words = itemLc.split(" ");
                for (String word : words) {
                    double score = matcher.similarity(word, filterLc);
                    // The score must be strictly above 0.7; the break keeps an item from being
                    // added once for each matching word.
                    if (score > 0.7) {
                        filteredItems.add(item);
                        break;
                    }
                }
            }
        }

        // Without a view the filter is kept for updateUi, which onCreateView calls.
        if (listView == null) {
            return;
        }

        // A new adapter is built for every search instead of the old one being filtered in place.
        adapter = new RatedAdapter(
                getActivity().getApplicationContext(),
                R.layout.row_test_rating,
                filteredItems
        );
        emptyText.setText(getString(R.string.message_no_test_filter, filter));
        listView.setAdapter(adapter);
    }

    @Override
    public void clearSearch() {
        // After the first call filteredItems is null, so a second call returns here.
        if (filteredItems == null) {
            return;
        }
        // Cancelling a search should only work one time
        filteredItems = null;

        Log2.info("Search was cancelled, return to showing all data");
        emptyText.setText(emptyMessage);
        if (items != null) {
            adapter = new RatedAdapter(
                    getActivity().getApplicationContext(),
                    R.layout.row_test_rating,
                    items
            );
            listView.setAdapter(adapter);
        }
    }

    /**
     * An empty filteredItems from a search with no hits yields 0 even when items holds entries.
     */
    public int getItemCount() {
        if (filteredItems != null) {
            return filteredItems.size();
        } else if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    public final void updateUi() {
        Log2.info("updateUi");

        // Does nothing until an attached activity, items and the view exist; onCreateView calls
        // this again once the view is ready.
        if (getActivity() != null && items != null && listView != null) {
            showProgressDialog(R.string.progress_loading);
            adapter = new RatedAdapter(
                    getActivity().getApplicationContext(),
                    R.layout.row_test_rating,
                    filteredItems != null ? filteredItems : items
            );
            loading = true;
            listView.setAdapter(adapter);

            // Enable the search feature only when there are items
            if (getActivity() instanceof SearchableDrawerActivity) {
                ((SearchableDrawerActivity) getActivity()).setSearchEnabled(items != null && !items.isEmpty());
            }

            // The progress dialog is hidden here only for an empty adapter; with rows, this method
            // leaves it showing.
            if (adapter.getCount() == 0) {
                hideProgressDialog();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log2.info("onCreateView");

        View view = inflater.inflate(R.layout.fragment_practice_test_list, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Stays empty when there are no arguments or empty text is hidden app-wide; setItems, or
        // this method for items set before the view, is what shows it.
        emptyMessage = "";
        if (getArguments() != null && !LearningToolsApplication.isEmptyTextHidden()) {
            emptyMessage = getArguments().getString("emptyText", "");
        }
        emptyText.setText("");
        // The ListView shows emptyText in place of rows whenever the adapter has none.
        listView.setEmptyView(emptyText);

        listView.addOnLayoutChangeListener(getLayoutChangeListener());

        if (items != null) {
            emptyText.setText(emptyMessage);
            updateUi();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        Log2.info("onDestroyView");
        // Clears the bound view fields, so listView and emptyText are null afterwards, which is
        // why updateUi and startSearch check listView.
        unbinder.unbind();
        super.onDestroyView();
    }

    public void onPracticeListClicked(int position) {
        // The position indexes the adapter currently set, so during a search it refers to
        // filteredItems, not items.
        Flashcard flashcard = adapter.getItem(position).getFlashcard();
        Bundle args = new Bundle();
        args.putLong("problemId", flashcard.getId());
        args.putString("problemName", flashcard.getName());
        // Without a Navigator host the click has no effect.
        if (getActivity() instanceof Navigator) {
            ((Navigator) getActivity()).navigateTo(Navigator.Destination.PracticeTest, args);
        }
    }

    public void setItems(List<ProblemItem> items) {
        this.items = items;
        // The view may not exist yet; in that case onCreateView sets the message itself.
        if (emptyText != null) {
            emptyText.setText(emptyMessage);
        }
        updateUi();
    }
}
