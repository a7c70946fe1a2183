package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.activity.VTActivity;
import com.obvono.learningtools.adapter.SubjectSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The action bar's subject spinner: the current subject and a "select a subject" row (id -1)
 * that asks for the subject screen. The current subject is reported once after setup, and each
 * row the user picks is reported as selected.
 */
public class SubjectPicker {
    public interface Listener {
        /** The user picked the row; id -1 asks for the subject screen. */
        void onSubjectSelected(ProblemSubject subject);

        /** The subject the spinner starts with. */
        void onSubjectChanged(ProblemSubject subject);
    }

    private final Activity activity;
    private final Spinner spinner;
    private final List<ProblemSubject> subjects;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SubjectSpinnerAdapter adapter;
    private int shownPosition;

    /** subjects are the rows offered above the "select" row; null offers the current subject. */
    public SubjectPicker(Activity activity, Spinner spinner, List<ProblemSubject> subjects, Listener listener) {
        this.activity = activity;
        this.spinner = spinner;
        this.subjects = subjects;
        this.listener = listener;
        if (activity instanceof VTActivity) ((VTActivity) activity).setSpinnerVisible(true);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == shownPosition) return;
                ProblemSubject picked = adapter.getItem(position);
                spinner.setSelection(shownPosition);
                SubjectPicker.this.listener.onSubjectSelected(picked);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        refresh();
        // Read when it runs, so a subject the caller sets right after setup (a link's) is the one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ProblemSubject current = LearningToolsApplication.getLastProblemSubject();
                if (current != null) SubjectPicker.this.listener.onSubjectChanged(current);
            }
        });
    }

    /** Shows the current subject again, after it changed elsewhere. */
    public void refresh() {
        List<ProblemSubject> rows = new ArrayList<>();
        if (subjects != null) {
            rows.addAll(subjects);
        } else {
            ProblemSubject current = LearningToolsApplication.getLastProblemSubject();
            if (current == null) {
                current = new ProblemSubject();
                current.setName("");
            }
            rows.add(current);
        }
        ProblemSubject select = new ProblemSubject();
        select.setId(-1);
        select.setName(activity.getString(R.string.spinner_select_subject));
        rows.add(select);
        adapter = new SubjectSpinnerAdapter(activity, android.R.layout.simple_spinner_item, rows);
        adapter.setSelectedId(rows.get(0).getId());
        shownPosition = 0;
        spinner.setAdapter(adapter);
        spinner.setSelection(0, false);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        spinner.setOnItemSelectedListener(null);
    }
}
