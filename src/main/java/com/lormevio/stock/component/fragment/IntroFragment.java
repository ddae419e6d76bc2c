/*
 * Shows one page of an intro flow, driven by a model carried in the fragment arguments that
 * supplies a position, a text and a GIF resource. newInstance stores the model under a bundle key,
 * and handleArguments reads it back, so the fragment is meant to be created through newInstance.
 * initViews picks the highlighted words and colours from the position, and initAfterView builds
 * the Glide options. loadData, the lazy-load hook of the base class, then plays the GIF into the
 * image view. loadGif reads requestOptions and introImage, so it relies on both having been set
 * before loadData fires.
 */
package com.lormevio.stock.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lormevio.stock.R;
import com.lormevio.stock.base.LazeFragment;
import com.lormevio.stock.component.activity.IntroActivity;
import com.lormevio.stock.util.StringUtils;

public class IntroFragment extends LazeFragment {

    private ImageView introImage;
    private IntroActivity.IntroModel introModel;
    private RequestOptions requestOptions;

    public static IntroFragment newInstance(IntroActivity.IntroModel introModel) {
        IntroFragment introFragment = new IntroFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_KEY_INTRO", introModel);
        introFragment.setArguments(bundle);
        return introFragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        // The key must match the one written in newInstance. If the argument is missing,
        // introModel stays null and initViews throws when it reads position.
        introModel = (IntroActivity.IntroModel) bundle.get("BUNDLE_KEY_INTRO");
    }


    @Override
    public void loadData() {
        loadGif();

    }
    @Override
    protected void initViews(View view) {
        introImage=view.findViewById(R.id.intro_img);
        TextView introText = view.findViewById(R.id.tv_intro_text);
        // Position 0 and position 1 each get their own pair of highlighted words and colours. Any
        // other position, including a negative one, takes the third pair. All three pairs use the
        // same text size and the same boolean flags.
        introText.setText(introModel.position==0? StringUtils.highlightText(getContext(),introModel.introText,new String[]{"低佣","开户"},
                new int[]{R.color.red_ff4f3f,R.color.black_4d4d4d},new int[]{R.dimen.ts_35,R.dimen.ts_35},new boolean[]{true,true},true)
                : introModel.position==1? StringUtils.highlightText(getContext(),introModel.introText,new String[]{"股票","资讯"},
                new int[]{R.color.black_4d4d4d,R.color.yellow_ff8138},new int[]{R.dimen.ts_35,R.dimen.ts_35},new boolean[]{true,true},true)
                :StringUtils.highlightText(getContext(),introModel.introText,new String[]{"注册","有礼"},
                new int[]{R.color.black_4d4d4d,R.color.yellow_ffab14},new int[]{R.dimen.ts_35,R.dimen.ts_35},new boolean[]{true,true},true));

    }

    @Override
    protected void initAfterView() {
        super.initAfterView();
        // The decoded GIF is not kept in the memory cache, only its resource on disk, so each load
        // builds a new drawable from the disk copy.
        requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true);
    }

    private void loadGif(){
        Glide.with(context).asGif()
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Rewinds to frame one, caps playback at one loop, then stops. Returning
                        // false lets Glide still deliver the drawable to the ImageView target as
                        // usual.
                        resource.startFromFirstFrame();
                        //循环播放次数
                        resource.setLoopCount(1);
                        resource.stop();
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).apply(requestOptions).load(introModel.gifRes).into(introImage);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_intro;
    }




}
