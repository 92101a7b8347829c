import android.content.res.AssetManager;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.itextpdf.license.LicenseKey;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

// Class definition.
class NTPDFGen
{
   // Private data.
   private static final String TAG = "NTPDFGen"; // Tag name for debugging.

   private String m_filename; // PDF filename.

   private String m_font; // Name of currently loaded font.
   private float m_pointSize; // Current font point size.

   /**
    * These stay zero until NTPDFGenCreatePDF has run, so every drawing and measuring call depends
    * on it.
    */
   private float m_xmultiplier = 0.0f; // X and Y multiplication
   private float m_ymultiplier = 0.0f; // factors for converting coordinate systems.
   // This is the Marmalade page height, used to flip y coordinates.
   private float m_yMax;

   private Document m_document; // Document object for PDF file.
   private PdfWriter m_writer; // Writer linked to document object.

   // Make sure the iText license key is set up.
   public boolean NTPDFGenInit()
   {
      // The license key is read from the app's assets. The method returns false only when that
      // asset cannot be opened or closed.
      AssetManager mngr = LoaderActivity.m_Activity.getApplicationContext().getAssets();
      InputStream license = null;
      try 
      {
         license = mngr.open("itextkey.xml");
      }
      catch (IOException e) 
      {
         Log.e(TAG,"NTPDFGenInit: Exception opening license key: " + e.getMessage());
         return false;
      }
      if (license != null)
         LicenseKey.loadLicenseFile(license);
      try 
      {
         license.close();
      }
      catch (IOException e) 
      {
         Log.e(TAG,"NTPDFGenInit: Exception closing license key: " + e.getMessage());
         return false;
      }
      return true;
   }

   // Store the filename.
   public void NTPDFGenSetFilename(byte[] tmpname, int tmpname_len)
   {
      try
      {
         // tmpname_len counts bytes, not characters: two bytes per UTF-16LE unit.
         m_filename = new String(tmpname, 0, tmpname_len, "UTF-16LE");
      }
      catch (UnsupportedEncodingException e) 
      {
         Log.e(TAG,"NTPDFGenSetFilename: Unsupported encoding exception: " + e.getMessage());
         return;
      }
   }

   // Create the PDF.
   public boolean NTPDFGenCreatePDF(int ptWidth, int ptHeight, int wMarmaladePels, int hMarmaladePels)
   {
      // Work out the PDF page size in points.
      // Sizes arrive in tenths of a millimetre: divide by 10 for millimetres, by 25.4 for inches,
      // then multiply by 72 for points. A width of 2100 gives about 595.3 points and a height of
      // 2970 gives about 841.9.
      float wiTextPels = ptWidth/10.0f/25.4f*72;
      float hiTextPels = ptHeight/10.0f/25.4f*72;
     
      // Work out the multiplication factors for converting from Marmalade coordinate system.
      // These factors are points per Marmalade pixel, for example 595.3 / 1240 ≈ 0.48. A pixel
      // count of zero gives an infinite factor.
      m_xmultiplier = wiTextPels/wMarmaladePels;
      m_ymultiplier = hiTextPels/hMarmaladePels;
      
      // Set the maximum y value.
      m_yMax = hMarmaladePels;
      
      // Make a new page at the specified size in points.
      Rectangle pageRect = new Rectangle(0,0,wiTextPels,hiTextPels);

      m_document = new Document(pageRect);

      try
      {
         // The file goes in the app's internal files directory, so NTPDFGenSetFilename must be
         // called first.
         m_writer = PdfWriter.getInstance(m_document, new FileOutputStream(LoaderActivity.m_Activity.getApplicationContext().getFilesDir() + File.separator + m_filename));
      } catch (FileNotFoundException e)
      {
         Log.e(TAG,"NTPDFGenCreatePDF FileNotFoundException");
         return false;
      } catch (DocumentException e)
      {
         Log.e(TAG,"NTPDFGenCreatePDF DocumentException");
         return false;
      }

      // iText needs the writer attached before the document is opened, and the document open
      // before any page content is added.
      m_document.open();
      return true;
   }

   public void NTPDFGenClosePDF()
   {
      // Closing finishes the PDF and closes the file stream. Nothing can be drawn afterwards.
      m_document.close();
   }

