// Replacement for iText 5's DocumentException (iText is AGPL and not used here). It carries
// OpenPDF's unchecked DocumentException as a checked one, as iText's callers expect.
package com.itextpdf.text;

public class DocumentException extends Exception
{
	public DocumentException(Exception cause)
	{
		super(cause);
	}
}
