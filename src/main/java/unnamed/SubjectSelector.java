/*
 * Fills the action bar's spinner with the subjects of one section from SubjectRepository and
 * reports the starting and chosen subjects to its listener. show starts loadSubjects; the
 * registered repository listener then fills the spinner, selects the last chosen subject and hides
 * the prompt, or dismisses when nothing can be offered. A user's choice is stored as the last
 * chosen subject. release must be called to detach from the repository.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.adapter.SubjectSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The subject choice of an app made for one subject area: the subjects of one section in the
 * action bar's spinner, with a prompt while it loads. It starts on the last chosen subject.
 */
public class SubjectSelector {
    public interface Listener {
        /** The user chose the subject. */
        void onSubjectSelected(ProblemSubject subject);

        /** The subject the selector starts with. */
        void onSubjectChanged(ProblemSubject subject);

        /** No subject can be offered. */
        void onDismissed();
    }

    private final Activity activity;
    private final int sectionId;
    private final Spinner spinner;
    private final TextView label;
    private final Listener listener;
    private final SubjectRepository repository;
    private final List<ProblemSubject> subjects = new ArrayList<>();
    private boolean selected;
    private int shownPosition;

    /**
     * ProblemSubjectListener leaves the other callbacks empty. Because the repository calls every
     * listener, a loadSubjects or an error from another caller also reaches this one.
     */
    private final SubjectRepository.Listener subjectsListener = new ProblemSubjectListener() {
        @Override
        public void onSubjectsLoaded(List<SubjectSection> sections) {
            subjects.clear();
            for (SubjectSection section : sections) subjects.addAll(section.getSubjects());
            // With no subjects the spinner is not shown and the label stays as show left it.
            if (subjects.isEmpty()) {
                listener.onDismissed();
                return;
            }
            label.setVisibility(View.GONE);
            shownPosition = 0;
            // The last match wins; when the remembered id is -1 or absent, the first subject stays
            // shown. For example, remembered id 42 found at index 3 gives shownPosition 3.
            for (int i = 0; i < subjects.size(); i++) {
                if (subjects.get(i).getId() == repository.getLastSubjectId()) shownPosition = i;
            }
            spinner.setAdapter(new SubjectSpinnerAdapter(activity, android.R.layout.simple_spinner_item, subjects));
            // shownPosition is set before this, so the selection callback for it returns early and
            // is not taken for a user choice.
            spinner.setSelection(shownPosition, false);
            spinner.setVisibility(View.VISIBLE);
            listener.onSubjectChanged(subjects.get(shownPosition));
        }

        @Override
        public void onError(String message) {
            listener.onDismissed();
        }
    };

    public SubjectSelector(Activity activity, int sectionId, Spinner spinner, TextView label, Listener listener) {
        this.activity = activity;
        this.sectionId = sectionId;
        this.spinner = spinner;
        this.label = label;
        this.listener = listener;
        this.repository = LearningToolsApplication.getInstance().getAppComponent().subjectRepository();
        repository.addListener(subjectsListener);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking the shown row again, or the echo of a programmatic selection, changes
                // nothing.
                if (position == shownPosition) return;
                shownPosition = position;
                selected = true;
                // Remembered in the repository, so the next load starts on this subject.
                repository.selectSubject(subjects.get(position).getId());
                SubjectSelector.this.listener.onSubjectSelected(subjects.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /** Loads the section's subjects into the spinner, with the prompt showing meanwhile. */
    public void show() {
        label.setVisibility(View.VISIBLE);
        // The empty filter keeps every subject of the section.
        repository.loadSubjects(sectionId, "");
    }

    public void hide() {
        spinner.setVisibility(View.GONE);
        label.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return spinner.getVisibility() == View.VISIBLE;
    }

    /** True once the user chose a subject. */
    public boolean hasSelectedSubject() {
        return selected;
    }

    public void release() {
        repository.removeListener(subjectsListener);
        spinner.setOnItemSelectedListener(null);
    }
}
