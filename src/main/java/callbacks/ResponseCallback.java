package callbacks;

/**
 * The screens' result callback under its other name: a StringCallback (onResult2 receives the
 * reply text).
 */
public interface ResponseCallback extends StringCallback {
}
