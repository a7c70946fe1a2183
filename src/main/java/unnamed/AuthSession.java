package unnamed;

/**
 * The server's answer to a sign-in, registration or guest creation (user id, account name, token,
 * and whether the token is a JWT), and the token that calls currently carry. Sessions are kept as
 * AccountManager accounts of ACCOUNT_TYPE, with the token type and user id as user data.
 */
public class AuthSession {
    public static final String ACCOUNT_TYPE = "com.obvono.mobile";
    public static final String KEY_TOKEN_TYPE = "auth_token_type";
    public static final String KEY_USER_ID = "user_id";
    public static final String TOKEN_TYPE_GUEST = "anonymous";
    public static final String TOKEN_TYPE_USER = "user";

    private static volatile String currentToken;

    public long userId;
    public String accountName;
    public String token;
    public boolean jwt;

    /** The token of the signed-in account, or null before one is set. */
    public static String getToken() {
        return currentToken;
    }

    public static void setToken(String token) {
        currentToken = token;
    }
}
