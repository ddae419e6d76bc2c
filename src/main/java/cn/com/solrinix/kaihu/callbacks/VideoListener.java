package cn.com.solrinix.kaihu.callbacks;

/**
 * The activity reports a result only when success is true and path is non-null.
 */
public interface VideoListener {
    void onVideoFinished(String path, boolean success);
}
