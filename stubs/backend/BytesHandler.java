/*
 * Stand-in for the app's backend (the one server behind com.fennotro.data.ApiUrls): what answers
 * one URL with bytes as they are (an image, an uploaded file), registered with BackendServer.bytes
 * or bytesPrefix.
 */
package backend;

public interface BytesHandler {
    /** Returns the reply's bytes, sent unchanged with the content type they show; null answers 404. */
    byte[] handle(Call call) throws Exception;
}
