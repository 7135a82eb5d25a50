/*
 * Sets Glide's image decoding to favour the full-colour ARGB_8888 bitmap format and adds no custom
 * components.
 */
package com.zaltetec.wallpaper.cute.laurra.girl.wallpaper;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

// Our GlideModule implementation
public class GlideConfiguration implements GlideModule {    

    /**
     * Applied while Glide builds its shared instance, so the format holds for all later loads.
     */
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Decode images as ARGB_8888
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Left empty, so Glide keeps its default loaders and decoders.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
