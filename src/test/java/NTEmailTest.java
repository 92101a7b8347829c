/*
 * Checks NTEmail's three ways of handing files to other apps: an email with up to two attachments,
 * a view intent with a given type, and a one-file email. Paths are passed relative to the files
 * dir with a leading slash. Each file is first copied into an attachments folder on external
 * storage, and the intents carry file Uris of those copies. Each call answers 0 on success and a
 * small error code otherwise.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.cynetor.notateme.NTDropboxSyncActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NTEmailTest
{
	private NTDropboxSyncActivity activity;
	private File attachments;

	@Before
	public void launchWithTwoScores() throws Exception
	{
		activity = Robolectric.buildActivity(NTDropboxSyncActivity.class).setup().get();
		new File(activity.getFilesDir(), "scores").mkdirs();
		Files.write(new File(activity.getFilesDir(), "scores/a.xml").toPath(), "<score/>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(activity.getFilesDir(), "b.nme").toPath(), "NASProject".getBytes(StandardCharsets.UTF_8));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Not created here; the sends make it, and errorCodes blocks it by putting a plain file at
		// this path.
		attachments = new File(activity.getExternalFilesDir(null), "attachments");
	}

	private Intent chosen()
	{
		// Takes the next started intent off the shadow's queue, so each call sees a later send.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void emailCarriesBothAttachmentsAndSkipsEmptyFields() throws Exception
	{
		assertEquals(0, new NTEmail().NTEmailSendEmail("me@example.org", "Score", "Two files", "/scores/a.xml", "/b.nme"));

		Intent email = chosen();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertArrayEquals(new String[] {"me@example.org"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Score", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Two files", email.getStringExtra(Intent.EXTRA_TEXT));
		File a = new File(attachments, "a.xml");
		File b = new File(attachments, "b.nme");
		// Both copies appear, in argument order, as file Uris under the attachments folder.
		assertEquals(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)), email.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		assertArrayEquals("<score/>".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(a.toPath()));
		assertTrue(b.canRead());

		// An empty recipient, subject and body leave their extras out entirely, and an empty
		// attachment path is skipped.
		assertEquals(0, new NTEmail().NTEmailSendEmail("", "", "", "", "/b.nme"));
		email = chosen();
		assertFalse(email.hasExtra(Intent.EXTRA_EMAIL));
		assertFalse(email.hasExtra(Intent.EXTRA_SUBJECT));
		assertFalse(email.hasExtra(Intent.EXTRA_TEXT));
		ArrayList<Uri> uris = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Arrays.asList(Uri.fromFile(b)), uris);
		assertArrayEquals(new String[] {"b.nme"}, attachments.list());
	}

	@Test
	public void fileIsViewedWithItsType() throws Exception
	{
		assertEquals(0, new NTEmail().NTEmailSendFile("/scores/a.xml", "application/vnd.recordare.musicxml+xml"));

		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(attachments, "a.xml")), view.getData());
		assertEquals("application/vnd.recordare.musicxml+xml", view.getType());
	}

	@Test
	public void fileIsEmailedAsOneStream() throws Exception
	{
		assertEquals(0, new NTEmail().NTEmailEmailFile("me@example.org", "Score", "/scores/a.xml"));

		Intent email = chosen();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("application/octet-stream", email.getType());
		assertEquals(Uri.fromFile(new File(attachments, "a.xml")), email.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void errorCodes() throws Exception
	{
		NTEmail email = new NTEmail();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Code 2: external storage is not mounted.
		assertEquals(2, email.NTEmailSendEmail("me@example.org", "Score", "", "/scores/a.xml", ""));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		attachments.getParentFile().mkdirs();
		// A zero-length file at the folder's path stops the folder from being made, which gives
		// code 3. The parent is made first so that the write can succeed, and the file is deleted
		// afterwards.
		Files.write(attachments.toPath(), new byte[0]);
		assertEquals(3, email.NTEmailSendFile("/scores/a.xml", "text/xml"));
		attachments.delete();

		// Code 1: the source file does not exist in the files dir.
		assertEquals(1, email.NTEmailEmailFile("me@example.org", "Score", "/missing.xml"));

		// Leaves a copy of b.nme in the folder before the failing send below.
		assertEquals(0, email.NTEmailSendFile("/b.nme", "application/octet-stream"));
		// Robolectric now throws ActivityNotFoundException for an intent that nothing resolves, as
		// a device would. The chooser start therefore fails, and NTEmailSendEmail answers 4 after
		// it has already copied a.xml.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertEquals(4, email.NTEmailSendEmail("me@example.org", "Score", "", "/scores/a.xml", ""));
		// The copy of the earlier send is cleared when the next send starts.
		assertArrayEquals(new String[] {"a.xml"}, attachments.list());
	}
}
