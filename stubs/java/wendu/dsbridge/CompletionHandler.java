// A small stand-in for DSBridge 3.x (wendu.dsbridge) written for this project, not the real library.
package wendu.dsbridge;

/**
 * Given to an asynchronous JavaScript API method; it sends the method's result to the page.
 */
public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    /**
     * Sends an intermediate result; the page's callback stays registered.
     */
    void setProgressData(T value);
}
