// Stand-in for the Youdao ad SDK (not served by any registry): a plain local ad service with only the
// members com.belnorex.yyad calls. It serves no real ads and reaches no server.
package com.youdao.sdk.listvideo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The full-screen player. The stand-in plays nothing and shows the video address it was given.
 */
public class YouDaoListVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(String.valueOf(getIntent().getStringExtra("videourl")));
        setContentView(text);
    }
}
