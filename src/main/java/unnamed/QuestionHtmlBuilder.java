package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.obvono.learningtools.R;

/**
 * Writes one test question as a page: the question and its answers, the picked one marked. A tap
 * on an answer reports its 1-based position to the "Android" bridge; the page reports when it
 * has loaded.
 */
public final class QuestionHtmlBuilder {
    private QuestionHtmlBuilder() { }

    public static String build(Context context, TestAnswer item, Card card) {
        StringBuilder html = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"><style>")
                .append("body{font-family:sans-serif;color:").append(ThemeColors.getHex(context, R.color.HtmlResultsQuestionText)).append("}")
                .append("li{padding:0.6em;margin:0.3em 0;border:1px solid #BDBDBD;list-style:none}")
                .append("li.picked{background:").append(ThemeColors.getHex(context, R.color.HtmlResultsAnswersBackground)).append("}")
                .append("</style></head><body onload=\"Android.pageLoaded()\">");
        if (card != null) {
            html.append("<p>").append(text(card.getPrefix())).append(text(card.getQuestion())).append(text(card.getSuffix())).append("</p><ul>");
            for (int i = 0; card.getAnswers() != null && i < card.getAnswers().size(); i++) {
                CardPart part = card.getAnswers().get(i);
                boolean picked = item != null && item.getAnswerId() == part.getId();
                html.append("<li").append(picked ? " class=\"picked\"" : "").append(" onclick=\"Android.answerSelected(")
                        .append(i + 1).append(")\">").append(text(part.getText())).append("</li>");
            }
            html.append("</ul>");
        }
        return html.append("</body></html>").toString();
    }

    private static String text(String s) {
        return s == null ? "" : TextUtils.htmlEncode(s);
    }
}
