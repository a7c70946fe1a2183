package unnamed;

import com.obvono.learningtools.R;
import com.obvono.learningtools.activity.VTActivity;

/**
 * Shows a test's state in its activity's action bar: the test's name and icon, and the clock
 * (total time, and the current question's time while the test runs) as the subtitle.
 */
public class ProgressController {
    private final VTActivity activity;
    private boolean stopped;
    private boolean qotdMode;
    private long totalTime;
    private long questionTime;

    public ProgressController(VTActivity activity) {
        this.activity = activity;
    }

    /** While active, the activity's progress dialog shows that the test is loading. */
    public void setActive(boolean active) {
        if (active) activity.showProgress(R.string.progress_loading);
        else activity.dismissProgressDialog();
    }

    /** A stopped test shows its total time only. */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /** The question of the day shows its time without the total. */
    public void setQotdMode(boolean qotdMode) {
        this.qotdMode = qotdMode;
    }

    public void setProblemName(String name) {
        if (name != null) activity.setPageTitle(name);
    }

    public void setTitleSvgName(String svgName) {
        if (svgName != null) activity.setTitleImage(svgName);
    }

    public void updateTimes(long total, long question) {
        totalTime = total;
        questionTime = question;
        String text = qotdMode ? LogHelper.formatDuration(question)
                : stopped ? LogHelper.formatDuration(total)
                : LogHelper.formatDuration(total) + " \u00b7 " + LogHelper.formatDuration(question);
        if (!activity.isActivityDestroyed()) activity.setSubtitle(text);
    }

    public long getQuestionTime() { return questionTime; }

    public long getTotalTime() { return totalTime; }
}
