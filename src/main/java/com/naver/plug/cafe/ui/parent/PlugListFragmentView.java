package com.naver.plug.cafe.ui.parent;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A screen whose content holds a list: the layout from createView carries a ListView with the id
 * android.R.id.list. Taps on its rows go to onListItemClick.
 */
public class PlugListFragmentView extends PlugFragmentView {
    private ListView listView;
    private ListAdapter listAdapter;

    public PlugListFragmentView(Context context) {
        super(context);
    }

    /**
     * Found in the content on first use, so it is there from onViewReady on.
     */
    public ListView getListView() {
        // The found list is kept. If the list is not there yet, this returns null and searches
        // again on the next call.
        if (listView == null) {
            listView = (ListView) findViewById(android.R.id.list);
            if (listView != null) {
                // Set once, when the list is first found.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        onListItemClick((ListView) parent, view, position, id);
                    }
                });
            }
        }
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        listAdapter = adapter;
        // Needs the list to be in the content already: before then, getListView gives null and
        // this call throws.
        getListView().setAdapter(adapter);
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    /**
     * A row was tapped; position counts the header rows too, as ListView.getItemAtPosition does.
     */
    public void onListItemClick(ListView listView, View view, int position, long id) {
    }

    /**
     * Shown by the list in its own place while the adapter is empty: the icon above the text.
     */
    public void setEmptyView(int drawableRes, int stringRes) {
        TextView emptyView = new TextView(getContext());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        emptyView.setText(stringRes);
        // Added over the content and centred. The list shows it or hides it as the adapter fills
        // or empties, and each call adds another such view.
        addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        getListView().setEmptyView(emptyView);
    }
}
