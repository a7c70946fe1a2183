/*
 * Shows the results of a tutor search as a list, filtered by the subject and zip code from the
 * fragment arguments. onCreateView binds and injects, wires the touch and click listeners,
 * registers on the event bus, then starts the search behind a progress dialog. The searcher's
 * ResultEvent or ErrorEvent arrives on the main thread and leads to showTutors or showError. A row
 * click opens a zoomed image only if the finger went down on the row's image, which relies on the
 * touch listener having recorded the down point. Adapter row callbacks navigate through the host
 * activity and pass the tutor in a static application field.
 */
package com.obvono.learningtools.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.activity.ImageOverlayActivity;
import com.obvono.learningtools.activity.RequestTutorActivity;
import com.obvono.learningtools.adapter.TutorAdapter;
import com.obvono.learningtools.datamodel.ExpandImageInfo;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AlertHelper;
import unnamed.AnalyticsEvent;
import unnamed.AppComponentProvider;
import unnamed.BaseFragment;
import unnamed.EventBusHelper;
import unnamed.ImageLoader;
import unnamed.Log2;
import unnamed.LoginPrompter;
import unnamed.Navigator;
import unnamed.ResultListener;
import unnamed.Session;
import unnamed.SpanFormatter;
import unnamed.Tutor;
import unnamed.TutorRowListener;
import unnamed.TutorSearcher;

