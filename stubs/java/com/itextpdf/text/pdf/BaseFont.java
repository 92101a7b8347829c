// Replacement for iText 5's BaseFont (iText is AGPL and not used here). It hands on to OpenPDF's
// BaseFont, which reads the font file and measures with its metrics.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;

public class BaseFont
{
	public static final String IDENTITY_H = com.lowagie.text.pdf.BaseFont.IDENTITY_H;

	final com.lowagie.text.pdf.BaseFont font;

	private BaseFont(com.lowagie.text.pdf.BaseFont font)
	{
		this.font = font;
	}

	public static BaseFont createFont(String name, String encoding, boolean embedded) throws DocumentException, IOException
	{
		try
		{
			return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
		}
		catch (com.lowagie.text.DocumentException e)
		{
			throw new DocumentException(e);
		}
	}

	public float getWidthPoint(String text, float fontSize)
	{
		return font.getWidthPoint(text, fontSize);
	}

	public float getAscentPoint(String text, float fontSize)
	{
		return font.getAscentPoint(text, fontSize);
	}

	public float getDescentPoint(String text, float fontSize)
	{
		return font.getDescentPoint(text, fontSize);
	}
}
