/*
 * Shows an alert-style dialog listing text rows, optionally headed by a title and an icon. A
 * static helper or ItemsDialogBuilder collects DialogItem entries (sections, plain items, more
 * items), and show creates the view and hands it the builder. onViewReady then sizes the view from
 * the screen, fills the title area and attaches an ItemAdapter and an ItemClickListener. The
 * adapter and listener read the builder's item list directly, so the builder is the state they
 * share, and it has to be set before the view becomes ready.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.bus.EventPublisher;

import java.util.ArrayList;
import java.util.List;

/**
 * 얼럿 스타일의 팝업을 아이템 여러개를 보여주는 뷰 입니다.
 */
public class ItemsDialogFragmentView extends DialogFragmentView
{
	/**
	 * Set by ItemsDialogBuilder.show before showWithTag; setupViews and the adapter read it
	 * without a null check.
	 */
	private ItemsDialogBuilder builder;

	public static ItemsDialogBuilder createBuilder()
	{
		return createBuilder(null);
	}

	public static ItemsDialogBuilder createBuilder(String title)
	{
		return new ItemsDialogBuilder(title);
	}

	public ItemsDialogFragmentView(Context context)
	{
		super(context);
	}

	/**
	 * Passing -1 leaves every row unmarked, since no position equals it.
	 */
	public static void showSimpleList(Context context, String tag, String title, List<String> items)
	{
		showDialog(context, tag, title, items, -1, null);
	}

	/**
	 * Each string becomes an item with a null action, so a tap posts an ItemSelectedEvent carrying
	 * tag instead of running code; checkItemIndex is the position drawn activated.
	 */
	public static void showDialog(Context context, String tag, String title, List<String> items, int checkItemIndex
			, Drawable icon)
	{
		List<Pair<String, Runnable>> actions = new ArrayList<>();
		for (String str : items)
		{
			actions.add(Pair.<String, Runnable>create(str, null));
		}
		ItemsDialogBuilder dialogBuilder = new ItemsDialogBuilder(title);
		dialogBuilder.selectIndex(checkItemIndex)
				.setIcon(icon)
				.addActions(actions)
				.show(context, tag);
	}

	/**
	 * Shown with a null tag, so a row without its own action posts an ItemSelectedEvent whose tag
	 * is null.
	 */
	public static void showActions(Context context, String title, List<Pair<String, Runnable>> actions
			, int checkItemIndex)
	{
		ItemsDialogBuilder dialogBuilder = new ItemsDialogBuilder(title);
		dialogBuilder.selectIndex(checkItemIndex)
				.addActions(actions)
				.show(context, null);
	}

	@SuppressLint("InflateParams")
	@Override
	public View createView(LayoutInflater layoutInflater)
	{
		return layoutInflater.inflate(R.layout.fragment_items_dialog, null, false);
	}

	@Override
	public void onViewReady(View view, Bundle savedInstanceState)
	{
		super.onViewReady(view, savedInstanceState);
		setCanceledOnTouchOutside(true, view);

		Point size = AppSdk.getConfig().getScreenSize();

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		// Tablets take 60% of the screen width, phones the configured dialog width; a
		// 1000-pixel-wide tablet gives 600, with top and bottom margins of 1000 * 0.03 = 30 each.
		layoutParams.width = (int) (AppSdk.isTablet() ? size.x * 0.6 : AppSdk.getConfig().getDialogWidth());
		layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
		// On phones the margins come from screen height: a 2000-pixel-tall screen leaves 300 above
		// and 300 below, and the MATCH_PARENT height fills what remains.
		layoutParams.topMargin = (int) (AppSdk.isTablet() ? size.x * 0.03 : size.y * 0.15);
		layoutParams.bottomMargin = (int) (AppSdk.isTablet() ? size.x * 0.03 : size.y * 0.15);
		// Needed so the changed layout parameters take effect.
		view.requestLayout();

		setupViews(view);
	}

