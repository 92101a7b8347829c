import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cynetor.notateme.NTDropboxSyncActivity;
import com.ideaworks3d.marmalade.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NTDropboxSyncActivityTest
{
	@Test
	public void launcherComesUpWithTheEngineViewFocused()
	{
		NTDropboxSyncActivity activity = Robolectric.buildActivity(NTDropboxSyncActivity.class).setup().get();

		assertSame(activity, NTDropboxSyncActivity.singleton);
		assertSame(activity, LoaderActivity.m_Activity);
		assertNotNull(activity.getCurrentFocus());
		assertTrue(activity.getCurrentFocus().isFocused());
	}
}
