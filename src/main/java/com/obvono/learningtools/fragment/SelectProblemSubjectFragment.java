/*
 * Shows the subjects of one section in a SectionGridView, grouped under section headers, and
 * reports the chosen subject. onCreateView binds the grid, injects the repository, reads the
 * subject and section IDs from the arguments, wires the click handler and builds a listener whose
 * callbacks run on the UI thread. onResume registers that listener and starts a load, and onPause
 * removes it. A load result is stored in `sections` and turned into headers by toGridHeaders,
 * which drops the section's prefix from child names. startSearch filters the grid and retitles the
 * page, and clearSearch restores the title captured at creation.
 */
package com.obvono.learningtools.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvono.common.control.SectionGridView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.activity.SelectProblemSubjectActivity;
import com.obvono.learningtools.activity.VTActivity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import unnamed.AnalyticsEvent;
import unnamed.AlertHelper;
import unnamed.ActivityModule;
import unnamed.BaseFragment;
import unnamed.ProblemSubject;
import unnamed.ProblemSubjectListener;
import unnamed.SearchableFragment;
import unnamed.SectionItem;
import unnamed.Section;
import unnamed.Session;
import unnamed.SubjectRepository;
import unnamed.SubjectSection;
import unnamed.Log2;

/**
 * Lets the user select a problem subject from a grid grouped by section.
 */
public class SelectProblemSubjectFragment extends BaseFragment implements SearchableFragment
{
	/**
	 * Set by the binding class and set to null again on unbind, which is why the callbacks and
	 * search methods check it for null.
	 */
	public SectionGridView sectionGrid;

	public Unbinder unbinder;

	@Inject public SubjectRepository presenter;

	public List<SubjectSection> sections;

	public long problemSubjectId;

	/**
	 * Read from the "sectionId" argument, 0 if it is absent, and passed to presenter.loadSubjects.
	 */
	public int sectionId;

	public String defaultTitle;

	/**
	 * Built in onCreateView, added in onResume and removed in onPause, so it is registered only
	 * while the fragment is resumed.
	 */
	public SubjectRepository.Listener subjectsListener;

	public SelectProblemSubjectFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		final View rootView = inflater.inflate(R.layout.fragment_select_problem_subject, container, false);
		unbinder = ButterKnife.bind(this, rootView);
		// With no signed-in user the method returns before injection, leaving presenter and
		// subjectsListener null, and onResume's null checks skip both.
		if (Session.getCurrentUser() == null)
			return null;

		// presenter is null until this injection has run.
		LearningToolsApplication.getInstance().getAppComponent().plus(new ActivityModule(getActivity())).inject(this);

		if (getArguments() != null)
		{
			problemSubjectId = getArguments().getLong("problemSubjectId");
			sectionId = getArguments().getInt("sectionId");

			Log2.debug("The passed problem subject ID is %d with section ID %d", problemSubjectId, sectionId);
		}

		sectionGrid.setNoResultsStringResId(R.string.message_no_subjects);
		sectionGrid.setOnSectionClickedListener(new SectionGridView.SectionClickListener()
		{
			@Override
			public void onSectionClicked(SectionGridView gridView, Section header, SectionItem child)
			{
				// The repository is told of every pick, but the analytics event and
				// onSubjectSelected happen only when the host is a SelectProblemSubjectActivity.
				presenter.selectSubject(child.getId());

				if (getActivity() instanceof SelectProblemSubjectActivity)
				{
					AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
					builder.setCategory(AnalyticsEvent.EventCategory.SelectSubject);
					builder.setAction(AnalyticsEvent.EventAction.Selected);
					builder.addParam(AnalyticsEvent.EventParam.SubjectName, child.getName());
					analyticsTracker.track(builder.build());
					((SelectProblemSubjectActivity)getActivity()).onSubjectSelected(child.getName(), child.getId());
				}
			}
		});

		// Captured before any search changes the title, so clearSearch can put it back. The
		// host must be a VTActivity.
		defaultTitle = ((VTActivity)getActivity()).getPageTitle();

