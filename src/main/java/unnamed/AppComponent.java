/*
 * Lists every class that an activity's component can fill. Each inject method sets the @Inject
 * fields of its argument from the bindings of ActivityModule and of the application component it
 * was made from. A component comes from ApplicationComponent.plus and is handed out through
 * AppComponentProvider, so a fragment or dialog reaches it through its host activity.
 */
package unnamed;

import com.obvono.learningtools.activity.MainActivity;
import com.obvono.learningtools.activity.FlashcardConceptActivity;
import com.obvono.learningtools.activity.FlashcardConceptListDrawerActivity;
import com.obvono.learningtools.activity.FlashcardEditActivity;
import com.obvono.learningtools.activity.LearnConceptActivity;
import com.obvono.learningtools.activity.LearnConceptListDrawerActivity;
import com.obvono.learningtools.fragment.LearnConceptListFragment;
import com.obvono.learningtools.activity.FlashcardPracticeActivity;
import com.obvono.learningtools.activity.DebugActivity;
import com.obvono.learningtools.activity.RecommendActivity;
import com.obvono.learningtools.activity.DiagnosticTestListDrawerActivity;
import com.obvono.learningtools.activity.PracticeTestActivity;
import com.obvono.learningtools.activity.PracticeTestListDrawerActivity;
import com.obvono.learningtools.activity.QuestionDayActivity;
import com.obvono.learningtools.activity.ResultsViewActivity;
import com.obvono.learningtools.activity.SelectProblemSubjectActivity;
import com.obvono.learningtools.dialog.SendFeedbackDialog;
import com.obvono.learningtools.activity.ImageOverlayActivity;
import com.obvono.learningtools.activity.RequestTutorActivity;
import com.obvono.learningtools.activity.SelectTutorSubjectActivity;
import com.obvono.learningtools.activity.TutorDetailActivity;
import com.obvono.learningtools.activity.TutorListActivity;
import com.obvono.learningtools.fragment.SelectSubjectFragment;
import com.obvono.learningtools.fragment.TutorDetailsFragment;
import com.obvono.learningtools.fragment.TutorListFragment;
import com.obvono.learningtools.fragment.FindTutorFragment;
import com.obvono.learningtools.fragment.PracticeTestFragment;
import com.obvono.learningtools.fragment.ResultsViewFragment;
import com.obvono.learningtools.fragment.SelectProblemSubjectFragment;
import com.obvono.learningtools.fragment.TestTakenFragment;

import dagger.Subcomponent;

/**
 * Injects the activities, fragments and dialogs of one activity.
 */
@Subcomponent(modules = ActivityModule.class)
public interface AppComponent {
    /**
     * All the methods share one name, so Java picks one by the argument's static type; a class
     * with no method of its own here is filled only as its nearest listed supertype, and fails to
     * compile if it has none.
     */
    void inject(MainActivity target);
    void inject(FindTutorFragment target);
    /**
     * A dialog reaches this component through BaseDialog.getAppComponent, which casts the host
     * activity, so the dialog must sit in an activity that implements AppComponentProvider.
     */
    void inject(SendFeedbackDialog target);
    void inject(RecommendActivity target);
    void inject(DebugActivity target);

    void inject(TutorListFragment target);

    void inject(TutorDetailsFragment target);

    void inject(SelectSubjectFragment target);

    void inject(TutorListActivity target);

    void inject(TutorDetailActivity target);

    void inject(SelectTutorSubjectActivity target);

    void inject(RequestTutorActivity target);

    void inject(ImageOverlayActivity target);
    void inject(DiagnosticTestListDrawerActivity target);
    void inject(PracticeTestListDrawerActivity target);
    void inject(PracticeTestActivity target);
    void inject(ResultsViewActivity target);
    void inject(SelectProblemSubjectActivity target);
    void inject(QuestionDayActivity target);
    void inject(PracticeTestFragment target);
    void inject(TestTakenFragment target);
    void inject(ResultsViewFragment target);
    void inject(SelectProblemSubjectFragment target);
    void inject(FlashcardPracticeActivity target);
    void inject(FlashcardEditActivity target);
    void inject(BaseFlashcardStackFragment target);
    void inject(LearnConceptActivity target);
    void inject(LearnConceptListDrawerActivity target);
    void inject(LearnConceptListFragment target);
    void inject(FlashcardConceptActivity target);
    void inject(FlashcardConceptListDrawerActivity target);
}
