/*
 * Checks NTUtilities' screen readings and keep-awake switch on a launched activity. The readings
 * are the density bucket and the display's dpi as fixed point. The switch sets keepScreenOn on the
 * focused view or, when no view is focused, on the root view.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cynetor.notateme.NTDropboxSyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class NTUtilitiesTest
{
	@Test
	@Config(qualifiers = "xhdpi")
	public void displayDensityAndFixedPointDpi()
	{
		NTDropboxSyncActivity activity = Robolectric.buildActivity(NTDropboxSyncActivity.class).setup().get();
		ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
		display.setXdpi(320.5f);
		display.setYdpi(100.3f);

		NTUtilities utilities = new NTUtilities();
		// The xhdpi qualifier gives a density of 320.
		assertEquals(320, utilities.NTUtilitiesScreenDensity());
		// Dpi is times 256, rounded: 320.5 * 256 = 82048, and 100.3 * 256 = 25676.8 becomes 25677,
		// so the value is rounded rather than cut.
		assertEquals(82048, utilities.NTUtilitiesPPIx());
		assertEquals(25677, utilities.NTUtilitiesPPIy());
	}

	@Test
	public void sleepIsPreventedThenAllowed()
	{
		View engineView = Robolectric.buildActivity(NTDropboxSyncActivity.class).setup().get().getCurrentFocus();
		NTUtilities utilities = new NTUtilities();

		utilities.NTUtilitiesPreventSleep();
		assertTrue(engineView.getKeepScreenOn());
		utilities.NTUtilitiesAllowSleep();
		assertFalse(engineView.getKeepScreenOn());

		// With no view focused, the window's own view holds the screen on.
		engineView.setFocusable(false);
		utilities.NTUtilitiesPreventSleep();
		assertTrue(engineView.getRootView().getKeepScreenOn());
		utilities.NTUtilitiesAllowSleep();
		assertFalse(engineView.getRootView().getKeepScreenOn());
	}
}
