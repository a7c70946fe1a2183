/*
 * Shows a list of concept nodes, filters it by a search string and opens a tapped concept through
 * the host's navigator. setConcepts stores the full list, and refreshList puts either the filtered
 * or the full list into the ListView. startSearch builds the filtered list and clearSearch drops
 * it, so a non-null filteredConcepts means a search is active. Data may arrive before the view
 * exists, so view work is skipped while listView is null and repeated by onCreateView.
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

import com.obvono.learningtools.R;
import com.obvono.learningtools.activity.SearchableDrawerActivity;
import com.obvono.learningtools.activity.VTActivity;
import com.obvono.learningtools.adapter.HierarchyNodeAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsEvent;
import unnamed.BaseFragment;
import unnamed.HierarchyNode;
import unnamed.Log2;
import unnamed.Navigator;
import unnamed.SearchableFragment;
import unnamed.StringSimilarity;

public class FlashcardConceptListFragment extends BaseFragment implements SearchableFragment {

    public HierarchyNodeAdapter adapter;

    public Unbinder unbinder;

    public ListView listView;

    public TextView emptyText;

    public List<HierarchyNode> allConcepts;
    public List<HierarchyNode> filteredConcepts;

    /**
     * Copies the given list, so later changes to the caller's list are not seen, and concepts must
     * not be null. An empty list puts the no-flashcards message on the empty view.
     */
    public void setConcepts(List<? extends HierarchyNode> concepts) {
        allConcepts = new ArrayList<>(concepts);
        if (allConcepts != null && allConcepts.isEmpty() && emptyText != null) {
            emptyText.setText(R.string.message_no_concept_flashcards);
        }
        refreshList();
    }

    @Override
    public void startSearch(String filter) {
        if (allConcepts == null) {
            return;
        }

        VTActivity activity = (VTActivity) getActivity();
        activity.setPageTitle(getString(R.string.title_searched, filter));

        filteredConcepts = new ArrayList<>();
        String lowerFilter = filter.toLowerCase();

        StringSimilarity lev = new StringSimilarity();
        // A concept matches when its lowercased name contains the filter, or when any
        // space-separated word of the name scores above 0.70 against it in StringSimilarity; the
        // break adds each concept at most once. Example: filter "Cell" becomes "cell", and "Cell
        // Division" matches by containment without any word scoring.
        for (HierarchyNode concept : allConcepts) {
            String val = concept.getName().toLowerCase();
            if (val.contains(lowerFilter)) {
                filteredConcepts.add(concept);
            } else {
                String[] elements = val.split(" ");
                for (String e : elements) {
                    if (lev.similarity(e, lowerFilter) > 0.70) {
                        filteredConcepts.add(concept);
                        break;
                    }
                }
            }
        }

        // Without a view the filter is kept for refreshList, which onCreateView calls.
        if (listView == null) {
            return;
        }

        adapter = new HierarchyNodeAdapter(getContext(), R.layout.row_hierarchy_node, filteredConcepts);
        // The empty text now names the filter, so a search with no hits shows that message instead
        // of the no-flashcards one.
        emptyText.setText(getString(R.string.message_no_test_filter, filter));
        listView.setAdapter(adapter);
    }

    @Override
    public void clearSearch() {
        // No search is active, so there is nothing to undo.
        if (filteredConcepts == null) {
            return;
        }

        filteredConcepts = null;
        if (emptyText != null) {
            emptyText.setText(R.string.message_no_concept_flashcards);
        }

        if (allConcepts != null) {
            adapter = new HierarchyNodeAdapter(getContext(), R.layout.row_hierarchy_node, allConcepts);
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Counts what the list would show: the filtered list during a search, otherwise the full list,
     * or 0 when concepts were never set.
     */
    public int getConceptCount() {
        if (filteredConcepts != null) {
            return filteredConcepts.size();
        }

        return allConcepts != null ? allConcepts.size() : 0;
    }

    public final void refreshList() {
        // Without a context, data or view there is nothing to show. onCreateView calls this again
        // once concepts exist.
        if (getContext() == null || allConcepts == null || listView == null) {
            return;
        }

        showProgressDialog(R.string.progress_loading);

        // Uses the filtered list whenever a search is active, including one run before the view
        // existed.
        List<HierarchyNode> items = filteredConcepts;
        if (items == null)
            items = allConcepts;

        adapter = new HierarchyNodeAdapter(getContext(), R.layout.row_hierarchy_node, items);
        loading = true;
        listView.setAdapter(adapter);

        // Search is enabled only when there are concepts to search.
        if (getActivity() instanceof SearchableDrawerActivity) {
            ((SearchableDrawerActivity) getActivity()).setSearchEnabled(allConcepts != null && !allConcepts.isEmpty());
        }

        // With rows present, the dialog stays up after return and loading records that. An
        // empty list hides it here.
        if (adapter.getCount() == 0) {
            hideProgressDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_flashcard_concept_list, container, false);
        unbinder = ButterKnife.bind(this, v);

        // Cleared so no message shows before data arrives; the ListView then shows emptyText
        // whenever its adapter is empty.
        emptyText.setText("");
        listView.setEmptyView(emptyText);
        listView.addOnLayoutChangeListener(getLayoutChangeListener());

        if (allConcepts != null) {
            refreshList();
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        Log2.debug("onDestroyView");
        // unbind nulls listView and emptyText, and the null checks in the other methods guard
        // against that state.
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * position comes from the list's item click and indexes the current adapter, which holds the
     * filtered rows during a search. Analytics and navigation happen only when the host implements
     * Navigator, which receives the node id and name under "problemId" and "problemName".
     */
    public void onSubjectNodeClicked(int position) {
        HierarchyNode node = adapter.getItem(position);
        if (node == null) return;

        Bundle bundle = new Bundle();
        bundle.putLong("problemId", node.getId());
        bundle.putString("problemName", node.getName());

        if (getActivity() instanceof Navigator) {
            AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
            event.setCategory(AnalyticsEvent.EventCategory.FlashcardConceptList);
            event.setAction(AnalyticsEvent.EventAction.Selected);
            event.addParam(AnalyticsEvent.EventParam.TestId, node.getId());
            event.addParam(AnalyticsEvent.EventParam.TestName, node.getName());
            analyticsTracker.track(event.build());

            ((Navigator) getActivity()).navigateTo(Navigator.Destination.FlashcardConcept, bundle);
        }
    }
}
