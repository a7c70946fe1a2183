/*
 * Shows a question-of-the-day test for a chosen subject. onCreate injects dependencies, works out
 * problemSubjectId from the intent or the last-used subject, and records notification analytics.
 * It then calls initSubjectSelection, registers with the event bus, and fetches the question when
 * a positive id is known. Fetch results come back through a repository listener, which replaces
 * the fragment container with a PracticeTestFragment on the UI thread. The subject can change
 * through a SubjectSelector or a SubjectPicker, depending on usesSubjectSelector, or through a
 * SubjectSelectedEvent, and each of these sets problemSubjectId and fetches again. Back and Home
 * both open a quit dialog, and the TestResults destination opens ResultsViewActivity and finishes
 * this activity.
 */
package com.obvono.learningtools.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.ButterKnife;

import javax.inject.Inject;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.fragment.PracticeTestFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityModule;
import unnamed.AlertHelper;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsEvent.EventAction;
import unnamed.AnalyticsEvent.EventCategory;
import unnamed.AnalyticsEvent.EventParam;
import unnamed.AnalyticsEvent.EventTarget;
import unnamed.AppComponent;
import unnamed.AppComponentProvider;
import unnamed.EventBusHelper;
import unnamed.Log2;
import unnamed.Navigator;
import unnamed.Problem;
import unnamed.ProblemSubject;
import unnamed.ProblemSubjectListener;
import unnamed.ProgressController;
import unnamed.Session;
import unnamed.ShareHelper;
import unnamed.SpanFormatter;
import unnamed.SubjectPicker;
import unnamed.SubjectRepository;
import unnamed.SubjectSelectedEvent;
import unnamed.SubjectSelector;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

public class QuestionDayActivity extends VTActivity implements AppComponentProvider, Navigator {
  /**
   * Bound by ButterKnife.bind in onCreate. In selector mode it shows the styled select-subject
   * prompt.
   */
  public TextView selectSubjectText;

  /**
   * The listener is kept so that onDestroy can remove the same instance that initSubjectSelection
   * added.
   */
  public SubjectRepository.Listener problemListener;

  @Inject public SubjectRepository subjectRepository;

  /**
   * Only one of subjectPicker and subjectSelector is created, chosen by usesSubjectSelector. The
   * other stays null, so every use of either one checks for null first.
   */
  public SubjectPicker subjectPicker;

  @Inject public EventBusHelper subscriptionHelper;

  public SubjectSelector subjectSelector;

  public PracticeTestFragment practiceTestFragment;

  /**
   * The subject whose question is fetched. onCreate starts a fetch only when this id is greater
   * than 0.
   */
  public long problemSubjectId;
  /**
   * Set by launchSubjectSelection and cleared by onEvent, so the selection screen is not opened
   * twice while a choice is pending.
   */
  public boolean launchingSubjectSelection;

  public ProgressController progressController;

  /**
   * The application component extended with an ActivityModule for this activity. getAppComponent
   * returns it for AppComponentProvider.
   */
  public AppComponent component;

