/*
 * Opens NTIntentHandlingActivity with view and send intents, as another app would, and checks that
 * the shared document is copied into .Temp/OpenIn under the files dir. A good copy is forwarded to
 * NTDropboxSyncActivity, and the activity finishes with RESULT_OK. A document the activity cannot
 * read or cannot name finishes with RESULT_CANCELED and starts nothing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cynetor.notateme.NTIntentHandlingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NTIntentHandlingActivityTest
{
	private final File openIn = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".Temp/OpenIn");

	/**
	 * Only create() is run, so all handling and the finish must happen inside onCreate.
	 */
	private static NTIntentHandlingActivity open(Intent intent)
	{
		return Robolectric.buildActivity(NTIntentHandlingActivity.class, intent).create().get();
	}

	@Test
	public void viewedFileIsCopiedAndForwardedToTheLauncher() throws Exception
	{
		byte[] score = "<?xml version=\"1.0\"?><score-partwise/>".getBytes(StandardCharsets.UTF_8);
		File shared = new File(Files.createTempDirectory("mail").toFile(), "score.xml");
		Files.write(shared.toPath(), score);

		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "text/xml");
		// Checks the manifest's filter: a file Uri with type text/xml must resolve to this
		// activity.
		assertEquals(NTIntentHandlingActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);

		NTIntentHandlingActivity activity = open(view);

		assertArrayEquals(score, Files.readAllBytes(new File(openIn, "score.xml").toPath()));
		Intent forwarded = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.cynetor.notateme", forwarded.getComponent().getPackageName());
		assertEquals("com.cynetor.notateme.NTDropboxSyncActivity", forwarded.getComponent().getClassName());
		// Equality means FLAG_ACTIVITY_CLEAR_TOP is the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, forwarded.getFlags());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sharedContentTakesItsExtensionFromTheType() throws Exception
	{
		byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 7};
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, OtherAppProvider.serve("photo", photo));

		NTIntentHandlingActivity activity = open(send);

		// The served name photo has no extension; the image/jpeg type gives it .jpg.
		assertArrayEquals(photo, Files.readAllBytes(new File(openIn, "photo.jpg").toPath()));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void untypedDataTakesItsExtensionFromItsHeaderOrIsRefused() throws Exception
	{
		// Each row pairs the first bytes of a document with the name its copy must get. Every row
		// is served under the name data with the untyped octet-stream type.
		String[][] headers = {
				{"<?xml version=\"1.0\"?>", "data.xml"},
				{"PK\3\4rest", "data.mxl"},
				{"\u00FF\u00D8\u00FFrest", "data.jpg"},
				{"NASProject\0rest", "data.nme"}};
		for (String[] header : headers)
		{
			// ISO-8859-1 turns each char up to U+00FF into one byte of the same value, so the
			// header reaches the provider byte for byte.
			byte[] bytes = header[0].getBytes(StandardCharsets.ISO_8859_1);
			Intent send = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
					.putExtra(Intent.EXTRA_STREAM, OtherAppProvider.serve("data", bytes));

			// The expected name is the assertion message, so a failure names its row; each row
			// builds a new activity.
			assertEquals(header[1], Activity.RESULT_OK, shadowOf(open(send)).getResultCode());
			assertArrayEquals(header[1], bytes, Files.readAllBytes(new File(openIn, header[1]).toPath()));
		}

		Intent unknown = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
				.putExtra(Intent.EXTRA_STREAM, OtherAppProvider.serve("notes", "plain text".getBytes(StandardCharsets.UTF_8)));
		NTIntentHandlingActivity activity = open(unknown);
		// Plain text matches none of the headers above, so the activity refuses it and writes
		// nothing.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertFalse(new File(openIn, "notes").exists());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFileThatCannotBeReadIsNotForwarded()
	{
		// A file Uri to a path that does not exist, so reading it fails.
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File("/no/such/score.xml")), "text/xml");

		NTIntentHandlingActivity activity = open(view);

		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
