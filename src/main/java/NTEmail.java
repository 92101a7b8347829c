import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

class NTEmail {
	private static final String TAG = "NTEmail";
	
	/**
	 * These are the status codes the public methods return. Callers compare against these exact
	 * values.
	 */
	private static final int NTEMAIL_SUCCESS = 0;
	private static final int NTEMAIL_ERROR = 1;
	private static final int NTEMAIL_EXT_STORAGE_UNAVAILABLE = 2;
	private static final int NTEMAIL_ATTACHMENT_FILE_EXISTS = 3;
	private static final int NTEMAIL_NO_EMAIL_INTENT = 4;
	
	/**
	 * Copies byte by byte through buffers. The output is created or truncated, and a missing input
	 * throws.
	 */
	private static void copy(String in, String out) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		
		try {
			inputStream = new BufferedInputStream(new FileInputStream(in));
			outputStream = new BufferedOutputStream(new FileOutputStream(out));

			while (true) {
				int b = inputStream.read();
				if (b == -1)
					break;
				outputStream.write(b);
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}
	
    private static boolean canWriteToExternalStorage () {
        boolean mExternalStorageWriteable = false;
        
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable. Read-only and every other state return false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageWriteable = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
        }
        
        return mExternalStorageWriteable;
    }
	
	// Initiate an e-mail. Provide an e-mail address, subject and body.
	// Provide up to two attachment files, in path local to the documents dir
    // and the application will handle copy the files to the sdcard and attaching the files
	public int NTEmailSendEmail (
			String emailAddress,
			String subject,
			String body,
			String attachment1,
			String attachment2
		) throws IOException
	{
		// Copies from the previous send are cleared at the start, not after sending. startActivity
		// returns before the receiving app has read the attachment, so deleting afterwards could
		// remove a file still in use.
		deleteTempFiles();
		// Empty strings become null, so every later check treats "" and null alike as absent.
		if (emailAddress != null && emailAddress.length() == 0) {
			emailAddress = null;
		}
		if (subject != null && subject.length() == 0) {
			subject = null;
		}
		if (body != null && body.length() == 0) {
			body = null;
		}
		if (attachment1 != null && attachment1.length() == 0) {
			attachment1 = null;
		}
		if (attachment2 != null && attachment2.length() == 0) {
			attachment2 = null;
		}
		
		// Check if the external storage is available
		if (!canWriteToExternalStorage()) {
			return NTEMAIL_EXT_STORAGE_UNAVAILABLE;
		}
		
		String internalStorage = LoaderActivity.m_Activity.getApplicationContext().getFilesDir().getAbsolutePath();
		// This folder holds only temporary copies, and deleteTempFiles empties it using the same
		// path.
		String externalStorage = LoaderActivity.m_Activity.getApplicationContext().getExternalFilesDir(null) + File.separator + "attachments";
		
		// Check if there is a file named "attachments" on the sdcard, which there really should
		// not be. If there is, fail, since the directory cannot be created
		File directory = new File(externalStorage);
		// If a plain file already uses the folder name, the folder cannot be made, so the method
		// fails with code 3.
		if (directory.exists() && !directory.isDirectory()) {
			return NTEMAIL_ATTACHMENT_FILE_EXISTS;
		}
		// Make the directory
		else if (!directory.exists()) {
			try {
				boolean success = directory.mkdirs();
				if (!success) {
					return NTEMAIL_ERROR;
				}
			} catch (SecurityException se) {
				return NTEMAIL_ERROR;
			}
		}
		
		// The attachment path is appended with no separator, so it must start with one. For
		// example, "/scores/a.xml" gives ".../files/scores/a.xml", which is copied to
		// ".../attachments/a.xml".
		File file1 = new File(internalStorage + attachment1);
		File file2 = new File(internalStorage + attachment2);
		
		// Copies are named by file name only. Two attachments with the same name share one copy,
		// and the second overwrites the first.
		String newAttachment1 = externalStorage + File.separator + file1.getName();
		String newAttachment2 = externalStorage + File.separator + file2.getName();
		
		// Copy first attachment in
		if (attachment1 != null) {
			try {
				copy(internalStorage + attachment1, newAttachment1);
			} catch (IOException e) {
				Log.e(TAG, "NTEmailSendEmail: Failed to copy file " + attachment1 + " to external storage");
				return NTEMAIL_ERROR;
			}
		}
		// Copy second attachment in
		if (attachment2 != null) {
			try {
				copy(internalStorage + attachment2, newAttachment2);
			} catch (IOException e) {
				Log.e(TAG, "NTEmailSendEmail: Failed to copy file " + attachment2 + " to external storage");
				return NTEMAIL_ERROR;
			}
		}
		
		// SEND_MULTIPLE takes a list in EXTRA_STREAM. The message/rfc822 type steers the chooser
		// toward mail apps.
		Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("message/rfc822");
		if (emailAddress != null) {
			String mailto[] = {emailAddress};
			emailIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
		}
		if (subject != null) {
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (body != null) {
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		}
		// If there is an attachment, add it
		if (attachment1 != null || attachment2 != null) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			if (attachment1 != null) {
				// Set the file to something readable, so e-mail client can access it
				File newFile1 = new File(newAttachment1);
				// Readable by everyone, not only the owner, because the receiving app opens the
				// copy by its path through the file Uri.
				newFile1.setReadable(true, false);
				Uri u1 = Uri.fromFile(newFile1);
				uris.add(u1);
            }
			if (attachment2 != null) {
				// Set the file to something readable, so e-mail client can access it
				File newFile2 = new File(newAttachment2);
				newFile2.setReadable(true, false);
				Uri u2 = Uri.fromFile(newFile2);
				uris.add(u2);
            }
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			
		}

		try {
		    LoaderActivity.m_Activity.startActivity(Intent.createChooser(emailIntent, "Send score with..."));
		    return NTEMAIL_SUCCESS;
		} catch (ActivityNotFoundException ex) {
			Log.e(TAG, "NTEmailSendEmail: Could not find email intent");
			return NTEMAIL_NO_EMAIL_INTENT;
		}
	}
	
