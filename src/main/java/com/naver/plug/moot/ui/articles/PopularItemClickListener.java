package com.naver.plug.moot.ui.articles;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on the popular strip: opens the popular article, or the full popular list for the "more"
 * entry.
 */
final class PopularItemClickListener implements AdapterView.OnItemClickListener {
    private final MootArticlesMainFragmentView view;

    private PopularItemClickListener(MootArticlesMainFragmentView view) {
        this.view = view;
    }

    static AdapterView.OnItemClickListener create(MootArticlesMainFragmentView view) {
        return new PopularItemClickListener(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // All arguments go on unchanged. Telling the "more" entry from an article is left to the
        // handler.
        MootArticlesMainFragmentView.onPopularItemClick(view, parent, itemView, position, id);
    }
}
