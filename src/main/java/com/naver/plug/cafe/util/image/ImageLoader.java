/*
 * Starts Glide image loads into an ImageView with several presets: plain cached, circular via a
 * rounded drawable, circular via a transformation, and centre-cropped thumbnail. It also warms the
 * cache, and has URL checks for pstatic.net hosts and GIF extensions.
 */
package com.naver.plug.cafe.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.plug.moot.ui.profile.CircleTransformation;

public class ImageLoader {

  public static void loadImage(final ImageView imageView, String url) {
    // A null url is swapped for an empty string so Glide is always given a string; the placeholder
    // stays in place for it.
    if (url == null) {
      url = "";
    }
    // SOURCE disk caching stores the downloaded original, and dontTransform keeps it unscaled,
    // which suits the untransformed plain display.
    Glide.with(imageView.getContext())
        .load(url)
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .dontTransform()
        .placeholder(com.naver.glink.android.sdk.R.drawable.pl_img_thumb_none)
        .into(imageView);
  }

  public static void loadCircleImage(final ImageView imageView, String url) {
    // asBitmap makes Glide deliver a decoded Bitmap, which the target below wraps in a circular
    // drawable instead of setting it directly.
    Glide.with(imageView.getContext())
        .load(url)
        .asBitmap()
        .placeholder(com.naver.glink.android.sdk.R.drawable.cf_img_pfdefault)
        .centerCrop()
        .into(new BitmapImageViewTarget(imageView) {
          @Override
          protected void setResource(Bitmap resource) {
            // Skips drawing when the view no longer has a context, since its resources are needed
            // to build the drawable.
            if (imageView.getContext() == null) {
              return;
            }
            RoundedBitmapDrawable circularBitmapDrawable =
                RoundedBitmapDrawableFactory.create(imageView.getContext().getResources(), resource);
            // Makes the corner radius half the smaller side, so a centre-cropped square bitmap
            // becomes a full circle.
            circularBitmapDrawable.setCircular(true);
            setDrawable(circularBitmapDrawable);
          }
        });
  }

  public static void loadProfileImage(final ImageView imageView, String url) {
    // Unlike loadCircleImage, the circle here is drawn by a transformation on the image itself
    // rather than by a rounded drawable.
    Glide.with(imageView.getContext())
        .load(url)
        .placeholder(com.naver.glink.android.sdk.R.drawable.cf_img_pfdefault)
        .transform(new CircleTransformation(imageView.getContext()))
        .into(imageView);
  }

  /**
   * Loads a small, centre-cropped copy for a thumbnail slot.
   */
  public static void loadThumbnail(final ImageView imageView, String url) {
    Glide.with(imageView.getContext())
        .load(url)
        .centerCrop()
        .placeholder(com.naver.glink.android.sdk.R.drawable.pl_img_thumb_none)
        .into(imageView);
  }

  /**
   * Fetches the image into Glide's cache without showing it, so a later load of the same url is
   * immediate.
   */
  public static void preload(Context context, String url) {
    // Uses the same SOURCE strategy as loadImage, so a later loadImage of this url can read the
    // cached original.
    Glide.with(context)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .preload();
  }

  /**
   * True for images on the Naver image servers (hosts under pstatic.net), which resize on
   * request, e.g. with "?type=sa150".
   */
  public static boolean isNaverImageUrl(String url) {
    if (url == null) {
      return false;
    }
    // Only the host is compared, so paths or queries containing pstatic.net do not count.
    String host = Uri.parse(url).getHost();
    // The leading dot in the suffix test matters: img.pstatic.net passes, but notpstatic.net fails
    // because it ends in "pstatic.net" without a dot before it.
    return host != null && (host.equals("pstatic.net") || host.endsWith(".pstatic.net"));
  }

  public static boolean isGif(String url) {
    if (url == null) {
      return false;
    }
    // Matches only all-lowercase or all-uppercase text anywhere in the url; "a.GIF" and
    // "a.gif?x=1" match, "a.Gif" does not.
    return url.contains(".gif") || url.contains(".gif".toUpperCase());
  }
}
