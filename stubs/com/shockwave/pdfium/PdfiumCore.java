package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.text.PDFTextStripper;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native PDFium binding (com.shockwave.pdfium), which is not served with the
 * members the reader calls: the reader's calls only, handed on to Apache PDFBox. Page sizes are
 * in points; calls on one document are serialised, as PDFBox documents are not thread-safe.
 */
public class PdfiumCore {

    /**
     * The context is ignored, where the binding reads the screen density from it.
     */
    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    /** A wrong password or a broken file throws an IOException. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (InputStream in = new FileInputStream(fd.getFileDescriptor())) {
            return new PdfDocument(Loader.loadPDF(in.readAllBytes(), password));
        } finally {
            // Closes the descriptor at once, the file being read whole, while the binding keeps it
            // open until closeDocument.
            fd.close();
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /** PDFBox reads pages when they are used, so nothing is opened ahead. */
    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public long[] openPage(PdfDocument doc, int fromIndex, int toIndex) {
        // Gives only the two bounds, where the binding returns one handle for each page.
        return new long[] {fromIndex, toIndex};
    }

    public int getPageWidth(PdfDocument doc, int index) {
        // Crop-box points, truncated, where the binding gives pixels at the screen density.
        return (int) box(doc, index).getWidth();
    }

    public int getPageHeight(PdfDocument doc, int index) {
        return (int) box(doc, index).getHeight();
    }

    private PDRectangle box(PdfDocument doc, int index) {
        return doc.document.getPage(index).getCropBox();
    }

    /** Renders the page scaled to drawWidth x drawHeight into the bitmap at (startX, startY). */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawWidth, int drawHeight, boolean renderAnnot) {
        BufferedImage image;
        synchronized (doc) {
            try {
                // One scale taken from the width serves both axes, so drawHeight only crops, while
                // PDFium stretches to both sizes; renderAnnot is ignored.
                image = doc.renderer.renderImage(pageIndex, drawWidth / box(doc, pageIndex).getWidth(), ImageType.RGB);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        int width = Math.min(Math.min(drawWidth, image.getWidth()), bitmap.getWidth() - startX);
        int height = Math.min(Math.min(drawHeight, image.getHeight()), bitmap.getHeight() - startY);
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, startX, startY, width, height);
    }

    /** The document outline, depth first, each entry with the page it leads to (-1 for none). */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        List<PdfDocument.Bookmark> toc = new ArrayList<>();
        synchronized (doc) {
            PDDocumentOutline outline = doc.document.getDocumentCatalog().getDocumentOutline();
            if (outline != null) {
                addBookmarks(doc, outline, toc);
            }
        }
        return toc;
    }

    private void addBookmarks(PdfDocument doc, PDOutlineNode node, List<PdfDocument.Bookmark> toc) {
        for (PDOutlineItem item : node.children()) {
            int page = -1;
            try {
                PDPage target = item.findDestinationPage(doc.document);
                page = target == null ? -1 : doc.document.getPages().indexOf(target);
            } catch (IOException e) {
                // Left at -1: the entry is listed but leads nowhere.
            }
            toc.add(new PdfDocument.Bookmark(item.getTitle(), page));
            addBookmarks(doc, item, toc);
        }
    }

    /**
     * The link annotation under (x, y) of the page drawn at width x height pixels; an empty Link
     * where there is none.
     */
    public PdfDocument.Link getLinkForPoint(PdfDocument doc, int pageIndex, int width, int height, int x, int y) {
        synchronized (doc) {
            try {
                PDPage page = doc.document.getPage(pageIndex);
                PDRectangle box = page.getCropBox();
                float pdfX = box.getLowerLeftX() + x * box.getWidth() / width;
                float pdfY = box.getUpperRightY() - y * box.getHeight() / height;
                for (PDAnnotation annotation : page.getAnnotations()) {
                    if (annotation instanceof PDAnnotationLink && annotation.getRectangle().contains(pdfX, pdfY)) {
                        return linkOf(doc, (PDAnnotationLink) annotation);
                    }
                }
            } catch (IOException e) {
                // An unreadable page has no links.
            }
        }
        return new PdfDocument.Link(null, null);
    }

    private PdfDocument.Link linkOf(PdfDocument doc, PDAnnotationLink link) throws IOException {
        PDAction action = link.getAction();
        if (action instanceof PDActionURI) {
            return new PdfDocument.Link(null, ((PDActionURI) action).getURI());
        }
        PDDestination destination = action instanceof PDActionGoTo ? ((PDActionGoTo) action).getDestination() : link.getDestination();
        if (destination instanceof PDPageDestination) {
            PDPage page = ((PDPageDestination) destination).getPage();
            int index = page != null ? doc.document.getPages().indexOf(page) : ((PDPageDestination) destination).getPageNumber();
            return new PdfDocument.Link(index >= 0 ? index : null, null);
        }
        return new PdfDocument.Link(null, null);
    }

    /** How often the text stands on the page, ignoring case. */
    public PdfDocument.SearchResult getSearchResultsForPage(PdfDocument doc, int pageIndex, String query) {
        int count = 0;
        if (query != null && !query.isEmpty()) {
            synchronized (doc) {
                try {
                    PDFTextStripper stripper = new PDFTextStripper();
                    stripper.setStartPage(pageIndex + 1);
                    stripper.setEndPage(pageIndex + 1);
                    String text = stripper.getText(doc.document).toLowerCase();
                    String needle = query.toLowerCase();
                    for (int at = text.indexOf(needle); at >= 0; at = text.indexOf(needle, at + needle.length())) {
                        count++;
                    }
                } catch (IOException e) {
                    // An unreadable page has no matches.
                }
            }
        }
        return new PdfDocument.SearchResult(pageIndex, count);
    }

    public void closeDocument(PdfDocument doc) {
        if (doc != null) {
            try {
                doc.document.close();
            } catch (IOException e) {
                // Nothing more to free.
            }
        }
    }
}
