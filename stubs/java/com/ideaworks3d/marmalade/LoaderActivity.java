// Stand-in for the Marmalade engine's loader activity, the engine host, which is not rebuilt here.
// It sets m_Activity and shows one focusable View, standing for the engine's view, with focus.
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class LoaderActivity extends Activity
{
	public static LoaderActivity m_Activity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_Activity = this;

		View engineView = new View(this);
		engineView.setFocusable(true);
		engineView.setFocusableInTouchMode(true);
		setContentView(engineView);
		engineView.requestFocus();
	}

	// Falls back on the window's focus where the host leaves the activity's answer empty.
	@Override
	public View getCurrentFocus()
	{
		View focus = super.getCurrentFocus();
		return focus != null ? focus : getWindow().getCurrentFocus();
	}
}
