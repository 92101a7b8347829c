/*
 * Sends stylus, finger, eraser, button and hover events to the launched activity's focused view
 * after NTStylus is initialised. It then checks the calls that the native side receives, which
 * ShadowNTStylus records, in order, as float arrays.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.cynetor.notateme.NTDropboxSyncActivity;
import com.ideaworks3d.marmalade.ShadowNTStylus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NTStylusTest
{
	// One pointer per (id, x, y) triple, all of the given tool type.
	private static MotionEvent event(int action, int toolType, int buttonState, float... pointers)
	{
		// Three floats per pointer, so 6 floats make two pointers.
		int count = pointers.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = (int) pointers[3 * i];
			properties[i].toolType = toolType;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[3 * i + 1];
			coords[i].y = pointers[3 * i + 2];
		}
		// Fingers come from the touchscreen source, and every other tool from the stylus source.
		int source = toolType == MotionEvent.TOOL_TYPE_FINGER ? InputDevice.SOURCE_TOUCHSCREEN : InputDevice.SOURCE_STYLUS;
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, buttonState, 1, 1, 0, 0, source, 0);
	}

	@Test
	public void penFingerEraserButtonAndHoverEventsReachTheNativeSide()
	{
		View engineView = Robolectric.buildActivity(NTDropboxSyncActivity.class).setup().get().getCurrentFocus();
		new NTStylus().NTStylusInitialise();
		// Cleared after initialising, so that only the events below are counted.
		ShadowNTStylus.calls.clear();

		int pen = MotionEvent.TOOL_TYPE_STYLUS;
		int finger = MotionEvent.TOOL_TYPE_FINGER;
		int button = MotionEvent.BUTTON_STYLUS_PRIMARY;
		engineView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, pen, 0, 0, 5, 6));
		engineView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, pen, 0, 0, 7, 8));
		engineView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, pen, 0, 0, 9, 10));
		// Pointer index 1 in the action bits marks the second pointer, id 4 at (30, 40), as the
		// one going down; only that pointer gives a call.
		engineView.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				finger, 0, 3, 1, 2, 4, 30, 40));
		// One MOVE with two fingers gives two calls, one per pointer in order: id 3, then id 4.
		engineView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, finger, 0, 3, 11, 12, 4, 31, 41));
		engineView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_ERASER, 0, 0, 13, 14));
		engineView.dispatchTouchEvent(event(MotionEvent.ACTION_BUTTON_PRESS, pen, button, 0, 15, 16));
		engineView.dispatchTouchEvent(event(MotionEvent.ACTION_BUTTON_RELEASE, pen, 0, 0, 15, 16));
		engineView.dispatchGenericMotionEvent(event(MotionEvent.ACTION_HOVER_MOVE, pen, 0, 0, 17, 18));

		// Each row is one call: the pointer id, a kind code (1 pen, 0 finger, 2 eraser, 3 button,
		// 4 hover), an action code, then x and y. For example, the pen's DOWN at (5, 6) with id 0
		// gives {0, 1, 1, 5, 6}. Button rows carry 0, 0 rather than the event's coordinates.
		float[][] expected = {
				{0, 1, 1, 5, 6},
				{0, 1, 2, 7, 8},
				{0, 1, 0, 9, 10},
				{4, 0, 1, 30, 40},
				{3, 0, 2, 11, 12},
				{4, 0, 2, 31, 41},
				{0, 2, 0, 13, 14},
				{0, 3, 1, 0, 0},
				{0, 3, 0, 0, 0},
				{0, 4, 6, 17, 18}};
		assertEquals(expected.length, ShadowNTStylus.calls.size());
		for (int i = 0; i < expected.length; i++)
		{
			assertArrayEquals("callback " + i, expected[i], ShadowNTStylus.calls.get(i), 0);
		}
	}
}
