// Replacement for iText 5's PdfContentByte (iText is AGPL and not used here). It hands each call
// on to OpenPDF's PdfContentByte of the page being written.
package com.itextpdf.text.pdf;

public class PdfContentByte
{
	private final com.lowagie.text.pdf.PdfContentByte content;

	PdfContentByte(com.lowagie.text.pdf.PdfContentByte content)
	{
		this.content = content;
	}

	public void saveState()
	{
		content.saveState();
	}

	public void restoreState()
	{
		content.restoreState();
	}

	public void newPath()
	{
		content.newPath();
	}

	public void moveTo(float x, float y)
	{
		content.moveTo(x, y);
	}

	public void lineTo(float x, float y)
	{
		content.lineTo(x, y);
	}

	public void closePath()
	{
		content.closePath();
	}

	public void setLineWidth(float w)
	{
		content.setLineWidth(w);
	}

	public void stroke()
	{
		content.stroke();
	}

	public void fill()
	{
		content.fill();
	}

	public void beginText()
	{
		content.beginText();
	}

	public void moveText(float x, float y)
	{
		content.moveText(x, y);
	}

	public void setFontAndSize(BaseFont bf, float size)
	{
		content.setFontAndSize(bf.font, size);
	}

	public void showText(String text)
	{
		content.showText(text);
	}

	public void endText()
	{
		content.endText();
	}
}
