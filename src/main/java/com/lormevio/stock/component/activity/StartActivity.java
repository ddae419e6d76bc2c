/*
 * Acts as the launch screen. When INTRO_VERSION has never been stored it forwards straight to the
 * intro. Otherwise it shows a splash image and schedules a message that opens StockMainActivity
 * after 2200 ms. The splash image comes from a file path stored under SP_START_BG, falling back to
 * a bundled drawable. The count tap, an image tap with a stored URI, and destroy each remove the
 * pending message, so the main screen is not opened a second time.
 */
package com.lormevio.stock.component.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.stock.R;
import com.lormevio.stock.base.BaseActivity;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.PreferenceUtil;
import com.lormevio.stock.util.StringUtils;

import java.io.FileInputStream;

public class StartActivity extends BaseActivity {

    private ImageView splashView;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only arg1 is checked here, while the removals elsewhere match what == 17, so
            // showSplash sets both.
            if (msg.arg1 == 1) {
                startActivity(new Intent(StartActivity.this, StockMainActivity.class));
                finish();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }


    @Override
    protected void initToolbar() {
        splashView = findViewById(R.id.sp_bg);
        showIntroOrSplash();
        bindClickIds(R.id.tv_sp_count, R.id.sp_bg);
    }

    private void showIntroOrSplash() {
        String version = PreferenceUtil.getString("INTRO_VERSION");
        if (TextUtils.isEmpty(version)) {
            // Opens the intro without scheduling the delayed jump; the intro opens the main screen.
            openIntro();
        } else {
            showSplash();
        }

    }

    private void openIntro() {
        startActivity(new Intent(this, IntroActivity.class));
        finish();
    }

    private void showSplash() {
        TextView textView = findViewById(R.id.name);
        textView.setText(getResources().getString(R.string.app_name));
        String startBgPath = PreferenceUtil.getString("SP_START_BG");
        if (StringUtils.isNotBlank(startBgPath)) {
            try {
                Bitmap bitmap = decodeSplashBitmap(new FileInputStream(startBgPath));
                // decodeStream returns null for unreadable data; throwing routes that case into
                // the same fallback as a missing file.
                if (bitmap == null) {
                    throw new NullPointerException();
                }
                splashView.setImageBitmap(bitmap);
            } catch (Exception e) {
                // Clearing the stored path stops later launches from retrying a file that failed,
                // and the bundled splash is shown instead.
                PreferenceUtil.putString("SP_START_BG", "");
                splashView.setImageResource(R.drawable.splash);
            }
        } else {
            splashView.setImageResource(R.drawable.splash);
        }
        // 延时跳转首页
        Message m = new Message();
        m.what = 17;
        m.arg1 = 1;
        handler.sendMessageDelayed(m, 2200);
    }

    /**
     * Owns the stream it is given: it is closed in finally whether decoding succeeds, returns null
     * or throws.
     */
    private Bitmap decodeSplashBitmap(FileInputStream in) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = true;
            options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            AppUtils.closeQuietly(in);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sp_count:
                // Removed before starting the main screen so the pending message cannot start it
                // again.
                handler.removeMessages(17);
                startActivity(new Intent(StartActivity.this, StockMainActivity.class));
                finish();
                break;
            case R.id.sp_bg:
                onSplashClick();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before its delay opens no main screen.
        handler.removeMessages(17);
    }

    private void onSplashClick() {
        String startUri = PreferenceUtil.getString("SP_START_URI");
        // With no stored URI a tap does nothing and the delayed jump still fires.
        if (StringUtils.isNotBlank(startUri)) {
            WebActivity.launchWithSource(this, "", startUri, "StartActivity");
            handler.removeMessages(17);
            finish();
        }
    }
}
