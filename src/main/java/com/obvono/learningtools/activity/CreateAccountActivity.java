/*
 * Screen that asks the user to create a free account. On creation it marks the upgrade prompt as
 * shown at application level and builds a message with one emphasized keyword. Its two click
 * handlers are called from CreateAccountActivity_ViewBinding. Each handler logs an UpgradeAccount
 * analytics event and closes the screen, and only the create path returns RESULT_OK to the caller.
 */
package com.obvono.learningtools.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;

import unnamed.AnalyticsEvent;
import unnamed.Log2;
import unnamed.SpanFormatter;

public class CreateAccountActivity extends VTActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log2.debug("onCreate");
        // The analytics screen is set before super.onCreate, ahead of any tracking done during
        // creation.
        setAnalyticsScreen(AnalyticsEvent.EventCategory.UpgradeAccount);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        ButterKnife.bind(this);
        // Records the prompt both through the application callback and in the static flag.
        // DebugActivity's reset button clears the same flag.
        LearningToolsApplication.onAskToUpgradeShown();
        LearningToolsApplication.askedToUpgrade = true;

        // The "free account" keyword is shown in italics and in the accent colour
        String localizedKeyword = getString(R.string.label_free_account);
        // Both spans go onto the keyword only: italic style plus the PromoterAccent colour,
        // resolved for this context.
        Object[] emphasisSpans = {new StyleSpan(Typeface.ITALIC), new ForegroundColorSpan(ContextCompat.getColor(this, R.color.PromoterAccent))};
        // SpanFormatter puts the keyword in place of the "%s" placeholder in the label_create_free
        // string and attaches the spans to the inserted text.
        SpannableString text = SpanFormatter.format(getString(R.string.label_create_free), new SpanFormatter.Arg("%s", localizedKeyword, emphasisSpans));

        TextView message = findViewById(R.id.label_create_free);
        message.setText(text);
    }

    public void createAccountClicked()
    {
        eventTracker.track(new AnalyticsEvent.Builder().setCategory(AnalyticsEvent.EventCategory.UpgradeAccount)
                .setAction(AnalyticsEvent.EventAction.Submit)
                .setResult(AnalyticsEvent.EventResult.Success)
                .build());

        // RESULT_OK is set only here. notNowClicked finishes without a result, so the caller gets
        // Android's default RESULT_CANCELED.
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void notNowClicked()
    {
        eventTracker.track(new AnalyticsEvent.Builder().setCategory(AnalyticsEvent.EventCategory.UpgradeAccount)
                .setAction(AnalyticsEvent.EventAction.Submit)
                .setResult(AnalyticsEvent.EventResult.Cancelled)
                .build());

        finish();
    }

}
