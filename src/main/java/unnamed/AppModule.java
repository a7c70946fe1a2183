package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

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
        return application;
    }

    @Provides
    @SuppressWarnings("deprecation")
    public SharedPreferences provideSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }
}