   public void NTPDFGenCreatePage()
   {
      // iText skips a new page if the current one has nothing on it.
      m_document.newPage();
   }

   public void NTPDFGenAddThickLine(int x1, int y1, int x2, int y2, int t)
   {
      PdfContentByte canvas = m_writer.getDirectContent();

      // Save and restore keep the line width from carrying over to later drawing.
      canvas.saveState();
      // Width is scaled by the x factor only. A t of 0 becomes width 0, which PDF draws as the
      // thinnest line the device can show. It is set before the path, as PDF requires.
      canvas.setLineWidth(t * m_xmultiplier);
      canvas.newPath();
      // Input y runs down from the top, while PDF space runs up from the bottom left. So y is
      // measured back from m_yMax, and y = 0 lands on the top edge.
      canvas.moveTo(x1 * m_xmultiplier,(m_yMax - y1) * m_ymultiplier);
      canvas.lineTo(x2 * m_xmultiplier,(m_yMax - y2) * m_ymultiplier);
      canvas.stroke();
      canvas.restoreState();
   }

   public void NTPDFGenAddTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
   {
      PdfContentByte canvas = m_writer.getDirectContent();

      canvas.saveState();
      canvas.newPath();
      canvas.moveTo(x1 * m_xmultiplier,(m_yMax - y1) * m_ymultiplier);
      canvas.lineTo(x2 * m_xmultiplier,(m_yMax - y2) * m_ymultiplier);
      canvas.lineTo(x3 * m_xmultiplier,(m_yMax - y3) * m_ymultiplier);
      canvas.closePath();
      // No fill colour is set here, so the shape takes the current one, which by default is black.
      canvas.fill();
      canvas.restoreState();
   }

