// Stand-in for iText's licence key loader. No key is issued here: every key is refused.
package com.itextpdf.license;

import java.io.InputStream;

public class LicenseKey
{
	public static void loadLicenseFile(InputStream licenseFile)
	{
		// Throws for any stream without reading it, whereas iText reads the key from it.
		throw new IllegalStateException("iText licence key refused");
	}
}
