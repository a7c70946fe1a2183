package unnamed;

import dagger.Subcomponent;

/**
 * Injects the activities, fragments and dialogs of one activity.
 */
@Subcomponent(modules = ActivityModule.class)
public interface AppComponent {
}
