/*
 * A one-method callback; the implementer gets the reply as raw text.
 */
package com.fennotro.data;

/** Receives the reply text of a submitted service request. */
public interface ServerResponseListener {
    void onServerResponse(String response);
}
