// Replacement for iText 5's Document (iText is AGPL and not used here): OpenPDF's Document, whose
// open, newPage and close have the same shape.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document
{
	public Document(Rectangle pageSize)
	{
		super(pageSize);
	}
}
