/*
 * Lets the user walk down a subject tree one level at a time in a grid. selectionPath holds the
 * chain of chosen subjects, starting with the root from the arguments. Each tap appends an entry
 * and loads that entry's children, and goBack pops an entry and reloads the level above.
 * loadSubjects queries SubjectStore on an IO thread and delivers the rows on the main thread.
 * There onNext collects them, putting the parent first below the top level, and onCompleted either
 * shows them or, for a leaf, pops the entry and opens the tutor list. The path is saved to the
 * instance state and restored when the view is recreated.
 */
package com.obvono.learningtools.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvono.learningtools.R;
import com.obvono.learningtools.adapter.SubjectButtonAdapter;
import com.obvono.learningtools.datamodel.IdItem;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import unnamed.AnalyticsEvent;
import unnamed.BaseFragment;
import unnamed.AppComponentProvider;
import unnamed.Log2;
import unnamed.Navigator;
import unnamed.Session;
import unnamed.SpanFormatter;
import unnamed.SubjectColumns;
import unnamed.Subject;
import unnamed.SubjectStore;

public class SelectSubjectFragment extends BaseFragment
{
	public View rootView;
	public SubjectButtonAdapter adapter;
	/**
	 * Index 0 is the root, and the last entry is the level whose children are loaded and shown.
	 */
	public List<IdItem> selectionPath = new ArrayList<>();
	public String subjectName;
	/**
	 * Stays 0 when there are no arguments, so that root entry loads subjects whose parent ID is 0.
	 */
	public long subjectId = 0L;

	public GridView gridView;
	public Unbinder unbinder;

	@Inject public SubjectStore presenter;

