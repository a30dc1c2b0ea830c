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
		// A tap on the dialog view around its content cancels that dialog. From API 26 on the
		// view is disabled and never clicks; see DialogFragmentView.init.
		((DialogFragmentView) view).cancel();
	}
}
