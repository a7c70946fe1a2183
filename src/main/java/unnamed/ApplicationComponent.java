package unnamed;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The application's injection root. Each activity gets its own AppComponent from plus().
 */
@Singleton
@Component(modules = {AppModule.class, SyncModule.class})
public interface ApplicationComponent {
    AppComponent plus(ActivityModule module);

    AnalyticsTracker analyticsTracker();

    EventBusHelper eventBus();

    SubjectRepository subjectRepository();

    UserInitializer userInitializer();

    SyncRepository<User> userSyncRepository();

    RecommendPresenter recommendPresenter();
}
