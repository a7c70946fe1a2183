package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.obvono.learningtools.activity.RecommendActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The "how likely are you to recommend us" prompt: opens it for the signed-in user once the user's
 * prompt time has come, and records the answers (score, not now, never) in UserPreferences.
 */
@Singleton
public class RecommendPresenter {
    /** Time between prompts, and from the first use to the first prompt. */
    public static final long PROMPT_INTERVAL_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private final UserPreferences preferences;

    @Inject
    public RecommendPresenter(UserPreferences preferences, EventBusHelper eventBus) {
        this.preferences = preferences;
        eventBus.register(this);
    }

    /** Opens the prompt when it is due; the next one is due an interval later. */
    public void showIfDue(Activity activity) {
        long userId = Session.getCurrentUserId();
        if (userId == 0 || preferences.isRateUsOptedOut(userId) || preferences.isRateUsRated(userId)) return;
        long now = System.currentTimeMillis();
        long promptTime = preferences.getRateUsPromptTime(userId);
        if (promptTime == 0) {
            preferences.setRateUsPromptTime(userId, now + PROMPT_INTERVAL_MILLIS);
        } else if (now >= promptTime) {
            preferences.setRateUsPromptTime(userId, now + PROMPT_INTERVAL_MILLIS);
            preferences.setRateUsLastPromptTime(userId, now);
            preferences.setRateUsPromptCount(userId, preferences.getRateUsPromptCount(userId) + 1);
            activity.startActivity(new Intent(activity, RecommendActivity.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecommendActivity.ScoreChosenEvent event) {
        preferences.setUserRating(event.score);
        preferences.setRateUsRated(Session.getCurrentUserId(), true);
        event.activity.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecommendActivity.DismissEvent event) {
        long userId = Session.getCurrentUserId();
        preferences.setRateUsDismissCount(userId, preferences.getRateUsDismissCount(userId) + 1);
        event.activity.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecommendActivity.NeverAskEvent event) {
        preferences.setRateUsOptedOut(Session.getCurrentUserId(), true);
        event.activity.finish();
    }
}
