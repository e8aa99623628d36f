/*
 * Holds one image view and one asset path. start asks Glide for the asset as a bitmap, and Glide's
 * callback then wraps the bitmap, stores it in ImageCache and sets it on the view, provided the
 * view still waits for that path. ImageCache.get is what calls start, and only on a cache miss.
 */
package com.mivorio.dev663231.app656997;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Decodes one asset through Glide, so that GlideConfiguration's decode format applies, and stores
 * it in ImageCache. The image is set on the view only while the view's tag still names the asset:
 * a recycled view has moved on to another one.
 */
public class ImageLoadTask {

	private final ImageView view;
	private final String assetPath;

	public ImageLoadTask(ImageView view, String assetPath) {
		this.view = view;
		this.assetPath = assetPath;
	}

	void start() {
		// The request is tied to the application context rather than to the view's activity, so
		// Glide does not stop it with that activity's lifecycle.
		Glide.with(view.getContext().getApplicationContext())
				.load(Uri.parse("file:///android_asset/" + assetPath))
				.asBitmap()
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
						BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
						// The image is cached even when the view has moved on, so a later page or
						// tile showing this asset hits the cache.
						ImageCache.getInstance(view.getContext()).put(assetPath, drawable);
						if (assetPath.equals(view.getTag())) {
							view.setImageDrawable(drawable);
							// Clearing the tag marks the view as no longer waiting, the same state
							// PhotoViewerFragment leaves after a cache hit; test code polls for
							// it.
							view.setTag(null);
						}
					}
				});
	}
}
