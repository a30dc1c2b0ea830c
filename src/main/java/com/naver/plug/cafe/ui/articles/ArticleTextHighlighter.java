package com.naver.plug.cafe.ui.articles;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.naver.plug.cafe.ui.tabs.TabsHelper;
import com.naver.plug.cafe.util.SafeClickListener;

import java.util.Locale;

/**
 * Helpers shared by the article lists: the search keyword marked in a text, and the back and
 * write buttons over a list.
 */
public class ArticleTextHighlighter {

    /**
     * Hears a tap on the write button, before the write screen opens.
     */
    public interface ArticleListener {
        void onClick();
    }

    private ArticleTextHighlighter() {
    }

    /**
     * The text with every occurrence of the keyword, in any letter case, drawn in the color. An
     * empty keyword leaves the text plain.
     */
    public static CharSequence highlight(String text, String keyword, int color) {
        SpannableString highlighted = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return highlighted;
        }
        // The indexes found in the lowered text mark the original text, so both must be the same
        // length. Both sides use one locale so that case is ignored.
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKeyword = keyword.toLowerCase(Locale.getDefault());
        // The search resumes past the end of each match, so matches never overlap. For example,
        // "aa" in "aaa" marks only 0 to 2.
        for (int start = lowerText.indexOf(lowerKeyword); start >= 0;
                start = lowerText.indexOf(lowerKeyword, start + lowerKeyword.length())) {
            // A new span for every match, since setting one span object again moves it rather than
            // adding a second range.
            highlighted.setSpan(new ForegroundColorSpan(color), start, start + lowerKeyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return highlighted;
    }

    /**
     * Shows the back button, which goes back to the previous screen, or hides it.
     */
    public static void setupBackButton(View backButton, boolean show) {
        backButton.setVisibility(show ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                TabsHelper.selectLastChild();
            }
        });
    }

    /**
     * A tap on the write button tells the listener (which may be null), then opens the write
     * screen for a new article in the menu; -1 leaves the menu to be chosen there.
     */
    public static void setupWriteButton(View writeButton, final int menuId, final ArticleListener listener) {
        writeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A null listener is allowed; the write screen opens either way.
                if (listener != null) {
                    listener.onClick();
                }
                TabsHelper.showWriteArticle(menuId, false, false);
            }
        });
    }
}