		subjectsListener = new ProblemSubjectListener()
		{
			@Override
			public void onSubjectsLoaded(final List<SubjectSection> sections)
			{
				// The callback can arrive after the fragment is detached, and in that case the
				// result is dropped.
				if (getActivity() != null)
				{
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							hideProgressDialog();
							// Stored so that buildGridData can turn it into headers.
							SelectProblemSubjectFragment.this.sections = sections;
							buildGridData();

							// sectionGrid is null once onDestroyView has unbound the views.
							if (sectionGrid != null)
								sectionGrid.requestLayout();
						}
					});
				}
			}

			@Override
			public void onError(final String reason)
			{
				if (getActivity() != null)
				{
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							hideProgressDialog();
							AlertHelper.showAlert(getActivity(), getString(R.string.title_dialog_select_subject), reason, true);
						}
					});
				}
			}
		};

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		unbinder.unbind();

		super.onDestroyView();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// presenter stays null when onCreateView returned early without a user.
		if (presenter != null)
			presenter.removeListener(subjectsListener);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (presenter != null)
			presenter.addListener(subjectsListener);

		// A load is started only with a signed-in user, and loadSubjects itself skips it if the
		// grid already has headers.
		if (presenter != null && Session.getCurrentUser() != null)
			loadSubjects();
	}

	public final void buildGridData()
	{
		// A null or empty list leaves the grid's current headers unchanged.
		if (sections != null && !sections.isEmpty())
		{
			if (sectionGrid != null)
			{
				List<Section> headers = toGridHeaders(sections);
				sectionGrid.setHeaders(headers);
			}
			else
				Log2.warn("warning: at buildGridData time sectionGrid is null");
		}
	}

	/** Create a tree data model to populate the grid view with. */
	public final List<Section> toGridHeaders(List<SubjectSection> sections)
	{
		// Each SubjectSection becomes one header, with ID 0L, holding one item per subject.
		List<Section> headers = new ArrayList<>(sections.size());

		for (SubjectSection section : sections)
		{
			Section header = new Section(section.getName(), 0L);
			headers.add(header);

			String sectionName = section.getName();
			// A trailing "s" is dropped before matching, so a section named "Videos" gives the
			// prefix "Video".
			if (sectionName.endsWith("s"))
				sectionName = sectionName.substring(0, sectionName.length() - 1);

			List<ProblemSubject> subsets = section.getSubjects();
			for (ProblemSubject data : subsets)
			{
				SectionItem sectionChild;

				// if subject matches section, just remove it, e.g. if section=="Math", s="Math: Video", then new s="Video"
				// The section name must end a word: "Mathematics 2" under section "Math" keeps its name.
				if (data.getName().startsWith(sectionName) && (data.getName().length() == sectionName.length()
						|| !Character.isLetterOrDigit(data.getName().charAt(sectionName.length()))))
				{
					// Searching from the end of the prefix: a name that is only the section's has no
					// space, gives -1 and keeps the full name.
					int index = data.getName().indexOf(' ', sectionName.length());

					// Example: prefix "Video" and subject "Video Lessons" gives index 5, so the
					// item shows "Lessons" and also keeps the full name. "Video" alone gives -1
					// and stays a plain item.
					if (index != -1)
						sectionChild = new SectionItem(data.getName().substring(index + 1), data.getName(), data.getId());
					else
						sectionChild = new SectionItem(data.getName(), data.getId());
				}
				else
					sectionChild = new SectionItem(data.getName(), data.getId());

				header.addItem(sectionChild);
			}
		}

		return headers;
	}

	public final void loadSubjects()
	{
		// The grid must already be bound here, and if it has headers, no new load or progress
		// dialog starts.
		if (!sectionGrid.hasHeaders())
		{
			showProgressDialog(R.string.progress_loading_subjects);

			presenter.loadSubjects(sectionId, "");
		}
	}

	@Override
	public void startSearch(String query)
	{
		if (sectionGrid != null)
		{
			// Filtering is done by the grid, and the page title then shows the query.
			sectionGrid.applyFilter(query);

			// Log the search component
			AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
			builder.setCategory(AnalyticsEvent.EventCategory.SelectSubject);
			builder.setAction(AnalyticsEvent.EventAction.Search);
			builder.addParam(AnalyticsEvent.EventParam.Value, query);
			analyticsTracker.track(builder.build());

			((VTActivity)getActivity()).setPageTitle(getString(R.string.title_searched, query));
		}
	}

	@Override
	public void clearSearch()
	{
		if (sectionGrid != null)
		{
			// A null filter shows all items again.
			sectionGrid.applyFilter(null);

			((VTActivity)getActivity()).setPageTitle(defaultTitle);
		}
	}
}
