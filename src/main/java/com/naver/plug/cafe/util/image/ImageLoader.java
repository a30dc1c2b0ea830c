package com.naver.plug.cafe.util.image;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.plug.moot.ui.profile.CircleTransformation;

public class ImageLoader {

  /**
   * A null url is swapped for an empty string so Glide shows the placeholder instead of failing on
   * a null model.
   */
  public static void loadImage(final ImageView imageView, String url) {
    if (url == null) {
      url = "";
    }
    Glide.with(imageView.getContext())
        .load(url)
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .dontTransform()
        .placeholder(com.naver.glink.android.sdk.R.drawable.pl_img_thumb_none)
        .into(imageView);
  }

  public static void loadCircleImage(final ImageView imageView, String url) {
    Glide.with(imageView.getContext())
        .load(url)
        .asBitmap()
        .placeholder(com.naver.glink.android.sdk.R.drawable.cf_img_pfdefault)
        .centerCrop()
        .into(new BitmapImageViewTarget(imageView) {
          @Override
          protected void setResource(Bitmap resource) {
            // Guards against a view whose context is gone by the time the bitmap arrives.
            if (imageView.getContext() == null) {
              return;
            }
            RoundedBitmapDrawable circularBitmapDrawable =
                RoundedBitmapDrawableFactory.create(imageView.getContext().getResources(), resource);
            // Rounds the bitmap at draw time rather than cutting a new circular bitmap.
            circularBitmapDrawable.setCircular(true);
            setDrawable(circularBitmapDrawable);
          }
        });
  }

  public static void loadProfileImage(final ImageView imageView, String url) {
    Glide.with(imageView.getContext())
        .load(url)
        .placeholder(com.naver.glink.android.sdk.R.drawable.cf_img_pfdefault)
        .transform(new CircleTransformation(imageView.getContext()))
        .into(imageView);
  }

  /**
   * Matches ".gif" anywhere in the url, in lower or all-upper case only; ".Gif" is not matched.
   */
  public static boolean isGif(String url) {
    if (url == null) {
      return false;
    }
    return url.contains(".gif") || url.contains(".gif".toUpperCase());
  }
}
