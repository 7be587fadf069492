/*
 * Stand-in for the app's backend (the one server behind com.fennotro.data.ApiUrls): one request
 * as a handler sees it, its keys and values decrypted.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Call {
    public final BackendServer server;
    public final String method, path, query, body;
    /** The keys and values sent, decrypted (on raw URLs: as sent). */
    public final Map<String, String> params;
    /** The files of a multipart request: field name to bytes, and field name to file name. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Map<String, String> fileNames = new LinkedHashMap<>();
    /** The caller's own address, as the public-IP lookup answers it. */
    public final String remoteAddress;
    public BackendState.Account account;

    public Call(BackendServer server, String method, String path, String query, String body,
                Map<String, String> params, String remoteAddress) {
        this.server = server;
        this.method = method;
        this.path = path;
        this.query = query;
        this.body = body;
        this.params = params;
        this.remoteAddress = remoteAddress;
    }

    /** The decrypted value sent under key, "" when absent. */
    public String param(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    public boolean has(String key) {
        return params.containsKey(key);
    }

    public Map<String, String> params() {
        return params;
    }

    /** The logged-in account on session URLs; null on open and raw URLs. */
    public BackendState.Account account() {
        return account;
    }

    public BackendState state() {
        return server.state;
    }

    public String path() {
        return path;
    }

    public String method() {
        return method;
    }

    public String query() {
        return query;
    }

    public String body() {
        return body;
    }
}
