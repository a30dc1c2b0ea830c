/*
 * Wraps a DialogItemActions so that, when run, it passes that object to
 * DialogItemActions.access$2500; the private constructor leaves create as the only way to build
 * one.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

final class DialogItemRunnable implements Runnable
{
	private final DialogItemActions actions;

	private DialogItemRunnable(DialogItemActions actions)
	{
		this.actions = actions;
	}

	public static Runnable create(DialogItemActions actions)
	{
		return new DialogItemRunnable(actions);
	}

	@Override
	public void run()
	{
		DialogItemActions.access$2500(actions);
	}
}
