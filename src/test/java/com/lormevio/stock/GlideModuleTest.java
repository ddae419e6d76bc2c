/*
 * Builds the Glide singleton from the Robolectric application and asks its registry which model
 * loaders handle a GlideUrl.
 */
package com.lormevio.stock;

import static org.junit.Assert.assertTrue;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.glide.OkHttpUrlLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The manifest registers the app's Glide module, so web images load through OkHttp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StockApplication.class)
public class GlideModuleTest {

    @Test
    public void webImagesLoadThroughOkHttp() {
        List<ModelLoader<GlideUrl, ?>> loaders = Glide.get(RuntimeEnvironment.getApplication()).getRegistry()
                .getModelLoaders(new GlideUrl("https://portal.example/user/icon/1.png"));
        // Index 0 is the loader Glide tries first, so OkHttpUrlLoader must come ahead of any
        // default HTTP loader for web URLs.
        assertTrue(loaders.get(0) instanceof OkHttpUrlLoader);
    }
}
