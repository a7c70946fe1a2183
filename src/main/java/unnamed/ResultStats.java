package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The figures of a results report, and the chart data and HTML pieces its page is filled with.
 */
public class ResultStats {
    long numQuestions;
    long numAnswered;
    long numCorrect;
    long totalTime;
    long tpqMax;
    final List<Long> tpqData1 = new ArrayList<>();
    final List<Long> tpqData2 = new ArrayList<>();
    final List<String> distribution = new ArrayList<>();
    final List<String> questions = new ArrayList<>();

    /** part as a whole percentage of total; 0 when total is 0. */
    public static long percentOf(long part, long total) {
        return total <= 0 ? 0 : Math.round(100.0 * part / total);
    }

    public long getPercentCorrect() { return percentOf(numCorrect, numQuestions); }

    public long getTotalTime() { return totalTime; }

    public long getNumCorrect() { return numCorrect; }

    public long getNumQuestions() { return numQuestions; }

    public long getNumAnswered() { return numAnswered; }

    /** The longest time spent on a question, in seconds. */
    public long getTpqMax() { return tpqMax; }

    /** Seconds per question on the questions answered right (0 on the others). */
    public List<Long> getTpqData1() { return tpqData1; }

    /** Seconds per question on the questions not answered right (0 on the others). */
    public List<Long> getTpqData2() { return tpqData2; }

    /** Percent correct and percent not correct. */
    public List<Long> getPctData() {
        List<Long> data = new ArrayList<>();
        data.add(getPercentCorrect());
        data.add(100 - getPercentCorrect());
        return data;
    }

    public long getPctTotal() { return numQuestions; }

    /** One marker per question, right or wrong. */
    public List<String> getDistribution() { return distribution; }

    /** The review of each question. */
    public List<String> getQuestions() { return questions; }
}
