/*
 * Gives Dagger the application as the Context and the application's preferences as
 * SharedPreferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvono.learningtools.LearningToolsApplication;

import dagger.Module;
import dagger.Provides;

/**
 * Application-wide objects for injection.
 */
@Module
public class AppModule {
    private final LearningToolsApplication application;

    public AppModule(LearningToolsApplication application) {
        this.application = application;
    }

    @Provides
    public Context provideContext() {
        // This is the application, not an activity, so holding it keeps no screen alive.
        return application;
    }

    @Provides
    public SharedPreferences provideSharedPreferences() {
        // Unscoped: each injection calls getPreferences again.
        return application.getPreferences();
    }
}
