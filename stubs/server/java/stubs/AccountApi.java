// Stand-in for the app's web API (see StubServer): accounts and user records. Guests get an
// account without credentials; registering with a guest's token upgrades that guest in place.
// Passwords are kept as salted PBKDF2 hashes. Seed accounts come from stubs/data/accounts.json.
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class AccountApi {
    static class Account {
        long id;
        String uid;
        String email;
        String firstName;
        String lastName;
        String salt;
        String passwordHash;

        boolean isRegistered() { return passwordHash != null; }
    }

    static class Seed {
        List<Account> accounts;
    }

    private final StubServer server;
    private final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1000);

    public AccountApi(StubServer server) throws IOException {
        this.server = server;
        Seed seed = server.data("accounts.json", new TypeToken<Seed>() { }.getType());
        for (Account a : seed.accounts) {
            a.id = nextId.incrementAndGet();
            a.uid = UUID.randomUUID().toString();
            accounts.put(a.id, a);
        }
        server.route("POST", "auth/guest", false, this::createGuest);
        server.route("POST", "auth/signin", false, this::signIn);
        server.route("POST", "auth/register", false, this::register);
        server.route("GET", "users/{id}", true, this::getUser);
        server.route("POST", "users/{id}", true, this::updateUser);
    }

    private Object createGuest(StubServer.Request request) {
        Account a = new Account();
        a.id = nextId.incrementAndGet();
        a.uid = UUID.randomUUID().toString();
        accounts.put(a.id, a);
        return session(a, "guest-" + a.uid.substring(0, 8));
    }

    private Object signIn(StubServer.Request request) throws StubServer.Failure {
        String email = request.field("email").trim();
        String password = request.field("password");
        if (email.isEmpty() || password.isEmpty()) throw new StubServer.Failure(400, "E-mail and password are required");
        Account a = findByEmail(email);
        if (a == null || !MessageDigest.isEqual(hex(hash(password, a.salt)).getBytes(), a.passwordHash.getBytes())) {
            throw new StubServer.Failure(403, "Wrong e-mail or password");
        }
        return session(a, a.email);
    }

    /** With "guestToken", the guest that token belongs to becomes this registered user. */
    private Object register(StubServer.Request request) throws StubServer.Failure {
        String email = request.field("email").trim();
        String password = request.field("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new StubServer.Failure(400, "A valid e-mail is required");
        if (password.length() < 8) throw new StubServer.Failure(400, "The password needs at least 8 characters");
        synchronized (accounts) {
            if (findByEmail(email) != null) throw new StubServer.Failure(409, "That e-mail is already registered");
            Account a;
            String guestToken = request.field("guestToken");
            if (guestToken.isEmpty()) {
                a = new Account();
                a.id = nextId.incrementAndGet();
                a.uid = UUID.randomUUID().toString();
            } else {
                Long guestId = server.tokens.get(guestToken);
                a = guestId == null ? null : accounts.get(guestId);
                if (a == null || a.isRegistered()) throw new StubServer.Failure(401, "Unauthorized");
            }
            a.email = email;
            a.firstName = request.field("firstName");
            a.lastName = request.field("lastName");
            a.salt = hex(server.randomBytes(16));
            a.passwordHash = hex(hash(password, a.salt));
            accounts.put(a.id, a);
            return session(a, a.email);
        }
    }

    private Object getUser(StubServer.Request request) throws StubServer.Failure {
        long id = request.longParam("id");
        if (id != request.userId) throw new StubServer.Failure(403, "Not your user record");
        Account a = accounts.get(id);
        JsonObject user = new JsonObject();
        user.addProperty("id", a.id);
        user.addProperty("uid", a.uid);
        user.addProperty("email", a.email);
        user.addProperty("firstName", a.firstName);
        user.addProperty("lastName", a.lastName);
        user.addProperty("registered", a.isRegistered());
        user.addProperty("recruitUrl", "https://www.learning-app.example/tutors/apply");
        return user;
    }

    /** The profile: names and e-mail, and the password when one is given. */
    private Object updateUser(StubServer.Request request) throws StubServer.Failure {
        long id = request.longParam("id");
        if (id != request.userId) throw new StubServer.Failure(403, "Not your user record");
        String email = request.field("email").trim();
        String password = request.field("password");
        if (request.field("firstName").trim().isEmpty() || request.field("lastName").trim().isEmpty()) {
            throw new StubServer.Failure(400, "First and last name are required");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new StubServer.Failure(400, "A valid e-mail is required");
        if (!password.isEmpty() && password.length() < 8) throw new StubServer.Failure(400, "The password needs at least 8 characters");
        synchronized (accounts) {
            Account other = findByEmail(email);
            if (other != null && other.id != id) throw new StubServer.Failure(409, "That e-mail is already registered");
            Account a = accounts.get(id);
            a.firstName = request.field("firstName").trim();
            a.lastName = request.field("lastName").trim();
            a.email = email;
            if (!password.isEmpty()) {
                a.salt = hex(server.randomBytes(16));
                a.passwordHash = hex(hash(password, a.salt));
            }
        }
        return getUser(request);
    }

    private Account findByEmail(String email) {
        for (Account a : accounts.values()) {
            if (email.equalsIgnoreCase(a.email)) return a;
        }
        return null;
    }

    private JsonObject session(Account a, String accountName) {
        JsonObject s = new JsonObject();
        s.addProperty("userId", a.id);
        s.addProperty("accountName", accountName);
        s.addProperty("token", server.newToken(a.id));
        s.addProperty("jwt", false);
        return s;
    }

    private static byte[] hash(String password, String saltHex) {
        try {
            byte[] salt = new byte[saltHex.length() / 2];
            for (int i = 0; i < salt.length; i++) salt[i] = (byte) Integer.parseInt(saltHex.substring(2 * i, 2 * i + 2), 16);
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
