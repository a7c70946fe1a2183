// Stand-in for the app's web API (see StubServer): feedback messages, kept in memory, and the
// subjects they can be filed under (stubs/data/feedback_subjects.json).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedbackApi {
    /** The messages sent, each with the sender's userId. */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();

    public FeedbackApi(StubServer server) throws IOException {
        final JsonArray subjects = server.data("feedback_subjects.json", JsonArray.class);
        server.route("GET", "feedback/subjects", false, new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request request) {
                return subjects;
            }
        });
        server.route("POST", "feedback", true, new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request request) throws StubServer.Failure {
                if (request.field("message").trim().isEmpty()) throw new StubServer.Failure(400, "A message is required");
                request.body.addProperty("userId", request.userId);
                received.add(request.body);
                return new JsonObject();
            }
        });
    }
}
