/*
 * Glide module that makes decoding prefer full ARGB_8888 color by default and leaves Glide's own
 * components as they are.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
	@Override
	public final void applyOptions(Context context, GlideBuilder builder) {
		// Decode images as ARGB_8888 by default
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	/**
	 * Left empty, so Glide keeps its default loaders and decoders.
	 */
	@Override
	public void registerComponents(Context context, Glide glide) {
	}
}
