package com.naver.plug.moot.ui.write;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.articles.ArticleMenuDialog;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.login.LoginManager;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.sos.MootUploaderEvent;
import com.naver.plug.moot.sos.entity.PostingStepData;

/**
 * The lounge write screen: a new post on a board, or a post already written whose title and text
 * are edited. Sending it is told on the bus as MootUploaderEvents: GOING, then SUCCESS with the
 * post written (MainFragmentView then posts WriteCompleteEvent) or ERROR with the message. Photos
 * and videos are not attached here: a lounge sends them through its upload library, which is not
 * part of the SDK's build. The member must be signed in.
 */
public class MootWriteFragmentView extends PlugFragmentView {
    private WritingArticle article;
    private int boardNo;
    private String boardName;

    private TextView titleView;
    private TextView boardView;
    private EditText subjectView;
    private EditText textView;
    private View submitView;

    public MootWriteFragmentView(Context context) {
        super(context);
    }

    /**
     * The screen edits the post when the WritingArticle names one, and writes a new post on its
     * board otherwise. The two flags are the callers' and change nothing here.
     */
    public static MootWriteFragmentView newInstance(Context context, WritingArticle article, boolean isModify,
                                                    boolean isTempSave) {
        MootWriteFragmentView view = new MootWriteFragmentView(context);
        view.article = article;
        // The article's menu id is the board. A value of 0 or below means no board is chosen yet.
        view.boardNo = article.getMenuId();
        return view;
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.moot_fragment_write, null, false);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        titleView = (TextView) view.findViewById(R.id.write_title);
        boardView = (TextView) view.findViewById(R.id.write_menu);
        subjectView = (EditText) view.findViewById(R.id.write_subject);
        textView = (EditText) view.findViewById(R.id.write_text);
        submitView = view.findViewById(R.id.write_submit);

