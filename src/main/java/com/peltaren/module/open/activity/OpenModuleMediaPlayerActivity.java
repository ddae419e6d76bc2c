/*
 * Plays one video with the system playback controls and closes itself when playback finishes. The
 * address comes from the "linkParam" extra, minus a leading "url=", or from a fixed fallback when
 * that extra is empty. Each onStart sets the address and starts from the top. onPause records the
 * position, and onResume, which Android runs after onStart, seeks back to it, so returning from
 * the background carries on where it left off.
 */
package com.peltaren.module.open.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.peltaren.module.open.R;
import com.peltaren.module.open.bases.OpenModuleBaseActivity;
import com.peltaren.module.open.views.OpenModuleCommToolBar;

public class OpenModuleMediaPlayerActivity extends OpenModuleBaseActivity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private VideoView videoView;
    private MediaController mediaController;
    /**
     * -1 means no position is saved; onResume acts only on values of 0 or more.
     */
    private int savedPosition = -1;
    private Uri videoUri;

    private String linkType;
    private String link;// 链接地址
    private String title;// 消息标题
    private String linkParam;

    private OpenModuleCommToolBar toolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investor_mediaplayer);
        Intent intent = this.getIntent();
        linkType = intent.getStringExtra("linkType");
        link = intent.getStringExtra("link");
        title = intent.getStringExtra("title");
        linkParam = intent.getStringExtra("linkParam");
        videoView = (VideoView) findViewById(R.id.study_video_view);
        toolBar = (OpenModuleCommToolBar) findViewById(R.id.title);
        if (!TextUtils.isEmpty(title)) {
            toolBar.setTitle(title);
        }
        if (!TextUtils.isEmpty(linkParam)) {
            if (linkParam.startsWith("url=")) {
                // The whole rest is the video address, which may have a query of its own.
                linkParam = linkParam.substring("url=".length());
            }
        }
        onViewsReady();
        if (!TextUtils.isEmpty(linkParam)) {
            videoUri = Uri.parse(linkParam);
        } else {
            // Used when linkParam is absent or empty, so videoUri is never null after onCreate.
            videoUri = Uri.parse("http://video.example/static/videos/zjjy.mp4");
        }
        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Closes the player as soon as the video ends; no replay is offered.
                activity.finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        // Setting the address here restarts playback at zero; a position saved in onPause is
        // applied afterwards in onResume.
        if (videoView != null && videoUri != null) {
            videoView.setVideoURI(videoUri);
            videoView.start();
            onContentStarted();
        } else {
            Toast.makeText(activity, "发生错误", Toast.LENGTH_SHORT).show();
        }
        super.onStart();
    }

    @Override
    public void onPause() {
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (savedPosition >= 0) {
            videoView.seekTo(savedPosition);
            videoView.start();
            // Reset so that a later resume without a new pause does not seek again.
            savedPosition = -1;
        }
        super.onResume();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.finish();
    }

    public static String getQueryParam(String url, String param) {
        String result = "";
        // With no '?' indexOf gives -1, so the whole string is split. For example, "a?x=1&y=2"
        // with param "y" gives the segment "y=2" and the result "2".
        String query = url.substring(url.indexOf("?") + 1);
        String[] strArr = query.split("&");
        for (String str : strArr) {
            // Matching is by substring, so the first segment that contains param is taken; an
            // empty string is returned when no segment matches.
            if (str.contains(param)) {
                result = str.replace(param + "=", "");
                break;
            }
        }

        return result;
    }
}
