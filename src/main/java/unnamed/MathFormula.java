package unnamed;

import com.obvono.learningtools.LearningToolsApplication;

/**
 * The script that renders the TeX formulas (between \( \) or \[ \]) of the app's HTML pages: KaTeX
 * with its auto-render, or MathJax when Debug's switch chose it. Both are among the app's assets
 * (katex/, mathjax/), which a page loaded with loadDataWithBaseURL may load.
 */
public final class MathFormula {
    private MathFormula() { }

    public static String getScriptHtml() {
        if (LearningToolsApplication.getInstance().useMathJax) {
            return "<script async src=\"file:///android_asset/mathjax/tex-svg.js\"></script>";
        }
        return "<link rel=\"stylesheet\" href=\"file:///android_asset/katex/katex.min.css\">"
                + "<script defer src=\"file:///android_asset/katex/katex.min.js\"></script>"
                + "<script defer src=\"file:///android_asset/katex/contrib/auto-render.min.js\""
                + " onload=\"renderMathInElement(document.body);\"></script>";
    }
}
