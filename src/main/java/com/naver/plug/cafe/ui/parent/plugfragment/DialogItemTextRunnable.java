/*
 * Captures a DialogItemActions and a string when created and, when run, passes both to
 * DialogItemActions.access$2600, so the call waits until the Runnable itself is run.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

final class DialogItemTextRunnable implements Runnable
{
	private final DialogItemActions actions;
	private final String text;

	private DialogItemTextRunnable(DialogItemActions actions, String text)
	{
		this.actions = actions;
		this.text = text;
	}

	public static Runnable create(DialogItemActions actions, String text)
	{
		return new DialogItemTextRunnable(actions, text);
	}

	@Override
	public void run()
	{
		DialogItemActions.access$2600(this.actions, this.text);
	}
}
