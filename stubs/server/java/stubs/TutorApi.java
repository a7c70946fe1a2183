// Stand-in for the app's web API (see StubServer): the tutoring subjects and the tutors of
// stubs/data/tutor_subjects.json and tutors.json, the tutors' photos (plain placeholders in
// stubs/data/photos/), and the tutor requests, kept in memory.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TutorApi {
    private final StubServer server;
    private final List<JsonObject> subjects;
    private final List<JsonObject> tutors;
    /** The requests received, oldest first. */
    public final List<JsonObject> requests = new CopyOnWriteArrayList<>();

    public TutorApi(StubServer server) throws IOException {
        this.server = server;
        subjects = server.data("tutor_subjects.json", new TypeToken<List<JsonObject>>() { }.getType());
        tutors = server.data("tutors.json", new TypeToken<List<JsonObject>>() { }.getType());
        server.route("GET", "tutors/subjects", true, request -> subjects);
        server.route("GET", "tutors", true, this::search);
        server.route("GET", "tutors/photos/{name}", false, this::photo);
        server.route("POST", "tutors/{id}/requests", true, this::request);
    }

    /**
     * Tutors who teach the subject or one below it (any subject for 0 or none), in the zip code
     * (any for none), each with its subjects and photo address.
     */
    private Object search(StubServer.Request request) throws StubServer.Failure {
        Set<Long> wanted = withChildren(request.params.containsKey("subjectId") ? request.longParam("subjectId") : 0);
        String zipCode = request.params.getOrDefault("zipCode", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject tutor : tutors) {
            if (!zipCode.isEmpty() && !tutor.getAsJsonArray("zipCodes").contains(new JsonPrimitive(zipCode))) continue;
            JsonArray taught = new JsonArray();
            boolean teaches = false;
            for (JsonElement id : tutor.getAsJsonArray("subjectIds")) {
                teaches |= wanted.contains(id.getAsLong());
                for (JsonObject s : subjects) if (s.get("id").equals(id)) taught.add(s);
            }
            if (!teaches) continue;
            JsonObject reply = tutor.deepCopy();
            reply.add("subjects", taught);
            reply.addProperty("imageUrl", server.getBaseUrl() + "tutors/photos/" + tutor.get("photo").getAsString());
            found.add(reply);
        }
        return found;
    }

    private Set<Long> withChildren(long subjectId) {
        Set<Long> ids = new HashSet<>();
        ids.add(subjectId);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonObject s : subjects) {
                if (ids.contains(s.get("parentId").getAsLong())) grew |= ids.add(s.get("id").getAsLong());
            }
        }
        return ids;
    }

    private Object photo(StubServer.Request request) throws StubServer.Failure {
        try {
            return server.bytes("photos/" + request.params.get("name"));
        } catch (IOException e) {
            throw new StubServer.Failure(404, "No such photo");
        }
    }

    /** Keeps a request for a known tutor that names the student, a phone number and a zip code. */
    private Object request(StubServer.Request request) throws StubServer.Failure {
        long tutorId = request.longParam("id");
        if (tutors.stream().noneMatch(t -> t.get("id").getAsLong() == tutorId)) throw new StubServer.Failure(404, "No such tutor");
        for (String field : new String[] {"name", "phone", "zipCode"}) {
            if (request.field(field).trim().isEmpty()) throw new StubServer.Failure(400, "The " + field + " is required");
        }
        request.body.addProperty("userId", request.userId);
        requests.add(request.body);
        return new JsonObject();
    }
}
