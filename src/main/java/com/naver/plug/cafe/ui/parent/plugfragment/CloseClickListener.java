package com.naver.plug.cafe.ui.parent.plugfragment;

import android.view.View;

/**
 * One shared stateless instance serves every close button.
 */
final class CloseClickListener implements View.OnClickListener
{
	private static final CloseClickListener INSTANCE = new CloseClickListener();

	private CloseClickListener()
	{
	}

	public static View.OnClickListener getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void onClick(View view)
	{
		// Goes through the generated access method because the target is private to
		// DialogFragmentView.
		DialogFragmentView.access$2100(view);
	}
}
