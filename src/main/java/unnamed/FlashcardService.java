package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The user's own flashcard stacks (Flashcards whose questions are the cards: front = question,
 * back = the first answer). The server holds them; a local copy per user, kept in a preferences
 * file, is what screens read. Changes go to the server and the copy takes the stack it answers
 * with. As the Syncer of the stacks' SyncRepository it brings the copy up to date. Each screen has
 * its own instance and listeners, which hear every result on the main thread after the caller's
 * current step (so a restored screen state is in place first).
 */
public class FlashcardService implements SyncRepository.Syncer<User> {
    /** Results of the service; a listener overrides those it uses. */
    public interface FlashcardListener {
        default void onFlashcardsLoaded(List<Flashcard> flashcards) { }

        default void onError(String message) { }

        default void onUnauthorized() { }

        default void onFlashcardAdded(Flashcard set) { }

        default void onFlashcardSaved(Flashcard set) { }

        default void onFlashcardRemoved(Flashcard set) { }

        default void onFlashcardUpdated(Flashcard set) { }

        default void onImageAdded(Flashcard set, CardImage image) { }

        default void onImageRemoved(Flashcard set, CardImage image) { }

        default void onCardMoved(Flashcard set, long itemId, long position) { }

        default void onFlashcardChanged(Flashcard set) { }

        default void onOperationFinished(long operationId) { }
    }

    private static final Type STACKS = new TypeToken<List<Flashcard>>() { }.getType();
    private static final int ADDED = 1, UPDATED = 2, REMOVED = 3, CHANGED = 4;

    private final ApiClient apiClient;
    private final SharedPreferences store;
    private final List<FlashcardListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Inject
    public FlashcardService(Context context, ApiClient apiClient) {
        this.apiClient = apiClient;
        this.store = context.getSharedPreferences("FlashcardStacks", Context.MODE_PRIVATE);
    }

    public void addListener(FlashcardListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(FlashcardListener listener) {
        listeners.remove(listener);
    }

    /** The local copy of the user's stacks, in the server's order. */
    public List<Flashcard> getStacks(long userId) {
        return ApiClient.GSON.fromJson(store.getString("stacks." + userId, "[]"), STACKS);
    }

    private void storeStacks(long userId, List<Flashcard> stacks) {
        store.edit().putString("stacks." + userId, ApiClient.GSON.toJson(stacks)).apply();
    }

    /** All the user's stacks, to onFlashcardsLoaded. */
    public void loadStacks(User user) {
        deliver(getStacks(user.getId()));
    }

    /** The user's stack problemId alone (an empty list when the user has none such), to onFlashcardsLoaded. */
    public void loadFlashcards(User user, long problemId) {
        List<Flashcard> found = new ArrayList<>();
        for (Flashcard stack : getStacks(user.getId())) {
            if (stack.getId() == problemId) found.add(stack);
        }
        deliver(found);
    }

    private void deliver(final List<Flashcard> stacks) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (FlashcardListener l : new ArrayList<>(listeners)) l.onFlashcardsLoaded(stacks);
            }
        });
    }

    /** A new empty stack, to onFlashcardAdded. */
    public void createStack(String name) {
        apiClient.post("users/" + Session.getCurrentUserId() + "/stacks", named(name), Flashcard.class, stored(ADDED), errors);
    }

    /** To onFlashcardUpdated. */
    public void renameStack(long stackId, String name) {
        apiClient.post("stacks/" + stackId, named(name), Flashcard.class, stored(UPDATED), errors);
    }

    /** To onFlashcardRemoved. */
    public void deleteStack(long stackId) {
        apiClient.delete("stacks/" + stackId, Flashcard.class, stored(REMOVED), errors);
    }

    /** Adds the card (id 0) or changes it, with its question (front) and first answer (back); to onFlashcardChanged. */
    public void saveCard(long stackId, Card card) {
        apiClient.post("stacks/" + stackId + "/cards" + (card.getId() > 0 ? "/" + card.getId() : ""), card,
                Flashcard.class, stored(CHANGED), errors);
    }

    /** To onFlashcardChanged. */
    public void removeCard(long stackId, long cardId) {
        apiClient.delete("stacks/" + stackId + "/cards/" + cardId, Flashcard.class, stored(CHANGED), errors);
    }

    private static JsonObject named(String name) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        return body;
    }

    /** Puts the server's stack into the local copy (or takes it out), then tells the listeners. */
    private ApiClient.SuccessCallback<Flashcard> stored(final int change) {
        return new ApiClient.SuccessCallback<Flashcard>() {
            @Override
            public void onSuccess(Flashcard stack) {
                List<Flashcard> stacks = getStacks(Session.getCurrentUserId());
                int index = -1;
                for (int i = 0; i < stacks.size(); i++) {
                    if (stacks.get(i).getId() == stack.getId()) index = i;
                }
                if (change == REMOVED) {
                    if (index >= 0) stacks.remove(index);
                } else if (index >= 0) {
                    stacks.set(index, stack);
                } else {
                    stacks.add(stack);
                }
                storeStacks(Session.getCurrentUserId(), stacks);
                for (FlashcardListener l : new ArrayList<>(listeners)) {
                    if (change == ADDED) l.onFlashcardAdded(stack);
                    else if (change == UPDATED) l.onFlashcardUpdated(stack);
                    else if (change == REMOVED) l.onFlashcardRemoved(stack);
                    else l.onFlashcardChanged(stack);
                }
            }
        };
    }

    private final ApiClient.ErrorCallback errors = new ApiClient.ErrorCallback() {
        @Override
        public void onUnauthorized() {
            for (FlashcardListener l : new ArrayList<>(listeners)) l.onUnauthorized();
        }

        @Override
        public void onError(String message) {
            for (FlashcardListener l : new ArrayList<>(listeners)) l.onError(message);
        }
    };

    @Override
    public String key(User user) {
        return "stacks." + user.getId();
    }

    /** Replaces the local copy with the server's stacks. */
    @Override
    public void sync(final User user, final SyncRepository.Callback<User> callback) {
        apiClient.get("users/" + user.getId() + "/stacks", STACKS, new ApiClient.SuccessCallback<List<Flashcard>>() {
            @Override
            public void onSuccess(List<Flashcard> stacks) {
                storeStacks(user.getId(), stacks);
                callback.onSuccess(user);
            }
        }, SyncRepository.errorCallback(callback));
    }
}
