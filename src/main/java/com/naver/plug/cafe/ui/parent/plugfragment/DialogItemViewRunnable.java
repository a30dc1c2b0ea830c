/*
 * Captures a DialogItemActions and a FragmentView when created and, when run, hands both to
 * DialogItemActions.access$2700, so the call waits until some caller runs the Runnable.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

final class DialogItemViewRunnable implements Runnable
{
	private final DialogItemActions actions;
	private final FragmentView view;

	private DialogItemViewRunnable(DialogItemActions actions, FragmentView view)
	{
		this.actions = actions;
		this.view = view;
	}

	public static Runnable create(DialogItemActions actions, FragmentView view)
	{
		return new DialogItemViewRunnable(actions, view);
	}

	@Override
	public void run()
	{
		DialogItemActions.access$2700(this.actions, this.view);
	}
}
