/*
 * Walks the result's answers once, in order, adding each one to the counts and per-question lists
 * of a new ResultStats. Each answer also gets one review HTML block. Every list grows by exactly
 * one entry per answer, so entry i belongs to question i + 1.
 */
package unnamed;

import android.text.TextUtils;

/**
 * Works out a result's figures from its answers and writes the per-question review, marking the
 * picked answer right or wrong and the right answer with the given image tags.
 */
public final class ResultsCalculator {
    private ResultsCalculator() { }

    public static ResultStats calculate(TestResult result, String correctImg, String wrongImg, String isAnswerImg) {
        ResultStats stats = new ResultStats();
        int number = 0;
        for (TestAnswer answer : result.getAnswers()) {
            number++;
            // Answer times are in milliseconds. The per-question seconds truncate (2999 ms gives
            // 2), while totalTime keeps full milliseconds.
            long seconds = answer.getTime() / 1000;
            stats.numQuestions++;
            // An answer id of 0 counts as not answered. Correctness is counted separately from
            // this.
            if (answer.getAnswerId() != 0) stats.numAnswered++;
            if (answer.isCorrect()) stats.numCorrect++;
            stats.totalTime += answer.getTime();
            stats.tpqMax = Math.max(stats.tpqMax, seconds);
            // Each answer adds its seconds to one list and 0 to the other, so both lists stay the
            // same length and line up as two chart series.
            stats.tpqData1.add(answer.isCorrect() ? seconds : 0);
            stats.tpqData2.add(answer.isCorrect() ? 0 : seconds);
            stats.distribution.add(String.format("<span class=\"ring %s\">%d</span>",
                    answer.isCorrect() ? "correct" : "incorrect", number));
            stats.questions.add(review(number, answer, correctImg, wrongImg, isAnswerImg));
        }
        return stats;
    }

    private static String review(int number, TestAnswer answer, String correctImg, String wrongImg, String isAnswerImg) {
        Card card = answer.getCard();
        StringBuilder html = new StringBuilder("<div class=\"question\"><p>").append(number).append(". ");
        // Without a card, the block holds only the question number.
        if (card == null) return html.append("</p></div>").toString();
        html.append(text(card.getPrefix())).append(text(card.getQuestion())).append(text(card.getSuffix())).append("</p><ul class=\"answers\">");
        for (CardPart part : card.getAnswers()) {
            html.append("<li>");
            // The picked part gets the right or wrong image, and the correct part also gets
            // isAnswerImg. A correct pick therefore shows both images. The image tags go in as
            // given, while all card text is HTML-encoded.
            if (part.getId() == answer.getAnswerId()) html.append(part.isCorrect() ? correctImg : wrongImg);
            if (part.isCorrect()) html.append(isAnswerImg);
            html.append(text(part.getText())).append("</li>");
        }
        html.append("</ul>");
        if (card.getExplanation() != null) html.append("<div class=\"explain\">").append(text(card.getExplanation())).append("</div>");
        return html.append("</div>").toString();
    }

    private static String text(String s) {
        return s == null ? "" : TextUtils.htmlEncode(s);
    }
}
