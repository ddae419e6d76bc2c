package cn.com.solrinix.kaihu.callbacks;

/**
 * The time is in milliseconds. A failure reports a null path and 0.
 */
public interface RecordListener {

    //filePath 录制视频路径， isOk 是否成功，   usedMillis 录制用时毫秒计
    void onRecordFinished(String filePath, boolean isOk, long usedMillis);

}
