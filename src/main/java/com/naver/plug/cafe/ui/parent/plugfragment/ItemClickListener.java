/*
 * Handles a tap on a row of the items dialog list. The row's DialogItem either runs its own action
 * or, when it has none, is reported on the bus as an ItemSelectedEvent with the dialog's tag; the
 * dialog is dismissed in both cases.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import android.view.View;
import android.widget.AdapterView;

import com.naver.plug.cafe.util.bus.BusHelper;

final class ItemClickListener implements AdapterView.OnItemClickListener
{
	private final ItemsDialogFragmentView owner;
	private final ItemsDialogFragmentView.ItemAdapter adapter;

	private ItemClickListener(ItemsDialogFragmentView owner, ItemsDialogFragmentView.ItemAdapter adapter)
	{
		this.owner = owner;
		this.adapter = adapter;
	}

	public static AdapterView.OnItemClickListener create(ItemsDialogFragmentView owner, ItemsDialogFragmentView.ItemAdapter adapter)
	{
		return new ItemClickListener(owner, adapter);
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int i, long id)
	{
		// Position i indexes the builder's full item list, so section and more rows are counted
		// too.
		ItemsDialogFragmentView.DialogItem item = this.adapter.getDialogItem(i);
		if (item.action != null)
		{
			item.action.run();
		}
		else
		{
			BusHelper.post(new ItemsDialogFragmentView.ItemSelectedEvent(this.owner.getTag(), i, item.text));
		}
		this.owner.dismiss();
	}
}
