/*
 * Runs a full-screen dialog that loads an image from a file path, lets the user crop and rotate
 * it, and writes the result back over the same file. newInstance stores the path and an
 * EditListener in fields. onViewReady wires the buttons and, on the first layout pass, sets the
 * crop aspect and decodes the bitmap. Half a second after a successful load it reveals the editor
 * and clicks the crop button in code, so the dialog opens in crop mode. Save writes on a
 * background task when something was edited and reports a cancel otherwise. The listener hears the
 * outcome through onSaved or onCancel.
 */
package com.naver.plug.cafe.ui.profile.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.util.SafeClickListener;

import java.io.File;

public class ImageEditDialogFragmentView extends DialogFragmentView {

    /**
     * Used both as the file to decode and as the file the save task overwrites, so a save replaces
     * the original image.
     */
    private String imagePath;
    private EditListener listener;
    /**
     * Taken from the current ImageType in onViewReady and handed to setCropRectAspects before the
     * bitmap is loaded.
     */
    private int aspectX, aspectY;

    /**
     * Package-visible because the delayed runnable in loadBitmap and the save task read them after
     * onViewReady has assigned them.
     */
    View layoutBg;
    ImageEditView imageEditView;
    View tvSetCrop;

    private View tvSave;

    private View layoutImageEdit;

    public ImageEditDialogFragmentView(Context context) {
        super(context);
    }

    private void setBitmapImage(Bitmap bitmap) {
        imageEditView.setBitmap(bitmap);
    }

