package unnamed;

import android.view.View;

/**
 * Hears the taps in a tutor list row: the tutor to show, or the row's request button.
 */
public interface TutorRowListener {
    void showTutorDetails(View tutorRowView, Tutor tutor);

    void onRequestTutor(View view);
}
