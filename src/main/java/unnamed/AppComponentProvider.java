package unnamed;

/**
 * A screen that holds the injection component of its activity, for itself and its fragments.
 */
public interface AppComponentProvider {
    AppComponent getAppComponent();
}
