package unnamed;

import android.content.Context;

import com.obvono.learningtools.R;

/**
 * The pages of a card in a web view: their head with the shared styles, and the question page,
 * whose answers report a tap with their 1-based position to the "Android" bridge.
 */
public final class CardHtmlBuilder {
    private CardHtmlBuilder() { }

    /** The styles of the card pages (.main .example .box .question .padded .answers .explanation .correct). */
    public static String getStyles(Context context) {
        return "body{font-family:sans-serif;margin:0;padding:8px;color:" + ThemeColors.getHex(context, R.color.HtmlResultsQuestionText) + "}"
                + ".box{border:1px solid " + ThemeColors.getHex(context, R.color.HtmlResultsBoxBorder) + ";padding:8px;margin:6px 0}"
                + ".padded{border:none;padding:8px 0 0 0}"
                + ".answers a{display:block;padding:8px;margin:4px 0;border:1px solid "
                + ThemeColors.getHex(context, R.color.HtmlResultsBoxBorder) + "}"
                + ".answers a.selected{background:" + ThemeColors.getHex(context, R.color.HtmlResultsAnswersBackground) + "}"
                + ".explanation{background:" + ThemeColors.getHex(context, R.color.HtmlResultsExplainBackground) + "}"
                + "img.correct{width:1em;height:1em;vertical-align:middle;margin-right:4px}";
    }

    /** The head's content: viewport, styles, then extraHead. */
    public static String buildHead(Context context, String extraHead) {
        return "<meta name=\"viewport\" content=\"width=device-width\"><style type=\"text/css\">" + getStyles(context)
                + "</style>" + extraHead;
    }

    /** The question with its answers in list order, the selected one (which may be null) marked. */
    public static String buildQuestionHtml(Context context, Card card, CardPart selected) {
        StringBuilder body = new StringBuilder("<div class=\"main\"><div class=\"box question\">");
        body.append(card.getPrefix() == null ? "" : card.getPrefix()).append(card.getQuestion())
                .append(card.getSuffix() == null ? "" : card.getSuffix()).append("</div><div class=\"box answers\">");
        for (int i = 0; i < card.getAnswers().size(); i++) {
            CardPart part = card.getAnswers().get(i);
            body.append("<a").append(selected != null && selected.getId() == part.getId() ? " class=\"selected\"" : "")
                    .append(" onclick=\"Android.answerSelected(").append(i + 1).append(")\">").append(part.getText()).append("</a>");
        }
        body.append("</div></div>");
        return "<html>" + HtmlHelper.wrapTag("head", buildHead(context, ""))
                + "<body onload=\"Android.pageLoaded()\">" + body + "</body></html>";
    }
}
