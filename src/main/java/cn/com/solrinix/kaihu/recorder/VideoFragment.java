/*
 * Runs a two-step video capture inside its own container: a VideoRecordFragment records, then a
 * VideoPreviewFragment replaces it so the user can accept the clip. This fragment listens to both,
 * so results come back through onRecordFinished and onPreviewResult, and only an accepted clip
 * that reads fully from disk fills the path, size and Base64 getters before videoListener is
 * called. setMaxDuration and setUseBackCamera go straight to the record fragment, which exists
 * from construction, so they can be called before the view is created.
 */
package cn.com.solrinix.kaihu.recorder;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.solrinix.kaihu.callbacks.PreviewListener;
import cn.com.solrinix.kaihu.callbacks.RecordListener;
import cn.com.solrinix.kaihu.callbacks.VideoListener;
import cn.com.solrinix.kaihu.log.Logger2;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Records one clip (VideoRecordFragment), then plays it back (VideoPreviewFragment); a clip the
 * user confirms is read as Base64 and goes to the VideoListener, anything else as a failure.
 */
public class VideoFragment extends Fragment implements RecordListener, PreviewListener {

    /**
     * Created together with this fragment so the settings can reach it before onViewCreated puts
     * it into the child container.
     */
    private final VideoRecordFragment recordFragment = new VideoRecordFragment();
    private VideoListener videoListener;
    private int containerId;
    private String videoPath;
    private long videoSize;
    private String videoBase64;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        // A generated id gives the child transactions a container that does not clash with ids
        // elsewhere in the host layout.
        containerId = View.generateViewId();
        root.setId(containerId);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recordFragment.setRecordListener(this);
        getChildFragmentManager().beginTransaction().replace(containerId, recordFragment).commit();
    }

    @Override
    public void onRecordFinished(String filePath, boolean isOk, long usedMillis) {
        // A failed recording or a missing file skips the preview and reports failure with a null
        // path.
        if (!isOk || filePath == null) {
            videoListener.onVideoFinished(null, false);
            return;
        }
        VideoPreviewFragment previewFragment = new VideoPreviewFragment();
        previewFragment.setVideoPath(filePath);
        previewFragment.setRecordTime(usedMillis);
        previewFragment.setResultListener(this);
        // commitAllowingStateLoss lets the swap to the preview go through even when the recording
        // ends after the host's state has been saved.
        getChildFragmentManager().beginTransaction().replace(containerId, previewFragment).commitAllowingStateLoss();
    }

    @Override
    public void onPreviewResult(String filePath, boolean isOk) {
        if (isOk) {
            File file = new File(filePath);
            // The whole file is read into one array sized from its length; readFully throws if
            // fewer bytes arrive, and that counts as failure.
            byte[] content = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(content);
                videoPath = filePath;
                videoSize = content.length;
                videoBase64 = Base64.encodeToString(content, Base64.NO_WRAP);
            } catch (IOException e) {
                Logger2.info("VideoFragment", "read: " + e);
                // On a read failure the outcome becomes false and the path, size and Base64 fields
                // keep their earlier values.
                isOk = false;
            }
        }
        // The listener gets the preview's path whether or not the clip was accepted.
        videoListener.onVideoFinished(filePath, isOk);
    }

    public void setMaxDuration(long maxDuration) {
        recordFragment.setMaxDuration(maxDuration);
    }

    public void setUseBackCamera(boolean useBackCamera) {
        recordFragment.setUseBackCamera(useBackCamera);
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public String getVideoBase64() {
        return videoBase64;
    }
}
