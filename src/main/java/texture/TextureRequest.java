package texture;

/** The request app.state.RequestState holds; nothing reads a member of it. */
public class TextureRequest {
}
