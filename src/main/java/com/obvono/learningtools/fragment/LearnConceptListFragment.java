/*
 * Shows subject nodes in a ListView and lets the host activity's search narrow them.
 * setSubjectNodes may arrive before or after onCreateView, and either order works. updateListView
 * returns early until a context, the nodes and the list view all exist, and onCreateView calls it
 * again. startSearch fills filteredNodes, clearSearch sets it back to null, and updateListView
 * shows the filtered list whenever it is non-null. A row click sends an analytics event and
 * navigates only when the activity is a Navigator.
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
import unnamed.AppComponent;
import unnamed.BaseFragment;
import unnamed.AppComponentProvider;
import unnamed.Log2;
import unnamed.Navigator;
import unnamed.SearchableFragment;
import unnamed.StringSimilarity;
import unnamed.SubjectNode;
import unnamed.SubjectNodeMapper;

public class LearnConceptListFragment extends BaseFragment implements SearchableFragment {

  // View elements
  public Unbinder unbinder;
  public ListView listView;
  public TextView emptyText;

  public HierarchyNodeAdapter hierarchyAdapter;
  public List<SubjectNode> subjectNodes;
  /**
   * Null means no search is active; a non-null empty list means a search matched nothing.
   */
  public List<SubjectNode> filteredNodes;

  public void setSubjectNodes(List<SubjectNode> nodes) {
    Log2.debug("set subject nodes");
    // The mapped list is kept, but the empty check below tests the incoming list.
    subjectNodes = SubjectNodeMapper.toSubjectNodes(nodes);
    // emptyText is null until the view is bound, so the message is then set later by the view
    // setup.
    if (nodes.isEmpty() && emptyText != null) {
      emptyText.setText(R.string.message_no_concept_test);
    }
    updateListView();
  }

  /* Search methods */

  @Override public void startSearch(String query) {
    Log2.debug("Performing search for %s", query);
    // Before any nodes arrive a search is ignored entirely, including the title change.
    if (subjectNodes == null) return;
    ((VTActivity)getActivity()).setPageTitle(getString(R.string.title_searched, query));
    filteredNodes = new ArrayList<>();
    // Matching is case-insensitive: a node matches if its whole name contains the query, for
    // example "cell" in "Cell Biology", or else if any single space-separated word scores above
    // 0.7.
    String lowerQuery = query.toLowerCase();
    StringSimilarity stringmetric = new StringSimilarity();
    for (SubjectNode sn : subjectNodes) {
      String lowername = sn.getName().toLowerCase();
      if (lowername.contains(lowerQuery)) {
        filteredNodes.add(sn);
        continue;
      }
      // Otherwise accept the node if any single word is similar enough to the query
      String[] stringSplit = lowername.split(" ");
      for (String str : stringSplit) {
        // The comparison is strict, so a score of exactly 0.7 does not match; the break and the
        // earlier continue add each node at most once.
        if (stringmetric.similarity(str, lowerQuery) > 0.7) {
          filteredNodes.add(sn);
          break;
        }
      }
    }
    // Without a view the filter is kept for updateListView, which onCreateView calls.
    if (listView == null) return;
    // Unlike updateListView, this path shows no progress dialog and does not change whether search
    // is enabled.
    hierarchyAdapter = new HierarchyNodeAdapter(getContext(), R.layout.row_hierarchy_node, filteredNodes);
    emptyText.setText(getString(R.string.message_no_test_filter, query));
    listView.setAdapter(hierarchyAdapter);
  }

  @Override public void clearSearch() {
    // With no active search there is nothing to restore, so repeated calls do nothing.
    if (filteredNodes == null) return;
    filteredNodes = null;
    Log2.debug("Search was cancelled, return to showing all data");
    if (emptyText != null) {
      emptyText.setText(R.string.message_no_concept_test);
    }
    hierarchyAdapter = new HierarchyNodeAdapter(getContext(), R.layout.row_hierarchy_node, subjectNodes);
    if (listView != null) {
      listView.setAdapter(hierarchyAdapter);
    }
  }

  /**
   * Uses the filtered list while a search is active, otherwise the full list. Skipped until a
   * context, the nodes and the view exist; onCreateView calls it again.
   */
  public final void updateListView() {
    if (getContext() == null || subjectNodes == null || listView == null) return;
    // The dialog is hidden by this method only when the adapter has no rows.
    showProgressDialog(R.string.progress_loading);
    hierarchyAdapter = new HierarchyNodeAdapter(
        getContext(),
        R.layout.row_hierarchy_node,
        filteredNodes == null ? subjectNodes : filteredNodes);
    loading = true;
    listView.setAdapter(hierarchyAdapter);
    // Search availability depends on the full list, not the filtered one, so a search that matches
    // nothing still leaves search enabled.
    if (getActivity() instanceof SearchableDrawerActivity) {
      ((SearchableDrawerActivity)getActivity()).setSearchEnabled(
          subjectNodes != null && !subjectNodes.isEmpty());
    }
    if (hierarchyAdapter.getCount() == 0) {
      hideProgressDialog();
    }
  }

  /* Lifecycle methods */

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_learn_concept_list, container, false);
    // Binding must happen before emptyText and listView are used below.
    unbinder = ButterKnife.bind(this, view);

    // Inject the dependencies.
    AppComponent component = ((AppComponentProvider)getActivity()).getAppComponent();
    // Without a component the fragment gets no view, and the list setup below is skipped.
    if (component == null) return null;
    component.inject(this);

    // Set up empty list text
    emptyText.setText("");
    // The list shows emptyText whenever its adapter has no rows.
    listView.setEmptyView(emptyText);
    listView.addOnLayoutChangeListener(getLayoutChangeListener());

    // Nodes set before the view existed are displayed now.
    if (subjectNodes != null) {
      updateListView();
    }
    return view;
  }

  @Override public void onDestroyView() {
    Log2.debug("onDestroyView");
    // unbind nulls listView and emptyText, so later search or update calls skip their view work.
    unbinder.unbind();
    super.onDestroyView();
  }

  /* click event handlers */

  public void onSubjectNodeClicked(int position) {
    // The position indexes the current adapter, which is the filtered list while a search is
    // active.
    SubjectNode selectedSubjectNode = (SubjectNode) hierarchyAdapter.getItem(position);
    if (selectedSubjectNode != null) {
      Bundle bundle = new Bundle();
      bundle.putLong("subjectNodeId", selectedSubjectNode.getId());
      bundle.putString("subjectNodeName", selectedSubjectNode.getName());
      // The bundle's id and name are used only here, so a non-Navigator activity makes the click
      // do nothing.
      if (getActivity() instanceof Navigator) {
        AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
        builder.setCategory(AnalyticsEvent.EventCategory.LearnConceptList);
        builder.setAction(AnalyticsEvent.EventAction.Selected);
        builder.addParam(AnalyticsEvent.EventParam.TestId, selectedSubjectNode.getId());
        builder.addParam(AnalyticsEvent.EventParam.TestName, selectedSubjectNode.getName());
        analyticsTracker.track(builder.build());
        ((Navigator)getActivity()).navigateTo(Navigator.Destination.LearnConcept, bundle);
      }
    }
  }

}
