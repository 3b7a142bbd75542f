/*
 * Checks the shared PDF singleton against files from TestPdfs. open writes a file named after its
 * page count, sets up the core and opens it with no password, and the @After method closes the
 * singleton after each test.
 */
package com.garlano.pdfreader.pdf;

import android.net.Uri;

import com.garlano.pdfreader.TestPdfs;
import com.shockwave.pdfium.PdfDocument;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PDFTest {

    private PDF open(int pages) throws Exception {
        File file = TestPdfs.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), pages + ".pdf"), pages, null);
        PDF.sharedInstance().setupCore(RuntimeEnvironment.getApplication());
        PDF.sharedInstance().open(Uri.fromFile(file), null);
        return PDF.sharedInstance();
    }

    @After
    public void close() {
        PDF.sharedInstance().close();
    }

    @Test
    public void spreadsPutThePageAloneFirstThenTwoPagesEach() throws Exception {
        PDF pdf = open(6);
        assertEquals(6, pdf.getPageCount(false));
        // Six pages in spreads are page 0 alone, then 1 and 2, then 3 and 4, then 5 alone, which
        // makes 4.
        assertEquals(4, pdf.getPageCount(true));
        assertTrue(pdf.canUseDoublePages());
        assertEquals(0, pdf.getLeftPage(0, true));
        assertEquals(PDF.PAGE_NONE, pdf.getRightPage(0, true));
        assertEquals(3, pdf.getLeftPage(2, true));
        assertEquals(4, pdf.getRightPage(2, true));
        assertEquals(5, pdf.getLeftPage(3, true));
        assertEquals(PDF.PAGE_NONE, pdf.getRightPage(3, true));
        assertEquals(PDF.PAGE_NONE, pdf.getLeftPage(6, false));
    }

    @Test
    public void aSpreadIsRenderedSideBySideWithinTheSize() throws Exception {
        PDF pdf = open(5);
        // A 200 by 300 page fit into 200 is 133 wide. The spread of pages 1 and 2 is 400 by 300
        // and, fit into a width of 200, becomes 200 by 150.
        assertEquals(133, pdf.getThumbBitmap(0, false).getWidth());
        assertEquals(200, pdf.getThumbBitmap(0, false).getHeight());
        assertEquals(200, pdf.getThumbBitmap(1, true).getWidth());
        assertEquals(150, pdf.getThumbBitmap(1, true).getHeight());
        assertEquals(null, pdf.getThumbBitmap(5, false));
    }

    @Test
    public void linksAreFoundUnderTheTappedPointOfTheRightPage() throws Exception {
        PDF pdf = open(5);
        // Here the 200 by 300 page fills 400 by 600 at twice its size, so y 100 lands on the
        // top-half link to page 2 and y 500 on the bottom-half video link.
        PdfDocument.Link top = pdf.getLinkPoint(0, 400, 600, 100, 100, false);
        assertEquals(2, top.getDestPage());
        PdfDocument.Link bottom = pdf.getLinkPoint(0, 400, 600, 100, 500, false);
        assertTrue(bottom.isVideo());
        assertEquals("https://openline.example/video.mp4", bottom.getUrl());
        assertEquals(4, pdf.getLinkPoint(1, 800, 600, 500, 100, true).getDestPage());
    }

    @Test
    public void theSameFileNameCountsAsOpen() throws Exception {
        PDF pdf = open(5);
        // Only the file name is compared, so 5.pdf in another folder counts as open.
        assertTrue(pdf.isOpen(Uri.fromFile(new File("/elsewhere/5.pdf"))));
        assertFalse(pdf.isOpen(Uri.fromFile(new File("/elsewhere/6.pdf"))));
    }
}
