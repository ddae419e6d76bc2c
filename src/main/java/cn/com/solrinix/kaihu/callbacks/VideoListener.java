package cn.com.solrinix.kaihu.callbacks;

/**
 * The activity reports success only when scuess is true and path is non-null.
 */
public interface VideoListener {
    void onVideoFinished(String path, boolean scuess);
}
