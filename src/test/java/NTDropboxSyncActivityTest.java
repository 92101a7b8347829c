/*
 * Launches NTDropboxSyncActivity and checks what it sets up, and how NTDropboxSync's import and
 * licence calls go through it. An import starts a chooser for a result. The test answers that
 * chooser with a document served by OtherAppProvider, and the activity copies the document into
 * .Temp/OpenIn under the files dir, using its display name.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cynetor.notateme.NTDropboxSyncActivity;
import com.ideaworks3d.marmalade.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NTDropboxSyncActivityTest
{
	@Test
	public void launcherComesUpWithTheEngineViewFocused()
	{
		NTDropboxSyncActivity activity = Robolectric.buildActivity(NTDropboxSyncActivity.class).setup().get();

		// Both statics point at the launched activity once setup has run.
		assertSame(activity, NTDropboxSyncActivity.singleton);
		assertSame(activity, LoaderActivity.m_Activity);
		assertNotNull(activity.getCurrentFocus());
		assertTrue(activity.getCurrentFocus().isFocused());
	}

	@Test
	public void importedPhotoIsCopiedAndACancelledPickCopiesNothing() throws Exception
	{
		NTDropboxSyncActivity activity = Robolectric.buildActivity(NTDropboxSyncActivity.class).setup().get();
		NTDropboxSync sync = new NTDropboxSync();
		assertTrue(sync.NTDropboxSyncInit());

		// The call returns before anything is copied; the copy happens only when the activity gets
		// the chooser's result below.
		sync.NTFileTradeImportPhoto(0, 0);
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		assertEquals(1, chooser.requestCode);
		Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
		assertEquals("image/jpeg", getContent.getType());

		byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3};
		Uri picked = OtherAppProvider.serve("holiday.jpg", photo);
		// Feeds the result back to the activity's onActivityResult as if the chooser had finished.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
		File openIn = new File(activity.getFilesDir(), ".Temp/OpenIn");
		// The copy keeps the provider's display name, holiday.jpg, not the last segment of the
		// content Uri.
		assertArrayEquals(photo, Files.readAllBytes(new File(openIn, "holiday.jpg").toPath()));

		sync.NTFileTradeImportFile(0, 0);
		chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("*/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		picked = OtherAppProvider.serve("score.nme", photo);
		// Data is attached even on cancel, so the missing file shows that RESULT_CANCELED alone
		// decides that nothing is copied.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, new Intent().setData(picked));
		assertFalse(new File(openIn, "score.nme").exists());
	}

	@Test
	public void licenceCheckIsRefused()
	{
		Robolectric.buildActivity(NTDropboxSyncActivity.class).setup();
		NTDropboxSync sync = new NTDropboxSync();
		// The result is 0 before any check, and 2 is seen right after NTLVLCheckLicense returns,
		// so the refusal arrives within that call.
		assertEquals(0, sync.NTLVLLicenseResult());

		sync.NTLVLCheckLicense("licence key");
		assertEquals(2, sync.NTLVLLicenseResult());
	}
}