public class TutorListFragment extends BaseFragment
    implements TutorRowListener {

  /*
    INSTANCE VARIABLES
   */
  public Unbinder unbinder;
  /**
   * Set by the view binding and nulled on unbind, which is why the UI callbacks check it for null.
   */
  public ListView listView;
  public TextView emptyView;

  // EVENT BUS
  @Inject public EventBusHelper eventBus;

  @Inject public ImageLoader imageLoader;
  @Inject public TutorSearcher tutorSearcher;

  public View tutorNameView;
  public View tutorImageView;

  /**
   * These three are read from the arguments in onCreateView and stay null if no arguments were
   * passed.
   */
  public Long subjectId;
  public String subjectName;
  public String zipCode;
  /**
   * Position of the last ACTION_DOWN in the list's own coordinates, or -1 before the first touch;
   * the item click listener reads it.
   */
  public float touchX = -1, touchY = -1;
  public TutorAdapter adapter;
  /**
   * Reused for every click's hit test instead of allocating a new rectangle per click.
   */
  public Rect hitRect = new Rect();
  public int[] location = new int[2];
  public float imageWidth, imageHeight;
  /**
   * Action bar height minus status bar height, in pixels. The hit test uses it to bring the
   * image's screen rectangle and the list-relative touch point together.
   */
  public int toolbarOffset;
  /**
   * lastSelected is the first visible row when state was saved, or -1 if none; showTutors scrolls
   * back to it.
   */
  public int lastSelected = -1, statusBarHeight = 0;

  // ===============
  // PUBLIC METHODS
  // ===============

  @Override
  public View onCreateView (LayoutInflater inflater,
                            ViewGroup container,
                            Bundle savedInstanceState) {
    super.onCreateView (inflater, container, savedInstanceState);
    View view = inflater.inflate (R.layout.fragment_tutor_list, container, false);
    unbinder = ButterKnife.bind (this, view);
    // Without a signed-in user, null is returned before injection, so eventBus stays null and no
    // listener or search is set up.
    if (Session.getCurrentUser () == null) {
      return null;
    }
    ((AppComponentProvider) getActivity ()).getAppComponent ().inject (this);

    imageWidth = getResources ().getDimension (R.dimen.tutor_image_width_row);
    imageHeight = getResources ().getDimension (R.dimen.tutor_image_height_row);

    if (savedInstanceState != null) {
      Log2.debug ("Created with savedInstanceState");
      lastSelected = savedInstanceState.getInt ("lastSelected");
    } else {
      Log2.debug ("Created WITHOUT savedInstanceState");
    }

    listView.setEmptyView (emptyView);
    // Returning false lets the list still handle the touch and fire the item click; only the down
    // position is kept.
    listView.setOnTouchListener (
        new View.OnTouchListener () {
          @Override
          public boolean onTouch (View view, MotionEvent event) {
            if (event.getAction () == MotionEvent.ACTION_DOWN) {
              touchX = event.getX ();
              touchY = event.getY ();
            }
            return false;
          }
        });

    listView.setOnItemClickListener (
        new AdapterView.OnItemClickListener () {
          @Override
          public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
            Tutor tutor = adapter.getItem (position);
            boolean isTouchedInBounds = false;

            // The zoom opens only from a row that contains a tutor_image view; clicks anywhere
            // else on the row do nothing in this listener.
            ImageView tutorImage = view.findViewById (
                R.id.tutor_image);
            if (tutorImage != null) {
              tutorImage.getHitRect (hitRect);
              tutorImage.getLocationOnScreen (location);
              // getHitRect gives the rectangle relative to the row, so every edge is replaced with
              // the image's on-screen position and size.
              hitRect.left = location[0];
              hitRect.top = location[1] - toolbarOffset;
              hitRect.right = hitRect.left + tutorImage.getWidth ();
              hitRect.bottom = hitRect.top + tutorImage.getHeight ();

              // Example: with toolbarOffset 96 and statusBarHeight 72, a touch at y 40 is tested
              // at y 208. An image whose screen top is 400 has a rectangle top of 304, so that
              // touch misses the image.
              isTouchedInBounds = hitRect.contains (
                  (int) touchX,
                  (int) touchY + toolbarOffset + statusBarHeight); // Account for toolbar height
            }
            if (isTouchedInBounds) {
              showExpandedImage (view, tutor.getImageUrl ());
            }
          }
        });

    if (getArguments () != null) {
      zipCode = getArguments ().getString ("zipCode");
      // Bundle.getLong returns 0 for a missing key, so subjectId is non-null whenever arguments
      // exist.
      subjectId = getArguments ().getLong ("subjectId");
      subjectName = getArguments ().getString ("subjectName");
    }

    // Registered before the search starts, so the result or error event posted for it reaches this
    // fragment; onDestroyView unregisters.
    eventBus.register (this);

    TypedValue tv = new TypedValue ();
    // If the theme has no action bar size, 10 pixels is used instead.
    if (getContext ().getTheme ().resolveAttribute (android.R.attr.actionBarSize, tv, true)) {
      toolbarOffset = TypedValue.complexToDimensionPixelSize (tv.data, getResources ().getDisplayMetrics ());
    } else {
      toolbarOffset = 10;
    }

    // The platform's status bar height is subtracted from toolbarOffset here and added back in the
    // touch comparison; if it isn't found, both adjustments are skipped.
    int resourceId = getResources ().getIdentifier ("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = getResources ().getDimensionPixelSize (resourceId);
      toolbarOffset -= statusBarHeight;
    }

    showProgressDialog (R.string.progress_searching);
    tutorSearcher.search (subjectId, zipCode);
    return view;
  }

  @Override
  public void onDestroyView () {
    // eventBus is null when onCreateView returned early without injecting.
    if (eventBus != null) {
      eventBus.unregister (this);
    }
    // unbind nulls listView and emptyView, which the posted runnables check before using them.
    unbinder.unbind ();
    super.onDestroyView ();
  }

  @Subscribe (threadMode = ThreadMode.MAIN)
  public void onEvent (TutorSearcher.ResultEvent event) {
    showTutors (event.tutors);
  }

  @Subscribe (threadMode = ThreadMode.MAIN)
  public void onEvent (TutorSearcher.ErrorEvent event) {
    showError (event.message);
  }

  @Override
  public void onSaveInstanceState (Bundle outState) {
    super.onSaveInstanceState (outState);
    // Save listview scroll: the first row shown, while the list still has its view
    if (listView != null) {
      // If the view is already gone, the value restored earlier is saved again, so it survives
      // repeated saves.
      lastSelected = listView.getFirstVisiblePosition ();
    }
    outState.putInt ("lastSelected", lastSelected);
  }

  /**
   * Logs the message first, and does nothing more if the fragment is detached. With no current
   * user the activity is closed; otherwise, on the UI thread, the dialog is hidden and an alert
   * titled with the subject name shows the message.
   */
  public final void showError(final String message) {
    Log2.error (message);
    if (getActivity () == null) {
      return;
    }
    if (Session.getCurrentUser () == null) {
      getActivity ().finish ();
    } else {
      getActivity ().runOnUiThread (
          new Runnable () {
            @Override
            public void run() {
              hideProgressDialog ();
              AlertHelper.showAlert (
                  getActivity (),
                  getString (R.string.title_activity_tutor_list, subjectName),
                  message,
                  true);
            }
          });
    }
  }

  public View getTutorNameView() {
    return tutorNameView;
  }

  public View getTutorImageView() {
    return tutorImageView;
  }

  /**
   * A null or empty zip code gets the all-zip-codes message; otherwise the no-tutors message with
   * the zip code filled in.
   */
  public final void updateEmptyView() {
    if (emptyView != null) {
      if (SpanFormatter.isNullOrEmpty (zipCode)) {
        emptyView.setText (getString (R.string.message_all_zip_codes));
      } else {
        emptyView.setText (getString (R.string.message_no_tutors, zipCode));
      }
    }
  }

  /**
   * Works on the UI thread and does nothing if the fragment is detached. An empty list updates the
   * empty view and reports the zero-count text to a ResultListener host. Otherwise a new adapter
   * replaces the old one and the host gets the plural count; for example, 3 tutors use quantity 3.
   */
  public final void showTutors(final List<Tutor> tutors) {
    if (getActivity () != null) {
      getActivity ().runOnUiThread (
          new Runnable () {
            @Override
            public void run() {
              hideProgressDialog ();
              if (tutors.size () == 0) {
                updateEmptyView ();
                if (getActivity () instanceof ResultListener) {
                  ((ResultListener) getActivity ()).onResult (
                      1, getResources ().getQuantityString (R.plurals.tutor_count, 0, 0));
                }
              } else {
                if (getActivity () != null) {
                  adapter = new TutorAdapter (
                      getContext (),
                      imageLoader,
                      Session.isLoggedIn (),
                      R.layout.row_tutor,
                      tutors,
                      subjectId,
                      TutorListFragment.this);
                  if (listView != null) {
                    listView.setAdapter (adapter);
                    // The delayed runnable checks listView again, because unbind may clear it
                    // during the 250 ms wait.
                    if (lastSelected != -1) {
                      // Scroll to the last selected row after a short delay
                      listView.postDelayed (
                          new Runnable () {
                            @Override
                            public void run() {
                              if (listView != null) {
                                listView.smoothScrollToPosition (lastSelected);
                              }
                            }
                          },
                          250);
                    }
                  }
                }
                if (getActivity () instanceof ResultListener) {
                  ((ResultListener) getActivity ()).onResult (
                      1, getResources ().getQuantityString (R.plurals.tutor_count, tutors.size (), tutors.size ()));
                }
              }
            }
          });
    }
  }

  public final void showExpandedImage(
      final View tutorRowView,
      final String imageUrl) {
    // Opens the image overlay, starting from the row's position on screen
    AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder ();
    builder.setCategory (AnalyticsEvent.EventCategory.TutorList);
    builder.setAction (AnalyticsEvent.EventAction.Selected);
    builder.setTarget (AnalyticsEvent.EventTarget.Zoom);
    analyticsTracker.track (builder.build ());

    // NO_ANIMATION together with overridePendingTransition(0, 0) turns off the system transition
    // for starting the overlay.
    Intent intent = new Intent (getContext (), ImageOverlayActivity.class);
    intent.setFlags (Intent.FLAG_ACTIVITY_NO_ANIMATION);

    ExpandImageInfo imageInfo = new ExpandImageInfo ();
    int[] screenLocation = new int[2];
    tutorRowView.getLocationOnScreen (screenLocation);

    // The start point is the row's top-left corner on screen, not the image's, while the start
    // size is the row image size truncated to whole pixels.
    imageInfo.startX = screenLocation[0];
    imageInfo.startY = screenLocation[1];

    imageInfo.startWidth = (int) imageWidth;
    imageInfo.startHeight = (int) imageHeight;

    imageInfo.expandedHeight = getContext ().getResources ().getDimensionPixelSize (R.dimen.tutor_image_height_expanded);
    imageInfo.expandedWidth = getContext ().getResources ().getDimensionPixelOffset (R.dimen.tutor_image_width_expanded);
    imageInfo.imageUrl = imageUrl;
    intent.putExtra ("imageInfo", imageInfo);
    getActivity ().startActivity (intent);
    getActivity ().overridePendingTransition (0,0);
  }

  // =================
  // TUTORLIST METHODS
  // =================

  @Override
  public void showTutorDetails(
      View tutorRowView,
      Tutor tutor) {
    if (tutor == null) {
      return;
    }
    // Only a Navigator host can navigate. The row's image and name views are stored for the
    // getters, or set to null when no row view is given.
    if (getActivity () instanceof Navigator) {
      if (tutorRowView != null) {
        tutorImageView = tutorRowView.findViewById (R.id.tutor_image);
        tutorNameView = tutorRowView.findViewById (R.id.tutor_name);
      } else {
        tutorImageView = null;
        tutorNameView = null;
      }

      // The tutor is passed through a static field, and the extras carry the subject.
      LearningToolsApplication.currentTutor = tutor;
      Bundle details = new Bundle ();
      details.putLong (RequestTutorActivity.subjectIdExtra, subjectId);
      ((Navigator) getActivity ()).navigateTo (
          Navigator.Destination.TutorDetails,
          details);
    }
  }

  @Override
  public void onRequestTutor(View view) {
    // Verify user is logged in
    if (Session.isLoggedIn ()) {
      // Maps the tapped view inside a row back to its list position; INVALID_POSITION means the
      // view is not in a visible row, so nothing happens.
      int rowPosition = listView.getPositionForView (view);
      if (rowPosition != AdapterView.INVALID_POSITION) {
        final Tutor tutor = adapter.getItem (rowPosition);
        if (getActivity () instanceof Navigator) {
          LearningToolsApplication.currentTutor = tutor;
          Bundle requestTutorArguments = new Bundle ();
          requestTutorArguments.putLong (RequestTutorActivity.tutorIdExtra, tutor.getId ());
          requestTutorArguments.putLong (RequestTutorActivity.subjectIdExtra, subjectId);

          ((Navigator) getActivity ()).navigateTo (
              Navigator.Destination.TutorRequest,
              requestTutorArguments);
        }
      }
    } else {
      // Users who are not logged in are asked to log in, with the prompt tagged with the tutor
      // list category.
      if (getActivity () instanceof LoginPrompter) {
        ((LoginPrompter) getActivity ()).showLoginPrompt (
            AnalyticsEvent.EventCategory.TutorList);
      }
    }
  }
}