	public SelectSubjectFragment()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_select_subject, container, false);
		unbinder = ButterKnife.bind(this, rootView);

		Log2.debug("Creating Select Subject Fragment");

		// Get the presenter
		((AppComponentProvider) getActivity()).getAppComponent().inject(this);

		SpannableString text = SpanFormatter.format(
				getString(R.string.choose_your_subject),
				new SpanFormatter.Arg("%s", getString(R.string.your),
						new StyleSpan(Typeface.ITALIC),
						new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.TutorDetailText))));
		((TextView) rootView.findViewById(R.id.choose_subject)).setText(text);

		Bundle bundle = getArguments();
		if (bundle != null)
		{
			subjectId = bundle.getLong("subjectId", 0L);
			subjectName = bundle.getString("subjectName");
		}

		// Restore the saved selection path
		if (savedInstanceState != null)
		{
			Parcelable[] parcelables = savedInstanceState.getParcelableArray("idArray");

			if (parcelables != null && parcelables.length != 0)
			{
				for (Parcelable p : parcelables)
				{
					selectionPath.add((IdItem) p);
				}

				// A restored path reloads the deepest saved level, not the root.
				loadSubjects(selectionPath.get(selectionPath.size() - 1).getId());
			}
		}

		if (selectionPath.isEmpty())
		{
			selectionPath.add(new IdItem(subjectName, subjectId));
			loadSubjects(subjectId);
		}

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		unbinder.unbind();

		super.onDestroyView();
	}

	public void onGridItemClick(int position)
	{
		Subject subject = adapter.getItem(position);

		if (subject != null)
		{
			// Below the top level the first item is the parent subject itself
			if (selectionPath.size() > 1 && position == 0)
			{
				Bundle bundle = new Bundle();
				bundle.putString("subjectName", subject.getName());
				bundle.putLong("subjectId", subject.getId());
				((Navigator) getActivity()).navigateTo(Navigator.Destination.TutorList, bundle);
				return;
			}

			Log2.debug("They tapped on the %s button", subject.getName());

			// Log the subject selected
			AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
			builder.setCategory(AnalyticsEvent.EventCategory.SelectSubject);
			builder.setAction(AnalyticsEvent.EventAction.Selected);
			builder.addParam(AnalyticsEvent.EventParam.SubjectName, subject.getName());
			analyticsTracker.track(builder.build());

			// Appended before the load, so that onNext and onCompleted treat it as the parent of
			// the rows they receive.
			selectionPath.add(new IdItem(subject.getName(), subject.getId()));

			loadSubjects(subject.getId());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The path becomes empty when the root itself has no children (see onCompleted), so returning
		// here finishes the activity.
		if (selectionPath.isEmpty())
		{
			getActivity().finish();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);

		// Parcel the items
		state.putParcelableArray("idArray", selectionPath.toArray(new IdItem[selectionPath.size()]));
	}

	/**
	 * @return true if there was a previous level to go back to, otherwise false
	 */
	public boolean goBack()
	{
		// The root entry is never removed here, and false tells the caller that there is no level
		// above.
		if (selectionPath.size() > 1)
		{
			// Drop the last one from the selectionPath
			selectionPath.remove(selectionPath.size() - 1);

			// Move to proper one
			loadSubjects(selectionPath.get(selectionPath.size() - 1).getId());

			return true;
		}

		return false;
	}

	public final void loadSubjects(final long parentId)
	{
		// Without a user, nothing is queried and no progress dialog is shown.
		if (Session.getCurrentUser() == null)
			return;

		showProgressDialog(R.string.progress_loading);

		// Filled by onNext and read by onCompleted; a new list per call keeps loads apart.
		final List<Subject> subjects = new ArrayList<>();

		// Query the child subjects of the given subject
		presenter.query(false, SubjectColumns.ACTIVE + "=1" + " AND " + SubjectColumns.PARENT_ID + "=" + parentId,
				null, null, null, SubjectColumns.ORDER+" asc", null)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<Subject>>()
				{
					@Override
					public void onError(Throwable throwable)
					{
						hideProgressDialog();
						Log2.error("Subject Subscriber error: %s", throwable.getMessage());

						// As for a leaf, the level that was not loaded comes off the path, which then
						// matches the grid again; the root entry stays.
						if (selectionPath.size() > 1)
						{
							selectionPath.remove(selectionPath.size() - 1);
						}
					}

					@Override
					public void onCompleted()
					{
						final FragmentActivity activity = getActivity();

						// The result may arrive after the fragment is detached, and then it is
						// ignored, leaving the path as it was.
						if (activity != null && isAdded())
						{
							hideProgressDialog();

							// Read before any removal, so the leaf branch still has the tapped
							// subject to pass to the tutor list.
							IdItem parentSelectedItem = selectionPath.get(selectionPath.size() - 1);

							// No children means the last entry is a leaf. The entry is popped and
							// the tutor list opened only when the host is a Navigator.
							if (subjects.isEmpty())
							{
								if (activity instanceof Navigator)
								{
									// If at bottom, and with no actual results, then drop last one and go
									selectionPath.remove(selectionPath.size() - 1);

									Bundle bundle = new Bundle();
									bundle.putString("subjectName", parentSelectedItem.getName());
									bundle.putLong("subjectId", parentSelectedItem.getId());
									((Navigator) activity).navigateTo(Navigator.Destination.TutorList, bundle);
								}
							}
							else
							{
								SpannableString text = SpanFormatter.format(
										getString(R.string.choose_your_subject),
										new SpanFormatter.Arg("%s", selectionPath.size() == 1 ? getString(R.string.your) : parentSelectedItem.getName(),
												new StyleSpan(Typeface.ITALIC),
												new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.ListItemDetailText))));
								((TextView)rootView.findViewById(R.id.choose_subject)).setText(text);

								// The slide animation plays only when an adapter is being
								// replaced, so the first load appears without it.
								if (adapter != null)
								{
									LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_slide_right);
									gridView.setLayoutAnimation(lac);
									gridView.startLayoutAnimation();
								}

								// Init the adapter
								adapter = new SubjectButtonAdapter(activity, R.layout.row_subject_button, subjects);
								gridView.setAdapter(adapter);
							}
						}
					}

					@Override
					public void onNext(List<Subject> list)
					{
						// Below the top level, put the parent subject first
						if (!list.isEmpty())
						{
							IdItem parentSelectedItem = selectionPath.get(selectionPath.size() - 1);

							// At the top level the parent is not shown, so the grid holds only the
							// children.
							if (selectionPath.size() > 1)
							{
								// Fake subject standing for the parent
								Subject parentSubject = new Subject();
								parentSubject.setId(parentSelectedItem.getId());
								parentSubject.setName(parentSelectedItem.getName());

								subjects.add(parentSubject);
							}

							// Add the array
							subjects.addAll(list);
						}
					}
				});
	}
}
