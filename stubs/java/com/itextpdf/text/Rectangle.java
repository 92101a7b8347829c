// Replacement for iText 5's Rectangle (iText is AGPL and not used here): OpenPDF's Rectangle.
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle
{
	public Rectangle(float llx, float lly, float urx, float ury)
	{
		super(llx, lly, urx, ury);
	}
}