	//Android Intent for sending an arbitrary file
	public int NTEmailSendFile (
			String filename,
			String filetype
		) throws IOException
	{
		deleteTempFiles();
		
		// Check if the external storage is available
		if (!canWriteToExternalStorage()) {
			return NTEMAIL_EXT_STORAGE_UNAVAILABLE;
		}
		
		String internalStorage = LoaderActivity.m_Activity.getApplicationContext().getFilesDir().getAbsolutePath();
		String externalStorage = LoaderActivity.m_Activity.getApplicationContext().getExternalFilesDir(null) + File.separator + "attachments";
		
		// Check if there is a file named "attachments" on the sdcard, which there really should
		// not be. If there is, fail, since the directory cannot be created
		File directory = new File(externalStorage);
		if (directory.exists() && !directory.isDirectory()) {
			return NTEMAIL_ATTACHMENT_FILE_EXISTS;
		}
		// Make the directory
		else if (!directory.exists()) {
			try {
				boolean success = directory.mkdirs();
				if (!success) {
					return NTEMAIL_ERROR;
				}
			} catch (SecurityException se) {
				return NTEMAIL_ERROR;
			}
		}
		
		File file = new File(internalStorage + filename);
		
		String newFilename = externalStorage + File.separator + file.getName();
		
		// Copy file to external storage so that the attachment can be accessed
		// This is where the user sees the attachment they will send
		if (filename != null) {
			try {
				copy(internalStorage + filename, newFilename);
			} catch (IOException e) {
				Log.e(TAG, "NTEmailSendFile: Failed to copy file " + filename + " to external storage");
				return NTEMAIL_ERROR;
			}
		}
		
		// Set the file to something readable, so send intent can access it
		File newFile = new File(newFilename);
		newFile.setReadable(true, false);
		Uri u = Uri.fromFile(newFile);
		
		// This is a VIEW intent, not SEND. It opens the copy in an app registered for filetype,
		// and NTEMAIL_NO_EMAIL_INTENT here means no such app was found.
		Intent fileIntent = new Intent(Intent.ACTION_VIEW);
		fileIntent.setDataAndType(u, filetype);
		
		try {
		    LoaderActivity.m_Activity.startActivity(fileIntent);
		    return NTEMAIL_SUCCESS;
		} catch (ActivityNotFoundException ex) {
			Log.e(TAG, "NTEmailSendFile: Could not find send intent");
			return NTEMAIL_NO_EMAIL_INTENT;
		}
	}
	
