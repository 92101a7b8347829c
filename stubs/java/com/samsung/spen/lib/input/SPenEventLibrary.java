// Stand-in for the Samsung pen SDK's event library; the SDK is a device SDK that is not served.
// It puts plain touch, hover and generic-motion listeners on the view and hands each event on by
// its tool type: finger, stylus, eraser, side button, hover.
package com.samsung.spen.lib.input;

import android.view.MotionEvent;
import android.view.View;

import com.samsung.spensdk.applistener.SPenHoverListener;
import com.samsung.spensdk.applistener.SPenTouchListener;

public class SPenEventLibrary
{
	public void setSPenTouchListener(View view, final SPenTouchListener listener)
	{
		view.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// Android delivers a side-button change while the pen touches as a touch event.
				switch (event.getActionMasked())
				{
					case MotionEvent.ACTION_BUTTON_PRESS:
						listener.onTouchButtonDown(v, event);
						return true;
					case MotionEvent.ACTION_BUTTON_RELEASE:
						listener.onTouchButtonUp(v, event);
						return true;
				}
				switch (event.getToolType(event.getActionIndex()))
				{
					case MotionEvent.TOOL_TYPE_STYLUS:
						return listener.onTouchPen(v, event);
					case MotionEvent.TOOL_TYPE_ERASER:
						return listener.onTouchPenEraser(v, event);
					default:
						return listener.onTouchFinger(v, event);
				}
			}
		});
	}

	public void setSPenHoverListener(View view, final SPenHoverListener listener)
	{
		view.setOnHoverListener(new View.OnHoverListener()
		{
			public boolean onHover(View v, MotionEvent event)
			{
				return listener.onHover(v, event);
			}
		});
		// A side-button change while the pen hovers comes as a generic motion event.
		view.setOnGenericMotionListener(new View.OnGenericMotionListener()
		{
			public boolean onGenericMotion(View v, MotionEvent event)
			{
				switch (event.getActionMasked())
				{
					case MotionEvent.ACTION_BUTTON_PRESS:
						listener.onHoverButtonDown(v, event);
						return true;
					case MotionEvent.ACTION_BUTTON_RELEASE:
						listener.onHoverButtonUp(v, event);
						return true;
				}
				return false;
			}
		});
	}
}
