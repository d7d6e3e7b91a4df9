package ly.warp.sdk.io.callbacks;

/** Receives the outcome of one request: the parsed result, or an error code. */
public interface CallbackReceiver<T> {

    void onSuccess(T result);

    /**
     * From the shown callers: -1 for no usable reply, an HTTP status, or the reply's own status.
     */
    void onFailure(int errorCode);
}
