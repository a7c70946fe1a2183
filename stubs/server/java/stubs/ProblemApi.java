// Stand-in for the app's web API (see StubServer): the problem catalogue of stubs/data/problems.json
// (subjects, their tests with questions, the question of the day) and the test results it scores
// and keeps in memory per user.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class ProblemApi {
    static final int TYPE_DIAGNOSTIC = 2;
    static final int TYPE_QOTD = 4;

    private final JsonArray subjects;
    private final JsonArray problems;
    /** The results submitted, newest last. */
    public final List<JsonObject> results = new CopyOnWriteArrayList<>();
    private final AtomicLong nextRespondentId = new AtomicLong(1000);

    public ProblemApi(StubServer server) throws IOException {
        JsonObject data = server.data("problems.json", JsonObject.class);
        subjects = data.getAsJsonArray("subjects");
        problems = data.getAsJsonArray("problems");
        server.route("GET", "subjects", false, request -> subjectsWithCounts());
        server.route("GET", "subjects/{id}/problems", false, request -> {
            JsonArray list = new JsonArray();
            for (JsonElement p : problems) {
                JsonObject problem = p.getAsJsonObject();
                if (problem.get("subjectId").getAsLong() == request.longParam("id") && type(problem) != TYPE_QOTD) {
                    list.add(withoutQuestions(problem));
                }
            }
            return list;
        });
        server.route("GET", "problems/{id}", false, request -> problem(request.longParam("id")));
        server.route("GET", "questions/{id}", false, request -> question(request.longParam("id")));
        server.route("GET", "qotd", false, request -> {
            JsonObject problem = qotdProblem(request.longParam("subjectId"));
            JsonArray questions = problem.getAsJsonArray("questions");
            JsonObject reply = new JsonObject();
            reply.addProperty("problemId", problem.get("id").getAsLong());
            reply.add("questionId", questions.get((int) (LocalDate.now().toEpochDay() % questions.size())).getAsJsonObject().get("id"));
            return reply;
        });
        server.route("POST", "results", true, this::submit);
        server.route("GET", "users/{id}/results", true, request -> {
            if (request.longParam("id") != request.userId) throw new StubServer.Failure(403, "Not your results");
            JsonArray list = new JsonArray();
            for (JsonObject r : results) if (r.get("userId").getAsLong() == request.userId) list.add(r);
            return list;
        });
    }

    private static int type(JsonObject problem) {
        return problem.get("type").getAsInt();
    }

    /** Each subject with its number of diagnostic and practice tests and its question-of-the-day set. */
    private JsonArray subjectsWithCounts() {
        JsonArray list = new JsonArray();
        for (JsonElement s : subjects) {
            JsonObject subject = s.getAsJsonObject().deepCopy();
            long id = subject.get("id").getAsLong();
            int diagnostic = 0;
            int practice = 0;
            for (JsonElement p : problems) {
                JsonObject problem = p.getAsJsonObject();
                if (problem.get("subjectId").getAsLong() != id) continue;
                if (type(problem) == TYPE_DIAGNOSTIC) diagnostic++;
                else if (type(problem) == TYPE_QOTD) subject.addProperty("qotdId", problem.get("id").getAsLong());
                else practice++;
            }
            subject.addProperty("diagnosticId", diagnostic);
            subject.addProperty("practiceId", practice);
            list.add(subject);
        }
        return list;
    }

    private static JsonObject withoutQuestions(JsonObject problem) {
        JsonObject copy = problem.deepCopy();
        copy.remove("questions");
        return copy;
    }

    private JsonObject problem(long id) throws StubServer.Failure {
        for (JsonElement p : problems) {
            if (p.getAsJsonObject().get("id").getAsLong() == id) return p.getAsJsonObject();
        }
        throw new StubServer.Failure(404, "No problem " + id);
    }

    private JsonObject question(long id) throws StubServer.Failure {
        for (JsonElement p : problems) {
            for (JsonElement q : p.getAsJsonObject().getAsJsonArray("questions")) {
                if (q.getAsJsonObject().get("id").getAsLong() == id) return q.getAsJsonObject();
            }
        }
        throw new StubServer.Failure(404, "No question " + id);
    }

    private JsonObject qotdProblem(long subjectId) throws StubServer.Failure {
        for (JsonElement p : problems) {
            JsonObject problem = p.getAsJsonObject();
            if (problem.get("subjectId").getAsLong() == subjectId && type(problem) == TYPE_QOTD) return problem;
        }
        throw new StubServer.Failure(404, "No question of the day for subject " + subjectId);
    }

    /** Scores each answer against its question's right answer and keeps the result. */
    private Object submit(StubServer.Request request) throws StubServer.Failure {
        JsonObject problem = problem(request.body.get("problemId").getAsLong());
        JsonArray answers = new JsonArray();
        for (JsonElement a : request.body.getAsJsonArray("answers")) {
            JsonObject answer = a.getAsJsonObject().deepCopy();
            long answerId = answer.has("answerId") ? answer.get("answerId").getAsLong() : 0;
            boolean correct = false;
            for (JsonElement part : question(answer.get("questionId").getAsLong()).getAsJsonArray("answers")) {
                JsonObject p = part.getAsJsonObject();
                if (p.get("id").getAsLong() == answerId) correct = p.get("correct").getAsBoolean();
            }
            answer.addProperty("correct", correct);
            answers.add(answer);
        }
        JsonObject result = new JsonObject();
        result.addProperty("respondentId", nextRespondentId.incrementAndGet());
        result.addProperty("userId", request.userId);
        result.addProperty("problemId", problem.get("id").getAsLong());
        result.addProperty("qotd", request.body.has("qotd") && request.body.get("qotd").getAsBoolean());
        result.addProperty("takenAt", System.currentTimeMillis());
        result.add("problem", withoutQuestions(problem));
        result.add("answers", answers);
        results.add(result);
        return result;
    }
}
