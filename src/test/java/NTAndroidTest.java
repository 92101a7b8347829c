/*
 * Tests the NTAndroid bridge against a launched NTDropboxSyncActivity. Each test builds the
 * activity first, then calls a fresh NTAndroid and checks the effect on that activity, its package
 * manager, the audio stream, a camera or the focused view. NTAndroid takes no activity argument,
 * so the tests rely on it reaching the one just built. A shadow of Camera records every camera
 * that is opened, so the camera test can check that all of them were released.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.View;

import com.cynetor.notateme.NTDropboxSyncActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NTAndroidTest
{
	// Keeps each camera that is opened, so that a test can see it released.
	@Implements(Camera.class)
	public static class ShadowOpenedCamera extends ShadowCamera
	{
		/**
		 * Static, so it outlives a single test; the camera test clears it before it counts.
		 */
		static final List<ShadowCamera> opened = new ArrayList<>();

		@Implementation
		protected static Camera open()
		{
			// The camera is still made by Robolectric's own shadow; this method only adds its
			// shadow to the list.
			Camera camera = ShadowCamera.open();
			opened.add(Shadow.extract(camera));
			return camera;
		}
	}

	private NTDropboxSyncActivity activity;
	private ShadowPackageManager packageManager;

	@Before
	public void launch()
	{
		activity = Robolectric.buildActivity(NTDropboxSyncActivity.class).setup().get();
		packageManager = shadowOf(activity.getPackageManager());
	}

	@Test
	public void taskGoesToTheBack()
	{
		assertTrue(new NTAndroid().NTAndroidMoveTaskToBack(true));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void volumeKeysControlTheMusicStream()
	{
		new NTAndroid().NTAndroidSetVolumeControlStreamMusic();
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
	}

	@Test
	public void onlyThePlayStoreInstallerIsNotAmazon()
	{
		// With no installer recorded the answer is true; only the Play Store's installer name
		// gives false, and setting the Amazon installer gives true again.
		assertTrue(new NTAndroid().NTAndroidIsAmazonApp());
		activity.getPackageManager().setInstallerPackageName("com.cynetor.notateme", "com.android.vending");
		assertFalse(new NTAndroid().NTAndroidIsAmazonApp());
		activity.getPackageManager().setInstallerPackageName("com.cynetor.notateme", "com.amazon.venezia");
		assertTrue(new NTAndroid().NTAndroidIsAmazonApp());
	}

	@Test
	public void autofocusFollowsTheDeviceFeature()
	{
		packageManager.setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
		assertTrue(new NTAndroid().NTAndroidCameraAutofocus());
		packageManager.setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, false);
		assertFalse(new NTAndroid().NTAndroidCameraAutofocus());
	}

	@Test
	@Config(shadows = ShadowOpenedCamera.class)
	public void largestPictureSizeWinsAndTheFirstWinsATie()
	{
		// The test edits this Parameters object and expects the cameras that NTAndroid opens later
		// to report the same sizes.
		Camera.Parameters parameters = Camera.open().getParameters();
		// 4000x3000 and 3000x4000 both give 12,000,000 pixels, while 3264x2448 gives only
		// 7,990,272, so the expected 4000 by 3000 shows that the earlier of the tied pair is kept.
		parameters.set("picture-size-values", "1600x1200,4000x3000,3000x4000,3264x2448");
		NTAndroid android = new NTAndroid();
		assertEquals(4000, android.NTAndroidCameraMaxX());
		assertEquals(3000, android.NTAndroidCameraMaxY());

		// A camera whose probe fails answers -1, and is released.
		parameters.remove("picture-size-values");
		// Cleared so that only the cameras opened by the next two calls are counted; each call
		// opens its own camera, hence 2.
		ShadowOpenedCamera.opened.clear();
		assertEquals(-1, new NTAndroid().NTAndroidCameraMaxX());
		assertEquals(-1, new NTAndroid().NTAndroidCameraMaxY());
		assertEquals(2, ShadowOpenedCamera.opened.size());
		for (ShadowCamera camera : ShadowOpenedCamera.opened)
		{
			assertTrue(camera.isReleased());
		}
	}

	@Test
	public void systemUiFlagsLandOnTheFocusedView()
	{
		new NTAndroid().NTAndroidSetSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, activity.getCurrentFocus().getSystemUiVisibility());

		// With no view focused, they land on the window's own view.
		View engineView = activity.getCurrentFocus();
		// An unfocusable view gives up its focus, so the activity then has no focused view.
		engineView.setFocusable(false);
		new NTAndroid().NTAndroidSetSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, engineView.getRootView().getSystemUiVisibility());
	}
}
