package com.naver.plug.cafe.ui.write;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkEventHelper;
import com.naver.plug.cafe.api.ArticleApi;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.api.requests.RequestFactory;
import com.naver.plug.cafe.api.requests.UploadRequestFactory;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.articles.ArticleMenuDialog;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultEvents;
import com.naver.plug.cafe.ui.write.model.Attachment;
import com.naver.plug.cafe.ui.write.model.AttachmentConverter;
import com.naver.plug.cafe.ui.write.model.Content;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.cafe.util.image.ImageLoader;
import com.naver.plug.cafe.util.json.GsonHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The write screen: a new article in a menu, or an article already written, edited. It holds the
 * menu, the subject, the text and the images and videos below it. A picked image or video is
 * uploaded at once; posting waits for the uploads still running. The member must be signed in.
 */
public class WriteFragmentView extends PlugFragmentView {
    /**
     * Used both for the picker and for the permission request, so the permission result knows
     * which picker to open.
     */
    private static final int REQUEST_PICK_IMAGE = 4001;
    private static final int REQUEST_PICK_VIDEO = 4002;
    /** A picked image is saved as a JPEG of this quality before it is uploaded. */
    private static final int IMAGE_QUALITY = 90;

    private WritingArticle article;
    /**
     * 0 or less means no menu is chosen yet; posting then asks for one.
     */
    private int menuId;
    private String menuName;
    /** The images and videos below the text, in order. */
    private final List<Content> attachments = new ArrayList<>();
    /** Uploads not finished yet. */
    private int pendingUploads;
    /** Video uploads not finished yet; they run one after another. */
    private int pendingVideoUploads;
    /** The upload session the images share, once one is open. */
    private Responses.UploadInfo uploadInfo;
    /** Posting asked for while uploads were running; it runs when they end. */
    private Runnable pendingTask;

    private TextView titleView;
    private TextView menuView;
    private EditText subjectView;
    private EditText textView;
    private LinearLayout attachmentsLayout;
    private View submitView;
    private final Runnable updater = WriteFragmentUpdateRunnable.create(this);

    public WriteFragmentView(Context context) {
        super(context);
    }

