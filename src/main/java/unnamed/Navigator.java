package unnamed;

import android.os.Bundle;

/**
 * Opens another screen of the app. The screens are named by Destination; each names the activity
 * that shows it.
 */
public interface Navigator {
    enum Destination {
        DiagnosticTestList("activity.DiagnosticTestListDrawerActivity"),
        PracticeTestList("activity.PracticeTestListDrawerActivity"),
        PracticeTest("activity.PracticeTestActivity"),
        TestResults("activity.ResultsViewActivity"),
        TestTakenList("activity.TestTakenActivity"),
        QuestionDay("activity.QuestionDayActivity"),
        LearnConceptList("activity.LearnConceptListDrawerActivity"),
        LearnConcept("activity.LearnConceptActivity"),
        FlashcardConceptList("activity.FlashcardConceptListDrawerActivity"),
        FlashcardConcept("activity.FlashcardConceptActivity"),
        FlashcardPractice("activity.FlashcardPracticeActivity"),
        FlashcardEdit("activity.FlashcardEditActivity"),
        FindTutor("activity.FindTutorDrawerActivity"),
        SelectTutorSubject("activity.SelectTutorSubjectActivity"),
        TutorList("activity.TutorListActivity"),
        TutorDetails("activity.TutorDetailActivity"),
        TutorRequest("activity.RequestTutorActivity");

        /** The activity's class name, relative to the app's package. */
        public final String activityName;

        Destination(String activityName) {
            this.activityName = activityName;
        }
    }

    void navigateTo(Destination destination, Bundle extras);
}