	private void setupViews(View view)
	{
		final SafeClickListener closeListener = new SafeClickListener()
		{
			@Override
			public void onSafeClick(View view)
			{
				ItemsDialogFragmentView.this.dismiss();
			}
		};
		// Without a title the title bar is hidden and dialog_close dismisses; with one, the title
		// bar's close view dismisses and dialog_close is hidden, so one close control is in use
		// either way.
		if (TextUtils.isEmpty(builder.title))
		{
			view.findViewById(R.id.title_layout).setVisibility(View.GONE);
			view.findViewById(R.id.dialog_close).setOnClickListener(closeListener);
		}
		else
		{
			// 제목 있을때
			((TextView) view.findViewById(R.id.title)).setText(builder.title);
			// The icon is shown only beside a title; an icon set without a title never appears.
			if (builder.icon != null)
			{
				ImageView titleDrawableView = (ImageView) view.findViewById(R.id.title_drawable);
				titleDrawableView.setImageDrawable(builder.icon);
				titleDrawableView.setVisibility(View.VISIBLE);
			}
			view.findViewById(R.id.close).setOnClickListener(closeListener);
			view.findViewById(R.id.dialog_close).setVisibility(View.GONE);
		}
		ListView listView = (ListView) view.findViewById(R.id.item_dialog_list);
		ItemAdapter itemAdapter = new ItemAdapter();
		listView.setAdapter(itemAdapter);
		// The listener gets this adapter so it can look up the DialogItem behind a tapped
		// position.
		listView.setOnItemClickListener(ItemClickListener.create(this, itemAdapter));
	}

	/**
	 * Keeps items in insertion order; the positions used by selectIndex, the adapter and
	 * ItemSelectedEvent all follow that order, sections included.
	 */
	public static class ItemsDialogBuilder
	{
		private final String title;
		private final List<DialogItem> items;
		private int selectedIndex;
		private Drawable icon;

		private ItemsDialogBuilder(String title)
		{
			this.title = title;
			this.items = new ArrayList<>();
			// -1 means no row is drawn activated.
			selectedIndex = -1;
		}

		/**
		 * @param index item index
		 */
		public ItemsDialogBuilder selectIndex(int index)
		{
			selectedIndex = index;
			return this;
		}

		/**
		 * Package-private, so only code in this package, such as showDialog, can set the title
		 * icon.
		 */
		ItemsDialogBuilder setIcon(Drawable drawable)
		{
			this.icon = drawable;
			return this;
		}

		public int getCount()
		{
			return items.size();
		}

		/**
		 * Returns void, unlike addAction, so a section cannot be chained with the other calls.
		 */
		public void addSection(String title, @DrawableRes int titleIcon)
		{
			addEntry(ItemAdapter.TYPE_SECTION, title, titleIcon, null);
		}

		private void addEntry(int type, String text, @DrawableRes int iconId, Runnable action)
		{
			items.add(new DialogItem(type, text, iconId, action));
		}

		/**
		 * first is the row text and second its action; a null second makes the row report its
		 * selection on the bus.
		 */
		public ItemsDialogBuilder addPair(Pair<String, Runnable> action)
		{
			addAction(action.first, action.second);
			return this;
		}

		public ItemsDialogBuilder addActions(List<Pair<String, Runnable>> actions)
		{
			for (Pair<String, Runnable> action : actions)
			{
				addPair(action);
			}
			return this;
		}

		public ItemsDialogBuilder addAction(String itemText, Runnable action)
		{
			// An icon id of -1 tells bindItem to leave the icon view untouched.
			addEntry(ItemAdapter.TYPE_ITEM, itemText, -1, action);
			return this;
		}

		/**
		 * A more row has its own icon and action; with a null action it also posts an
		 * ItemSelectedEvent when tapped.
		 */
		public void addMoreItem(String itemText, @DrawableRes int icon, Runnable action)
		{
			addEntry(ItemAdapter.TYPE_MORE, itemText, icon, action);
		}

		public void show(Context context)
		{
			show(context, null);
		}

