/*
 * Resolves the launch intent that the app's package manager gives for its own package, loads the
 * activity class it names, and builds that activity with the same intent, so the activity starts
 * as a launcher would start it.
 */
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start: does Android's part under Robolectric. It finds the launcher activity in the
// manifest and brings it up (create, start, resume, visible). Run only when named:
// mvn -B test -Dtest=Launch
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails here if the manifest names no launcher, since the intent is then null, or if it
		// names a class that is not an Activity.
		Class<? extends Activity> activityClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
		System.out.println("Started " + activity.getClass().getName() + " in " + context.getPackageName()
				+ "; engine view focused: " + activity.getCurrentFocus());
	}
}
