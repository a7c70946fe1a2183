// Stand-in for the app's web API (see StubServer): feedback messages, kept in memory.
package stubs;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedbackApi {
    private final List<JsonObject> received = new CopyOnWriteArrayList<>();

    public FeedbackApi(StubServer server) {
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
