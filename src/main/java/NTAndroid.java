/*
 * Connects native calls to the Android activity held in LoaderActivity.m_Activity: task,
 * volume-stream and system UI control, plus install-source and camera feature checks. The largest
 * camera picture size is looked up lazily and cached in two fields shared by both dimension
 * getters. The first getter call opens the camera, and later calls return the cached value.
 */
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.List;

class NTAndroid {
	private static final String TAG = "NTAndroid";
	
	/**
	 * A value of -1 means not yet found; both getters query the camera again while their field is
	 * not positive.
	 */
	private int m_maxCameraWidth = -1;
	private int m_maxCameraHeight = -1;
	
	public boolean NTAndroidMoveTaskToBack (boolean nonRoot) {
		return LoaderActivity.m_Activity.moveTaskToBack(nonRoot);
	}
	
	public void NTAndroidSetVolumeControlStreamMusic () {
		LoaderActivity.m_Activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	// Treated as an Amazon Appstore install unless Google Play is the installer.
	public boolean NTAndroidIsAmazonApp () {
		// Starts true, so a null installer or any unmatched name returns true; only the first
		// compared name sets it to false.
		boolean output = true;
		
		PackageManager packageManager = LoaderActivity.m_Activity.getApplicationContext().getPackageManager();
		String installerPackageName = packageManager.getInstallerPackageName("com.cynetor.notateme");
		
		if (installerPackageName != null) {
			if (installerPackageName.equals("com.android.vending")) {
				output = false;
				Log.v(TAG, "NTAndroidIsAmazonApp: InstallerPackageName: " + installerPackageName);
			}
			else if (installerPackageName.equals("com.amazon.venezia")) {
				Log.v(TAG, "NTAndroidIsAmazonApp: InstallerPackageName: " + installerPackageName);
			}
		}
		
		return output;
	}

	public boolean NTAndroidCameraAutofocus () {
		PackageManager packageManager = LoaderActivity.m_Activity.getApplicationContext().getPackageManager();
		return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
	}

	// Stores the largest supported picture size (by area) in m_maxCameraWidth / m_maxCameraHeight.
	private void NTAndroidCameraFindResolution () {
		Camera camera;
		camera = Camera.open();
		try {
			Camera.Parameters params = camera.getParameters();
			List<Camera.Size> previewSizes = params.getSupportedPictureSizes();
			// Starting at -1 lets the first size win; with an empty list both fields stay -1.
			int maxArea = -1;
			for (Camera.Size size : previewSizes) {
				// For example, 4000x3000 gives 12,000,000, which beats 3264x2448 at 7,990,272; an
				// equal area keeps the earlier size.
				int area = size.height * size.width;
				if (area > maxArea) {
					m_maxCameraWidth = size.width;
					m_maxCameraHeight = size.height;
					maxArea = area;
				}
			}
		}
		finally {
			// Releasing in finally frees the camera even when reading the parameters throws.
			camera.release();
		}
	}

	public int NTAndroidCameraMaxX() {
		if (m_maxCameraWidth > 0) {
			return m_maxCameraWidth;
		}
		else {
			try {
				NTAndroidCameraFindResolution();
			} catch (Exception e) {
				// A failure to open or read the camera returns -1 without caching anything, so the
				// next call tries again.
				return -1;
			}
			return m_maxCameraWidth;
		}
	}

	public int NTAndroidCameraMaxY() {
		if (m_maxCameraHeight > 0) {
			return m_maxCameraHeight;
		}
		else {
			try {
				NTAndroidCameraFindResolution();
			} catch (Exception e) {
				return -1;
			}
			return m_maxCameraHeight;
		}
	}

	public void NTAndroidSetSystemUiVisibility (int systemUiVisibility) {
		// With no focused view, the window's decor view receives the flags instead.
		View view = LoaderActivity.m_Activity.getCurrentFocus();
		if (view == null) {
			view = LoaderActivity.m_Activity.getWindow().getDecorView();
		}
		view.setSystemUiVisibility(systemUiVisibility);
	}
};
