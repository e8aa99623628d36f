/*
 * newInstance packs the asset path, the title, the caption and the starting caption visibility
 * into the arguments, and hands the cache to the instance directly. onCreate restores the
 * visibility from saved state or from the arguments. onCreateView fills the page and either takes
 * the photo from ImageCache or lets the cache start its load. setCaptionsVisible toggles the
 * caption block. The captions view is held only between onCreateView and onDestroyView, while
 * captionsVisible lives across both and is saved with the instance.
 */
package com.mivorio.dev663231.app656997;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo viewer: the photo, its title and its caption. A long press on the photo
 * opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {

	private static final String ARG_ASSET_PATH = "asset_path";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	/**
	 * Serves both as the argument key for the starting value and as the saved-state key, so
	 * onCreate reads either bundle with the same key.
	 */
	private static final String STATE_CAPTIONS_VISIBLE = "captions_visible";

	private ImageCache imageCache;
	private boolean captionsVisible;
	private View captions;

	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
	                                              boolean captionsVisible, ImageCache cache) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ASSET_PATH, assetPath);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(STATE_CAPTIONS_VISIBLE, captionsVisible);
		fragment.setArguments(args);
		// Set on the instance rather than in the arguments, so it is lost when the system
		// recreates the fragment; onCreate fills it in again.
		fragment.imageCache = cache;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the arguments, so a toggle made after creation survives
		// recreation. The default of true applies only if neither bundle has the key.
		Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
		captionsVisible = state.getBoolean(STATE_CAPTIONS_VISIBLE, true);
		if (imageCache == null) {
			// Recreated by the pager adapter after a configuration change.
			imageCache = ImageCache.getInstance(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
		String assetPath = getArguments().getString(ARG_ASSET_PATH);

		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		// The tag marks the view as waiting for this asset. ImageLoadTask sets the image only
		// while the tag still equals the path.
		photo.setTag(assetPath);
		// On a miss, get starts the task and returns null, and the photo arrives later through the
		// task's callback.
		BitmapDrawable drawable = imageCache.get(assetPath, new ImageLoadTask(photo, assetPath));
		if (drawable != null) {
			photo.setImageDrawable(drawable);
			// A cache hit clears the tag at once, leaving the same state the task leaves after it
			// sets the image.
			photo.setTag(null);
		}
		// Registering with the activity makes the photo long-clickable and lets a long press build
		// the activity's context menu.
		getActivity().registerForContextMenu(photo);

		((TextView) view.findViewById(R.id.photo_title)).setText(getArguments().getString(ARG_TITLE));
		((TextView) view.findViewById(R.id.photo_caption)).setText(getArguments().getString(ARG_CAPTION));
		captions = view.findViewById(R.id.photo_captions);
		captions.setVisibility(captionsVisible ? View.VISIBLE : View.GONE);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropped with the view, so setCaptionsVisible then only records the flag, and the next
		// onCreateView applies it.
		captions = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_CAPTIONS_VISIBLE, captionsVisible);
	}

	/**
	 * Shows or hides the title and caption: with a short fade when animate is true, at once
	 * otherwise.
	 */
	public void setCaptionsVisible(boolean visible, boolean animate) {
		// Computed before the assignment so that the fade plays only on a real change. Example:
		// hiding captions that are already hidden sets GONE again with no animation.
		boolean changed = visible != captionsVisible;
		captionsVisible = visible;
		if (captions != null) {
			captions.setVisibility(visible ? View.VISIBLE : View.GONE);
			if (animate && changed) {
				AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
				// The fade lasts 200 ms; the new visibility is set before it starts.
				fade.setDuration(200);
				captions.startAnimation(fade);
			}
		}
	}
}
