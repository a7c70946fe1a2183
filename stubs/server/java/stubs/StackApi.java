// Stand-in for the app's web API (see StubServer): each user's own flashcard stacks and their
// cards (a front text and one back text), kept in memory. Every change answers with the stack.
package stubs;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class StackApi {
    static class Stack {
        long id;
        String name;
        List<Card> questions = new ArrayList<>();
    }

    static class Card {
        long id;
        String question;
        List<Part> answers = new ArrayList<>();
    }

    static class Part {
        long id;
        String text;
        boolean correct = true;
    }

    /** User id -> that user's stacks, oldest first. */
    private final Map<Long, List<Stack>> stacks = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(5000);

    public StackApi(StubServer server) {
        server.route("GET", "users/{id}/stacks", true, request -> own(request));
        server.route("POST", "users/{id}/stacks", true, request -> {
            Stack stack = new Stack();
            stack.name = name(request, own(request), 0);
            stack.id = ids.incrementAndGet();
            own(request).add(stack);
            return stack;
        });
        server.route("POST", "stacks/{id}", true, request -> {
            Stack stack = stack(request);
            stack.name = name(request, stacks.get(request.userId), stack.id);
            return stack;
        });
        server.route("DELETE", "stacks/{id}", true, request -> {
            Stack stack = stack(request);
            stacks.get(request.userId).remove(stack);
            return stack;
        });
        server.route("POST", "stacks/{id}/cards", true, request -> {
            Stack stack = stack(request);
            Card card = new Card();
            card.id = ids.incrementAndGet();
            stack.questions.add(fill(card, request));
            return stack;
        });
        server.route("POST", "stacks/{id}/cards/{cardId}", true, request -> {
            Stack stack = stack(request);
            fill(card(stack, request), request);
            return stack;
        });
        server.route("DELETE", "stacks/{id}/cards/{cardId}", true, request -> {
            Stack stack = stack(request);
            stack.questions.remove(card(stack, request));
            return stack;
        });
    }

    private List<Stack> own(StubServer.Request request) throws StubServer.Failure {
        if (request.longParam("id") != request.userId) throw new StubServer.Failure(403, "Not your stacks");
        return stacks.computeIfAbsent(request.userId, k -> new ArrayList<>());
    }

    private Stack stack(StubServer.Request request) throws StubServer.Failure {
        long id = request.longParam("id");
        for (Stack s : stacks.getOrDefault(request.userId, new ArrayList<>())) if (s.id == id) return s;
        throw new StubServer.Failure(404, "No such stack");
    }

    private static Card card(Stack stack, StubServer.Request request) throws StubServer.Failure {
        long id = request.longParam("cardId");
        for (Card c : stack.questions) if (c.id == id) return c;
        throw new StubServer.Failure(404, "No such card");
    }

    /** The trimmed name from the body; blank names and names of the user's other stacks are refused. */
    private static String name(StubServer.Request request, List<Stack> own, long selfId) throws StubServer.Failure {
        String name = request.field("name").trim();
        if (name.isEmpty()) throw new StubServer.Failure(400, "A stack needs a name");
        for (Stack s : own) if (s.id != selfId && s.name.equalsIgnoreCase(name)) throw new StubServer.Failure(409, "A stack named " + name + " exists");
        return name;
    }

    /** The card's front is the body's question, its back the first answer's text. */
    private Card fill(Card card, StubServer.Request request) {
        card.question = request.field("question");
        JsonArray answers = request.body.has("answers") ? request.body.getAsJsonArray("answers") : new JsonArray();
        Part back = new Part();
        back.id = ids.incrementAndGet();
        back.text = answers.size() > 0 ? answers.get(0).getAsJsonObject().get("text").getAsString() : "";
        card.answers.clear();
        card.answers.add(back);
        return card;
    }
}
