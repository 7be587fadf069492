/*
 * Stand-in for the app's backend (the one server behind com.fennotro.data.ApiUrls): what answers
 * one URL. Each part registers its handlers from its own <Part>Handlers class (see BackendServer).
 */
package backend;

public interface Handler {
    /** Returns the reply's plain text, a bare status code or JSON; the server encrypts it. */
    String handle(Call call) throws Exception;
}
