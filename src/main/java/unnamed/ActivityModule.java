package unnamed;

import android.app.Activity;

import dagger.Module;
import dagger.Provides;

/**
 * Hands the activity being injected to the objects that need it.
 */
@Module
public class ActivityModule {
    private final Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }

    @Provides
    public Activity provideActivity() {
        return activity;
    }
}
