/*
 * Receives download progress from NetworkRequest.notifyProgress on the worker thread.
 */
package leap.network.http;

public interface ProgressListener {
    void onProgress(NetworkRequest request, int completed, int total, int percentage);
}
