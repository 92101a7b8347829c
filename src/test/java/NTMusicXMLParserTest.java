/*
 * Checks how NTMusicXMLParser maps engine paths onto the files dir. It also checks that an asset
 * is copied out of the app's assets once, and that a later edit to the copy is left alone.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cynetor.notateme.NTDropboxSyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NTMusicXMLParserTest
{
	@Test
	public void fullPathIsUnderTheFilesDir()
	{
		NTDropboxSyncActivity activity = Robolectric.buildActivity(NTDropboxSyncActivity.class).setup().get();
		// The argument is appended as it is, so it needs its own leading slash.
		assertEquals(activity.getFilesDir() + "/a.xml", new NTMusicXMLParser().NTMusicXMLParserFullPath("/a.xml"));
	}

	@Test
	public void assetInASubfolderIsCopiedOnceAndNeverReplaced() throws Exception
	{
		NTDropboxSyncActivity activity = Robolectric.buildActivity(NTDropboxSyncActivity.class).setup().get();
		File copy = new File(activity.getFilesDir(), "scores/demo.xml");

		// The subfolder is kept in the copy's path, and the copy matches the asset byte for byte.
		assertEquals(copy.getAbsolutePath(), new NTMusicXMLParser().NTMusicXMLParserAssetPath("scores/demo.xml"));
		try (InputStream asset = activity.getAssets().open("scores/demo.xml"))
		{
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
		}

		byte[] edited = "<score-partwise/>".getBytes(StandardCharsets.UTF_8);
		Files.write(copy.toPath(), edited);
		// The second call finds the existing copy and keeps the edited bytes.
		new NTMusicXMLParser().NTMusicXMLParserAssetPath("scores/demo.xml");
		assertArrayEquals(edited, Files.readAllBytes(copy.toPath()));
	}
}