		public void show(Context context, String tag)
		{
			ItemsDialogFragmentView fragmentView = new ItemsDialogFragmentView(context);
			// Assigned before showWithTag, because onViewReady reads it while setting up the
			// views.
			fragmentView.builder = this;
			fragmentView.showWithTag(tag);
		}
	}

	/**
	 * One list entry: type holds one of ItemAdapter's TYPE_ values, iconRes is -1 for no icon, and
	 * action may be null.
	 */
	public static class DialogItem
	{

		final int type;

		final String text;

		final int iconRes;

		final Runnable action;

		DialogItem(int type, String text, int iconRes, Runnable action)
		{
			this.type = type;
			this.text = text;
			this.iconRes = iconRes;
			this.action = action;
		}
	}

	/**
	 * Declared as an inner, non-static class so it can read builder and the enclosing view's
	 * context and resources.
	 */
	class ItemAdapter extends BaseAdapter
	{
		private static final int TYPE_SECTION = 0;
		private static final int TYPE_ITEM = 1;
		private static final int TYPE_MORE = 2;

		private ItemAdapter()
		{
		}

		public DialogItem getDialogItem(int position)
		{
			return builder.items.get(position);
		}

		@Override
		public int getCount()
		{
			return builder.items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return getDialogItem(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getViewTypeCount()
		{
			// Must cover the three TYPE_ values 0 to 2, since getItemViewType returns the stored
			// type directly.
			return 3;
		}

		@Override
		public int getItemViewType(int position)
		{
			return getDialogItem(position).type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return createItemView(position, convertView, parent);
		}

		private View createItemView(int position, View convertView, ViewGroup parent)
		{
			// ListView passes back a convertView only for the same view type, so each branch
			// reuses it as it is and just rebinds.
			int type = getItemViewType(position);
			View view;
			switch (type)
			{
				case TYPE_SECTION:
				{
					view = convertView;
					if (view == null)
					{
						view = LayoutInflater.from(getContext()).inflate(R.layout.item_items_dialog_section, parent
								, false);
					}
					bindItem(view, getDialogItem(position));
				}
				break;
				case TYPE_ITEM:
				{
					view = convertView;
					if (view == null)
					{
						view = LayoutInflater.from(getContext()).inflate(R.layout.item_items_dialog_item, parent, false);
						// The theme color is applied only on inflation; a recycled view already
						// carries it.
						AppSdk.getTheme().applyThemeColor(view);
					}
					bindItem(view, getDialogItem(position));

					// Set on every bind, so a recycled row drops activation left over from its old
					// position; with selectedIndex 2, only position 2 is activated.
					view.setActivated(builder.selectedIndex == position);
				}
				break;

				case TYPE_MORE:
				{
					view = convertView;
					if (view == null)
					{
						view = LayoutInflater.from(getContext()).inflate(R.layout.item_items_dialog_more, parent
								, false);
					}
					bindItem(view, getDialogItem(position));
				}
				break;
				default:
				{
					// Reached only if a DialogItem holds a type outside 0 to 2.
					throw new IllegalStateException("지원하지 않는 view type 입니다.");
				}
			}
			return view;
		}

		private void bindItem(View view, DialogItem item)
		{
			// When iconRes is -1 the image is not set, so the icon view keeps whatever image it
			// already has.
			if (item.iconRes != -1)
			{
				((ImageView) view.findViewById(R.id.icon)).setImageDrawable(getResources().getDrawable(item
						.iconRes));
			}
			((TextView) view.findViewById(R.id.name)).setText(item.text);
		}
	}

	/**
	 * Posted by ItemClickListener for a row without an action: tag is the dialog's tag, position
	 * the row index and label the row text.
	 */
	public static class ItemSelectedEvent extends EventPublisher
	{
		public final String tag;
		public final int position;
		public final String label;

		ItemSelectedEvent(String tag, int position, String label)
		{
			this.tag = tag;
			this.position = position;
			this.label = label;
		}
	}
}
