/*
 * Robolectric registers this provider under AUTHORITY each time serve is called. The returned
 * content Uri leads the app under test to query for the display name and open the bytes, as it
 * would with a real provider in another app.
 */
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// The other app that shares or picks a document: serves one display name and its bytes.
public class OtherAppProvider extends ContentProvider
{
	static final String AUTHORITY = "other.app.documents";

	/**
	 * Static and replaced by each serve, so only the last served document exists and every Uri
	 * points at it.
	 */
	private static String displayName;
	private static byte[] data;

	static Uri serve(String name, byte[] bytes)
	{
		displayName = name;
		data = bytes;
		Robolectric.setupContentProvider(OtherAppProvider.class, AUTHORITY);
		return Uri.parse("content://" + AUTHORITY + "/document/1");
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// The Uri and projection are ignored; the cursor always has the one DISPLAY_NAME column
		// and one row.
		MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
		cursor.addRow(new Object[] {displayName});
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		try
		{
			// Each open writes the bytes to a new temp file and hands it out read-only, whatever
			// mode is asked for.
			File file = File.createTempFile("document", null);
			try (FileOutputStream out = new FileOutputStream(file))
			{
				out.write(data);
			}
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		catch (IOException e)
		{
			// openFile may only throw FileNotFoundException, so a write failure is passed on as
			// one.
			throw new FileNotFoundException(e.getMessage());
		}
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
