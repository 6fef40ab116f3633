package com.talvetro.kicau.burung.master.gacor.lengkap;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
	/**
	 * ARGB_8888 takes four bytes per pixel. A 1000x1000 image needs about 4 MB.
	 */
	@Override
	public final void a(GlideBuilder builder) {
		// Decode images as ARGB_8888 by default
		builder.decodeFormat=DecodeFormat.PREFER_ARGB_8888;
	}
}
