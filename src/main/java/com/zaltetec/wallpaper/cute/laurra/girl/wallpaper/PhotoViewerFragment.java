/*
 * Builds one gallery page from the arguments that newInstance stores: the photo's asset path, its
 * title, its caption and whether the caption starts visible. onCreateView loads the photo from the
 * app's assets with Glide, fills both texts and applies the caption state without a fade.
 * setCaptionVisible lets the host toggle the caption later, recording the state in the arguments
 * so a page built or restored afterwards starts the same way. The CaptionProvider is held in a
 * field, outside the arguments, so a restored fragment falls back to the shared instance.
 */
package com.zaltetec.wallpaper.cute.laurra.girl.wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of a gallery: the asset photo, loaded by Glide, with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {

  private static final String ARG_ASSET_PATH = "assetPath";
  private static final String ARG_TITLE = "title";
  private static final String ARG_CAPTION = "caption";
  private static final String ARG_CAPTION_VISIBLE = "captionVisible";

  private CaptionProvider captionProvider;
  private View captionView;

  public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
      boolean captionVisible, CaptionProvider captionProvider) {
    Bundle args = new Bundle();
    args.putString(ARG_ASSET_PATH, assetPath);
    args.putString(ARG_TITLE, title);
    args.putString(ARG_CAPTION, caption);
    args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
    PhotoViewerFragment fragment = new PhotoViewerFragment();
    fragment.setArguments(args);
    // A plain field, not part of the Bundle, so the system does not keep it when it recreates the
    // fragment.
    fragment.captionProvider = captionProvider;
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.photo_page, container, false);
    Bundle args = getArguments();
    ImageView photo = (ImageView) view.findViewById(R.id.photo);
    Glide.with(this).load("file:///android_asset/" + args.getString(ARG_ASSET_PATH)).into(photo);
    // Lets a long press on the photo open the host's context menu.
    registerForContextMenu(photo);
    ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
    ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
    if (captionProvider == null) {
      // a page the pager restored after recreation
      captionProvider = CaptionProvider.getInstance(inflater.getContext());
    }
    captionView = view.findViewById(R.id.caption);
    // No animation here, since the page is still being built and the saved state is applied at
    // once.
    captionProvider.setCaptionVisible(captionView, args.getBoolean(ARG_CAPTION_VISIBLE), false);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // With the view gone, setCaptionVisible then updates only the arguments and touches no
    // detached view.
    captionView = null;
  }

  /**
   * Kept in the arguments, so a page whose view is made later, or restored, starts in this state.
   */
  public void setCaptionVisible(boolean visible, boolean animate) {
    getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
    if (captionView != null) {
      captionProvider.setCaptionVisible(captionView, visible, animate);
    }
  }
}
