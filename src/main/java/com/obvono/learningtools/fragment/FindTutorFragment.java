/*
 * Lets the user pick a tutoring subject and a zip code, then hands both to the hosting activity's
 * Navigator. onCreateView binds the views, injects preferences, the subject store and the image
 * loader, prefills the zip code from preferences and starts loadSubjects. That query runs off the
 * main thread and splits active subjects into a grid of top-level topics and a type-ahead list of
 * child subjects. Tapping a grid item leads to subject selection, while choosing a search
 * suggestion leads to the tutor list. The location button asks for fine location permission and
 * fills the zip code by geocoding the last known position.
 */
package com.obvono.learningtools.fragment;

import android.Manifest;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.adapter.CategoryButtonAdapter;
import com.obvono.learningtools.datamodel.IdItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import unnamed.AnalyticsEvent;
import unnamed.BaseFragment;
import unnamed.Subject;
import unnamed.AlertHelper;
import unnamed.Navigator;
import unnamed.UserPreferences;
import unnamed.TutoringCaller;
import unnamed.ActivityModule;
import unnamed.ImageLoader;
import unnamed.SpanFormatter;
import unnamed.SubjectStore;
import unnamed.Log2;
import unnamed.IdItemAdapter;
import unnamed.GridItemClickListener;
import unnamed.SubjectColumns;

public class FindTutorFragment extends BaseFragment implements GridItemClickListener {
  public CategoryButtonAdapter categoryAdapter;

  public AutoCompleteTextView subjectSearch;
  public ImageView clearSearch;
  public EditText zipCode;

  public Unbinder unbinder;
  public View rootView = null;
  /**
   * Read from preferences in onCreateView before loadSubjects runs, so the query can place that
   * subject first in the grid; 0 is its starting value.
   */
  public long selectedSubjectId = 0;
  /** The running subject query; its callbacks use the view, so it ends with the view. */
  public Subscription subjectQuery;

  @Inject public UserPreferences preferences;
  @Inject public SubjectStore subjectRepository;
  @Inject public ImageLoader imageLoader;

  public void locationClicked() {
    requestLocation();
  }

  public void callTutoringClicked() {
    // Does nothing when the hosting activity does not implement TutoringCaller.
    if (getActivity() instanceof TutoringCaller) {
      ((TutoringCaller) getActivity()).callTutoring(AnalyticsEvent.EventCategory.FindTutor);
    }
  }

  /**
   * {@link #requestLocation()} decorated with permission request code.
   * This method is triggered, thus, upon succeeding the permission request.
   */
  @AfterPermissionGranted(1)
  private void requestLocation() {
    // EasyPermissions reruns this method after the user grants request code 1, which is why the
    // same code is passed to requestPermissions below. When the permission is already held, it
    // goes straight to the lookup.
    String[] perms = {
        Manifest.permission.ACCESS_FINE_LOCATION
    };

    if (EasyPermissions.hasPermissions(getContext(), perms)) {
      lookupZipCode();
    } else {
      EasyPermissions.requestPermissions(this, getString(R.string.message_allow_location), 1, perms);
    }
  }

  public final void lookupZipCode() {
    // Uses the location the application already holds; no new position is requested here.
    Location location =
        LearningToolsApplication.getInstance().getLastLocation();

    // The location tap is tracked before any outcome is known, so it is counted whether or not a
    // zip code is found.
    AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
    builder.setCategory(AnalyticsEvent.EventCategory.FindTutor);
    builder.setAction(AnalyticsEvent.EventAction.Selected);
    builder.setTarget(AnalyticsEvent.EventTarget.Location);
    analyticsTracker.track(builder.build());

    // Show a toast message with an error in case of any problems.
    String errorText = null;
    if (location == null) {
      // Genymotion emulators get their own message.
      errorText = (Build.MANUFACTURER.toLowerCase().contains("genymotion")) ?
          getString(R.string.error_no_location_emulator) :
          getString(R.string.error_no_location);
    } else {
      Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());

      List<Address> addresses = null;

      try {
        // Asks for at most one address. An empty list leaves found false and gives the no-zip-code
        // message; the no-addresses message is only for a null result.
        addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

        if (addresses != null) {
          boolean found = false;

          for (Address address : addresses) {
            // Only a postal code of digits, optionally signed and with a decimal part, is
            // accepted. "94103" fills the field, while "SW1A 1AA" fails the match and, with no
            // other address, gives the no-zip-code error.
            if (address.getPostalCode() != null && address.getPostalCode().matches ("-?\\d+(\\.\\d+)?")) {
              zipCode.setText(address.getPostalCode());
              found = true;
              break;
            }
          }

          if (!found) {
            errorText = getString(R.string.error_no_zip_code);
          }
        } else {
          errorText = getString(R.string.error_no_addresses);
        }
      } catch (IOException ex) {
        // A geocoder IO failure shows the exception's message inside the toast text.
        errorText = getString(R.string.error_location_failure, ex.getLocalizedMessage());
      }
    }

