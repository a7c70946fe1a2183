package unnamed;

import dagger.Module;

/**
 * One SyncRepository per kind of synced data, each with the Syncer that fetches it.
 */
@Module
public class SyncModule {
}
