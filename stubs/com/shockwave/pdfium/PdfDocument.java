package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Stand-in for the PDFium binding's PdfDocument: an open document (here a PDFBox one) and the
 * value classes the reader reads from it.
 */
public class PdfDocument {

    final PDDocument document;
    final PDFRenderer renderer;

    PdfDocument(PDDocument document) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
    }

    /** One entry of the table of contents. */
    public static class Bookmark {
        /**
         * Holds no children, unlike PdfiumAndroid's Bookmark, so the table of contents comes as
         * one flat, depth-first list.
         */
        private final String title;
        private final long pageIdx;

        Bookmark(String title, long pageIdx) {
            this.title = title;
            this.pageIdx = pageIdx;
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }
    }

    /** What a point of a page links to: a page of the document, a URL, or nothing. */
    public static class Link {
        /**
         * PdfiumAndroid's Link also carries the link's bounds on the page; this one has none.
         */
        private final Integer destPage;
        private final String url;

        Link(Integer destPage, String url) {
            this.destPage = destPage;
            this.url = url;
        }

        public boolean hasDestPage() {
            return destPage != null;
        }

        public long getDestPage() {
            return destPage;
        }

        public boolean hasUrl() {
            return url != null;
        }

        public String getUrl() {
            return url;
        }

        /** A URL of a video file or a video site. */
        public boolean isVideo() {
            return url != null && url.toLowerCase().matches(".*(\\.(mp4|m4v|3gp|webm|mkv|mov)([?#].*)?|youtube\\.com/.*|youtu\\.be/.*)$");
        }
    }

    /** How often the searched text stands on one page. */
    public static class SearchResult {
        private final long pageIdx;
        private final int occurrencesCount;

        SearchResult(long pageIdx, int occurrencesCount) {
            this.pageIdx = pageIdx;
            this.occurrencesCount = occurrencesCount;
        }

        public long getPageIdx() {
            return pageIdx;
        }

        public int getOccurrencesCount() {
            return occurrencesCount;
        }
    }
}
