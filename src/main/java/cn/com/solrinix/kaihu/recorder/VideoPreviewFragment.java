/*
 * Plays back a recorded clip so the user can confirm it. The caller sets the path, record time and
 * listener before the fragment resumes, because each onResume runs checkAndPlay. checkAndPlay
 * loops playback when the file exists and the clip is longer than three seconds, and otherwise
 * reports false to the listener. The confirm button pauses playback and reports the path with
 * true.
 */
package cn.com.solrinix.kaihu.recorder;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.com.solrinix.kaihu.callbacks.PreviewListener;
import cn.com.solrinix.kaihu.log.Logger2;
import cn.com.solrinix.sdk.kaihu.R;

import java.io.File;

public class VideoPreviewFragment extends Fragment {

    private RelativeLayout previewPage;
    private TextView confirmIcon;
    private LinearLayout confirmButton;
    private VideoView videoView;

    private Context context;
    private View rootView;
    private String videoPath = null;
    private long recordTime = 0 ;
    /**
     * A clip must run strictly longer than this; a record time of 0 is treated as unknown rather
     * than too short.
     */
    private long minDuration = 3 * 1000;
    private MediaPlayer mediaPlayer;
    private PreviewListener resultListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout params come from whoever attaches it.
        rootView = inflater.inflate(R.layout.ax_fragment_previewvideo, null);
        context = getActivity();

        previewPage = rootView.findViewById(R.id.choosePage);
        videoView = rootView.findViewById(R.id.videoView);

        confirmButton = rootView.findViewById(R.id.confirm);
        confirmIcon = rootView.findViewById(R.id.confirmIcon);
        confirmButton.setOnClickListener(confirmClickListener);

        Typeface iconFont = Typeface.createFromAsset(context.getAssets(), "fonts/axiconfont.ttf");
        confirmIcon.setTypeface(iconFont);
        confirmIcon.setText(R.string.confirmRecorderVideo);

        return rootView;
    }

    /**
     * Three cases: an existing file with recordTime above 3000 plays; an existing file with
     * recordTime below 3000 and not 0 toasts and reports false, e.g. 2500; anything else,
     * including a missing file, 0 or exactly 3000, reports false silently. videoPath and
     * resultListener must be set before resume, since neither is null-checked here.
     */
    private void checkAndPlay() {
        File videoFile = new File(videoPath);
        if (videoFile.exists() && recordTime > minDuration) {
            videoView.setVideoPath(videoPath);
            videoView.start();
            // 请求焦点。
            videoView.requestFocus();
        } else if (videoFile.exists() && recordTime < minDuration && recordTime != 0) {
            Toast.makeText(context, "录制时间过短", Toast.LENGTH_SHORT).show();
            resultListener.onPreviewResult(videoPath, false);
        } else {
            resultListener.onPreviewResult(videoPath, false);
        }
        // Set in every case, so a clip that plays restarts at its end and loops until paused.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 播放完成后循环播放
                mediaPlayer = mp;
                mp.start();
            }
        });

    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
        Logger2.debug("ogj", "recordTime==" + recordTime);
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing when no listener is set; otherwise pauses first so playback stops
            // before the handoff.
            if (resultListener != null) {
                videoView.pause();
                resultListener.onPreviewResult(videoPath, true);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, which calls checkAndPlay and restarts playback from the path.
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkAndPlay();
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Used both for confirm and for the failure reports in checkAndPlay.
     */
    public void setResultListener(PreviewListener resultListener) {
        this.resultListener = resultListener;
    }
}
