/*
 * Dagger bindings that build a SyncRepository for each synced type, pairing it with the object
 * that fetches that type and with the injected SharedPreferences. None of the provider methods is
 * scoped, so each injection point gets a new repository with its own listeners and prepared
 * target.
 */
package unnamed;

import android.content.SharedPreferences;

import javax.inject.Named;

import dagger.Module;
import dagger.Provides;

/**
 * One SyncRepository per kind of synced data, each with the Syncer that fetches it.
 */
@Module
public class SyncModule {
    @Provides
    public SyncRepository<User> provideUserSyncRepository(UserSyncer syncer, SharedPreferences preferences) {
        return new SyncRepository<>(syncer, preferences);
    }

    @Provides
    public SyncRepository<ProblemSubject> provideProblemSubjectSyncRepository(ProblemSubjectSyncer syncer, SharedPreferences preferences) {
        return new SyncRepository<>(syncer, preferences);
    }

    @Provides
    public SyncRepository<Flashcard> provideFlashcardSyncRepository(FlashcardSyncer syncer, SharedPreferences preferences) {
        return new SyncRepository<>(syncer, preferences);
    }

    @Provides
    public SyncRepository<SubjectNode> provideSubjectNodeSyncRepository(SubjectNodeService service, SharedPreferences preferences) {
        // A SubjectNodeService is passed where a Syncer is expected, so it acts as the Syncer for
        // SubjectNode.
        return new SyncRepository<>(service, preferences);
    }

    /** The user's own flashcard stacks. */
    @Provides
    @Named("stacks")
    public SyncRepository<User> provideStackSyncRepository(FlashcardService service, SharedPreferences preferences) {
        // This binding has the same User type as provideUserSyncRepository, so only the
        // @Named("stacks") qualifier tells them apart, and an injection site must carry it to get
        // this one.
        return new SyncRepository<>(service, preferences);
    }
}