        view.findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        boardView.setOnClickListener(v -> chooseBoard());
        // The keyboard is hidden first so it does not cover the loading view or the dialogs submit
        // may open.
        submitView.setOnClickListener(v -> {
            hideKeyboard();
            submit();
        });
        // Each change to the title re-checks whether the post can be sent.
        subjectView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                update();
            }
        });

        // Set up before sign-in, so the title, the board hint and a disabled send button show at
        // once.
        update();
        // Nothing loads until the member is signed in.
        requireLogin(this::refresh);
    }

    /**
     * Loads what the screen shows: the post to edit, or the name of the board to write on.
     */
    @Override
    public void refresh() {
        // A new post has nothing to load but the board name.
        if (article.isNew()) {
            loadBoardName();
            return;
        }

        showLoading();
        // Failure shows the error view in place of the content.
        MootRequests.getPost(article.getArticleNo(),
            response -> {
                showContentView();
                applyPost(response.data);
            },
            this::showError);
    }

    private void loadBoardName() {
        // With no board chosen, the hint stays in place.
        if (boardNo <= 0) {
            return;
        }
        // A failed lookup is ignored; boardName stays null and the hint shows.
        MootRequests.getBoard(AppSdk.getChannelConfig().getLoungeNo(), boardNo,
            response -> {
                boardName = response.data.getBoardName();
                update();
            },
            error -> {
            });
    }

    /** Fills the screen with the post to edit; its texts become the one text. */
    private void applyPost(Post post) {
        // The post's board number is cut to int.
        boardNo = (int) post.getBoardNo();
        boardName = post.getBoardName();
        // This fires the title watcher, which calls update as well.
        subjectView.setText(post.getTitle());
        StringBuilder text = new StringBuilder();
        for (Post.Content content : post.getContents()) {
            // Only text blocks go into the edited text; other blocks are left out.
            if (content.getContentType() == Post.Content.TYPE.TEXT) {
                // Blocks are joined by one newline. For example, "a" and "b" give "a\nb".
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(((Post.Content.Text) content.getContent()).getText());
            }
        }
        textView.setText(text);
        update();
    }

    /**
     * Runs the task when the member is signed in, or once they sign in; the screen closes if they
     * don't.
     */
    private void requireLogin(final Runnable task) {
        // When already signed in, the task runs at once.
        if (LoginManager.isLoggedIn()) {
            task.run();
            return;
        }
        LoginHelper.getInstance().builder(getContext(), new Glink.OnLoggedInListener() {
            @Override
            public void onLoggedIn(boolean success) {
                if (success) {
                    task.run();
                } else {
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
        // With nothing typed, the screen closes without asking. Whitespace counts as typed, since
        // the lengths are not trimmed.
        if (subjectView.length() == 0 && textView.length() == 0) {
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

    private void close() {
        PlugFragmentManager.getInstance().beginTransaction().remove(this).commit();
    }

    private void chooseBoard() {
        // The board dialog starts at the current board.
        ArticleMenuDialog.show(getContext(), boardNo, new ArticleMenuDialog.MenuCallback() {
            @Override
            public void onMenuSelected(Menu menu) {
                boardNo = menu.getMenuId();
                boardName = menu.getMenuName();
                update();
            }
        });
    }

    /**
     * Sends the post, once it has a board and a title.
     */
    private void submit() {
        // With no board, the board dialog opens instead of sending. The member then taps send
        // again.
        if (boardNo <= 0) {
            chooseBoard();
            return;
        }
        // A title of only spaces counts as empty.
        if (TextUtils.getTrimmedLength(subjectView.getText()) == 0) {
            AlertDialogFragmentView.messageDialog(getContext(), getString(R.string.write_subject_empty)).show();
            return;
        }

        // The flag is true when the post is being edited.
        final PostingStepData stepData = new PostingStepData(!article.isNew(), 0, 0);
        // The same stepData goes out with GOING and later with SUCCESS or ERROR.
        postEvent(new MootUploaderEvent(MootUploaderEvent.BROAD_TYPE.GOING, stepData, null));
        // The title is sent trimmed; the text is sent exactly as typed.
        String title = subjectView.getText().toString().trim();
        String text = textView.getText().toString();
        int loungeNo = AppSdk.getChannelConfig().getLoungeNo();
        showLoading();
        if (article.isNew()) {
            MootRequests.writePost(loungeNo, boardNo, title, text,
                response -> onPostSent(stepData, response), error -> onPostFailed(stepData, error));
        } else {
            MootRequests.editPost(loungeNo, boardNo, article.getArticleNo(), title, text,
                response -> onPostSent(stepData, response), error -> onPostFailed(stepData, error));
        }
    }

    private void onPostSent(PostingStepData stepData, MootResponses.MootBoardPostResponse response) {
        hideLoading();
        // The post as the server returned it travels with SUCCESS.
        stepData.setPost(response.data);
        postEvent(new MootUploaderEvent(MootUploaderEvent.BROAD_TYPE.SUCCESS, stepData, null));
        // The screen closes only on success. On failure it stays, with the text, so the member can
        // try again.
        close();
    }

    private void onPostFailed(PostingStepData stepData, PlugError error) {
        hideLoading();
        // The server's message is used if there is one, the generic message if not.
        postEvent(new MootUploaderEvent(MootUploaderEvent.BROAD_TYPE.ERROR, stepData,
            error.hasErrorMessage() ? error.errorMessage : getString(R.string.plug_error_message)));
    }

    /**
     * Shows the screen's state: the title, the board and whether the post can be sent.
     */
    private void update() {
        titleView.setText(article.isNew() ? R.string.write_title : R.string.write_modify_title);
        boardView.setText(boardName != null ? boardName : getString(R.string.write_menu_hint));
        // Sending needs only a non-blank title. submit asks for a board if one is missing.
        submitView.setEnabled(TextUtils.getTrimmedLength(subjectView.getText()) > 0);
    }

    /** Posted when a post was written or edited, with the board it is on. */
    public static class WriteCompleteEvent {
        /**
         * The board the post is on.
         */
        public final int boardNo;

        public WriteCompleteEvent(int boardNo) {
            this.boardNo = boardNo;
        }
    }
}
