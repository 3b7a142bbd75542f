/*
 * Builds the PDF files the tests open, with PDFBox. write lays out each page with one line of
 * text, then adds link annotations from pageLink, outline entries from bookmark and, given a
 * password, encryption before saving. The helpers look pages up by index in the document being
 * built, so they run only after every page exists.
 */
package com.garlano.pdfreader;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.File;
import java.io.IOException;

/**
 * Portrait PDFs for the reader's tests: page i says "pagina i", "revista" stands twice on page 1
 * and once on page 3, the outline has "Capa" (page 0) and "Artigo" (page 3), page 0 links to
 * page 2 in its top half and to a video URL in its bottom half, and page 2 links to page 4 in its
 * top half.
 */
public final class TestPdfs {

    /**
     * Needs at least five pages, because the links and bookmarks fetch pages 2, 3 and 4 by index.
     * A null password leaves the file unencrypted.
     */
    public static File write(File file, int pages, String password) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (int i = 0; i < pages; i++) {
                // 200 by 300 points, so the pages are portrait and the link rectangles below split
                // each page at y 150.
                PDPage page = new PDPage(new PDRectangle(200, 300));
                doc.addPage(page);
                // For i = 1 this gives "pagina 1 revista e revista", two hits for a search on the
                // word; for i = 3 it gives "pagina 3 uma revista", one hit.
                String text = "pagina " + i + (i == 1 ? " revista e revista" : i == 3 ? " uma revista" : "");
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    content.setFont(font, 12);
                    content.newLineAtOffset(10, 250);
                    content.showText(text);
                    content.endText();
                }
            }
            PDAnnotationLink toPage = pageLink(doc, 2);
            PDAnnotationLink toPage4 = pageLink(doc, 4);
            PDAnnotationLink toVideo = new PDAnnotationLink();
            // PDF space has its origin at the bottom left, so 0 to 150 in y is the bottom half of
            // the page.
            toVideo.setRectangle(new PDRectangle(0, 0, 200, 150));
            PDActionURI uri = new PDActionURI();
            uri.setURI("https://openline.example/video.mp4");
            toVideo.setAction(uri);
            doc.getPage(0).getAnnotations().add(toPage);
            doc.getPage(0).getAnnotations().add(toVideo);
            doc.getPage(2).getAnnotations().add(toPage4);

            PDDocumentOutline outline = new PDDocumentOutline();
            doc.getDocumentCatalog().setDocumentOutline(outline);
            outline.addLast(bookmark("Capa", doc.getPage(0)));
            outline.addLast(bookmark("Artigo", doc.getPage(3)));

            if (password != null) {
                // The same password serves as owner and user password, and a fresh
                // AccessPermission allows everything, so opening needs only this one password.
                doc.protect(new StandardProtectionPolicy(password, password, new AccessPermission()));
            }
            doc.save(file);
        }
        return file;
    }

    /** A link over the top half of a page to the given page. */
    private static PDAnnotationLink pageLink(PDDocument doc, int page) {
        PDAnnotationLink link = new PDAnnotationLink();
        // From y 150 up to 300, which is the top half of a 200 by 300 page.
        link.setRectangle(new PDRectangle(0, 150, 200, 150));
        PDPageFitDestination destination = new PDPageFitDestination();
        destination.setPage(doc.getPage(page));
        link.setDestination(destination);
        return link;
    }

    private static PDOutlineItem bookmark(String title, PDPage page) {
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        PDPageFitDestination destination = new PDPageFitDestination();
        destination.setPage(page);
        item.setDestination(destination);
        return item;
    }

    private TestPdfs() {
    }
}
