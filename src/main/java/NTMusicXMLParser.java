/*
 * Builds paths inside the app's files directory. One method joins the path directly; the other
 * first copies a bundled asset of the same relative name into place when the file is absent. The
 * copy streams byte by byte through buffers.
 */
import android.content.res.AssetManager;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class NTMusicXMLParser {
	private static final String TAG = "NTMusicXMLParser";
	
	public String NTMusicXMLParserFullPath (final String relativeFilePath) {
		// No separator is inserted, so relativeFilePath must begin with one, for example "/a.xml".
		return LoaderActivity.m_Activity.getApplicationContext().getFilesDir() + relativeFilePath;
	}
	
	// Returns the path of the file in the files dir, copying it from the assets first if it is missing.
	public String NTMusicXMLParserAssetPath (final String relativeFilePath) {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		
		String filesDir = LoaderActivity.m_Activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
		// The same relativeFilePath names the asset, so it carries no leading separator here, for
		// example "scores/a.xml".
		String absoluteFilePath = filesDir + relativeFilePath;
		
		File file = new File(absoluteFilePath);
		if (!file.exists()) {
			Log.v(TAG, "NTMusicXMLParserAssetPath: File " + absoluteFilePath + " does not exist. Copying it from the assets.");
			AssetManager assetManager = LoaderActivity.m_Activity.getApplicationContext().getAssets();
			
			try {
				inputStream = new BufferedInputStream(assetManager.open(relativeFilePath));
				// Creates missing parent folders for nested paths before the output file is
				// opened.
				file.getParentFile().mkdirs();
				outputStream = new BufferedOutputStream(new FileOutputStream(file));

				while (true) {
					int b = inputStream.read();
					if (b == -1)
						break;
					outputStream.write(b);
				}
			}
			catch(Exception e) {
				Log.e(TAG, "NTMusicXMLParserAssetPath: Exception copying asset: " + e.getMessage());
				// A partial copy is removed, so that the next call copies the asset again.
				file.delete();
			}
			finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				}
				catch (IOException e) {
					Log.e(TAG, "NTMusicXMLParserAssetPath: IOException closing stream. " + e.getMessage());
				}
			}
		}
		
		// This path is returned even when the copy failed, so the file may not exist.
		return absoluteFilePath;
	}
};
