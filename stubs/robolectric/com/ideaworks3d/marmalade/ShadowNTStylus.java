// Stand-in for the engine's native side of NTStylus.native_stylusCallback (the engine's C++, not
// rebuilt here). Under Robolectric it receives each callback and keeps it in calls.
package com.ideaworks3d.marmalade;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "NTStylus", isInAndroidSdk = false)
public class ShadowNTStylus
{
	// Each callback as {id, eventType, action, x, y}.
	public static final List<float[]> calls = new ArrayList<float[]>();

	@Implementation
	protected static void native_stylusCallback(int id, int eventType, int action, float x, float y)
	{
		// Only stores the arguments; nothing is passed on to native code.
		calls.add(new float[] {id, eventType, action, x, y});
	}
}