	//Android Intent for emailing an arbitrary file
	public int NTEmailEmailFile (
			String emailAddress,
			String subject,
			String filename
		) throws IOException
	{
		deleteTempFiles();
		if (emailAddress != null && emailAddress.length() == 0) {
			emailAddress = null;
		}
		if (subject != null && subject.length() == 0) {
			subject = null;
		}
		if (filename != null && filename.length() == 0) {
			filename = null;
		}
		
		// Check if the external storage is available
		if (!canWriteToExternalStorage()) {
			return NTEMAIL_EXT_STORAGE_UNAVAILABLE;
		}
		
		String internalStorage = LoaderActivity.m_Activity.getApplicationContext().getFilesDir().getAbsolutePath();
		String externalStorage = LoaderActivity.m_Activity.getApplicationContext().getExternalFilesDir(null) + File.separator + "attachments";
		
		// Check if there is a file named "attachments" on the sdcard, which there really should
		// not be. If there is, fail, since the directory cannot be created
		File directory = new File(externalStorage);
		if (directory.exists() && !directory.isDirectory()) {
			return NTEMAIL_ATTACHMENT_FILE_EXISTS;
		}
		// Make the directory
		else if (!directory.exists()) {
			try {
				boolean success = directory.mkdirs();
				if (!success) {
					return NTEMAIL_ERROR;
				}
			} catch (SecurityException se) {
				return NTEMAIL_ERROR;
			}
		}
		
		File file = new File(internalStorage + filename);
		
		String newFilename = externalStorage + File.separator + file.getName();
		
		// Copy file to external storage so that the attachment can be accessed
		// This is where the user sees the attachment they will send
		if (filename != null) {
			try {
				copy(internalStorage + filename, newFilename);
			} catch (IOException e) {
				Log.e(TAG, "NTEmailEmailFile: Failed to copy file " + filename + " to external storage");
				return NTEMAIL_ERROR;
			}
		}
		
		// Single-attachment variant: ACTION_SEND takes one Uri in EXTRA_STREAM.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("application/octet-stream");
		if (emailAddress != null) {
			String mailto[] = {emailAddress};
			emailIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
		}
		if (subject != null) {
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		// If there is an attachment, add it
		if (filename != null) {
			// Set the file to something readable, so e-mail client can access it
			File newFile = new File(newFilename);
			newFile.setReadable(true, false);
			Uri u = Uri.fromFile(newFile);
			emailIntent.putExtra(Intent.EXTRA_STREAM, u);
		}

		try {
		    LoaderActivity.m_Activity.startActivity(Intent.createChooser(emailIntent, "Send score with..."));
		    return NTEMAIL_SUCCESS;
		} catch (ActivityNotFoundException ex) {
			Log.e(TAG, "NTEmailEmailFile: Could not find email intent");
			return NTEMAIL_NO_EMAIL_INTENT;
		}
	}
	
	// Delete the files from external storage that were created as temporary
	// attachments
	private void deleteTempFiles () {
		// Check if the external storage is available
		if (!canWriteToExternalStorage()) {
			return;
		}
		
		String externalStorage = LoaderActivity.m_Activity.getApplicationContext().getExternalFilesDir(null) + File.separator + "attachments";
		
		File dir = new File(externalStorage);
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();

			// Senders store copies flat by file name, so deleting each entry empties the folder.
			for (File f : files) {
				f.delete();
			}
		}
	}
};
