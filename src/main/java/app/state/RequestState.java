/*
 * Holds a Config fixed at construction and a replaceable TextureRequest, with two indices that
 * both start at -1.
 */
package app.state;

import config.Config;
import texture.TextureRequest;

public class RequestState {
    public final Config config;
    public TextureRequest request;
    public int currentIndex;
    public int lastIndex;

    public RequestState(Config config, TextureRequest request) {
        this.config = config;
        this.request = request;
        this.currentIndex = -1;
        this.lastIndex = -1;
    }
}