    if (errorText != null) {
      Log2.error(errorText);

      // Default to the root coordinates.
      int x = 0;
      int y = 0;

      View root = getView();
      View entryZone = (root == null) ? null : root.findViewById(R.id.entry_zone);

      // Otherwise, move it left and down over the entry zone.
      if (entryZone != null) {
        // Example: an entry zone at left 16 and top 200 with height 48 puts the toast's top-left
        // corner at (16, 248), just below the zone.
        x = entryZone.getLeft();
        y = entryZone.getTop() + entryZone.getHeight();
      }

      // Show the error message.
      Toast error = Toast.makeText(getContext(), errorText, Toast.LENGTH_SHORT);

      // Without the view or its entry zone, the toast keeps its default position.
      if (root == null || entryZone == null) {
        error.show();
        return;
      }

      error.setGravity(Gravity.START | Gravity.TOP, x, y);
      error.show();
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // Inflated without attaching, so the fragment manager adds it to the container.
    rootView =
        inflater.inflate(R.layout.fragment_find_tutor, container, false);

    // Bind view elements.
    unbinder =
        ButterKnife.bind(this, rootView);

    // Injection must come before the preferences read below, which uses an injected field.
    LearningToolsApplication.getInstance().getAppComponent()
        .plus(new ActivityModule(getActivity())).inject(this);

    // Picking a suggestion sends its name and id to the tutor list, plus the zip code only if one
    // is typed, and records a search event.
    subjectSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IdItem chosen = (IdItem) parent.getAdapter().getItem(position);
        if (getActivity() instanceof Navigator) {
          Bundle args = new Bundle();
          args.putString("subjectName", chosen.getName());
          args.putLong("subjectId", chosen.getId());

          String zipCodeSequence = zipCode.getText().toString();

          if (!SpanFormatter.isNullOrEmpty(zipCodeSequence)) {
            args.putString("zipCode", zipCodeSequence);
          }

          AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
          builder.setCategory(AnalyticsEvent.EventCategory.FindTutor);
          builder.setAction(AnalyticsEvent.EventAction.Search);
          builder.addParam(AnalyticsEvent.EventParam.Value, chosen.getName());
          analyticsTracker.track(builder.build());
          ((Navigator) getActivity()).navigateTo(Navigator.Destination.TutorList, args);
        }
      }
    });

    // Selecting a suggestion this way navigates like a click but records no analytics event.
    subjectSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        IdItem chosen = (IdItem) parent.getAdapter().getItem(position);
        if (getActivity() instanceof Navigator) {
          Bundle args = new Bundle();
          args.putString("subjectName", chosen.getName());
          args.putLong("subjectId", chosen.getId());

          String zipCodeSequence = zipCode.getText().toString();

          if (!SpanFormatter.isNullOrEmpty(zipCodeSequence)) {
            args.putString("zipCode", zipCodeSequence);
          }
          ((Navigator) getActivity()).navigateTo(Navigator.Destination.TutorList, args);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    subjectSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the clear control only while the search box holds text.
        clearSearch.setVisibility(subjectSearch.getText().length() == 0 ? View.GONE
            : View.VISIBLE);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    // Hidden at start, because the box begins empty and the watcher only runs on changes.
    clearSearch.setVisibility(View.GONE);

    // A saved zip code prefills the field; a null or empty one leaves it blank.
    String zip = preferences.getZipCode();
    if (!SpanFormatter.isNullOrEmpty(zip)) {
      zipCode.setText(zip);
    }

    // Use the icon font for the location target.
    Typeface font = Typeface.createFromAsset(
        getActivity().getAssets(), "fonts/fontawesome-webfont.ttf");

    TextView locationTarget = rootView.findViewById(R.id.location_target);

    if (locationTarget != null) {
      locationTarget.setTypeface(font);
    }

    // Set the chooser title.
    CharSequence styledMsg = SpanFormatter.format(
        getString(R.string.choose_your_category),
        new SpanFormatter.Arg(
            "%s",
            getString(R.string.your),
            new StyleSpan(Typeface.ITALIC),
            new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.TutorDetailText))));

    // The "%s" placeholder in choose_your_category is replaced by the "your" string, styled italic
    // in the tutor detail color.
    TextView subjectChooser = rootView.findViewById(R.id.choose_subject);
    subjectChooser.setText(styledMsg);

    AlertHelper.hideKeyboard(getActivity());

    // Must be read before loadSubjects so onNext can match subjects against it.
    selectedSubjectId = preferences.getSelectedSubjectId();

    loadSubjects();

    return rootView;
  }

  /**
   * The progress dialog shown here is hidden in onCompleted or onError.
   */
  public final void loadSubjects() {
    showProgressDialog(R.string.progress_loading);

    // Both lists are filled by onNext and read when building adapters, and each call starts with
    // fresh lists.
    final List<IdItem> idItems = new ArrayList<>();
    final List<Subject> topics = new ArrayList<>();

    // Only active subjects are requested, sorted by name ascending, so both the grid and the
    // search list stay alphabetical, apart from the selected topic moved to the front.
    String selection = SubjectColumns.ACTIVE + "=1";
    String sortOrder = SubjectColumns.NAME + " asc";

    // Subscribe to subject query.
    subjectQuery = subjectRepository.query(
        true, selection, null, null, null, sortOrder, null)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<Subject>>() {
          @Override
          public void onError(Throwable e) {
            // On error the grid adapter is never installed, so the grid stays empty.
            hideProgressDialog();
            Log2.debug("e class: %s", e.getClass().getName());
            Log2.debug("Subject Subscriber error: %s", e.getMessage());
          }

          // Runs after onNext, so topics already holds the grid order; the grid view is found by
          // id in the kept root view.
          @Override
          public void onCompleted() {
            // Dismiss the wait.
            hideProgressDialog();

            // Install the adapter into the gridview.
            categoryAdapter =
                new CategoryButtonAdapter(
                    getContext(),
                    imageLoader,
                    R.layout.row_category_button,
                    topics);

            ((GridView) rootView.findViewById(R.id.gridview))
                .setAdapter(categoryAdapter);
          }

          @Override
          public void onNext(List<Subject> subjects) {
            // Example: sorted input Algebra (id 5, parent 1), Math (id 1, parent 0), Science (id
            // 2, parent 0) with selectedSubjectId 2 gives idItems [Algebra]. Science is skipped in
            // the loop and then inserted at index 0, so topics becomes [Science, Math].
            Subject selectedTopic = null;

            for (Subject subject : subjects) {
              // Check here if subject has a parent.
              // If a subject has no parent, then it
              // belongs in the main grid.

              // If it's a subject, then it belongs in the type-ahead.
              if (subject.getParentId() == 0) {
                if (!matchesSubject(subject, selectedSubjectId)) {
                  topics.add(subject);
                }
              } else {
                idItems.add(new IdItem(subject.getName(), subject.getId()));
              }

              // Look for the selected subject in the list.
              if (selectedSubjectId == subject.getId()) {
                // The match is checked for every subject, so a selected child subject goes into
                // the search list and is also placed at the head of the grid.
                selectedTopic = subject;
              }
            }

            // If a subject was selected, put it at the head of the grid.
            if (selectedTopic != null) {
              topics.add(0, selectedTopic);
            }

            // Set up the search adapter.
            IdItemAdapter searchAdapter =
                new IdItemAdapter(
                    getContext(),
                    android.R.layout.simple_list_item_1,
                    android.R.id.text1, idItems);

            subjectSearch.setAdapter(searchAdapter);
            // The hint shows how many child subjects can be searched, one in the example above.
            subjectSearch.setHint(
                getString(R.string.search_num_subjects, idItems.size()));
          }
        });
  }

  /**
   * Used in onNext to keep the selected topic out of the loop's additions, so it is added only
   * once, at the head.
   */
  public final boolean matchesSubject(Subject subject, long selectedId) {
    // Returns true if and only if the subject
    // matches the subject identifier.
    return selectedId == subject.getId();
  }

  public void onClearSearchClicked()
  {
    // Emptying the text fires the watcher, which hides the clear control.
    subjectSearch.setText("");
  }

  @Override
  public void onDestroyView() {
    // Relies on onCreateView having called loadSubjects, which is where subjectQuery is set.
    subjectQuery.unsubscribe();
    unbinder.unbind();
    super.onDestroyView();
  }

  public void onGridItemClick(int pos) {
    // The adapter supplies the topic at that grid position; a null item is ignored.
    Subject topic = categoryAdapter.getItem(pos);
    if (topic != null) {
      Log2.debug("They tapped on the %s button",
          topic.getName());

      if (getActivity() instanceof Navigator) {
        Bundle args = new Bundle();

        // Update the preferred zip code.
        String zipCodeSequence = zipCode.getText().toString();

        // Only a non-empty zip code replaces the saved preference, but the arguments below carry
        // the typed text even when it is empty.
        if (!SpanFormatter.isNullOrEmpty(zipCodeSequence)) {
          preferences.setZipCode(zipCodeSequence);
        }

        AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
        builder.setCategory(AnalyticsEvent.EventCategory.FindTutor);
        builder.setAction(AnalyticsEvent.EventAction.Selected);
        builder.addParam(AnalyticsEvent.EventParam.SubjectName, topic.getName());
        builder.addParam(AnalyticsEvent.EventParam.ZipCode, zipCodeSequence);
        analyticsTracker.track(builder.build());

        // Here zipCode is always put, unlike the search listeners, which omit an empty one.
        args.putString("zipCode", zipCodeSequence);
        args.putString("subjectName", topic.getName());
        args.putLong("subjectId", topic.getId());

        ((Navigator) getActivity()).navigateTo(Navigator.Destination.SelectTutorSubject, args);
      }
    }
  }
}