    /**
     * The screen edits the article when the WritingArticle names one, and writes a new article in
     * its menu otherwise. The two flags are the callers' and change nothing here: the article
     * screen's edit opens with isModify false, a host's start with it true, and nothing here keeps
     * temp saves.
     */
    public static WriteFragmentView newInstance(Context context, WritingArticle article, boolean isModify,
            boolean isTempSave) {
        WriteFragmentView view = new WriteFragmentView(context);
        view.article = article;
        // For an edit this is replaced by the menu of the loaded article.
        view.menuId = article.getMenuId();
        return view;
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_write, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        titleView = (TextView) view.findViewById(R.id.write_title);
        menuView = (TextView) view.findViewById(R.id.write_menu);
        subjectView = (EditText) view.findViewById(R.id.write_subject);
        textView = (EditText) view.findViewById(R.id.write_text);
        attachmentsLayout = (LinearLayout) view.findViewById(R.id.write_attachments);
        submitView = view.findViewById(R.id.write_submit);

        View.OnClickListener primaryClickListener = PrimaryClickListener.create(this);
        for (int id : new int[]{R.id.back, R.id.write_menu, R.id.write_submit, R.id.write_photo, R.id.write_video}) {
            view.findViewById(id).setOnClickListener(primaryClickListener);
        }
        // The post button follows the subject once an edit settles, not on each change of it.
        subjectView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Removing first means a burst of changes before the next frame runs the update
                // once.
                removeCallbacks(updater);
                post(updater);
            }
        });

        // Drawn before sign-in so the title and hint show; loading waits for the member.
        update(this);
        requireLogin(WriteFragmentRefreshRunnable.create(this));
    }

    /**
     * Loads what the screen shows: the article to edit, or the name of the menu to write in. It
     * also picks the video upload server now, so one is ready when a video is picked.
     */
    @Override
    public void refresh() {
        // Picked on each refresh, before anything else, so the server is ready by the time a video
        // is picked.
        if (UploadRequestFactory.shouldUseRandomVideoApi()) {
            ChunkedUploader.openRandomVideoApi(getContext());
        }

        if (article.isNew()) {
            loadMenuName();
            return;
        }

        showLoading();
        RequestFactory.article(article.getArticleNo()).execute(getContext(), new RequestListener<ArticleApi.ArticleDetail>() {
            @Override
            public void onSuccess(ArticleApi.ArticleDetail detail) {
                showContentView();
                applyArticle(detail);
            }

            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }
        });
    }

    private void loadMenuName() {
        // No menu: the name stays null and the hint is shown.
        if (menuId <= 0) {
            return;
        }
        CafeRequests.menusRequest.execute(getContext(), true, new RequestListener<Responses.MenuResponse>() {
            @Override
            public void onSuccess(Responses.MenuResponse response) {
                // There is no break, so the last matching menu wins. No match leaves the name as
                // it was.
                for (Menu menu : response.menus) {
                    if (menu.getMenuId() == menuId) {
                        menuName = menu.getMenuName();
                    }
                }
                update(WriteFragmentView.this);
            }
        });
    }

    /**
     * Fills the screen with the article to edit. Its texts become the one text, with the images and
     * videos below it in their order.
     */
    private void applyArticle(ArticleApi.ArticleDetail detail) {
        menuId = detail.menuId;
        menuName = detail.menuName;
        subjectView.setText(detail.subject);
        StringBuilder text = new StringBuilder();
        for (Content content : detail.getContents()) {
            if (content instanceof Text) {
                // Texts are joined by one newline: "a" and "b" give "a\nb". Non-text contents are
                // left to the converter below.
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(((Text) content).getText());
            }
        }
        textView.setText(text);
        // Cleared first so loading again does not list the items twice.
        attachments.clear();
        attachments.addAll(AttachmentConverter.toAttachments(detail.getContents()));
        update(this);
    }

    /**
     * Runs the task when the member is signed in, or once they sign in; the screen closes if they
     * don't.
     */
    private void requireLogin(final Runnable task) {
        // Already signed in: the task runs at once, on this call.
        if (LoginHelper.getInstance().isLogin(getContext())) {
            task.run();
            return;
        }
        LoginHelper.getInstance().builder(getContext(), new Glink.OnLoggedInListener() {
            @Override
            public void onLoggedIn(boolean success) {
                if (success) {
                    task.run();
                } else {
                    // Declining to sign in closes the screen, since writing needs a member.
                    close();
                }
            }
        }).setMessage(getString(R.string.write_need_login), null).show();
    }

    /**
     * Leaves the screen; when something was written, only after the member confirms.
     */
    public void onBackPressed() {
        hideKeyboard();
        // Lengths count whitespace, so a subject of only spaces still asks to confirm.
        if (subjectView.length() == 0 && textView.length() == 0 && attachments.isEmpty()) {
            close();
            return;
        }
        AlertDialogFragmentView.twoButtonDialog(getContext(), getString(R.string.write_leave_confirm))
                .setListener(new AlertDialogFragmentView.DialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog, int which) {
                        close();
                    }
                })
                .show();
    }

    /** Closes the screen; uploads still waiting their turn are dropped with the local copies. */
    private void close() {
        // Queued video uploads are dropped and the local copies deleted before the screen goes.
        ChunkedUploader.cancelAll();
        CropLauncher.release(getContext());
        PlugFragmentManager.getInstance().beginTransaction().remove(this).commit();
    }

    /** The header's and the toolbar's buttons. */
    static void onButtonClick(WriteFragmentView view, View v) {
        int id = v.getId();
        if (id == R.id.back) {
            view.onBackPressed();
        } else if (id == R.id.write_menu) {
            ArticleMenuDialog.show(view.getContext(), view.menuId, MenuSelectionListener.create(view));
        } else if (id == R.id.write_submit) {
            view.hideKeyboard();
            submit(view);
        } else if (id == R.id.write_photo) {
            view.pick(REQUEST_PICK_IMAGE);
        } else if (id == R.id.write_video) {
            view.pick(REQUEST_PICK_VIDEO);
        }
    }

    /** The remove button of an image or video, which holds it as its tag. */
    static void onRemoveClick(WriteFragmentView view, View v) {
        // Removed by the attachment its button holds. An upload still running for it is not
        // stopped, and posting still waits for it.
        view.attachments.remove(v.getTag());
        update(view);
    }

    static void onMenuSelected(WriteFragmentView view, Menu menu) {
        view.menuId = menu.getMenuId();
        view.menuName = menu.getMenuName();
        update(view);
    }

    /**
     * Opens the phone's picker for an image or a video; without the permission to read them it
     * asks for it first, and picks once it is granted.
     */
    private void pick(int requestCode) {
        // Checked on each pick, since the permission can be withdrawn in between.
        if (!PermissionHelper.hasPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionHelper.requestPermissions(getContext(), requestCode, Manifest.permission.READ_EXTERNAL_STORAGE);
            return;
        }
        Intent intent = requestCode == REQUEST_PICK_IMAGE
                ? new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                : new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        ActivityResultEvents.startActivityForResult(getContext(), intent, requestCode);
    }

    @Subscribe
    public void onPermissionResult(ActivityResultEvents.PermissionResultEvent event) {
        // Other request codes belong to other screens on the same bus.
        if (event.requestCode != REQUEST_PICK_IMAGE && event.requestCode != REQUEST_PICK_VIDEO) {
            return;
        }
        if (PermissionHelper.allGranted(event.grantResults)) {
            // Picks again; the permission check now passes.
            pick(event.requestCode);
        } else {
            AlertDialogFragmentView.messageDialog(getContext(), getString(R.string.write_no_permission)).show();
        }
    }

    /**
     * A picked image is copied as a JPEG and attached; a picked video is copied as it is and
     * attached.
     */
    @Subscribe
    public void onActivityResult(ActivityResultEvents.ActivityResultEvent event) {
        // A cancelled pick or one with no Uri does nothing.
        if (event.resultCode != Activity.RESULT_OK || event.data == null || event.data.getData() == null) {
            return;
        }
        if (event.requestCode == REQUEST_PICK_IMAGE) {
            // Re-encoded as a JPEG; each pick gets a new attachment.
            CropLauncher.startCrop(getContext(), event.data.getData(),
                    ImageAttachmentUriListener.create(this, new ImageAttachment(), attachments), IMAGE_QUALITY, false);
        } else if (event.requestCode == REQUEST_PICK_VIDEO) {
            // Copied byte for byte; the quality is ignored on this path.
            CropLauncher.startCrop(getContext(), event.data.getData(), UriSelectionListener.create(this),
                    IMAGE_QUALITY, true);
        }
    }

    /** The copy of a picked image is attached at the end of the items and uploaded. */
    static void attachImage(WriteFragmentView view, ImageAttachment attachment, List<Content> items, Uri uri) {
        // A file Uri into the local copies, so its path is a real file.
        attachment.setPath(uri.getPath());
        // Added before the upload ends, so its row shows as still uploading.
        items.add(attachment);
        view.uploadImage(attachment);
        update(view);
    }

    /** The copy of a picked video is attached and uploaded. */
    static void attachVideo(WriteFragmentView view, Uri uri) {
        VideoAttachment video = new VideoAttachment();
        video.setPath(uri.getPath());
        view.attachments.add(video);
        view.uploadVideo(video);
        update(view);
    }

    private void uploadImage(final ImageAttachment image) {
        // Counted before the session request, so posting also waits for that request.
        pendingUploads++;
        // The session, once open, is reused for later images.
        if (uploadInfo != null) {
            sendImage(image);
            return;
        }
        RequestFactory.createUploadInfoRequest().execute(getContext(), new RequestListener<Responses.UploadInfo>() {
            @Override
            public void onSuccess(Responses.UploadInfo response) {
                uploadInfo = response;
                sendImage(image);
            }

            @Override
            public void onFailure(PlugError error) {
                // A failed session request counts as a failed upload of this image.
                onUploadFailed(image);
            }
        });
    }

    private void sendImage(final ImageAttachment image) {
        RequestFactory.createUploadRequest(uploadInfo, new File(image.getPath())).execute(getContext(),
                new RequestListener<ArticleApi.UploadResult>() {
                    @Override
                    public void onSuccess(ArticleApi.UploadResult response) {
                        image.setUrl(response.url);
                        onUploadFinished();
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        onUploadFailed(image);
                    }
                });
    }

    /**
     * Uploads the video in chunks to the video upload server. Video uploads wait in the
     * uploader's queue; the first starts here, each finished one starts the next.
     */
    private void uploadVideo(final VideoAttachment video) {
        // Each video has its own uploader; the pending queue is the class's and shared by all of
        // them.
        final ChunkedUploader uploader = ChunkedUploader.newInstance();
        uploader.setListener(new ChunkedUploader.UploadListener() {
            @Override
            public void onProgress(int chunkIndex, int chunkCount) {
            }

            @Override
            public void onError(com.naver.plug.core.api.Response response, PlugError error, Request request) {
                onVideoUploadFailed(video);
            }

            @Override
            public void onComplete(com.naver.plug.core.api.Response response, Request request) {
                video.setVideoUrl(((UploadRequestFactory.CompleteUploadResponse) response).videoUrl);
                // Lowered before the shared counter so the idle check in uploadVideo stays right.
                pendingVideoUploads--;
                onUploadFinished();
            }
        });
        Request request = uploader.createUploadRequest(getContext(), new File(video.getPath()),
                new RequestListener<UploadRequestFactory.UploadResultResponse>() {
                    @Override
                    public void onSuccess(UploadRequestFactory.UploadResultResponse response) {
                        uploader.upload(getContext(), response.uploadUrl);
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        onVideoUploadFailed(video);
                    }
                });
        // No request yet: the video upload server is still being picked.
        if (request == null) {
            // attachVideo already added it; it is taken out again and, since it was never counted,
            // the counters stay as they were.
            attachments.remove(video);
            AlertDialogFragmentView.messageDialog(getContext(), getString(R.string.write_video_not_ready)).show();
            return;
        }
        // Counted only once a request exists.
        pendingUploads++;
        pendingVideoUploads++;
        // Starts the queue only when no other video upload was running.
        if (pendingVideoUploads == 1) {
            ChunkedUploader.executeNextPending(getContext());
        }
    }

    /** A failed video upload does not start the next one, so it is started here. */
    private void onVideoUploadFailed(VideoAttachment video) {
        // Lowered before the next one starts.
        pendingVideoUploads--;
        onUploadFailed(video);
        ChunkedUploader.executeNextPending(getContext());
    }

    /** The attachment is dropped and posting waits for the member to ask again. */
    private void onUploadFailed(Attachment attachment) {
        // Also drops a post that was waiting; the member has to press post again.
        attachments.remove(attachment);
        pendingTask = null;
        AlertDialogFragmentView.messageDialog(getContext(), getString(R.string.write_upload_fail)).show();
        // A failure still ends one upload for the counter.
        onUploadFinished();
    }

    private void onUploadFinished() {
        pendingUploads--;
        update(this);
        // Reached once every started upload has ended, whether it succeeded or failed.
        if (pendingUploads == 0) {
            hideLoading();
            if (pendingTask != null) {
                // Cleared before it runs, so a task that waits again can set a new one.
                Runnable task = pendingTask;
                pendingTask = null;
                task.run();
            }
        }
    }

    /**
     * Posts the article, once it has a menu and a subject and the uploads have ended.
     */
    static void submit(WriteFragmentView view) {
        // No menu: the menu dialog opens instead of posting.
        if (view.menuId <= 0) {
            ArticleMenuDialog.show(view.getContext(), view.menuId, MenuSelectionListener.create(view));
            return;
        }
        if (TextUtils.getTrimmedLength(view.subjectView.getText()) == 0) {
            AlertDialogFragmentView.messageDialog(view.getContext(), view.getString(R.string.write_subject_empty)).show();
            return;
        }
        // Waits behind a loading screen. A second tap replaces the waiting post, so only one post
        // runs.
        if (view.pendingUploads > 0) {
            view.pendingTask = WriteFragmentTaskRunnable.create(view);
            view.showLoading();
            return;
        }
        view.sendArticle();
    }

    private void sendArticle() {
        final List<Content> contents = new ArrayList<>();
        // Whitespace-only text is left out; other text is sent as typed, untrimmed.
        if (TextUtils.getTrimmedLength(textView.getText()) > 0) {
            contents.add(new Text(textView.getText().toString()));
        }
        // The text always comes first, then the images and videos in their order.
        contents.addAll(attachments);
        String subject = subjectView.getText().toString().trim();
        String json = toJson(contents);

        Request<Responses.DeleteResponse> request = article.isNew()
                ? RequestFactory.writeArticle(menuId, subject, json)
                : RequestFactory.modifyArticle(article.getArticleNo(), menuId, subject, json);
        request.showProgress(true).execute(getContext(), new RequestListener<Responses.DeleteResponse>() {
            @Override
            public void onSuccess(Responses.DeleteResponse response) {
                onWritten(contents);
            }

            @Override
            public void onFailure(PlugError error) {
                AlertDialogFragmentView.messageDialog(getContext(), error.hasErrorMessage()
                        ? error.errorMessage : getString(R.string.plug_error_message)).show();
            }
        });
    }

    private void onWritten(List<Content> contents) {
        // Counted only for a new article, never for an edit.
        if (article.isNew()) {
            int images = 0;
            int videos = 0;
            for (Content content : contents) {
                if (content instanceof ImageAttachment) {
                    images++;
                } else if (content instanceof VideoAttachment) {
                    videos++;
                }
            }
            SdkEventHelper.notifyArticlePosted(menuId, images, videos);
        }
        Toast.makeText(getContext(), R.string.article_save_complete_message, Toast.LENGTH_SHORT).show();
        postEvent(new WriteCompletedEvent());
        close();
    }

    /** The contents in the form the server takes them (see RequestFactory.writeArticle). */
    private static String toJson(List<Content> contents) {
        List<Map<String, String>> blocks = new ArrayList<>();
        for (Content content : contents) {
            // Keeps "type" as the first key in the JSON.
            Map<String, String> block = new LinkedHashMap<>();
            if (content instanceof Text) {
                block.put("type", "text");
                // Two blocks come out as
                // [{"type":"text","text":"hi"},{"type":"image","url":"..."}].
                block.put("text", ((Text) content).getText().toString());
            } else if (content instanceof ImageAttachment) {
                block.put("type", "image");
                block.put("url", ((ImageAttachment) content).getUrl());
            } else if (content instanceof VideoAttachment) {
                VideoAttachment video = (VideoAttachment) content;
                block.put("type", "video");
                // A video that has an id is sent by its id and thumbnail; one uploaded here is
                // sent by its URL.
                if (video.getVideoId() != null) {
                    block.put("videoId", video.getVideoId());
                    block.put("thumbnailUrl", video.getThumbnailUrl());
                } else {
                    block.put("videoUrl", video.getVideoUrl());
                }
            }
            // A content of any other type is sent as an empty block {}.
            blocks.add(block);
        }
        return GsonHelper.getGson().toJson(blocks);
    }

    /**
     * Shows the screen's state: the title, the menu, the images and videos (those still uploading
     * marked so) and whether it can be posted.
     */
    static void update(WriteFragmentView view) {
        Context context = view.getContext();
        view.titleView.setText(view.article.isNew() ? R.string.write_title : R.string.write_modify_title);
        view.menuView.setText(view.menuName != null ? view.menuName : context.getString(R.string.write_menu_hint));
        // The same trimmed-subject rule that submit checks.
        view.submitView.setEnabled(TextUtils.getTrimmedLength(view.subjectView.getText()) > 0);

        LinearLayout layout = view.attachmentsLayout;
        for (int i = 0; i < view.attachments.size(); i++) {
            Content content = view.attachments.get(i);
            // Rows match attachments by position and tag identity. Rows [A,B,C] with attachments
            // [A,C]: at 1, B is not C, so a new C row is inserted, giving [A,C,B,C]; the trim
            // below leaves [A,C].
            View row = i < layout.getChildCount() ? layout.getChildAt(i) : null;
            if (row == null || row.getTag() != content) {
                row = view.createAttachmentRow((Attachment) content);
                layout.addView(row, i);
            }
            // The status mark stays until the attachment is uploaded.
            row.findViewById(R.id.attachment_status)
                    .setVisibility(((Attachment) content).isUploaded() ? View.GONE : View.VISIBLE);
        }
        while (layout.getChildCount() > view.attachments.size()) {
            layout.removeViewAt(layout.getChildCount() - 1);
        }
    }

    private View createAttachmentRow(Attachment attachment) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.item_write_attachment, attachmentsLayout, false);
        // The tag is what update compares by identity.
        row.setTag(attachment);

        ImageView imageView = (ImageView) row.findViewById(R.id.attachment_image);
        // Only a picked file has a path; the items of an article being edited come with server
        // URLs.
        if (attachment.getPath() != null) {
            // A picked file is shown from the phone; Glide also draws a video's first frame.
            ImageLoader.loadImage(imageView, attachment.getPath());
        } else if (attachment instanceof ImageAttachment) {
            ImageLoader.loadImage(imageView, ((ImageAttachment) attachment).getUrl());
        } else {
            ImageLoader.loadImage(imageView, ((VideoAttachment) attachment).getThumbnailUrl());
        }
        row.findViewById(R.id.attachment_video_icon)
                .setVisibility(attachment instanceof VideoAttachment ? View.VISIBLE : View.GONE);

        View removeView = row.findViewById(R.id.attachment_remove);
        // The remove button holds the same attachment, for onRemoveClick.
        removeView.setTag(attachment);
        removeView.setOnClickListener(SecondaryClickListener.create(this));
        return row;
    }

    /** Posted when an article was written or edited. */
    public static class WriteCompletedEvent {
    }
}
