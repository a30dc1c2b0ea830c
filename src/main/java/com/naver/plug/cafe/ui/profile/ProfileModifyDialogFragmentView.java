/*
 * Presents a dialog for editing the user's nickname and profile picture, and for logging out.
 * onViewReady wires the layout. Nickname edits go to a NicknameChecker, whose callbacks set the
 * validation text and the confirm button, and confirm sends the nickname and any pending image
 * change through checker.modifyProfile. Tapping the picture opens an items menu whose choice
 * arrives as a bus event. It either marks the image for deletion or runs gallery pick, activity
 * result event, CropLauncher, ImageEditDialogFragmentView, upload-info request, upload and
 * showProfileImage. Bus events are received only between markResumed and markPaused, and onDismiss
 * reports the saved flag to the listener.
 */
package com.naver.plug.cafe.ui.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.ArticleApi;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.DeleteRequest;
import com.naver.plug.cafe.api.requests.RequestFactory;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultEvents;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.profile.image.ImageEditDialogFragmentView;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.write.CropLauncher;
import com.naver.plug.cafe.ui.write.PermissionHelper;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.ColoredText;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.cafe.util.UriUtils;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ProfileModifyDialogFragmentView extends DialogFragmentView {
    /**
     * Request code for the storage permission prompt. After prompting, pickImageFromGallery
     * returns without opening the picker, so the gallery opens on a later selection once
     * permission is held.
     */
    private static final int REQUEST_PERMISSION = 1502;

    /**
     * onActivityResult matches this code to send the picked image on to cropping.
     */
    public static final int REQUEST_PICK_IMAGE = 8864;
    /**
     * Default labels that onViewReady overwrites with localized strings. onMenuItemSelected
     * compares the chosen label to index 0 (album) and index 1 (delete). Being static, the array
     * is shared by every instance.
     */
    private static String[] menuItems = {"photo", "delete"};

    /**
     * Set directly by newInstance rather than from the arguments bundle. onViewReady dismisses
     * when it is null, and onModified writes the saved nickname into it.
     */
    Responses.ProfileInfo profile;

    /**
     * Kinds of pending image change. Each carries the code string that is later passed to
     * modifyProfile as updateOption.
     */
    enum UPDATE_OPTION {
        CHANGE_IMAGE("U"),
        DELETE_IMAGE("D"),
        UNCHAGE_IMAGE("N");


        String code;

        UPDATE_OPTION(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Code of the pending image change, always written together with changedImageUrl by
     * applyImageUpdate.
     */
    String updateOption;
    /**
     * Server path of the uploaded image when the option is the change code, otherwise an empty
     * string.
     */
    String changedImageUrl;
    /**
     * Set once an image is uploaded or deleted, and passed negated to every checkNickname call.
     */
    private boolean imageModified;
    /**
     * Set when confirm is tapped, before the modify request completes, and handed to the listener
     * in onDismiss.
     */
    boolean saved;
    /**
     * Last validation outcome, updated only for non-null checker results and cleared by the
     * nickname delete button. Image changes use it to re-enable confirm.
     */
    boolean confirmEnabled;

    private View contentView;
    NicknameChecker nicknameChecker;
    private TextView validCheckText;
    private ImageView profileImageView;
    EditText nicknameInput;
    private View confirmButton;
    private ProfileUpdateListener listener;

    /**
     * Fetched lazily by prepareUpload on the first upload and reused for every later upload in
     * this dialog.
     */
    private Responses.UploadInfo uploadInfo;

    public ProfileModifyDialogFragmentView(Context context) {
        super(context);
    }

    public interface ProfileUpdateListener {
        void onProfileUpdated(boolean updated);
    }

    /**
     * The bundle stays empty. Profile and listener live only in this instance's fields, not in the
     * arguments.
     */
    public static ProfileModifyDialogFragmentView newInstance(Context context,
                                                               Responses.ProfileInfo profile,
                                                               ProfileUpdateListener listener) {
        Bundle args = new Bundle();
        ProfileModifyDialogFragmentView fragmentView = new ProfileModifyDialogFragmentView(context);
        fragmentView.setArguments(args);

        fragmentView.profile = profile;
        fragmentView.listener = listener;

        return fragmentView;
    }

    @SuppressLint("IntentReset")
    private void pickImageFromGallery() {
        // Without read permission it only requests it and returns, and neither the picker nor the
        // dialog hiding happens in this call.
        if (!PermissionHelper.hasPermissions(getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            PermissionHelper.requestPermissions(getContext(), REQUEST_PERMISSION, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        // The result comes back as an ActivityResultEvent on the bus, handled by onActivityResult.
        ActivityResultEvents.startActivityForResult(getContext(), intent, REQUEST_PICK_IMAGE);
        // The dialog is hidden here and shown again in
        // onActivityResult when the platform requires toggling around the external picker.
        if(!AppSdk.isServiceWindowMode(getContext())){
            setDialogHidden(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the inflated layout so the destroyed view no longer holds it.
        contentView = null;
    }

    @Override
    public void dismiss() {
        // Closes the soft keyboard before the window goes away, so it is not left open over the
        // host.
        hideKeyboard();
        super.dismiss();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfiguration) {
        // Forwarded only when orientation changes are allowed and the new orientation differs from
        // the window's screenOrientation. Any other configuration change is ignored and the layout
        // stays as it is.
        if(AppSdk.isOrientationChangeable() && newConfiguration.orientation != getWindowParam().screenOrientation){
            super.onConfigurationChanged(newConfiguration);
        }
    }

    /**
     * The callbacks use confirmButton and the text views, so onViewReady must look those up before
     * any check result can arrive. The text watcher and confirm listener also need this checker to
     * exist first.
     */
    private void createNicknameChecker() {
        nicknameChecker = new NicknameChecker(new NicknameChecker.ValidationListener() {
            @Override
            public void onChecking() {
                // Confirm stays disabled while a check is in flight, so a half-validated nickname
                // cannot be submitted.
                confirmButton.setEnabled(false);
            }

            @Override
            public void onResult(Responses.ValidationResult result, String message, boolean validation, int colorId) {
                ColoredText coloredText = new ColoredText();
                coloredText.append(message, ContextCompat.getColor(getContext(), colorId));
                validCheckText.setText(coloredText.build());
                // A null result still sets the message and the button, but leaves the remembered
                // confirmEnabled unchanged.
                if (result != null) {
                    confirmEnabled = validation;
                }
                confirmButton.setEnabled(validation);
            }

            @Override
            public void onModified(Response response) {
                // After a successful modify, copies the submitted nickname into profile, reruns a
                // check with the third flag false, shows a toast and closes the dialog.
                profile.nickname = nicknameInput.getText().toString();
                nicknameChecker.checkNickname(profile.nickname, !imageModified, false, profile, getContext());

                Toast.makeText(getContext(), getContext().getString(R.string.modify_complete_message),
                        Toast.LENGTH_SHORT).show();

                dismiss();
            }

            @Override
            public void onError(PlugError plugError) {
                // Errors only show a message dialog, and this dialog stays open for another try.
                AlertDialogFragmentView.messageDialog(getContext(), plugError.errorMessage).show();
            }
        });
    }

    final void showLogoutConfirm() {
        AlertDialogFragmentView.twoButtonDialog(getContext(), getContext().getString(R.string.logout_confirm_message))
                .setListener(new AlertDialogFragmentView.DialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog, int which) {
                        // Logs out, closes the keyboard, switches to the banners tab, shows a
                        // toast and dismisses. saved is left as it is, so the listener gets its
                        // current value.
                        LoginHelper.getInstance().logout(getContext());
                        hideKeyboard();
                        TabsHelper.selectTab(Tab.Type.BANNERS);
                        Toast.makeText(getContext(), getContext().getString(R.string.logout_complete_message), Toast.LENGTH_SHORT).show();

                        dismiss();
                    }
                }).show();
    }

    private void showPhotoMenu() {
        ArrayList<String> items = new ArrayList<>();
        // Copies the shared labels into a fresh list. The tag lets onMenuItemSelected ignore
        // selections from other item dialogs.
        Collections.addAll(items, menuItems);

        showItemsDialog("PROFILE_DIALOG_TAG", getContext().getString(R.string.profile_string), items);
    }

    @Override
    public void markPaused() {
        super.markPaused();
        // Unregistering here means menu and activity result events are handled only while resumed.
        // markResumed registers again.
        BusHelper.unregister(this);
    }

    public void hideKeyboard() {
        // nicknameInput is still null when dismiss runs from onViewReady before the views are
        // looked up, as when profile is null.
        if (nicknameInput == null) return;

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(nicknameInput.getWindowToken(), 0);
        nicknameInput.clearFocus();
    }

    /**
     * Needs uploadInfo to be set, which prepareUpload ensures. Both branches end in
     * showProfileImage with the local path for preview and the server path from the response. On
     * failure only a message is shown and the pending image state is unchanged.
     */
    private void uploadImage(final String path) {
        final File imageFile = new File(path);

        if (!AppSdk.isPlugMode()){
            DeleteRequest.createUploadRequest(uploadInfo, imageFile).showProgress(true).execute(getContext(), new RequestListener<Responses.ImageUploadResponse>() {
                @Override
                public void onSuccess(Responses.ImageUploadResponse result) {
                    showProfileImage(path, result.imagePath);
                }

                @Override
                public void onFailure(PlugError plugError) {
                    AlertDialogFragmentView.messageDialog(getContext(), getResources().getString(R.string.image_upload_fail_message)).show();
                }
            });
        }else
        {
            RequestFactory.createUploadRequest(uploadInfo, imageFile).showProgress(true).execute(getContext(), new RequestListener<ArticleApi.UploadResult>() {
                @Override
                public void onSuccess(ArticleApi.UploadResult result) {
                    showProfileImage(path, result.url);
                }

                @Override
                public void onFailure(PlugError plugError) {
                    AlertDialogFragmentView.messageDialog(getContext(), getResources().getString(R.string.image_upload_fail_message)).show();
                }
            });
        }
    }

    private void prepareUpload(final String path) {
        // Upload info is requested only once. Success caches it and continues with the upload,
        // while failure shows a network error and drops this path.
        if (uploadInfo == null) {
            (!AppSdk.isPlugMode() ? DeleteRequest.createUploadInfoRequest() : RequestFactory.createUploadInfoRequest())
                    .showProgress(true).execute(getContext(), new RequestListener<Responses.UploadInfo>() {
                @Override
                public void onSuccess(Responses.UploadInfo result) {
                    uploadInfo = result;
                    uploadImage(path);
                }

                @Override
                public void onFailure(PlugError plugError) {
                    AlertDialogFragmentView.messageDialog(getContext(), getResources().getString(R.string.network_error)).show();
                }
            });
        } else {
            uploadImage(path);
        }
    }

    final void showImageCropper(String sourcePath) {
        // The crop callback can arrive after the dialog has left the window, and then no editor is
        // opened.
        if (!isAttachedToWindow()) return;

        // The "imagecrop" tag keeps at most one editor open, so a repeated callback is ignored.
        if (PlugFragmentManager.getInstance().findFragmentByTag("imagecrop") != null) return;
        ImageEditDialogFragmentView imageEdit = ImageEditDialogFragmentView.newInstance(getContext(), sourcePath, new ImageEditDialogFragmentView.EditListener() {
            @Override
            public void onSaved(String path) {
                prepareUpload(path);
            }

            @Override
            public void onCancel() {
            }
        });

        // Added to the back stack, so back closes the editor and returns here. Only onSaved
        // continues to upload, and cancel leaves the image untouched.
        PlugFragmentManager.getInstance().beginTransaction().add(imageEdit, "imagecrop").addToBackStack("imagecrop").commit();
    }

    @Override
    public void markResumed() {
        super.markResumed();
        // Pairs with markPaused so @Subscribe methods receive events only while resumed.
        BusHelper.register(this);
    }

    @Override
    public void init(Context context) {
        super.init(context);

        // Transparent background, so only the dialog layout is visible over the dimmed window.
        setBackgroundColor(getResources().getColor(android.R.color.transparent));

    }

    @Override
    protected void applyDialogParams(WindowManager.LayoutParams params) {
        if (params == null) {
            return;
        }

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getSize(size);
        }
        // Tablets use 60% of the display width (1600 px gives 960). Other devices use the
        // configured dialog width, and height wraps the content.
        params.width = (int) (AppSdk.isTablet() ? size.x * 0.6 : AppSdk.getConfig().getDialogWidth());
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.6f;
        params.format = PixelFormat.TRANSPARENT;
        params.windowAnimations = android.R.style.Animation_Dialog;

        // Flags are OR-ed in, so flags already set on params are kept.
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // The keyboard stays hidden when the dialog opens, and the window pans rather than resizes
        // when it appears.
        params.softInputMode = params.softInputMode | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

    }

    /**
     * Keeps the option code and URL consistent. The change code stores newImage, while delete and
     * unchanged store "". Any other code, such as null, also stores "" and falls back to the
     * unchanged code.
     */
    private void applyImageUpdate(String newImage, String option) {
        updateOption = option;

        if (UPDATE_OPTION.CHANGE_IMAGE.getCode().equals(option)) {
            changedImageUrl = newImage;
        } else if (UPDATE_OPTION.DELETE_IMAGE.getCode().equals(option)) {
            changedImageUrl = "";
        } else if (UPDATE_OPTION.UNCHAGE_IMAGE.getCode().equals(option)) {
            changedImageUrl = "";
        } else {
            changedImageUrl = "";
            updateOption = UPDATE_OPTION.UNCHAGE_IMAGE.getCode();
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        // Inflated without a parent because the view is returned and attached by the dialog
        // framework.
        contentView = inflater.inflate(R.layout.fragment_profile_modify, null);
        return contentView;
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        // Without a profile there is nothing to edit, so it dismisses and returns before
        // super.onViewReady runs.
        if (profile == null) {
            dismiss();
            return;
        }

        // The checker and state must be reset before the listeners below are attached, because
        // they read nicknameChecker, confirmEnabled, changedImageUrl and updateOption.
        createNicknameChecker();
        saved = false;
        confirmEnabled = true;
        applyImageUpdate(null, UPDATE_OPTION.UNCHAGE_IMAGE.getCode());

        if (contentView != null) {
            validCheckText = (TextView) contentView.findViewById(R.id.valid_check_text);
            validCheckText.setText(NicknameChecker.getGuideText(getContext()));

            nicknameInput = (EditText) contentView.findViewById(R.id.nickname);
            nicknameInput.setText(profile.nickname);
            if (profile.nickname != null) {
                // Places the caret after the prefilled nickname, and is skipped when there is
                // none.
                nicknameInput.setSelection(nicknameInput.getText().length());
            }
            // The checker's filters restrict what can be typed before any server check runs.
            nicknameInput.setFilters(NicknameChecker.getInputFilters());

            nicknameInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each edit starts a check with the third flag true, unlike the initial and
                    // post-save checks, which pass false.
                    nicknameChecker.checkNickname(s.toString(), !imageModified, true, profile, getContext());
                }
            });
            nicknameInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    hideKeyboard();
                }
            });

            contentView.findViewById(R.id.nickname_deletion).setOnClickListener((v) -> {
                nicknameInput.setText(null);
                // setText(null) also fires the text watcher, so a non-null check result may set
                // confirmEnabled again afterward.
                confirmEnabled = false;
            });
            contentView.findViewById(R.id.btn_close_modify).setOnClickListener((v) -> {
                dismiss();
            });
            confirmButton = contentView.findViewById(R.id.btn_confirm);
            confirmButton.setOnClickListener((v) -> {
                // Sends the pending image code and URL with the nickname. saved is set at once and
                // does not wait for the response.
                nicknameChecker.modifyProfile(nicknameInput.getText().toString(), profile, changedImageUrl, updateOption, getContext());
                hideKeyboard();
                saved = true;
            });
            AppSdk.getTheme().applyThemeColor(confirmButton);
            contentView.findViewById(R.id.btn_logout).setOnClickListener((v) -> {
                showLogoutConfirm();
            });

            profileImageView = (ImageView) contentView.findViewById(R.id.profile_image);
            Glide.with(getContext())
                    .load(profile.profileImage)
                    .asBitmap()
                    .placeholder(R.drawable.cf_img_pfdefault)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(profileImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Glide can deliver the bitmap after the view has left the window, and
                            // then the result is dropped. Otherwise it is shown cropped to a
                            // circle.
                            if (!isAttachedToWindow()) return;

                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            setDrawable(circularBitmapDrawable);
                        }
                    });
            profileImageView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    showPhotoMenu();
                }
            });

            // Resolution 에 따른 사이즈 적용
            View imageLayout = contentView.findViewById(R.id.profile_image_layout);
            View imageStroke = contentView.findViewById(R.id.profile_image_stroke);
            // Applies the same 70 by 70 size, scaled by the SDK config, to the image, its
            // container and its stroke, so they stay aligned.
            AppSdk.getConfig().setViewSize(profileImageView, 70, 70);
            AppSdk.getConfig().setViewSize(imageLayout, 70, 70);
            AppSdk.getConfig().setViewSize(imageStroke, 70, 70);

            // Localized labels replace the defaults before the menu can be shown, so
            // onMenuItemSelected compares against the same strings the user sees.
            menuItems[0] = getContext().getString(R.string.photo_album);
            menuItems[1] = getContext().getString(R.string.delete);

            // An initial check on the starting nickname sets the validation text and confirm state
            // before any edit.
            nicknameChecker.checkNickname(profile.nickname, !imageModified, false, profile, getContext());
        }
        // Called last, after the views are wired.
        super.onViewReady(view, savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports whether confirm was tapped, whatever the modify result was.
        if (listener != null) {
            listener.onProfileUpdated(saved);
        }

        // Releases crop resources whenever the dialog closes, even if no crop was started.
        CropLauncher.release(getContext());

        super.onDismiss(dialog);
    }

    @Subscribe
    public void onMenuItemSelected(ItemsDialogFragmentView.ItemSelectedEvent event) {
        // Ignores selections from item dialogs with any other tag.
        if (!TextUtils.equals(event.tag, "PROFILE_DIALOG_TAG")) {
            return;
        }

        if (menuItems[0].equals(event.label)) {
            pickImageFromGallery();
        } else if (menuItems[1].equals(event.label)) {
            // For deletion, marks the image as changed, restores confirm to the last validation
            // outcome, records the deletion code and shows the circular default image.
            imageModified = true;
            confirmButton.setEnabled(confirmEnabled);

            applyImageUpdate(null, UPDATE_OPTION.DELETE_IMAGE.getCode());

            Glide.with(getContext())
                    .load(R.drawable.cf_img_pfdefault)
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(profileImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            if (!isAttachedToWindow()) return;

                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            setDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }

    @Subscribe
    public void onActivityResult(ActivityResultEvents.ActivityResultEvent event) {
        // Shows the dialog again before any early return, so it reappears even when the pick is
        // cancelled or the event is null.
        if(!AppSdk.isServiceWindowMode(getContext())){
            setDialogHidden(false);
        }
        if (event == null) {
            return;
        }

        int requestCode = event.requestCode;
        int resultCode = event.resultCode;
        Intent data = event.data;

        // Cancelled or failed picks change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                // The picked image's content URI goes to cropping.
                launchCropFromUri(data.getData());
                break;
        }
    }

    private void launchCropFromUri(Uri uri) {
        // The cropped URI is converted to a file path and opened in the image editor, whose save
        // path leads to the upload.
        CropLauncher.startCrop(getContext(), uri, croppedUri -> showImageCropper(UriUtils.getPath(getContext(), croppedUri)), 100, false);
    }

    private void showProfileImage(String sourcePath, String profileImage) {
        // Previews the local file instead of the server URL, so no further download is needed.
        Glide.with(getContext())
                .load(sourcePath)
                .asBitmap()
                .placeholder(R.drawable.cf_img_pfdefault)
                .centerCrop()
                .into(new BitmapImageViewTarget(profileImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (!isAttachedToWindow()) return;

                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        setDrawable(circularBitmapDrawable);
                    }
                });
        // Records the server path as the pending change and re-enables confirm according to the
        // last nickname validation.
        imageModified = true;
        confirmButton.setEnabled(confirmEnabled);
        applyImageUpdate(profileImage, UPDATE_OPTION.CHANGE_IMAGE.getCode());
    }
}
