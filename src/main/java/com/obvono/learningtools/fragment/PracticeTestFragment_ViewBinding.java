/*
 * Connects PracticeTestFragment's view fields to views in its layout and sends clicks on the next,
 * previous and results buttons to the fragment's handlers. The constructor looks each view up by
 * id and sets the fields and click listeners; unbind clears them all and may run only once.
 */
package com.obvono.learningtools.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.common.control.PercentCompleteView;
import com.obvono.learningtools.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PracticeTestFragment_ViewBinding implements Unbinder {
    public PracticeTestFragment target;

    /**
     * The three button views are kept here as well, so unbind can remove their click listeners
     * after it has cleared the fragment's fields.
     */
    public View nextQuestionView;
    public View prevQuestionView;
    public View showResultsView;

    public PracticeTestFragment_ViewBinding(final PracticeTestFragment target, View source) {
        this.target = target;

        // Required lookups throw when the id is missing from the layout; the text names the field
        // and method for that error message.
        target.emptyPractice = Utils.findRequiredViewAsType(source, R.id.empty_practice, "field 'emptyPractice'", TextView.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.webview_question, "field 'webView'", WebView.class);
        target.questionContainer = Utils.findRequiredView(source, R.id.question_container, "field 'questionContainer'");
        target.percentCompleteView = Utils.findRequiredViewAsType(source, R.id.percent_complete, "field 'percentCompleteView'", PercentCompleteView.class);

        View next_question;
        next_question = Utils.findRequiredView(source, R.id.next_question, "field 'nextQuestion' and method 'nextQuestionClick'");
        target.nextQuestion = next_question;
        nextQuestionView = next_question;
        // DebouncingOnClickListener filters rapid repeated taps, so a double tap does not skip two
        // questions.
        next_question.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) { target.nextQuestionClick(clicked); }
        });

        View prev_question;
        prev_question = Utils.findRequiredView(source, R.id.prev_question, "field 'prevQuestion' and method 'prevQuestionClick'");
        target.prevQuestion = prev_question;
        prevQuestionView = prev_question;
        prev_question.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) { target.prevQuestionClick(clicked); }
        });

        View show_results;
        show_results = Utils.findRequiredView(source, R.id.show_results, "field 'showResults' and method 'showResults'");
        target.showResults = show_results;
        showResultsView = show_results;
        show_results.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) { target.showResults(clicked); }
        });

        target.questionCount = Utils.findRequiredViewAsType(source, R.id.question_count, "field 'questionCount'", TextView.class);
        target.testProgressView = Utils.findRequiredView(source, R.id.test_progress, "field 'testProgressView'");
    }

    @Override
    public void unbind() {
        // The target is copied and the field cleared at once, so a second unbind reaches the
        // exception instead of clearing twice.
        PracticeTestFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emptyPractice = null;
        target.webView = null;
        target.questionContainer = null;
        target.percentCompleteView = null;
        target.nextQuestion = null;
        target.prevQuestion = null;
        target.showResults = null;
        target.questionCount = null;
        target.testProgressView = null;

        // Removing the listeners drops the last references from the views back to the fragment's
        // handlers.
        nextQuestionView.setOnClickListener(null);
        nextQuestionView = null;
        prevQuestionView.setOnClickListener(null);
        prevQuestionView = null;
        showResultsView.setOnClickListener(null);
        showResultsView = null;
    }
}
