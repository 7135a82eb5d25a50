package com.zaltetec.wallpaper.cute.laurra.girl.wallpaper;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

// Our GlideModule implementation
public class GlideConfiguration implements a {    

    /**
     * ARGB_8888 uses four bytes per pixel; a 1080x1920 bitmap takes about 8.3 MB.
     */
    @Override
    public final void a(f_2 builder) {
        // Decode images as ARGB_8888
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