   public void NTPDFGenAddQuad(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
   {
      PdfContentByte canvas = m_writer.getDirectContent();

      canvas.saveState();
      canvas.newPath();
      canvas.moveTo(x1 * m_xmultiplier,(m_yMax - y1) * m_ymultiplier);
      canvas.lineTo(x2 * m_xmultiplier,(m_yMax - y2) * m_ymultiplier);
      canvas.lineTo(x3 * m_xmultiplier,(m_yMax - y3) * m_ymultiplier);
      canvas.lineTo(x4 * m_xmultiplier,(m_yMax - y4) * m_ymultiplier);
      canvas.closePath();
      canvas.fill();
      canvas.restoreState();
   }

   public void NTPDFGenSetFontSize(int pointNumerator, int pointDenominator)
   {
      // The cast comes before the divide, so 21/2 gives 10.5, not 10. A denominator of 0 gives an
      // infinite or NaN size.
      m_pointSize = (float)pointNumerator/pointDenominator;
   }

   public void NTPDFGenSetFont(byte[] tmpname, int tmpname_len)
   {
      try
      {
         m_font = new String(tmpname, 0, tmpname_len, "UTF-16LE");
      }
      catch (UnsupportedEncodingException e) 
      {
         Log.e(TAG,"NTPDFGenSetFont: Unsupported encoding exception: " + e.getMessage());
         return;
      }
   }

   // Load the current font, copying it out of the assets first if needed.
   private BaseFont NTPDFGenCreateFont() throws DocumentException, IOException
   {
      if (m_font == null)
      {
         Log.e(TAG,"NTPDFGenCreateFont: Font name is not set.");
      }
      
      // Look for the font in the internal storage area.
      String path = LoaderActivity.m_Activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + m_font;
      File file = new File(path);
      // The font is copied out only once. Later calls find the file and reuse it.
      if (!file.exists())
      {
         // The font file is NOT in the application install location.
         // We need to copy it out of the assets directory first.
         Log.v(TAG,"NTPDFGenCreateFont: Font file " + path + " does not exist. Copying it from the assets.");
         OutputStream out = null;
         InputStream in = null;
         try
         {
            AssetManager mngr = LoaderActivity.m_Activity.getApplicationContext().getAssets();
            in = new BufferedInputStream(mngr.open(m_font));
            out = new BufferedOutputStream(new FileOutputStream(file));
            
            int b;
            while ((b = in.read()) != -1)
            {
               out.write(b);
            }
         }
         catch (Exception e)
         {
            Log.e(TAG,"NTPDFGenCreateFont: Exception copying font: " + e.getMessage());
            // A partial copy is removed, so that the next call copies the font again.
            file.delete();
         }
         finally
         {
            // Both streams are closed whether or not the copy worked. A close error is thrown to
            // the caller.
            if (in != null)
               in.close();
            if (out != null)
               out.close();
         }
      }

      // createFont needs a real file path, which is why the asset is copied to storage first.
      // IDENTITY_H lets any Unicode glyph in the font be used, and true embeds it in the PDF.
      return BaseFont.createFont(path, BaseFont.IDENTITY_H, true);
   }

   // Add a string in the font currently selected.
   public void NTPDFGenAddString(byte[] tmpname, int tmpname_len, int x, int y)
   {
      String tmpstr;
      try
      {
         tmpstr = new String(tmpname, 0, tmpname_len, "UTF-16LE");
      }
      catch (UnsupportedEncodingException e) 
      {
         Log.e(TAG,"NTPDFGenAddString: Unsupported encoding exception: " + e.getMessage());
         return;
      }

      PdfContentByte canvas = m_writer.getDirectContent();

      canvas.saveState();
      canvas.beginText();
      // This sets the start of the text baseline in page points.
      canvas.moveText(x * m_xmultiplier,(m_yMax - y) * m_ymultiplier);

      try
      {
         // The font is loaded again from storage on every call.
         canvas.setFontAndSize(NTPDFGenCreateFont(),m_pointSize);
         canvas.showText(tmpstr);
      }
      catch (DocumentException e)
      {
         Log.e(TAG,"NTPDFGenAddString: DocumentException: " + e.getMessage());
      }
      catch (IOException e)
      {
         Log.e(TAG,"NTPDFGenAddString: IOException: " + e.getMessage());
      }
      // The text block and state are closed even when the font fails to load.
      canvas.endText();
      canvas.restoreState();
   }

   int NTPDFGenStringWidth(byte[] tmpname, int tmpname_len)
   {
      int width = 0;
      String tmpstr;
      try
      {
         tmpstr = new String(tmpname, 0, tmpname_len, "UTF-16LE");
      }
      catch (UnsupportedEncodingException e) 
      {
         Log.e(TAG,"NTPDFGenStringWidth: Unsupported encoding exception: " + e.getMessage());
         return width;
      }
      try
      {
         float tmpwidth = NTPDFGenCreateFont().getWidthPoint(tmpstr, m_pointSize);
         // The point width is turned back into Marmalade pixels, rounded to the nearest: 30 points
         // / 0.48 = 62.5, giving 63.
         width = (int)(tmpwidth/m_xmultiplier + 0.5f);
      }
      catch (DocumentException e)
      {
         Log.e(TAG,"NTPDFGenStringWidth: DocumentException: " + e.getMessage());
      }
      catch (IOException e)
      {
         Log.e(TAG,"NTPDFGenStringWidth: IOException: " + e.getMessage());
      }

      return width;
   }

   int NTPDFGenStringHeight(byte[] tmpname, int tmpname_len)
   {
      int height = 0;
      String tmpstr;
      try
      {
         tmpstr = new String(tmpname, 0, tmpname_len, "UTF-16LE");
      }
      catch (UnsupportedEncodingException e) 
      {
         Log.e(TAG,"NTPDFGenStringHeight: Unsupported encoding exception: " + e.getMessage());
         return height;
      }
      try
      {
         BaseFont basefont = NTPDFGenCreateFont();
         // iText's descent is zero or negative, so subtracting it adds the part below the baseline
         // to the ascent.
         float tmpheight = basefont.getAscentPoint(tmpstr, m_pointSize) - basefont.getDescentPoint(tmpstr, m_pointSize);
         // A height runs down the page, so it is scaled by the y factor.
         height = (int)(tmpheight/m_ymultiplier + 0.5f);
      }
      catch (DocumentException e)
      {
         Log.e(TAG,"NTPDFGenStringHeight: DocumentException: " + e.getMessage());
      }
      catch (IOException e)
      {
         Log.e(TAG,"NTPDFGenStringHeight: IOException: " + e.getMessage());
      }

      return height;
   }

   // We create font information on the fly so no need to delete it later.
   void NTPDFGenDeleteFontInfo()
   {
   }
}
