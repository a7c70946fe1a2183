package unnamed;

import com.obvono.learningtools.activity.RecommendActivity;
import com.obvono.learningtools.dialog.SendFeedbackDialog;
import com.obvono.learningtools.fragment.FindTutorFragment;

import dagger.Subcomponent;

/**
 * Injects the activities, fragments and dialogs of one activity.
 */
@Subcomponent(modules = ActivityModule.class)
public interface AppComponent {
    void inject(FindTutorFragment target);
    void inject(SendFeedbackDialog target);
    void inject(RecommendActivity target);
}