  /**
   * Registers the repository listener, then sets up one of two subject flows depending on
   * usesSubjectSelector. onCreate calls this after injection and after problemSubjectId has
   * been resolved.
   */
  public final void initSubjectSelection() {
    // Repository callbacks post their work to the UI thread before they dismiss the progress
    // dialog or touch views.
    problemListener = new ProblemSubjectListener() {
      @Override
      public void onLoaded(final long subjectId, final Problem problem) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dismissProgressDialog();

            // The progress dialog is dismissed first, but the fragment transaction is skipped if
            // the activity is already destroyed.
            if (isActivityDestroyed()) return;

            practiceTestFragment = new PracticeTestFragment();
            Bundle args = new Bundle();
            // The problem ids and the title image go into the fragment's arguments, and
            // analyticsScreen tags its events as QuestionOfDayTest.
            args.putLong("problemId", problem.getId());
            args.putLong("problemQuestionIdQotd", problem.getQuestionIdQotd());
            args.putString("titleSvgName", "qotd.svg");

            args.putSerializable("analyticsScreen", EventCategory.QuestionOfDayTest);
            practiceTestFragment.setArguments(args);
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();

            t.replace(R.id.fragment, practiceTestFragment);
            // commitAllowingStateLoss lets the replace go through even after the activity state
            // has been saved, for example when a result arrives while the activity is in the
            // background, instead of throwing IllegalStateException.
            t.commitAllowingStateLoss();
          }
        });
      }

      @Override
      public void onError(final String message) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dismissProgressDialog();
            AlertHelper.showAlert(QuestionDayActivity.this, getString(R.string.title_qotd), message, true);
          }
        });
      }
    };

    // The listener is added before any fetch starts, so the result of the fetch at the end of
    // onCreate still reaches it.
    subjectRepository.addListener(problemListener);

    if (LearningToolsApplication.usesSubjectSelector()) {
      // The progress dialog stays up while the selector loads, and onSubjectChanged dismisses it.
      showProgress(R.string.progress_loading);

      // The Arg pairs the %s placeholder with the target-subject string and gives it italic and
      // list-detail colour spans.
      SpannableString styledSelectSubjectMessage = SpanFormatter.format(getString(R.string.message_select_subject),
          new SpanFormatter.Arg("%s", getString(R.string.app_var_targetSubject), new StyleSpan(Typeface.ITALIC), new ForegroundColorSpan(ContextCompat.getColor(this, R.color.ListItemDetailText))));

      selectSubjectText.setText(styledSelectSubjectMessage);

      // The value 5 here is the same value that launchSubjectSelection sends as sectionId.
      subjectSelector = new SubjectSelector(this, 5, getSpinner(), selectSubjectText, new SubjectSelector.Listener() {
        @Override
        public void onDismissed() {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              subjectSelector.hide();
            }
          });
        }

        @Override
        public void onSubjectSelected(final ProblemSubject subject) {
          // A null subject is ignored, with no analytics and no fetch.
          if (subject == null) {
            return;
          }

          AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
          event.setCategory(EventCategory.QuestionOfDay);
          event.setAction(EventAction.Selected);
          event.setTarget(EventTarget.Subject);
          event.addParam(EventParam.SubjectName, subject.getName());
          eventTracker.track(event.build());

          // The fetch goes through runWhenOnline. The progress dialog and the new id are set
          // inside that runnable, just before fetchQuestion.
          runWhenOnline(new Runnable() {
            @Override
            public void run() {
              showProgress(R.string.progress_loading);
              problemSubjectId = subject.getId();
              subjectRepository.fetchQuestion(problemSubjectId, false);
            }
          });
        }

        @Override
        public void onSubjectChanged(ProblemSubject subject) {
          // A change only records the id and closes the selector. It does not fetch, unlike
          // onSubjectSelected.
          if (subject != null) {
            problemSubjectId = subject.getId();
          }

          dismissProgressDialog();
          subjectSelector.hide();
        }
      });

      subjectSelector.show();
    } else {
      subjectPicker = new SubjectPicker(this, getSpinner(), null, new SubjectPicker.Listener() {
        @Override
        public void onSubjectSelected(final ProblemSubject subject) {
          // A subject id of -1L opens the selection screen instead of fetching a question.
          if (subject.getId() == -1L) {
            launchSubjectSelection();
          } else {
            runWhenOnline(new Runnable() {
              @Override
              public void run() {
                // In picker mode the ProgressController shows the activity, not showProgress, and
                // the subject is also stored as the current subject.
                progressController.setActive(true);

                problemSubjectId = subject.getId();

                LearningToolsApplication.setCurrentProblemSubject(subject);
                subjectRepository.fetchQuestion(problemSubjectId, false);
              }
            });
          }
        }

        @Override
        public void onSubjectChanged(ProblemSubject subject) {
        }
      });

      // With no saved subject, or one with a negative id, the selection screen opens. If onCreate
      // already launched it, the launchingSubjectSelection guard turns this second call into a
      // no-op.
      ProblemSubject tmpSelectedSubject = LearningToolsApplication.getLastProblemSubject();
      if (tmpSelectedSubject == null || tmpSelectedSubject.getId() < 0L) {
        launchSubjectSelection();
      }
    }
  }

  public ProgressController getActiveProgressController() {
    return progressController;
  }

  public boolean isSubjectSelectorShowing() {
    // Always false in picker mode, because subjectSelector is then null.
    return subjectSelector != null && subjectSelector.isShowing();
  }

  @Override
  public void onBackPressed() {
    // Back never leaves directly. It always goes through the quit dialog.
    showQuitDialog();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The analytics screen is set before super.onCreate, so it is already in place while the base
    // class runs onCreate.
    setAnalyticsScreen(EventCategory.QuestionOfDay);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_question_day);

    ButterKnife.bind(this);

    if (Session.getCurrentUser() == null) {
      finish();
    }

    progressController = new ProgressController(this);

    // The component must be built and injected before subjectRepository is used just below.
    component = LearningToolsApplication.getInstance().getAppComponent()
        .plus(new ActivityModule(this));
    component.inject(this);

    if (LearningToolsApplication.usesSubjectSelector()) {
      // In selector mode the intent extra is used, with the repository's last subject id as the
      // fallback.
      problemSubjectId = getIntent().getLongExtra("problemSubjectId", subjectRepository.getLastSubjectId());
    } else {
      ProblemSubject tmpSubject = null;
      // In picker mode -1L means no id was passed, so the last problem subject is used instead.
      long tmpSubjectId = getIntent().getLongExtra("problemSubjectId", -1L);

      // A passed id that the repository cannot resolve leaves tmpSubject null, which launches
      // subject selection.
      if (tmpSubjectId != -1L) {
        tmpSubject = subjectRepository.getSubject(tmpSubjectId);
        if (tmpSubject != null) {
          LearningToolsApplication.setLastProblemSubject(tmpSubject);
          LearningToolsApplication.setCurrentProblemSubject(tmpSubject);

          if (subjectPicker != null) {
            subjectPicker.refresh();
          }
        }
      } else {
        tmpSubject = LearningToolsApplication.getLastProblemSubject();
      }

      if (tmpSubject != null) {
        problemSubjectId = tmpSubject.getId();
      } else {
        launchSubjectSelection();
      }
    }

    Log2.info("The passed problem subject ID is %d", problemSubjectId);

    // When the activity is opened from the notification, a message index of -1 (absent) gives an
    // event with only the Type param. Any other index, such as 2, is also sent as Value.
    if(getIntent().getBooleanExtra("fromQotdNotification",false)){
      int tmpMessageIndex = getIntent().getIntExtra("fromQotdNotificationMessageIndex", -1);
      if(tmpMessageIndex == -1){
        AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
        event.setCategory(EventCategory.QuestionOfDay);
        event.setAction(EventAction.Notification);
        event.addParam(EventParam.Type, EventCategory.QuestionOfDay.getValue());
        eventTracker.track(event.build());
      }else {
        AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
        event.setCategory(EventCategory.QuestionOfDay);
        event.setAction(EventAction.Notification);
        event.addParam(EventParam.Type, EventCategory.QuestionOfDay.getValue());
        event.addParam(EventParam.Value, tmpMessageIndex);
        eventTracker.track(event.build());
      }
    }

    resetActionBar();

    setTitleImage("qotd.svg");

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    // This runs after injection and id resolution, because initSubjectSelection uses
    // subjectRepository and may check the last saved subject.
    initSubjectSelection();

    // Registering lets onEvent receive the SubjectSelectedEvent from the selection screen.
    subscriptionHelper.register(this);

    // The first fetch happens only for a signed-in user with a positive subject id. Otherwise
    // nothing loads until a subject is chosen.
    if (Session.getCurrentUser() != null && problemSubjectId > 0L) {

      runWhenOnline(new Runnable() {
        @Override
        public void run() {
          showProgress(R.string.progress_loading);
          subjectRepository.fetchQuestion(problemSubjectId, false);
        }
      });
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_qotd, menu);
    return true;
  }

  @Override
  public void onDestroy() {
    // Removes the same listener instance that was registered, and then releases whichever subject
    // widget exists.
    if (subjectRepository != null) {
      subjectRepository.removeListener(problemListener);
    }

    if (subjectSelector != null) {
      subjectSelector.release();
    }

    if (subjectPicker != null) {
      subjectPicker.release();
    }

    // De-register from EventBus
    subscriptionHelper.unregister(this);

    super.onDestroy();
  }

  /**
   * Delivered on the main thread, so the progress controller and picker can be updated directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(SubjectSelectedEvent event) {
    // Clearing the flag lets launchSubjectSelection open the screen again later.
    launchingSubjectSelection = false;

    // A chosen subject is saved as both the last and the current subject before its question is
    // fetched.
    if (event.subject != null) {
      progressController.setActive(true);
      final ProblemSubject subject = event.subject;
      problemSubjectId = subject.getId();

      LearningToolsApplication.setLastProblemSubject(subject);
      LearningToolsApplication.setCurrentProblemSubject(subject);

      runWhenOnline(new Runnable() {
        @Override
        public void run() {
          subjectRepository.fetchQuestion(problemSubjectId, false);

          if (subjectPicker != null) {
            subjectPicker.refresh();
          }
        }
      });
    } else {
      // With no subject chosen, the activity closes if there are no subjects at all. Otherwise
      // only the picker is refreshed.
      if (LearningToolsApplication.getSubjectCount() == 0) {
        finish();
      } else if (subjectPicker != null) {
        subjectPicker.refresh();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // Home behaves like Back and opens the quit dialog.
    if (id == android.R.id.home) {
      showQuitDialog();
      return true;
    } else if (id == R.id.action_share) {
      shareQuestionOfDay();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  public void shareQuestionOfDay() {
    Log2.info("initiateShare");

    // The share choice is recorded before the share is started.
    AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
    event.setCategory(EventCategory.QuestionOfDay);
    event.setAction(EventAction.Selected);
    event.setTarget(EventTarget.Share);
    eventTracker.track(event.build());

    ShareHelper.share(this);
  }

  public final void showQuitDialog() {

    // The time is read once when the dialog is built, so both options report the time at the
    // moment the dialog opened.
    final long totalTime = practiceTestFragment == null ? 0L : practiceTestFragment.getTotalTime();

    AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.test_confirm_quit_title_qotd)
        .setItems(R.array.test_confirm_quit_options_qotd, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // which is the position in test_confirm_quit_options_qotd. 0 ends the test and logs
            // "Now", and 1 resumes it and logs "Continue".
            if (which == 0) {
              Log2.info("quit now");
              AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
              event.setCategory(EventCategory.QuestionOfDay);
              event.setAction(EventAction.Quit);
              event.addParam(EventParam.Value, "Now");
              event.addParam(EventParam.TestTime, totalTime);
              eventTracker.track(event.build());

              if (practiceTestFragment != null) {
                // The fragment's progress is ended before the activity finishes.
                practiceTestFragment.terminateProgress();
              }
              QuestionDayActivity.this.finish();
            } else if (which == 1) {
              Log2.info("continue");
              AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
              event.setCategory(EventCategory.QuestionOfDay);
              event.setAction(EventAction.Quit);
              event.addParam(EventParam.Value, "Continue");
              event.addParam(EventParam.TestTime, totalTime);
              eventTracker.track(event.build());

              dialog.dismiss();

              if (practiceTestFragment != null) {
                practiceTestFragment.resumeProgress();
              }
            }
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            if (practiceTestFragment != null) {
              practiceTestFragment.resumeProgress();
            }
          }
        })
        .create();

    // The test timer is paused while the dialog is open and resumed by the Continue option, or
    // when the dialog is dismissed with Back or a tap outside it.
    if (practiceTestFragment != null) {
      practiceTestFragment.pauseProgress();
    }

    dialog.show();
  }

  @Override
  public AppComponent getAppComponent() {
    return component;
  }

  @Override
  public void navigateTo(Navigator.Destination destination, Bundle args) {
    // Only TestResults is handled, and any other destination is ignored.
    if (destination == Navigator.Destination.TestResults) {
      Intent i = new Intent(this, ResultsViewActivity.class);
      // A null args is replaced so that the title image extra can still be added.
      if (args == null) args = new Bundle();

      args.putString("titleSvgName", "qotd.svg");
      i.putExtras(args);

      startActivity(i);
      // This activity finishes so that Back from the results screen does not return to the
      // finished test.
      finish();
    }
  }

  public final void launchSubjectSelection() {
    if (launchingSubjectSelection) return;

    // Guards against opening the selection screen twice
    launchingSubjectSelection = true;
    // Started with startActivity, not for a result. onEvent, handling SubjectSelectedEvent, is
    // what clears launchingSubjectSelection again.
    Intent selectionIntent = new Intent(this, SelectProblemSubjectActivity.class);

    selectionIntent.putExtra("sectionId", 5);
    selectionIntent.putExtra("titleText", getString(R.string.drawer_question_day));
    selectionIntent.putExtra("titleSvgName", "qotd.svg");

    startActivity(selectionIntent);
  }
}
