package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * A test under way: its questions in order, the current one, the answers picked, and the clock,
 * which ticks every second while running and times each question separately.
 */
public class TestProgress {
    public interface Listener {
        void onTick(boolean finished, long totalTime, long questionTime);
    }

    /** One question of the test: its status, its card once loaded, and the answer given. */
    public static class QuestionState {
        private final ProblemStatus status;
        private Card card;
        private TestAnswer item;
        private long time;

        QuestionState(ProblemStatus status) {
            this.status = status;
        }

        public ProblemStatus getStatus() { return status; }

        public Card getCard() { return card; }

        /** The answer record, null until the question is loaded. */
        public TestAnswer getItem() { return item; }

        public void setCard(Card card) {
            this.card = card;
            if (item == null) item = new TestAnswer(card.getId());
            item.setCard(card);
        }

        /** value is the 1-based position of the picked answer on the card. */
        public void selectAnswer(int value) {
            if (card == null || card.getAnswers() == null || value < 1 || value > card.getAnswers().size()) return;
            CardPart part = card.getAnswers().get(value - 1);
            item.setAnswerId(part.getId());
            item.setCorrect(part.isCorrect());
        }
    }

    private static final long TICK = 1000;

    private final List<QuestionState> questions = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int index;
    private long totalTime;
    private long runningSince = -1;
    private boolean finished;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
            handler.postDelayed(this, TICK);
        }
    };

    public TestProgress(List<ProblemStatus> statuses) {
        for (ProblemStatus status : statuses) questions.add(new QuestionState(status));
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void start() {
        resume();
    }

    public void pause() {
        if (runningSince < 0) return;
        takeTime();
        runningSince = -1;
        handler.removeCallbacks(ticker);
    }

    public void resume() {
        if (finished || runningSince >= 0) return;
        runningSince = SystemClock.elapsedRealtime();
        handler.postDelayed(ticker, TICK);
    }

    /** Stops the clock for good; the listeners hear a last, finished tick. */
    public void stop() {
        pause();
        finished = true;
        tick();
    }

    private void takeTime() {
        long now = SystemClock.elapsedRealtime();
        if (runningSince >= 0) {
            totalTime += now - runningSince;
            QuestionState current = getCurrentQuestion();
            if (current != null) current.time += now - runningSince;
            runningSince = now;
        }
    }

    private void tick() {
        takeTime();
        QuestionState current = getCurrentQuestion();
        for (Listener l : new ArrayList<>(listeners)) l.onTick(finished, totalTime, current == null ? 0 : current.time);
    }

    public QuestionState getCurrentQuestion() {
        return index < questions.size() ? questions.get(index) : null;
    }

    /** Moves to the next question and returns it, or returns null on the last one. */
    public QuestionState getNextQuestion() {
        if (index + 1 >= questions.size()) return null;
        takeTime();
        index++;
        return getCurrentQuestion();
    }

    /** Moves to the previous question and returns it, or returns null on the first one. */
    public QuestionState getPreviousQuestion() {
        if (index == 0) return null;
        takeTime();
        index--;
        return getCurrentQuestion();
    }

    public int getCurrentIndex() { return index; }

    public int getQuestionCount() { return questions.size(); }

    public int getAnsweredCount() {
        int count = 0;
        for (QuestionState q : questions) if (q.item != null && q.item.getAnswerId() != 0) count++;
        return count;
    }

    /** True on the last question, where the test can be handed in. */
    public boolean isFinished() { return index + 1 >= questions.size(); }

    public boolean isFirstQuestion() { return index == 0; }

    /** One answer per question, unanswered ones included, with the time spent on each. */
    public List<TestAnswer> getAnswers() {
        takeTime();
        List<TestAnswer> answers = new ArrayList<>();
        for (QuestionState q : questions) {
            TestAnswer answer = q.item != null ? q.item : new TestAnswer(q.status.getQuestionId());
            answer.setTime(q.time);
            answers.add(answer);
        }
        return answers;
    }
}
