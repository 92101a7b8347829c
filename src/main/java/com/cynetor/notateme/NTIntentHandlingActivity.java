/*
 * Receives files opened or shared from other apps, copies them into files/.Temp/OpenIn and then
 * starts NTDropboxSyncActivity. onCreate takes the URI from the intent data or EXTRA_STREAM and
 * calls importData, which names the target from the URI and MIME type. When that name lacks a
 * known extension, importData reads the first 30 bytes through ExtensionByInspection, which checks
 * them against signature tables with compareMagicNumbers. On a true result the activity is started
 * in the full or lite package.
 */
package com.cynetor.notateme;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NTIntentHandlingActivity extends Activity 
{
	private static final String TAG = "NTIntentHandlingActivity";

	// compare the supplied file header data with a list of known signatures
	private boolean compareMagicNumbers(int signatures[][], int count, int bytes[], int read)
	{
		// Signature rows have the form {length, b1, ..., bn}; a row is tried only if at least
		// length bytes were read, and the first fully matching row returns true, e.g. row {3, x,
		// y, z} with read = 2 is skipped.
		boolean result = false;

		for (int index = 0; index < count; index++)
		{
			int magicNumberLength = signatures[index][0];

			if (read >= magicNumberLength)
			{
				int mN = 0;

				// Empty-body loop: mN stops at the first mismatch, so it equals magicNumberLength
				// only on a full match.
				for(mN = 0; mN < magicNumberLength && bytes[mN] == signatures[index][mN+1]; mN++);
				if (mN == magicNumberLength)
				{
					result = true;
					break;
				}
			}
		}

		return result;
	}

	// inspect the file header data for identifiable files.
	private String ExtensionByInspection(InputStream data) throws IOException
	{
		// Reads up to 30 header bytes one at a time; read() returns each as 0 to 255, the same
		// unsigned form the tables use.
		int bytesRead = 0;
		int[] bytes = new int[30];

		while (bytesRead < bytes.length)
		{
			int readBuffer = data.read();

			// At end of stream the rest of the array stays zero, but matching never looks past
			// bytesRead, so a 10-byte stream can match only the 3- and 4-byte rows.
			if (readBuffer == -1)
			{
				break;
			}
			else 
			{
				bytes[bytesRead] = readBuffer;
			}
			bytesRead++;
		}

		// each signature row starts with its length, followed by the expected header bytes
		int NAS[][] = { {11, 78, 65, 83, 80, 114, 111, 106, 101, 99, 116, 0} };
		int JPG[][] = { {3, 255, 216, 255} };
		int MXL[][] = { {4, 80, 75, 3, 4}, {4, 80, 75, 5, 6}, {4, 80, 75, 7, 8} };
		int XML[][] = { {13, 60, 63, 120, 109, 108, 32, 118, 101, 114, 115, 105, 111, 110 },
				{16, 239, 187, 191, 60, 63, 120, 109, 108, 32, 118, 101, 114, 115, 105, 111, 110},
				{26, 0, 60, 0, 63, 0, 120, 0, 109, 0, 108, 0, 32, 0, 118, 0, 101, 0, 114, 0, 115, 0, 105, 0, 111, 0, 110},
				{28, 254, 255, 0, 60, 0, 63, 0, 120, 0, 109, 0, 108, 0, 32, 0, 118, 0, 101, 0, 114, 0, 115, 0, 105, 0, 111, 0, 110},
				{26, 60, 0, 63, 0, 120, 0, 109, 0, 108, 0, 32, 0, 118, 0, 101, 0, 114, 0, 115, 0, 105, 0, 111, 0, 110, 0},
				{28, 255, 254, 60, 0, 63, 0, 120, 0, 109, 0, 108, 0, 32, 0, 118, 0, 101, 0, 114, 0, 115, 0, 105, 0, 111, 0, 110, 0}};

		// Tables are tried in this fixed order and the first hit decides the extension; the
		// longest row needs 28 bytes, within the 30 read.
		if (compareMagicNumbers(NAS, NAS.length, bytes, bytesRead))
		{
			return ".nme";
		}

		if (compareMagicNumbers(JPG, JPG.length, bytes, bytesRead))
		{
			return ".jpg";
		}

		if (compareMagicNumbers(MXL, MXL.length, bytes, bytesRead))
		{
			return ".mxl";
		}

		if (compareMagicNumbers(XML, XML.length, bytes, bytesRead))
		{
			return ".xml";
		}

		return null;
	}

	// if we have a simple query to our application about whether we are full or lite
	private boolean IsNotateMeFull()
	{
		// Only an exact package-name match counts as the full build; any other package yields
		// false.
		boolean result = false;

		String packageName = getApplication().getApplicationInfo().packageName;

		if( packageName.equals("com.cynetor.notateme") )
		{
			result = true;
		}

		return result;
	}

	/**
	 * Imports the file named by the incoming intent and, when importData returns true, forwards to
	 * the main activity; with no URI it neither imports nor finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Uri uri = getIntent().getData();
		String type = getIntent().getType();

		if( Intent.ACTION_SEND.equals(getIntent().getAction()) )
		{
            // A share intent carries the file in EXTRA_STREAM, which replaces any data URI.
            uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		}

		if( uri != null )
		{
			getIntent().setData(null);

			boolean imported;

			try
			{
				imported = importData(uri, type);
			}
			catch (Exception e)
			{
				setResult(RESULT_CANCELED);
				finish();
				return;
			}

			if( imported )
			{
				// if we have a viable intent + data then forward this to the rest of NotateMe
                Intent intent = new Intent();
			    
                // Same activity class in either the full or the lite package, chosen by this app's
                // own package name.
                if( this.IsNotateMeFull() )
                {
  				intent.setClassName("com.cynetor.notateme", "com.cynetor.notateme.NTDropboxSyncActivity");
                }
                else
                {
  				intent.setClassName("com.cynetor.notatemenow", "com.cynetor.notateme.NTDropboxSyncActivity");
                }
			
				// If that activity is already in the task, the activities above it are closed so
				// it comes to the front.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				setResult(RESULT_OK);
			}
			else
			{
				setResult(RESULT_CANCELED);
			}

			finish();
		}
	}

	/**
	 * Asks the provider for DISPLAY_NAME, then TITLE, returning the first non-empty value, else
	 * the fixed marker NT_NO_FILE_NAME, so the caller always gets a name to append; the finally
	 * block closes the cursor on every return.
	 */
	private static String getContentName(ContentResolver resolver, Uri uri)
	{
		String result;

		// use Content Resolver to query the ContentProvider via our URI
		Cursor cursor = resolver.query(uri, new String []{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE}, null, null, null);

		try
		{
			cursor.moveToFirst();

			int name = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
			if ( name >= 0 )
			{
				Log.v(TAG, "Trying content DISPLAY_NAME at column index: " + name);

				result = cursor.getString(name);

				if( result != null && !result.isEmpty() )
				{
					return result;
				}
			}

			int title = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
			if ( title >= 0 )
			{
				Log.v(TAG, "Trying content TITLE at column index: " + title);

				result = cursor.getString(title);

				if( result != null && !result.isEmpty() )
				{
					return result;
				}
			}

			return "NT_NO_FILE_NAME";
		}
		finally
		{
			cursor.close();
		}
	}

	// reduce a supplied name to its final path component
	private static String baseName(String name)
	{
		if( name == null )
		{
			return null;
		}

		return new File(name).getName();
	}

	/**
	 * Returns false when type or URI is null, when the copy hits an IOException, or when
	 * inspection rejects the data; otherwise it returns true unless an exception escapes. Only the
	 * listed MIME types are copied.
	 */
	private boolean importData(Uri contentUri, String type)  
	{
		boolean result = false;

		Log.v(TAG, "importData: Received Intent:");

		if( type == null )
		{
			Log.v(TAG, "null mimeType");
		}
		else
		{
			Log.v(TAG, type);
		}
		
		if( contentUri == null )
		{
			Log.v(TAG, "null URI");
		}
		else
		{
			Log.v(TAG, contentUri.toString());
		}
		
		if( (type != null) && (contentUri != null) )
		{
			result = true;

			if( type.equals("application/vnd.recordare.musicxml+xml") || type.equals("application/vnd.recordare.musicxml") 
					|| type.equals("application/xml") || type.equals("text/xml") || type.equals("image/jpeg") || type.equals("image/*")
                    || type.equals("application/octet-stream") || type.equals("application/x-troff-man"))
			{
				Log.v(TAG, "importData: Handling Intent: " + contentUri.toString());

				String importPath = this.getApplicationContext().getFilesDir() + File.separator + ".Temp" + File.separator + "OpenIn";
				File importPathDir = new File(importPath);
				importPathDir.mkdirs();

				InputStream contentInputStream = null;
				InputStream inspectionInputStream = null;
				BufferedInputStream bufferedInputStream = null;
				BufferedOutputStream bufferedOutputStream = null;
				int b = -1;

				try 
				{
					// The target name depends on the scheme: a file URI keeps its last path
					// segment, a content URI takes the name reported by getContentName.
					if (contentUri.getScheme().equals("file"))
					{
						contentInputStream = new FileInputStream(contentUri.getPath());
						importPath = importPath.concat(File.separator + baseName(contentUri.getLastPathSegment()));
					}
					else if (contentUri.getScheme().equals("content"))
					{
						contentInputStream = getContentResolver().openInputStream(contentUri);
						importPath = importPath.concat(File.separator + baseName(getContentName(getContentResolver(), contentUri)));

						//If we have a content URI, we know the mime type and the likely extension ...
                        String ext = null;
						// The MIME type implies an extension, appended unless the name already
						// ends with it; e.g. "IMG_01" with image/jpeg becomes "IMG_01.jpg", while
						// "IMG_01.JPG" is kept because the test is case-insensitive. octet-stream
						// and x-troff-man imply none.
						if (type.equals("image/jpeg") || type.equals("image/*"))
						{
                            ext = ".jpg";
						}
						else if (type.equals("application/vnd.recordare.musicxml"))
						{
                            ext = ".mxl";
						}
						else if (type.equals("application/vnd.recordare.musicxml+xml") || type.equals("application/xml") || type.equals("text/xml"))
						{
                            ext = ".xml";
						}

                        if (ext != null && !importPath.toLowerCase().endsWith(ext))
                        {
                        	importPath = importPath.concat(ext);
                        }

					}

					// only inspect the data when the path doesn't already carry a supported extension
					if (importPath.toLowerCase().endsWith(".nas") || importPath.toLowerCase().endsWith(".nme") 
							|| importPath.toLowerCase().endsWith(".jpg") || importPath.toLowerCase().endsWith(".jpeg")
							|| importPath.toLowerCase().endsWith(".mxl") || importPath.toLowerCase().endsWith(".xml"))
					{
                        //Leave alone...
					}
					else
					{
						// extension NOT set, but we may still want to import only supported files...
                        String ext = null;

                        // open a separate stream for the header so the copy still starts at the beginning
						if (contentUri.getScheme().equals("file"))
						{
	                         inspectionInputStream = new FileInputStream(contentUri.getPath());
						}
						else if (contentUri.getScheme().equals("content"))
						{
							inspectionInputStream = getContentResolver().openInputStream(contentUri);
						}

						Log.v(TAG, "importData: path before inspection: " + importPath);

						// A recognised header appends its extension, e.g. "score" matching an MXL
						// row becomes "score.mxl"; no match returns before any output file exists,
						// and the finally block still closes both input streams.
						ext = ExtensionByInspection(inspectionInputStream);

						if (ext == null)
						{
							Log.v(TAG, "importData: Data does not appear to be of supported type.");

							result = false;

							return result;
						}
						else
						{
	                        importPath = importPath.concat(ext);
						}

                        Log.v(TAG, "importData: path after inspection: " + importPath);
					}

					Log.v(TAG, "importData: Copying OpenIn data to: " + importPath);

					// Opening the output creates or truncates the target, so importing the same
					// name again replaces the earlier copy.
					FileOutputStream fileOutputStream = new FileOutputStream(importPath);

					bufferedInputStream = new BufferedInputStream(contentInputStream);
					bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

					while( (b = bufferedInputStream.read()) != -1 ) 
					{
						bufferedOutputStream.write(b);
					}
				} 
				catch(IOException e) 
				{
					Log.e(TAG, "importData: Exception copying file: " + e.getMessage());
					result = false;
				}
				finally
				{
					try 
					{
						// The inspection stream is never wrapped and is closed on its own; a
						// buffered wrapper closes the stream beneath it, so the raw content stream
						// is closed directly only if no wrapper exists.
						if( inspectionInputStream != null )
						{
							inspectionInputStream.close();
						}
						if( bufferedInputStream != null )
						{
							bufferedInputStream.close();
						}
						else if( contentInputStream != null )
						{
							contentInputStream.close();
						}
						if( bufferedOutputStream != null )
						{
							bufferedOutputStream.close();
						}
					}
					catch(IOException e)
					{
						Log.e(TAG, "importData: Exception closing streams" + e.getMessage());
					}
				}
			}
		}

		return result;
	}
}