    /**
     * Dismisses first and then tells the listener, the same sequence as cancelEdit.
     */
    @Override
    public void cancel() {
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onDestroy() {
        // Without an image path onViewReady returned before the editor view was found.
        if (imageEditView != null) {
            imageEditView.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (AppSdk.isOrientationChangeable()) {
            // The base handling runs only when rotation is allowed and the orientation actually
            // differs from the one the window was shown in.
            if (newConfig.orientation != getShownOrientation()) {
                super.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * imagePath and listener are kept in fields, not in the Bundle, so they are lost if the view
     * is recreated. onViewReady then dismisses on a null path.
     */
    public static ImageEditDialogFragmentView newInstance(Context context, String imagePath, EditListener listener) {

        Bundle bundle = new Bundle();

        ImageEditDialogFragmentView fragmentView = new ImageEditDialogFragmentView(context);
        fragmentView.setArguments(bundle);
        fragmentView.imagePath = imagePath;
        fragmentView.listener = listener;
        return fragmentView;
    }

    /**
     * Decodes on the calling thread, which is the main thread when called from the layout
     * listener. A null bitmap shows an error toast and closes the dialog without calling onCancel.
     */
    private void loadBitmap(String path) {

        final Bitmap bitmap = ImageUtil.decodeBitmap(getContext(), path);

        if (bitmap == null) {
            Toast.makeText(getContext(), getContext().getString(R.string.photo_upload_error), Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            setBitmapImage(bitmap);
            imageEditView.initImagePosition();
            // Invalidating the container redraws it with the newly positioned image.
            layoutImageEdit.invalidate();

            // show the editor and enter crop mode once the image is in place
            Handler handler = new Handler();
            // The 500 ms delay reveals the background hidden in onViewReady. performClick then
            // runs tvSetCrop's handler, which enters crop mode only if a bitmap is present.
            handler.postDelayed(() -> {
                layoutBg.setVisibility(View.VISIBLE);
                tvSetCrop.performClick();
            }, 500);
        }
    }

    private void saveImage() {
        // A fresh task is needed for each save, because an AsyncTask instance can execute only
        // once.
        new SaveBitmapTask().execute();
    }

    /**
     * Closes the dialog and reports a cancel. Save uses it when nothing was edited.
     */
    public void cancelEdit() {
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        setBackgroundColor(getResources().getColor(R.color.viewer_bg));
    }

    @Override
    protected void applyDialogParams(WindowManager.LayoutParams params) {
        super.applyDialogParams(params);

        if (params == null) {
            return;
        }

        // MATCH_PARENT makes the dialog fill the screen in both directions.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_image_edit, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        if (imagePath == null) {
            dismiss();
            return;
        }

        // currentImageType is a static value on ImageEditView, so whatever was set last decides
        // the crop ratio for this dialog.
        ImageEditView.ImageType type = ImageEditView.ImageType.findImageType(ImageEditView.currentImageType);
        aspectX = type.getAspectX();
        aspectY = type.getAspectY();

        layoutBg = view.findViewById(R.id.layoutBg);
        layoutImageEdit = view.findViewById(R.id.layoutImageEdit);
        imageEditView = view.findViewById(R.id.imgDrawingPicture);
        imageEditView.setType(type);
        // Stays invisible until the delayed runnable in loadBitmap shows it.
        layoutBg.setVisibility(View.INVISIBLE);

        tvSetCrop = view.findViewById(R.id.tvSetCrop);
        View tvDoCrop = view.findViewById(R.id.tvDoCrop);
        View tvCancelCrop = view.findViewById(R.id.tvCancelCrop);
        tvSave = view.findViewById(R.id.tvSave);
        View tvClose = view.findViewById(R.id.tvClose);
        View tvRotate = view.findViewById(R.id.tvRotate);

        View layoutBottomCropMenu = view.findViewById(R.id.layoutBottomCropMenu);
        View layoutBottomMenu = view.findViewById(R.id.layoutBottomMenu);
        View layoutTopMenu = view.findViewById(R.id.layoutTopMenu);

        tvSetCrop.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!imageEditView.hasBitmap()) {
                    Toast.makeText(getContext(), getContext().getString(R.string.photo_upload_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                // MODE_CROP switches the view into crop mode and MODE_NORMAL returns it to normal
                // mode, in the crop and cancel handlers.
                imageEditView.setEditMode(ImageEditView.MODE_CROP);

                layoutBottomCropMenu.setVisibility(View.VISIBLE);
                layoutBottomMenu.setVisibility(View.GONE);
                layoutTopMenu.setVisibility(View.INVISIBLE);
            }
        });

        tvDoCrop.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                imageEditView.cropImage();
                layoutBottomCropMenu.setVisibility(View.GONE);
                layoutBottomMenu.setVisibility(View.VISIBLE);
                layoutTopMenu.setVisibility(View.VISIBLE);
                // This is the only place the code makes Save visible, so Save appears only after a
                // crop has been applied.
                tvSave.setVisibility(View.VISIBLE);
                imageEditView.setEditMode(ImageEditView.MODE_NORMAL);
            }
        });

        tvCancelCrop.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Since the dialog opens in crop mode, cancelling before any edit closes it
                // outright. This path calls dismiss only and does not call listener.onCancel.
                if (!imageEditView.isEdited()) {
                    dismiss();
                } else {
                    layoutBottomCropMenu.setVisibility(View.GONE);
                    layoutBottomMenu.setVisibility(View.VISIBLE);
                    layoutTopMenu.setVisibility(View.VISIBLE);
                    imageEditView.setEditMode(ImageEditView.MODE_NORMAL);
                }
            }
        });

        tvSave.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // An edit goes to the background save; with no edit, cancelEdit reports a cancel
                // instead.
                if (imageEditView.isEdited()) {
                    saveImage();
                } else {
                    cancelEdit();
                }
            }
        });

        tvClose.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Closes without notifying the listener.
                dismiss();
            }
        });

        tvRotate.setOnClickListener(v -> imageEditView.rotateBitmap());

        // The load is scheduled only on a fresh start; a restored view gets no bitmap load here.
        if (savedInstanceState == null) {
            imageEditView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the setup run on the first layout pass
                    // only, so later passes don't reload the image.
                    imageEditView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    imageEditView.setCropRectAspects(aspectX, aspectY);
                    loadBitmap(imagePath);
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * onPreExecute grabs the merged bitmap on the main thread, doInBackground writes it, and
     * onPostExecute reports the path and dismisses back on the main thread.
     */
    class SaveBitmapTask extends AsyncTask<Void, Void, String> {
        Bitmap mergedBitmap;

        @Override
        protected String doInBackground(Void... params) {
            return saveBitmap(params);
        }

        @Override
        protected void onPostExecute(String path) {
            onSaveComplete(path);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Read here rather than in doInBackground so the view is queried on the main thread.
            mergedBitmap = imageEditView.getMergedBitmap();
        }

        protected String saveBitmap(Void... params) {
            if (mergedBitmap == null) {
                // With no merged bitmap nothing is written, and onSaveComplete passes null to
                // onSaved before dismissing.
                return null;
            }

            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "plug";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            // The written file is imagePath itself, and that same path is what gets reported.
            path = imagePath;
            ImageUtil.writeBitmap(path, mergedBitmap);
            return path;
        }

        protected void onSaveComplete(String path) {
            super.onPostExecute(path);
            // The listener is notified before the dialog dismisses.
            if (listener != null) {
                listener.onSaved(path);
            }
            dismiss();
        }
    }

    /**
     * onCancel comes from cancel and cancelEdit. onSaved receives the overwritten path, or null
     * when there was no merged bitmap to write.
     */
    public interface EditListener {
        void onCancel();

        void onSaved(String path);
    }

}
