/*
 * Receives a NetworkRequest's outcome; onFailure gets the exception and a null response.
 */
package leap.network.http;

public interface ResponseCallback {
    void onSuccess(NetworkRequest request, NetworkResponse response);
    void onFailure(NetworkRequest request, NetworkResponse response, Exception exception);
}
