/*
 * Drives NTPDFGen as the engine would. Strings and file names go in as UTF-16LE bytes with their
 * byte length, a PDF is created in the files dir, shapes and strings are added, and the file is
 * closed. Each test starts with an A4 page open on score.pdf. The results are read back with
 * PdfReader and its text extractor, and string sizes are compared with Java's own font metrics.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynetor.notateme.NTDropboxSyncActivity;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class NTPDFGenTest
{
	// A font that the machine has (Debian's fonts-dejavu-core), under the name the engine asks for.
	private static final String MACHINE_FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
	/**
	 * The machine font is copied into the files dir under this name before each test, and the
	 * tests select it by this name.
	 */
	private static final String FONT = "ScoreSans.ttf";

	private NTDropboxSyncActivity activity;
	private final NTPDFGen pdf = new NTPDFGen();

	private static byte[] utf16(String text)
	{
		// Each char gives two bytes, so the length passed beside the bytes is twice the char
		// count; for example, score.pdf gives 18.
		return text.getBytes(StandardCharsets.UTF_16LE);
	}

	@Before
	public void launchWithAnA4Page() throws Exception
	{
		activity = Robolectric.buildActivity(NTDropboxSyncActivity.class).setup().get();
		Files.copy(Paths.get(MACHINE_FONT), new File(activity.getFilesDir(), FONT).toPath());
		pdf.NTPDFGenSetFilename(utf16("score.pdf"), utf16("score.pdf").length);
		// 2100 by 2970 is the page in tenths of a millimetre (A4), and 1240 by 1754 is the
		// engine's pixel size for it. 2100 / 10 / 25.4 * 72 gives the 595.3-point width that the
		// page test checks.
		assertTrue(pdf.NTPDFGenCreatePDF(2100, 2970, 1240, 1754));
	}

	@Test
	public void initAnswersFalseWithNoLicenceKey()
	{
		assertFalse(pdf.NTPDFGenInit());
	}

	@Test
	public void aFileThatCannotBeMadeAnswersFalse()
	{
		NTPDFGen unmade = new NTPDFGen();
		// The name is taken under the files dir, where no folder named no exists, so the file
		// cannot be made.
		unmade.NTPDFGenSetFilename(utf16("no/score.pdf"), utf16("no/score.pdf").length);
		assertFalse(unmade.NTPDFGenCreatePDF(2100, 2970, 1240, 1754));
	}

	@Test
	public void aStringInAMissingFontLeavesThePageWellFormed() throws Exception
	{
		// Missing.ttf is not in the files dir, yet the string is still accepted and the page still
		// reads back.
		pdf.NTPDFGenSetFont(utf16("Missing.ttf"), utf16("Missing.ttf").length);
		pdf.NTPDFGenSetFontSize(12, 1);
		pdf.NTPDFGenAddString(utf16("Allegro"), utf16("Allegro").length, 100, 150);
		pdf.NTPDFGenAddQuad(300, 300, 400, 300, 400, 400, 300, 400);
		pdf.NTPDFGenClosePDF();

		PdfReader reader = new PdfReader(new File(activity.getFilesDir(), "score.pdf").getAbsolutePath());
		assertEquals(1, reader.getNumberOfPages());
		reader.close();
	}

	@Test
	public void twoPagesOfShapesAndStringsAreWritten() throws Exception
	{
		pdf.NTPDFGenAddThickLine(100, 200, 1140, 200, 3);
		pdf.NTPDFGenAddTriangle(100, 300, 200, 400, 100, 400);
		pdf.NTPDFGenAddQuad(300, 300, 400, 300, 400, 400, 300, 400);
		pdf.NTPDFGenSetFont(utf16(FONT), utf16(FONT).length);
		pdf.NTPDFGenSetFontSize(21, 2);
		pdf.NTPDFGenAddString(utf16("Allegro"), utf16("Allegro").length, 100, 150);
		// Starts page 2; the string after this call lands there, and every page keeps the A4 size.
		pdf.NTPDFGenCreatePage();
		pdf.NTPDFGenAddString(utf16("Fine"), utf16("Fine").length, 100, 150);
		pdf.NTPDFGenClosePDF();

		File file = new File(activity.getFilesDir(), "score.pdf");
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
		PdfReader reader = new PdfReader(file.getAbsolutePath());
		assertEquals(2, reader.getNumberOfPages());
		Rectangle page = reader.getPageSize(2);
		assertEquals(595.3, page.getWidth(), 0.1);
		assertEquals(841.9, page.getHeight(), 0.1);
		PdfTextExtractor text = new PdfTextExtractor(reader);
		assertTrue(text.getTextFromPage(1).contains("Allegro"));
		assertTrue(text.getTextFromPage(2).contains("Fine"));
		reader.close();
	}

	@Test
	public void stringsAreMeasuredInEnginePixels() throws Exception
	{
		// Before any font is set, the width is 0.
		assertEquals(0, pdf.NTPDFGenStringWidth(utf16("Allegro"), utf16("Allegro").length));

		pdf.NTPDFGenSetFont(utf16(FONT), utf16(FONT).length);
		pdf.NTPDFGenSetFontSize(24, 1);
		Font font = Font.createFont(Font.TRUETYPE_FONT, new File(MACHINE_FONT)).deriveFont(24f);
		FontRenderContext context = new FontRenderContext(null, true, true);
		Rectangle2D glyphs = font.createGlyphVector(context, "Allegro").getVisualBounds();
		// Points per engine pixel: 595.28 points across 1240 pixels is about 0.48, so a size of 24
		// points is turned into pixels by dividing by this.
		double pointsPerPixel = 2100 / 10.0 / 25.4 * 72 / 1240;

		int width = pdf.NTPDFGenStringWidth(utf16("Allegro"), utf16("Allegro").length);
		assertEquals(font.getStringBounds("Allegro", context).getWidth() / pointsPerPixel, width, 1);
		// Height is the glyphs' visual bounds, not the font's line height, and each size must
		// match within one pixel.
		assertEquals(glyphs.getHeight() / pointsPerPixel, pdf.NTPDFGenStringHeight(utf16("Allegro"), utf16("Allegro").length), 1);
		assertTrue(pdf.NTPDFGenStringWidth(utf16("Allegro molto"), utf16("Allegro molto").length) > width);
	}
}
