/*
 * Reports a previewed clip's path, with true on confirm and false otherwise.
 */
package cn.com.solrinix.kaihu.callbacks;

public interface PreviewListener {
    public void onPreviewResult(String filePath, boolean isOk);
}
