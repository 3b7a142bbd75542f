/*
 * Wraps one PdfiumCore document as a process-wide singleton: setupCore must run before open, which
 * opens a file read-only, caches each page's width and height and the table of contents, and
 * stores an MD5 hex of the file's last path segment as the document id. The bitmap and link
 * methods map a reader position to one or two page indices through getLeftPage and getRightPage,
 * then scale those pages by a shared ratio. close releases the document and drops the core along
 * with the cached sizes, so setupCore has to run again before the next open.
 */
package com.garlano.pdfreader.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class PDF {

    /**
     * Pixel limits for the two sides of the output; the scale ratio is the smaller of maxSize over
     * width and maxSize over height, so the result fits in a maxSize square.
     */
    private static final float MAX_SIZE_NORMAL = 2048.0f;
    private static final float MAX_SIZE_SHARE = 512.0f;
    private static final float MAX_SIZE_THUMB = 200.0f;

    /**
     * Created lazily by sharedInstance and reused by every caller.
     */
    private static PDF sInstance;

    public static final int PAGE_NONE = -1;

    private PdfiumCore mPdfiumCore;
    private PdfDocument mPdfDocument;

    /**
     * Derived only from the file name, so two files sharing a last path segment get the same id
     * and count as the same open document.
     */
    private String mCurrentDocNameHash;
    private int mPageCount;
    /**
     * Indexed by zero-based page number and filled once in open, so later size lookups need no
     * page access.
     */
    private int[] mPagesWidth;
    private int[] mPagesHeight;
    private List<PdfDocument.Bookmark> mToc;

    public static PDF sharedInstance() {
        if (sInstance == null) {
            sInstance = new PDF();
        }

        return sInstance;
    }

    private PDF() {
        // Do nothing
    }

    /**
     * open depends on this core, and close sets it to null.
     */
    public void setupCore(Context context) {
        mPdfiumCore = new PdfiumCore(context);
    }

    public boolean isOpen(Uri fileUri) {
        return mPdfDocument != null && mCurrentDocNameHash != null && mCurrentDocNameHash.equals(calcFileNameHash(fileUri.getLastPathSegment()));
    }

    public void open(Uri fileUri, String docPassword) throws IOException {
        if (fileUri == null) {
            throw new IllegalStateException("The file's uri must be provided!");
        }

        // The Uri's path is opened as a plain file; the descriptor is handed to Pdfium on success.
        ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(new File(fileUri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);

        // An empty password is treated the same as no password. A document that fails to open
        // closes its file and leaves the name of the open one.
        try {
            if (docPassword != null && !docPassword.isEmpty()) {
                mPdfDocument = mPdfiumCore.newDocument(fileDescriptor, docPassword);
            } else {
                mPdfDocument = mPdfiumCore.newDocument(fileDescriptor);
            }
        } catch (IOException e) {
            fileDescriptor.close();
            throw e;
        }
        mCurrentDocNameHash = calcFileNameHash(fileUri.getLastPathSegment());

        mPageCount = mPdfiumCore.getPageCount(mPdfDocument);
        mPagesWidth = new int[mPageCount];
        mPagesHeight = new int[mPageCount];

        // Opens the whole range 0 through count minus one so that every page size can be read in
        // the loop below.
        mPdfiumCore.openPage(mPdfDocument, 0, mPageCount - 1);

        for (int i = 0; i < mPageCount; i++) {
            mPagesWidth[i] = mPdfiumCore.getPageWidth(mPdfDocument, i);
            mPagesHeight[i] = mPdfiumCore.getPageHeight(mPdfDocument, i);
        }

        mToc = mPdfiumCore.getTableOfContents(mPdfDocument);
    }

    public void close() {
        // Guards against close being called when setupCore never ran or close already ran.
        if (mPdfiumCore != null) {
            mPdfiumCore.closeDocument(mPdfDocument);
        }

        mPdfiumCore = null;
        mPdfDocument = null;
        mCurrentDocNameHash = null;
        mPageCount = 0;
        mPagesWidth = null;
        mPagesHeight = null;
    }

    public int getTotalPageCount() {
        return getPageCount(false);
    }

    public int getPageCount(boolean useDoublePages) {
        // In double mode page 0 stands alone and later positions hold pairs (1,2), (3,4) and so
        // on; with 5 pages this gives 5/2+1 = 3 positions, and with 4 pages also 3, the last
        // holding page 3 alone.
        return useDoublePages ? (mPageCount / 2) + 1 : mPageCount;
    }

    public Bitmap getThumbBitmap(int position, boolean useDoublePages) {
        return getPagesBitmapInternal(position, MAX_SIZE_THUMB, useDoublePages);
    }

    public Bitmap getShareBitmap(int position, boolean useDoublePages) {
        return getPagesBitmapInternal(position, MAX_SIZE_SHARE, useDoublePages);
    }

    public Bitmap getPagesBitmap(int position, boolean useDoublePages) {
        return getPagesBitmapInternal(position, MAX_SIZE_NORMAL, useDoublePages);
    }

    /**
     * Returns null when no document is open or when any step below throws.
     */
    private Bitmap getPagesBitmapInternal(int position, float maxSize, boolean useDoublePages) {
        // Preconditions
        if (mPdfiumCore == null || mPdfDocument == null) {
            return null;
        }

        Bitmap pagesBitmap = null;

        // A position past the end gives PAGE_NONE for the left page, the array lookup below then
        // throws, and the catch returns null.
        int leftPage = getLeftPage(position, useDoublePages);
        int rightPage = getRightPage(position, useDoublePages);

        try {
            if (rightPage != PAGE_NONE) {
                mPdfiumCore.openPage(mPdfDocument, leftPage, rightPage);
            } else {
                mPdfiumCore.openPage(mPdfDocument, leftPage);
            }

            int leftWidth = mPagesWidth[leftPage];
            int leftHeight = mPagesHeight[leftPage];
            int rightWidth = rightPage != PAGE_NONE ? mPagesWidth[rightPage] : 0;
            int rightHeight = rightPage != PAGE_NONE ? mPagesHeight[rightPage] : 0;

            if (rightPage != PAGE_NONE) {
                int totalWidth = leftWidth + rightWidth;
                int totalHeight = Math.max(leftHeight, rightHeight);
                // Both pages share one ratio so they keep the same relative scale; for two
                // 512x1024 pages at maxSize 512, totalWidth 1024 and totalHeight 1024 both give
                // 0.5, so each page renders at 256x512 and the bitmap is 512x512.
                float totalWidthRatio = maxSize / (float) totalWidth;
                float totalHeightRatio = maxSize / (float) totalHeight;
                float ratioToUse = Math.min(totalWidthRatio, totalHeightRatio);

                // The int casts truncate, so the combined width can fall a pixel short of the
                // unrounded product.
                int realLeftWidth = (int) (leftWidth * ratioToUse);
                int realLeftHeight = (int) (leftHeight * ratioToUse);
                int realRightWidth = (int) (rightWidth * ratioToUse);
                int realRightHeight = (int) (rightHeight * ratioToUse);
                int realTotalWidth = realLeftWidth + realRightWidth;
                int realTotalHeight = Math.max(realLeftHeight, realRightHeight);

                // Left and right pages may differ in height, so the taller one sets the bitmap height
                pagesBitmap = Bitmap.createBitmap(realTotalWidth, realTotalHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(pagesBitmap);

                Bitmap leftBitmap = Bitmap.createBitmap(realLeftWidth, realLeftHeight, Bitmap.Config.ARGB_8888);
                mPdfiumCore.renderPageBitmap(mPdfDocument, leftBitmap, leftPage, 0, 0, realLeftWidth, realLeftHeight, false);
                canvas.drawBitmap(leftBitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
                // Each page bitmap is recycled as soon as it is drawn, so only the combined bitmap
                // survives.
                leftBitmap.recycle();
                Bitmap rightBitmap = Bitmap.createBitmap(realRightWidth, realRightHeight, Bitmap.Config.ARGB_8888);
                mPdfiumCore.renderPageBitmap(mPdfDocument, rightBitmap, rightPage, 0, 0, realRightWidth, realRightHeight, false);
                // Drawn at x = realLeftWidth so the pages abut, both aligned to the top; a shorter
                // page leaves the area beneath it transparent.
                canvas.drawBitmap(rightBitmap, realLeftWidth, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
                rightBitmap.recycle();
            } else {
                // For one 600x800 page at thumb size 200, the ratios are 0.333 and 0.25, so 0.25
                // wins and the bitmap is 150x200.
                float totalWidthRatio = maxSize / (float) leftWidth;
                float totalHeightRatio = maxSize / (float) leftHeight;
                float ratioToUse = Math.min(totalWidthRatio, totalHeightRatio);

                int realLeftWidth = (int) (leftWidth * ratioToUse);
                int realLeftHeight = (int) (leftHeight * ratioToUse);

                pagesBitmap = Bitmap.createBitmap(realLeftWidth, realLeftHeight, Bitmap.Config.ARGB_8888);
                mPdfiumCore.renderPageBitmap(mPdfDocument, pagesBitmap, leftPage, 0, 0, realLeftWidth, realLeftHeight, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            pagesBitmap = null;
        }

        return pagesBitmap;
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        return mToc;
    }

    public boolean tableOfContentsAvailable() {
        return mToc != null && !mToc.isEmpty();
    }

    /**
     * Decided from page 0 alone: double pages are offered only when it is taller than it is wide.
     */
    public boolean canUseDoublePages() {
        return mPagesWidth != null && mPagesWidth.length > 0 &&
                mPagesHeight != null && mPagesHeight.length > 0 &&
                mPagesHeight[0] > mPagesWidth[0];
    }

    /**
     * Scales pages only by reader width; readerHeight goes to Pdfium unchanged for whichever page
     * is hit.
     */
    public PdfDocument.Link getLinkPoint(int position, int readerWidth, int readerHeight, int x, int y, boolean useDoublePages) {
        PdfDocument.Link linkForPoint;
        int leftPage = getLeftPage(position, useDoublePages);
        int rightPage = getRightPage(position, useDoublePages);

        int leftWidth = mPagesWidth[leftPage];
        int rightWidth = rightPage != PAGE_NONE ? mPagesWidth[rightPage] : 0;

        int totalWidth = leftWidth + rightWidth;
        float readerWidthRatio = (float) readerWidth / (float) totalWidth;

        int realLeftWidth = (int) (leftWidth * readerWidthRatio);
        int realRightWidth = (int) (rightWidth * readerWidthRatio);

        // A tap strictly right of the scaled left page goes to the right page with x shifted into
        // that page's coordinates; x equal to realLeftWidth stays on the left page.
        if (x > realLeftWidth && useDoublePages) {
            linkForPoint = mPdfiumCore.getLinkForPoint(mPdfDocument, rightPage, realRightWidth, readerHeight, x - realLeftWidth, y);
        } else {
            linkForPoint = mPdfiumCore.getLinkForPoint(mPdfDocument, leftPage, realLeftWidth, readerHeight, x, y);
        }

        return linkForPoint;
    }

    public int getLeftPage(int position, boolean useDoublePages) {
        // In double mode position p maps to left page 2p-1, except position 0 maps to page 0;
        // position 2 gives pages 3 and 4.
        int leftPage = useDoublePages ? (position == 0 ? 0 : position + position - 1) : position;

        return (leftPage >= mPageCount) ? PAGE_NONE : leftPage;
    }

    public int getRightPage(int position, boolean useDoublePages) {
        int rightPage = (useDoublePages ? (position == 0 ? PAGE_NONE : position + position) : PAGE_NONE);

        return (rightPage >= mPageCount) ? PAGE_NONE : rightPage;
    }

    public List<PdfDocument.SearchResult> getSearchResults(String query) {
        List<PdfDocument.SearchResult> searchResults = new ArrayList<>();

        // Walks every page in single-page numbering and keeps only pages with at least one
        // occurrence, in page order.
        for (int i = 0; i < getTotalPageCount(); i++) {
            PdfDocument.SearchResult pageSearchResults = mPdfiumCore.getSearchResultsForPage(mPdfDocument, i, query);

            if (pageSearchResults != null && pageSearchResults.getOccurrencesCount() > 0) {
                searchResults.add(pageSearchResults);
            }
        }

        return searchResults;
    }

    /**
     * Null when nothing is open, since close clears it.
     */
    public String getDocUUID() {
        return mCurrentDocNameHash;
    }

    /////////////////////////////////////
    // Utils
    ////////////////////////////////////

    public static String calcFileNameHash(String toCalcFileName) {
        String currentDocMd5 = "";

        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
            // names.
            messageDigest.update(toCalcFileName.getBytes());
            final byte[] resultByte = messageDigest.digest();
            final StringBuilder md5SB = new StringBuilder(2 * resultByte.length);
            for (final byte b : resultByte) {
                // Each byte becomes two lowercase hex digits, high nibble first, so the 16-byte
                // digest yields 32 characters; byte 0x0A becomes "0a".
                md5SB.append(Character.forDigit((b & 0xf0) >> 4, 16)).append(Character.forDigit(b & 0x0f, 16));
            }

            currentDocMd5 = md5SB.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            currentDocMd5 = "";
        }

        return currentDocMd5;
    }
}
