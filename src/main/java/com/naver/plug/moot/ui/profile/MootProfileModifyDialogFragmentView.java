/*
 * Shows a profile dialog for the signed-in member, with the nickname and a round profile image, in
 * which editing is turned off. Taps on the dimmed container, the unfocusable nickname field or the
 * confirm button open a notice that can launch the external app instead. Logout goes through a
 * confirmation and a server request, then a local logout, a tab switch, a toast and dismissal.
 * Image changes are driven by bus events: an item-selected event starts the gallery pick, and the
 * activity-result event leads to cropping, an editor dialog tagged "imagecrop", a one-time
 * upload-token fetch, the upload, and then display of the local file. Events arrive only between
 * markResumed and markPaused, and dismissal reports profileChanged to the listener given to
 * newInstance.
 */
package com.naver.plug.moot.ui.profile;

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
import android.widget.LinearLayout;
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
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultEvents;
import com.naver.plug.cafe.ui.profile.NicknameChecker;
import com.naver.plug.cafe.ui.profile.image.ImageEditDialogFragmentView;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.ui.write.CropLauncher;
import com.naver.plug.cafe.ui.write.PermissionHelper;
import com.naver.plug.cafe.util.UriUtils;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.ui.article.MootAppLauncher;
import com.naver.plug.moot.util.ImageUrlBuilder;
import com.naver.plug.moot.util.MootAccount;
import com.squareup.otto.Subscribe;

import java.io.File;

public class MootProfileModifyDialogFragmentView extends DialogFragmentView {

    /**
     * Holds the layout inflated by createView. onViewReady wires the views only while it is
     * non-null, and onDestroy clears it.
     */
    private View rootView;
    private View confirmButton;
    private EditText nicknameField;
    private ImageView profileImageView;

    /**
     * Reported to the listener in onDismiss. onViewReady resets it to false each time the view is
     * set up.
     */
    private boolean profileChanged;
    /**
     * Applied to the confirm button after a picture is loaded or deleted. onViewReady sets it to
     * true.
     */
    private boolean confirmEnabled;

    /**
     * Set by newInstance directly on the object rather than through the arguments Bundle, which
     * stays empty.
     */
    private String nickname;
    private String profileImageUrl;

    /**
     * Optional: onDismiss skips the callback when it is null.
     */
    private OnProfileModifiedListener listener;

    /**
     * Upload info from the first successful token request. Once set, later uploads reuse it
     * instead of asking again.
     */
    private Responses.UploadInfo uploadToken;

    private static final float DISABLED_ALPHA = 0.5f;
    /**
     * Request code sent when asking for storage read permission before the gallery pick.
     */
    private static final int PERMISSION_REQUEST_CODE = 1502;
    /**
     * Request code of the gallery pick. onActivityResultEvent acts only on results that carry it.
     */
    public static final int REQUEST_PICK_IMAGE = 8864;

    /**
     * Labels that onItemSelected compares with each event's label. The array is static, so every
     * instance shares it, and onViewReady overwrites both entries with localized strings.
     */
    private static String[] menuTitles = {"photo", "delete"};

    /**
     * Creates the view with an empty arguments Bundle and sets the nickname, image URL and
     * listener straight on the new object.
     */
    public static MootProfileModifyDialogFragmentView newInstance(Context context, String nickname,
                                                                  String profileImageUrl,
                                                                  OnProfileModifiedListener listener) {
        Bundle args = new Bundle();
        MootProfileModifyDialogFragmentView fragmentView = new MootProfileModifyDialogFragmentView(context);
        fragmentView.setArguments(args);
        fragmentView.nickname = nickname;
        fragmentView.profileImageUrl = profileImageUrl;
        fragmentView.listener = listener;
        return fragmentView;
    }

    public MootProfileModifyDialogFragmentView(Context context) {
        super(context);
    }

    /**
     * Registering here and unregistering in markPaused means item and activity-result events reach
     * this view only while it is resumed.
     */
    @Override
    public void markResumed() {
        super.markResumed();

        BusHelper.register(this);
    }

    @Override
    public void markPaused() {
        super.markPaused();

        BusHelper.unregister(this);
    }

