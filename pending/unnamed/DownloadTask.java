/*
 * Declares the lifecycle, cancellation, retry, error and timestamp operations of a download task
 * beyond TaskBase; getDeadline returns a boxed Long, so a deadline may be absent.
 */
package unnamed;

public interface DownloadTask extends TaskBase {
    void onStart();

    void onFinish();

    boolean isCancelled();

    void cancel();

    void setDeadline(Long deadline);

    Long getDeadline();

    boolean isRunning();

    boolean isReady();

    void setLastUpdate(long timestamp);

    int getRetryCount();

    Exception getError();

    void setError(Exception error);

    long getLastUpdate();

    void reset();

    int getAttempts();
}
