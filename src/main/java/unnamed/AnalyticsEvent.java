/*
 * Events are put together through Builder: callers chain setters, add named params in order, then
 * call build. build copies the params, so changes to the builder afterwards leave events already
 * built alone. Each enum's getValue returns the constant's declared name, so renaming a constant
 * changes the string an event carries. toString formats the whole event as one line for the log.
 */
package unnamed;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: the screen it belongs to, what the user did, to which target, with which
 * result, and named values.
 */
public class AnalyticsEvent {
    public enum EventCategory {
        About, Debug, DiagnosticTest, DiagnosticTestList, DrawerMenu, FindTutor, FlashcardConcept,
        FlashcardConceptList, FlashcardPractice, FlashcardStack, LearnConcept, LearnConceptList, PracticeTest,
        PracticeTestList, Profile, QuestionOfDay, QuestionOfDayTest, Recommend, SelectSubject, SendFeedback,
        Settings, ShareToFriends, TestResults, TestTakenList, ThankYou, TutorList, TutorProfile, TutorRequest,
        TutorSubject, UpgradeAccount;

        /**
         * The value is the constant's name, so TestResults gives "TestResults". Reordering
         * constants leaves it unchanged, but renaming one changes it.
         */
        public String getValue() { return name(); }
    }

    public enum EventAction {
        Add, CompletedTest, Delete, Info, Notification, Quit, Rename, Search, Selected, Submit, View;

        public String getValue() { return name(); }
    }

    public enum EventTarget {
        Answer, Button, CallVt, Collapse, Disable, Enable, Expand, FindTutor, FlipCard, Link, Location, NextCard,
        NextQuestion, Notification, PreviousCard, PreviousQuestion, Resources, Retake, Share, Shuffle, Speech,
        Subject, SwipeLeft, SwipeRight, Tab, Test, Zoom;

        public String getValue() { return name(); }
    }

    public enum EventParam {
        Answer, QuestionCount, QuestionIndex, QuestionTime, QuestionsAnswered, SubjectName, TabName, TestId,
        TestName, TestTime, Type, Value, ZipCode;

        public String getValue() { return name(); }
    }

    public enum EventResult {
        Cancelled, Error, Success;

        public String getValue() { return name(); }
    }

    public final EventCategory category;
    public final EventAction action;
    public final EventTarget target;
    public final EventResult result;
    public final String errorMessage;
    public final Map<EventParam, Object> params;

    private AnalyticsEvent(Builder builder) {
        category = builder.category;
        action = builder.action;
        target = builder.target;
        result = builder.result;
        errorMessage = builder.errorMessage;
        // Copying lets one Builder be reused: params added after build affect only events built
        // later.
        params = new LinkedHashMap<>(builder.params);
    }

    @Override
    public String toString() {
        // error= appears only when errorMessage is non-null, and params print in insertion order,
        // such as "params={TestId=42, TestName=Quiz}". Unset fields print as null.
        return "category=" + category + " action=" + action + " target=" + target + " result=" + result
                + (errorMessage != null ? " error=" + errorMessage : "") + " params=" + params;
    }

    /**
     * The params map holds plain Objects, so serializing a builder also needs every param value to
     * be Serializable.
     */
    public static class Builder implements Serializable {
        private EventCategory category;
        private EventAction action;
        private EventTarget target;
        private EventResult result;
        private String errorMessage;
        private final Map<EventParam, Object> params = new LinkedHashMap<>();

        public Builder setCategory(EventCategory category) { this.category = category; return this; }

        public Builder setAction(EventAction action) { this.action = action; return this; }

        public Builder setTarget(EventTarget target) { this.target = target; return this; }

        public Builder setResult(EventResult result) { this.result = result; return this; }

        public Builder setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; return this; }

        /**
         * Adding the same param again replaces its value but keeps its original place in the
         * order.
         */
        public Builder addParam(EventParam param, Object value) { params.put(param, value); return this; }

        /**
         * No field is required; any field left unset is null in the event.
         */
        public AnalyticsEvent build() { return new AnalyticsEvent(this); }
    }
}
