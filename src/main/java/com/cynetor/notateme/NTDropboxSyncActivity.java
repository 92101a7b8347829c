/*
 * Runs the app's loader activity and exposes it as a static singleton through which other code can
 * pick a document to import and run a license check. importFile opens a chooser tagged
 * REQUEST_OPEN_CONTENT, and onActivityResult passes the returned URI to saveFileFromURI, which
 * copies the bytes into files/.Temp/OpenIn. checkLicense resets mLVLResult to NTLVL_NOTREADY and
 * starts an asynchronous check whose callback later overwrites that field, so callers poll
 * licenseResult until it stops returning 0.
 */
package com.cynetor.notateme;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NTDropboxSyncActivity extends LoaderActivity
{
	public static NTDropboxSyncActivity singleton;

	private static final int REQUEST_LINK_TO_DBX = 0;

	/**
	 * Tags the chooser started by importFile so onActivityResult can send its result to
	 * saveFileFromURI; it must differ from REQUEST_LINK_TO_DBX.
	 */
	private static final int REQUEST_OPEN_CONTENT = 1;

	private static final String appKey = "YOUR_DROPBOX_APP_KEY";

	private static final String appSecret = "YOUR_DROPBOX_APP_SECRET";

	private static final String TAG = "NTDropboxSyncActivity";

	/**
	 * Salt handed, with the package name and ANDROID_ID, to the AES encoder the policy uses for
	 * its stored license data.
	 */
	private static final byte[] SALT =
	{
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0
	};

	/**
	 * Codes returned by licenseResult: 1 to 9 each stand for one callback outcome below, and
	 * NTLVL_NOTREADY (0) means no answer has been recorded.
	 */
	private static final int NTLVL_ALLOW = 1;

	private static final int NTLVL_DONTALLOW = 2;

	private static final int NTLVL_INVALIDPACKAGENAME = 3;

	private static final int NTLVL_NONMATCHINGUID = 4;

	private static final int NTLVL_NOTMARKETMANAGED = 5;
	
	private static final int NTLVL_CHECKINPROGRESS = 6;
	
	private static final int NTLVL_INVALIDPUBLICKEY = 7;
	
	private static final int NTLVL_MISSINGPERMISSION = 8;
	
	private static final int NTLVL_UNKNOWNERROR = 9;

	private static final int NTLVL_NOTREADY = 0;

	private int                    mLVLResult = NTLVL_NOTREADY;

	private LicenseChecker         mChecker;

	private LicenseCheckerCallback mLicenseCheckerCallback;

	private class MyLicenseCheckerCallback implements LicenseCheckerCallback
	{
		public void allow() 
		{
			Log.v(TAG, "NTLL: 0");

			mLVLResult = NTLVL_ALLOW;
		}

		public void dontAllow()
		{
			Log.v(TAG, "NTLL: 1");

			mLVLResult = NTLVL_DONTALLOW;
		}

		/**
		 * Each listed ApplicationErrorCode gets its own NTLVL value; any other code falls through
		 * to NTLVL_UNKNOWNERROR.
		 */
		public void applicationError(ApplicationErrorCode errorCode)
		{
			Log.v(TAG, "NTLL: 2");
			
			if( errorCode == LicenseCheckerCallback.ApplicationErrorCode.INVALID_PACKAGE_NAME )
			{
				Log.e(TAG, "NTLL: 3");
				mLVLResult = NTLVL_INVALIDPACKAGENAME;
			}
			else
			if( errorCode == LicenseCheckerCallback.ApplicationErrorCode.NON_MATCHING_UID )
			{
				Log.e(TAG, "NTLL: 4");
				mLVLResult = NTLVL_NONMATCHINGUID;
			}
			else
			if( errorCode == LicenseCheckerCallback.ApplicationErrorCode.NOT_MARKET_MANAGED )
			{
				Log.e(TAG, "NTLL: 5");
				mLVLResult = NTLVL_NOTMARKETMANAGED;
			}
			else
			if( errorCode == LicenseCheckerCallback.ApplicationErrorCode.CHECK_IN_PROGRESS )
			{
				Log.e(TAG, "NTLL: 6");
				mLVLResult = NTLVL_CHECKINPROGRESS;
			}
			else
			if( errorCode == LicenseCheckerCallback.ApplicationErrorCode.INVALID_PUBLIC_KEY )
			{
				Log.e(TAG, "NTLL: 7");
				mLVLResult = NTLVL_INVALIDPUBLICKEY;
			}
			else
			if( errorCode == LicenseCheckerCallback.ApplicationErrorCode.MISSING_PERMISSION )
			{
				Log.e(TAG, "NTLL: 8");
				mLVLResult = NTLVL_MISSINGPERMISSION;
			}
			else
			{
				Log.e(TAG, "NTLL: 9");
				mLVLResult = NTLVL_UNKNOWNERROR;
			}		
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Set before super.onCreate so the reference is already valid while the base class
		// initialises.
		singleton = this;

		super.onCreate(savedInstanceState);

		mLVLResult = NTLVL_NOTREADY;

		// Releases any checker this instance still holds before dropping the reference, which
		// leaves checkLicense to create a fresh one.
		if( mChecker !=  null )
		{
			mChecker.onDestroy();
		}

		mChecker = null;
	}

	/**
	 * Copies the content behind a picked URI into files/.Temp/OpenIn. The name comes from the
	 * provider's DISPLAY_NAME, else the URI's last path segment, cut to its final component; I/O
	 * failures are logged and shown as a toast instead of being thrown.
	 */
	private void saveFileFromURI(Uri content)
	{
		String importPath = getApplicationContext().getFilesDir() + File.separator + ".Temp" + File.separator + "OpenIn";
		File importPathDir = new File(importPath);
		importPathDir.mkdirs();

		Cursor metaCursor = getContentResolver().query(content, null, null, null, null, null);

		if( metaCursor ==  null ) 
		{
			Log.e(TAG, "saveFileFromURI: null cursor");
		}

		String fileName = null;

		try 
		{
			if( (metaCursor != null) && (metaCursor.moveToFirst()) ) 
			{
				fileName = metaCursor.getString(metaCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
			}
		} 
		finally 
		{
			if( metaCursor != null ) 
			{
				metaCursor.close();
			}
		}

		if( fileName == null )
		{
			fileName = content.getLastPathSegment();
		}

		if( fileName != null )
		{
			// Keeps only the final component, e.g. "docs/score.xml" becomes "score.xml".
			fileName = new File(fileName).getName();
		}

		InputStream contentInputStream = null;
		BufferedInputStream bufferedInputStream = null;
		BufferedOutputStream bufferedOutputStream = null;

		try 
		{
			contentInputStream = getContentResolver().openInputStream(content);
			FileOutputStream fileOutputStream = new FileOutputStream(importPath.concat(File.separator + fileName));

			bufferedInputStream = new BufferedInputStream(contentInputStream);
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

			int b = -1;

			while( (b = bufferedInputStream.read()) != -1 ) 
			{
				bufferedOutputStream.write(b);
			}
		} 
		catch(IOException e) 
		{
			Log.e(TAG, "saveFileFromURI: Error copying data to file: " + e.getMessage());
			
        	Toast.makeText(getApplicationContext(), "Import failed. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
		}
		finally
		{
			try 
			{
				// Closing a buffered wrapper also closes the stream it wraps, so the raw input is
				// closed directly only when wrapping never happened; closing the output wrapper
				// flushes its buffer first.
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

	/**
	 * Dispatches by request code: a picker result with RESULT_OK and a URI is imported, other
	 * picker outcomes are only logged, and unknown codes go to the base class.
	 */
	protected void onActivityResult(int requestCode, 
			int resultCode, 
			Intent data)
	{
		if (requestCode == REQUEST_LINK_TO_DBX) 
		{
			// nothing to handle for the Dropbox link request
		} 
		else if( requestCode == REQUEST_OPEN_CONTENT ) 
		{
			if( resultCode == Activity.RESULT_OK ) 
			{
				if( data != null ) 
				{
					Uri uri = data.getData();

					if( uri != null )
					{
						saveFileFromURI(uri);
					}
					else
					{
						Log.e(TAG, "onActivityResult: null uri");
					}
				}
				else
				{
					Log.e(TAG, "onActivityResult: null data");
				}
			}
			else
			{
				Log.e(TAG, "onActivityResult: resultCode: " + resultCode);
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public boolean init()
	{
		return true;
	}

	public void importFile(String type)
	{
		Intent openContentIntent = new Intent(Intent.ACTION_GET_CONTENT);

		openContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
		openContentIntent.setType(type);

		Intent openActivity = Intent.createChooser(openContentIntent, "Select file to import...");

		LoaderActivity.m_Activity.startActivityForResult(openActivity, REQUEST_OPEN_CONTENT);
	}

	/**
	 * Starts an asynchronous license check with the given Base64 public key; the verdict arrives
	 * later through MyLicenseCheckerCallback, and an exception during setup is only logged.
	 */
	public void checkLicense(String keyBase64)
	{
		try
		{
			mLVLResult = NTLVL_NOTREADY;

			// Device identifier that, with SALT and the package name, keys the policy's stored
			// data to this device and app.
			String imei = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID); 

			mLicenseCheckerCallback = new MyLicenseCheckerCallback();

			mChecker = 
					new LicenseChecker(this, new ServerManagedPolicy(this,
							new AESObfuscator(SALT, getPackageName(), imei)),
							keyBase64);

			mChecker.checkAccess(mLicenseCheckerCallback);
		}
		catch(Exception e)
		{
			Log.v(TAG, e.getMessage());
		}
	}

	/**
	 * Latest NTLVL code; 0 means no check has finished since the last reset.
	 */
	public int licenseResult()
	{
		return mLVLResult;
	}

	protected void onDestroy()
	{
		super.onDestroy();

		if( mChecker !=  null )
		{
			mChecker.onDestroy();
		}
	}
}
