package unnamed;

import com.obvono.learningtools.R;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Base of the screen of the user's flashcard stacks: its presenter (the stack service) and the
 * sync of the stacks with the server, both heard here and handed on to the screen's hooks. A new
 * stack opens in the editor.
 */
public abstract class BaseFlashcardStackFragment extends BaseFragment
        implements FlashcardService.FlashcardListener, SyncRepository.Listener<User> {
    @Inject
    public FlashcardService presenter;
    @Inject
    @Named("stacks")
    public SyncRepository<User> syncManager;
    /** The stack that the open menu or dialog acts on. */
    public Flashcard selectedFlashcard;

    /** Injects the presenter and the sync, and listens to both until the view goes. */
    public void init() {
        ((AppComponentProvider) getActivity()).getAppComponent().inject(this);
        presenter.addListener(this);
        syncManager.addListener(this);
    }

    @Override
    public void onDestroyView() {
        presenter.removeListener(this);
        syncManager.removeListener(this);
        super.onDestroyView();
    }

    public abstract void editStack(Flashcard stack);

    public abstract void setStacks(List<Flashcard> stacks);

    public abstract void showProgress(int resourceId);

    /** The stacks are in step with the server. */
    public abstract void onSyncComplete();

    public void onStackChanged(Flashcard stack) {
        hideProgressDialog();
    }

    public void onStackDeleted(long problemId) {
        hideProgressDialog();
    }

    @Override
    public void onFlashcardsLoaded(List<Flashcard> stacks) {
        hideProgressDialog();
        setStacks(stacks);
    }

    @Override
    public void onFlashcardAdded(Flashcard stack) {
        onStackChanged(stack);
        editStack(stack);
    }

    @Override
    public void onFlashcardUpdated(Flashcard stack) {
        onStackChanged(stack);
    }

    @Override
    public void onFlashcardRemoved(Flashcard stack) {
        onStackDeleted(stack.getId());
    }

    @Override
    public void onError(String message) {
        hideProgressDialog();
        AlertHelper.showAlert(getActivity(), getString(R.string.title_activity_stack), message);
    }

    @Override
    public void onUnauthorized() {
        onError(getString(R.string.error_unauthorized));
    }

    @Override
    public void onSyncProgress(int percent) { }

    @Override
    public void onSyncComplete(User user) {
        onSyncComplete();
    }

    /** The stacks last kept still show. */
    @Override
    public void onSyncError(User user, String message) {
        onError(message);
        presenter.loadStacks(user);
    }
}
