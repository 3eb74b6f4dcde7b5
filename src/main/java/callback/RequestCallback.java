/*
 * Two-way result callback: failure with no details, success with one object.
 */
package callback;

public interface RequestCallback {

    void onFailure();

    void onSuccess(Object obj);
}