    @Override
    public void init(Context context) {
        super.init(context);

        setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    protected void applyDialogParams(WindowManager.LayoutParams lp) {
        // A null params object leaves the window settings as they are.
        if (lp == null) {
            return;
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        // If the WindowManager is unavailable, screenSize stays 0 by 0, and a landscape width
        // would then come out as 0.
        if (wm != null) {
            wm.getDefaultDisplay().getSize(screenSize);
        }
        // Landscape uses 60% of the screen width, truncated by the int cast: 1366 px gives 819.6,
        // then 819. Portrait uses the configured dialog width.
        int width = (int) (AppSdk.isLandscape() ? screenSize.x * 0.6 : AppSdk.getConfig().getDialogWidth());
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = width;
        lp.height = height;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.6f;
        lp.format = PixelFormat.TRANSPARENT;
        lp.windowAnimations = android.R.style.Animation_Dialog;
        // The flags are OR-ed into the existing ones, so flags set earlier are kept; the window is
        // fullscreen, dimmed behind at 0.6 and opens with the keyboard hidden.
        lp.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated with no parent, so the layout root's own size params are not applied here; the
        // window size comes from applyDialogParams.
        rootView = inflater.inflate(R.layout.fragment_profile_modify, null);
        return rootView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {

        // setupDefaults has an empty body, so this call has no effect.
        setupDefaults();

        // Reset on every setup, so a reused instance starts out unchanged with confirm enabling
        // allowed.
        profileChanged = false;
        confirmEnabled = true;

        if (rootView != null) {
            // The whole container is dimmed, and any tap on it shows the not-supported notice.
            LinearLayout root = (LinearLayout) rootView.findViewById(R.id.linear_profile_container);
            root.setAlpha(DISABLED_ALPHA);
            root.setOnClickListener(v -> showModifyNotSupported());

            TextView tvValidNickname = (TextView) rootView.findViewById(R.id.valid_check_text);
            tvValidNickname.setVisibility(View.GONE);

            nicknameField = (EditText) rootView.findViewById(R.id.nickname);
            nicknameField.setText(nickname);
            // Moves the cursor to the end of the text. This is skipped for a null nickname, which
            // setText shows as an empty field.
            if (nickname != null) {
                nicknameField.setSelection(nicknameField.getText().length());
            }
            nicknameField.setFilters(NicknameChecker.getInputFilters());
            // The field cannot take focus, so no typing is possible even with the input filters
            // set; a tap shows the notice instead.
            nicknameField.setFocusable(false);

            nicknameField.setOnClickListener(v -> showModifyNotSupported());

            rootView.findViewById(R.id.nickname_deletion).setVisibility(View.GONE);

            rootView.findViewById(R.id.btn_close_modify).setOnClickListener(v -> dismiss());

            confirmButton = rootView.findViewById(R.id.btn_confirm);
            confirmButton.setOnClickListener(v -> showModifyNotSupported());

            AppSdk.getTheme().applyThemeColor(confirmButton);

            rootView.findViewById(R.id.btn_logout).setOnClickListener(v -> showLogoutConfirm());

            profileImageView = (ImageView) rootView.findViewById(R.id.profile_image);

            // The stored URL is converted for the user-profile media type before loading.
            String imageUrl = ImageUrlBuilder.withMediaType(profileImageUrl, MootAccount.USER_PROFILE);
            // Shows the default picture while loading, crops to fill, and swaps the bitmap for a
            // circular drawable.
            Glide.with(getContext()).load(imageUrl).asBitmap().placeholder(R.drawable.cf_img_pfdefault).centerCrop()
                    .into(new BitmapImageViewTarget(profileImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Drops the bitmap if the dialog has left the window before the image
                            // arrives.
                            if (!isAttachedToWindow()) {
                                return;
                            }
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            setDrawable(circularBitmapDrawable);
                        }
                    });

            View mootProfileImageLayout = rootView.findViewById(R.id.profile_image_layout);
            View mootProfileImageStroke = rootView.findViewById(R.id.profile_image_stroke);
            // The image, its layout and its stroke all get the same 70 by 70 size, so the circle
            // and its outline line up.
            AppSdk.getConfig().setViewSize(profileImageView, 70, 70);
            AppSdk.getConfig().setViewSize(mootProfileImageLayout, 70, 70);
            AppSdk.getConfig().setViewSize(mootProfileImageStroke, 70, 70);

            // Replaces the shared labels with localized strings, so item matching works only after
            // a view has gone through this setup.
            menuTitles[0] = getContext().getString(R.string.photo_album);
            menuTitles[1] = getContext().getString(R.string.delete);
        }

        // The parent runs after the wiring, whether or not rootView was present.
        super.onViewReady(view, savedInstanceState);
    }

    private void setupDefaults() {}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Views must not be reached through rootView after destruction.
        rootView = null;
    }

    @Override
    protected void onConfigurationChanged(Configuration paramConfiguration) {
        if (!AppSdk.isOrientationChangeable()) {
            return;
        }
        if (paramConfiguration.orientation != getWindowParam().screenOrientation) {
            super.onConfigurationChanged(paramConfiguration);
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the parent dismisses, while the nickname field still has
        // its window token.
        hideKeyboard();
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Every dismissal, including the one at the end of completeLogout, reports profileChanged
        // and then releases CropLauncher for this context.
        if (listener != null) {
            listener.onModified(profileChanged);
        }

        CropLauncher.release(getContext());

        super.onDismiss(dialog);
    }

    /**
     * Only the positive button sends anything; declining leaves the session as it is.
     */
    final void showLogoutConfirm() {
        AlertDialogFragmentView.TwoButtonDialogBuilder builder = AlertDialogFragmentView.twoButtonDialog(getContext(),
                getContext().getString(R.string.logout_confirm_message)).setListener(new AlertDialogFragmentView.DialogListener() {
            @Override
            public void onPositive(DialogInterface dialog, int which) {
                // the local logout runs whether the server call succeeds or fails
                MootRequests.logout(response -> completeLogout(), error -> completeLogout());
            }
        });
        builder.show();
    }

    /**
     * Runs the local logout before switching to the banners tab and showing the toast. Its final
     * dismiss goes through onDismiss, so the listener is still notified.
     */
    final void completeLogout() {
        LoginHelper.getInstance().logout(getContext());
        hideKeyboard();
        TabsHelper.selectTab(Tab.Type.BANNERS);
        Toast.makeText(getContext(), getContext().getString(R.string.logout_complete_message), Toast.LENGTH_SHORT).show();
        dismiss();
    }

    /**
     * One handler shared by the container, the nickname field and the confirm button, which
     * replaces every edit action with this notice.
     */
    final void showModifyNotSupported() {
        AlertDialogFragmentView.TwoButtonDialogBuilder builder =
                AlertDialogFragmentView.twoButtonDialog(getContext(),
                        AppSdk.getString(R.string.moot_not_support_modify))
                        .setListener(new AlertDialogFragmentView.DialogListener() {
                            @Override
                            public void onPositive(DialogInterface dialog, int which) {
                                // Opens the member's profile in the external app (the true
                                // flag), so the lounge and the two zero IDs go unused.
                                MootAppLauncher.openPost(AppSdk.getCurrentActivity(), AppSdk.getChannelConfig().getLoungeNo(), 0L, 0L, true);
                            }
                        });
        builder.show();
    }

    /**
     * Handles only events tagged PROFILE_DIALOG_TAG, matching the label against the localized
     * menuTitles.
     */
    @Subscribe
    public void onItemSelected(ItemsDialogFragmentView.ItemSelectedEvent event) {
        if (TextUtils.equals(event.tag, "PROFILE_DIALOG_TAG")) {
            if (menuTitles[0].equals(event.label)) { // photo
                pickImageFromGallery();
            } else if (menuTitles[1].equals(event.label)) { // delete
                // Delete changes only the local picture and the confirm button state. No request
                // is sent, and uploadToken stays as it is.
                confirmButton.setEnabled(confirmEnabled);
                Glide.with(getContext()).load(R.drawable.cf_img_pfdefault).asBitmap().centerCrop()
                        .into(new BitmapImageViewTarget(profileImageView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                if (!isAttachedToWindow()) {
                                    return;
                                }
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                setDrawable(circularBitmapDrawable);
                            }
                        });
            }
        }
    }

    /**
     * Without storage read permission, this only asks for it and returns; picking the photo item
     * again after permission is granted starts the pick.
     */
    @SuppressLint("IntentReset")
    private void pickImageFromGallery() {
        if (!PermissionHelper.hasPermissions(getContext(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
            PermissionHelper.requestPermissions(getContext(), PERMISSION_REQUEST_CODE,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
            return;
        }

        Intent pickImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setType clears the data URI set in the constructor, leaving an ACTION_PICK for any image
        // type; the IntentReset suppression covers this.
        pickImage.setType("image/*");
        ActivityResultEvents.startActivityForResult(getContext(), pickImage, REQUEST_PICK_IMAGE);
        // Outside service window mode, the dialog is hidden while the picker is in front, and
        // onActivityResultEvent shows it again.
        if (!AppSdk.isServiceWindowMode(getContext())) {
            setDialogHidden(true);
        }
    }

    private void cropPickedImage(Uri pickedImage) {
        // CropLauncher returns a cropped URI, which is turned into a file path and passed to
        // cropImage.
        CropLauncher.startCrop(getContext(), pickedImage,
                croppedUri -> cropImage(UriUtils.getPath(getContext(), croppedUri)), 100, false);
    }

    @Subscribe
    public void onActivityResultEvent(ActivityResultEvents.ActivityResultEvent event) {
        // The dialog is shown again for every result, including null events and cancelled picks,
        // before any filtering.
        if (!AppSdk.isServiceWindowMode(getContext())) {
            setDialogHidden(false);
        }
        if (event == null) {
            return;
        }
        int requestCode = event.requestCode;
        int resultCode = event.resultCode;
        Intent data = event.data;

        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only an OK result for the gallery pick leads to cropping, using the picked image's URI
        // from the result data.
        if (requestCode == REQUEST_PICK_IMAGE) {
            cropPickedImage(data.getData());
        }
    }

    public void hideKeyboard() {
        // Does nothing until onViewReady has set nicknameField. After hiding the keyboard, it also
        // clears the field's focus.
        if (nicknameField == null) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(nicknameField.getWindowToken(), 0);
        }
        nicknameField.clearFocus();
    }

    final void cropImage(String filePath) {
        // Returns if the dialog is no longer attached, for example closed during cropping.
        if (!isAttachedToWindow()) {
            return;
        }
        // Returns if an editor tagged "imagecrop" is already present, so repeated results cannot
        // stack editors.
        if (PlugFragmentManager.getInstance().findFragmentByTag("imagecrop") != null) {
            return;
        }
        // Saving passes the edited file's path on to the upload. Cancelling leaves the current
        // picture unchanged.
        ImageEditDialogFragmentView imageEditDialogFragmentView = ImageEditDialogFragmentView.newInstance(getContext(),
                filePath, new ImageEditDialogFragmentView.EditListener() {
                    @Override
                    public void onSaved(String filePath) {
                        fetchUploadTokenAndUpload(filePath);
                    }

                    @Override
                    public void onCancel() {
                        // DO NOTHING
                    }
                });
        // Added and put on the back stack under the same tag that the duplicate check looks for.
        PlugFragmentManager.getInstance().beginTransaction().add(imageEditDialogFragmentView, "imagecrop")
                .addToBackStack("imagecrop").commit();
    }

    private void fetchUploadTokenAndUpload(final String filePath) {
        // Requests upload info only when none is cached; plug mode uses RequestFactory and other
        // modes use DeleteRequest.
        if (uploadToken == null) {
            (!AppSdk.isPlugMode()
                    ? DeleteRequest.createUploadInfoRequest() : RequestFactory.createUploadInfoRequest())
                    .showProgress(true).execute(getContext(), new RequestListener<Responses.UploadInfo>() {
                @Override
                public void onSuccess(Responses.UploadInfo response) {
                    uploadToken = response;

                    uploadProfileImage(filePath);
                }

                @Override
                public void onFailure(PlugError error) {
                    // On failure a network error message appears and the token stays null, so the
                    // next save requests it again.
                    AlertDialogFragmentView.messageDialog(getContext(),
                            getResources().getString(R.string.network_error)).show();
                }

            });
        } else {
            uploadProfileImage(filePath);
        }
    }

    /**
     * Expects uploadToken to be set, which holds because it is called only from the token path.
     * Both mode branches show the local file on success and an upload-failure message on error.
     */
    private void uploadProfileImage(String filePath) {
        final File file = new File(filePath);
        if (!AppSdk.isPlugMode()) {
            DeleteRequest.createUploadRequest(uploadToken, file)
                    .showProgress(true).execute(getContext(), new RequestListener<Responses.ImageUploadResponse>() {
                @Override
                public void onSuccess(Responses.ImageUploadResponse response) {
                    loadProfileImage(filePath);
                }

                @Override
                public void onFailure(PlugError error) {
                    AlertDialogFragmentView.messageDialog(getContext(),
                            getResources().getString(R.string.image_upload_fail_message)).show();
                }
            });
        } else {
            RequestFactory.createUploadRequest(uploadToken, file)
                    .showProgress(true).execute(getContext(), new RequestListener<ArticleApi.UploadResult>() {
                @Override
                public void onSuccess(ArticleApi.UploadResult response) {
                    loadProfileImage(filePath);
                }

                @Override
                public void onFailure(PlugError error) {
                    AlertDialogFragmentView.messageDialog(getContext(),
                            getResources().getString(R.string.image_upload_fail_message)).show();
                }

            });
        }
    }

    /**
     * Shows the local edited file rather than a server URL, then applies confirmEnabled to the
     * confirm button.
     */
    private void loadProfileImage(String filePath) {
        Glide.with(getContext()).load(filePath).asBitmap().placeholder(R.drawable.cf_img_pfdefault).centerCrop()
                .into(new BitmapImageViewTarget(profileImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (!isAttachedToWindow()) {
                            return;
                        }
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        setDrawable(circularBitmapDrawable);
                    }
                });
        confirmButton.setEnabled(confirmEnabled);
    }

    /**
     * Called from onDismiss with the profileChanged flag.
     */
    public interface OnProfileModifiedListener {
        void onModified(boolean isProfileModified);
    }
}
