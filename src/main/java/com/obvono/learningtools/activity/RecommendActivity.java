/*
 * Asks the user to rate how likely they are to recommend the app, using number buttons, plus Not
 * Now and Never choices. Every choice except Never is recorded to analytics first. Each choice,
 * and Back, is then posted on the event bus as a DismissEvent, ScoreChosenEvent or NeverAskEvent
 * that carries this activity. None of the handlers calls finish, and Back posts a DismissEvent
 * instead of calling super, so closing the screen is left to the subscribers of those events.
 */
package com.obvono.learningtools.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;

import unnamed.ActivityModule;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsEvent.EventAction;
import unnamed.AnalyticsEvent.EventCategory;
import unnamed.AnalyticsEvent.EventParam;
import unnamed.AnalyticsEvent.EventResult;
import unnamed.BaseEvent;
import unnamed.EventBusHelper;
import unnamed.Log2;
import unnamed.RecommendPresenter;
import unnamed.SpanFormatter;

import javax.inject.Inject;

public class RecommendActivity extends VTActivity {
    /**
     * Injected in onCreate, and null until then.
     */
    @Inject
    public EventBusHelper eventBusHelper;

    public TextView recommendLabelTextView;

    @Inject
    public RecommendPresenter presenter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public void onBackPressed() {
        AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
        event.setCategory(EventCategory.Recommend);
        event.setAction(EventAction.Selected);
        event.setResult(EventResult.Cancelled);
        event.addParam(EventParam.Value, "Back Button");
        eventTracker.track(event.build());

        // super.onBackPressed is not called, so the activity stays open until a DismissEvent
        // subscriber acts.
        eventBusHelper.post(new DismissEvent(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is only recorded here. The super call handles it, and no DismissEvent is posted.
        if (item.getItemId() == android.R.id.home) {
            AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
            event.setCategory(EventCategory.Recommend);
            event.setAction(EventAction.Selected);
            event.setResult(EventResult.Cancelled);
            event.addParam(EventParam.Value, "Home Button");
            eventTracker.track(event.build());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(EventCategory.Recommend);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);

        // Injection runs before any handler uses eventBusHelper or presenter.
        LearningToolsApplication.getInstance().getAppComponent().plus(new ActivityModule(this)).inject(this);

        ButterKnife.bind(this);

        // The two placeholders are matched as %1$s and %2$s, and each gets bold italic and
        // NavBarTint colour spans.
        SpannableString label = SpanFormatter.format(getString(R.string.format_label_likely_recommend),
            new SpanFormatter.Arg("%1$s", getString(R.string.label_literal_recommend), new StyleSpan(Typeface.BOLD_ITALIC), new ForegroundColorSpan(ContextCompat.getColor(this, R.color.NavBarTint))),
            new SpanFormatter.Arg("%2$s", getString(R.string.label_literal_varsity_tutors), new StyleSpan(Typeface.BOLD_ITALIC), new ForegroundColorSpan(ContextCompat.getColor(this, R.color.NavBarTint))));

        // Works only because ButterKnife.bind above has already set recommendLabelTextView.
        recommendLabelTextView.setText(label);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    public void onNeverClicked() {
        // Never sends no analytics event. It only posts a NeverAskEvent.
        eventBusHelper.post(new NeverAskEvent(this));
    }

    public void onNotNowClicked() {
        AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
        event.setCategory(EventCategory.Recommend);
        event.setAction(EventAction.Selected);
        event.setResult(EventResult.Cancelled);
        event.addParam(EventParam.Value, "Not Now Button");
        eventTracker.track(event.build());

        eventBusHelper.post(new DismissEvent(this));
    }

    public void onNumberClicked(View numberButton) {
        // The score is parsed from the button label, so every number button needs an integer
        // label. A label of "9" gives score 9, and a non-numeric label throws
        // NumberFormatException.
        String buttonText = ((TextView) numberButton).getText().toString();
        int score = Integer.parseInt(buttonText);

        AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
        event.setCategory(EventCategory.Recommend);
        event.setAction(EventAction.Selected);
        event.setResult(EventResult.Success);
        event.addParam(EventParam.Value, score);
        eventTracker.track(event.build());

        Log2.info("about to post RecommendScoreChosenEvent");
        // The same score goes to analytics as Value and to subscribers in ScoreChosenEvent.
        eventBusHelper.post(new ScoreChosenEvent(this, score));
    }

    /**
     * The event classes are inner, not static, so creating one needs an enclosing
     * RecommendActivity instance.
     */
    public class DismissEvent extends BaseEvent {
        public RecommendActivity activity;

        public DismissEvent(RecommendActivity recommendActivity) {
            this.activity = recommendActivity;
        }
    }

    public class ScoreChosenEvent extends BaseEvent {
        public RecommendActivity activity;
        /**
         * The parsed number from the tapped button.
         */
        public int score;

        public ScoreChosenEvent(RecommendActivity recommendActivity, int scoreChosen) {
            activity = recommendActivity;
            this.score = scoreChosen;
        }
    }

    public class NeverAskEvent extends BaseEvent {
        public RecommendActivity activity;

        public NeverAskEvent(RecommendActivity recommendActivity) {
            this.activity = recommendActivity;
        }
    }

}
