/*
 * Runs PDFViewerActivity under Robolectric on PDFs from TestPdfs and checks what a reader sees,
 * from pager items and bars to the grid, search, outline, sharing, links, rotation, page-change
 * broadcasts and passwords. Screens the viewer starts for a result are built by
 * startedFromTheViewer, and their result is handed back by returnResult, in that order. @After
 * tears down the last controller and closes the shared PDF.
 */
package com.garlano.pdfreader.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.garlano.pdfreader.R;
import com.garlano.pdfreader.TestPdfs;
import com.garlano.pdfreader.pdf.PDF;
import com.garlano.pdfreader.ui.fragments.PageFragment;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.garlano.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PDFViewerActivityTest {

    private ActivityController<PDFViewerActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
        // The PDF is a shared singleton, so it is closed here for the next test to open its own
        // file.
        PDF.sharedInstance().close();
    }

    private static File pdf(int pages, String password) throws Exception {
        return TestPdfs.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "doc.pdf"), pages, password);
    }

    private PDFViewerActivity open(File pdf, String password) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf)).putExtra(PDFViewerActivity.EXTRA_PASSWORD, password);
        controller = Robolectric.buildActivity(PDFViewerActivity.class, intent).setup();
        final PDFViewerActivity viewer = controller.get();
        // The adapter is set only once the document has opened, so the test waits for it, or for
        // the viewer to finish, as it does for a wrong password.
        waitFor(() -> pager(viewer).getAdapter() != null || viewer.isFinishing());
        return viewer;
    }

    private static ViewPager pager(Activity viewer) {
        return (ViewPager) viewer.findViewById(R.id.pager);
    }

    /** Hands the result that the started activity gave back to the viewer, as Android does. */
    private void returnResult(Activity started) {
        // get removes the request from the started list, so this runs only after
        // startedFromTheViewer, which only peeks at it.
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The viewer was stopped under the other screen. restart takes it back to started before
        // the result arrives, and resume follows, as on a device.
        controller.restart();
        shadowOf(controller.get()).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        controller.resume();
        // Runs the work the result posted on the main looper, such as the move to the chosen page.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** The viewer pauses, the started screen shows over it, and the viewer stops under it. */
    private <T extends Activity> T startedFromTheViewer(Class<T> type) {
        // Peeks so that the request stays for returnResult, and fails at once if the viewer
        // started some other screen.
        Intent started = shadowOf(controller.get()).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), started.getComponent().getClassName());
        // The viewer is paused before the new screen is set up and stopped after it, the order
        // Android uses when one activity covers another.
        controller.pause();
        T activity = Robolectric.buildActivity(type, started).setup().get();
        controller.stop();
        return activity;
    }

    private static void waitForThumbnail(View row) {
        final ImageView thumb = (ImageView) row.findViewById(R.id.iv_page_thumb);
        waitFor(() -> thumb.getDrawable() != null);
    }

    private static View row(RecyclerView list, int position) {
        // row needs its position laid out by this 1000 by 4000 layout, because
        // findViewHolderForAdapterPosition gives null for rows not laid out; hence the scrolls
        // before later rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsOnePagerItemAPageInPortrait() throws Exception {
        assertEquals(5, pager(open(pdf(5, null), null)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void showsSpreadsInLandscape() throws Exception {
        // In landscape, 5 pages make 3 spreads: page 0 alone, then 1 and 2, then 3 and 4.
        assertEquals(3, pager(open(pdf(5, null), null)).getAdapter().getCount());
    }

    @Test
    public void tapOnThePageTogglesTheBars() throws Exception {
        PDFViewerActivity viewer = open(pdf(5, null), null);
        View header = viewer.findViewById(R.id.header);
        View thumb = pager(viewer).getChildAt(0).findViewById(R.id.iv_page_thumb);
        // The bars start hidden. Each tap on the page toggles header and footer, and the looper is
        // idled for what the tap posted.
        assertEquals(View.GONE, header.getVisibility());
        thumb.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.footer).getVisibility());
        thumb.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void pagesGridShowsThumbnailsOverTheStoppedViewerAndATapMakesItJump() throws Exception {
        PDFViewerActivity viewer = open(pdf(40, null), null);
        viewer.findViewById(R.id.ib_open_grid).performClick();
        PagesGridActivity grid = startedFromTheViewer(PagesGridActivity.class);
        RecyclerView pages = (RecyclerView) grid.findViewById(R.id.rv_pages);
        assertEquals(40, pages.getAdapter().getItemCount());
        waitForThumbnail(row(pages, 0));
        pages.scrollToPosition(39);
        waitForThumbnail(row(pages, 39));
        pages.scrollToPosition(3);
        row(pages, 3).findViewById(R.id.iv_page_thumb).performClick();
        // The tap finishes the grid with its result, which returnResult then hands to the stopped
        // viewer.
        assertTrue(grid.isFinishing());
        returnResult(grid);
        assertEquals(3, pager(viewer).getCurrentItem());
    }

    @Test
    public void searchListsThePagesWithTheWordAndATapReturnsThePage() throws Exception {
        PDFViewerActivity viewer = open(pdf(5, null), null);
        viewer.findViewById(R.id.ib_search).performClick();
        SearchActivity search = startedFromTheViewer(SearchActivity.class);
        EditText query = (EditText) search.findViewById(R.id.et_search);
        // The PDF text is lower case, so a match on "Revista" means the search ignores case.
        query.setText("Revista");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView results = (RecyclerView) search.findViewById(R.id.rv_search_results);
        waitFor(() -> results.getAdapter().getItemCount() == 3);
        View first = row(results, 0);
        // Result rows count pages from 1, so page index 1, which holds "revista e revista", shows
        // as Página 2 with 2 occurrences.
        assertEquals("Página 2", ((TextView) first.findViewById(R.id.tv_page_number)).getText().toString());
        assertEquals("Encontradas 2 occorrência(s)", ((TextView) first.findViewById(R.id.tv_occurrences_count)).getText().toString());
        assertEquals("Página 4", ((TextView) row(results, 1).findViewById(R.id.tv_page_number)).getText().toString());
        waitForThumbnail(first);
        waitForThumbnail(row(results, 1));
        // Row 1 is page index 3, so the viewer is expected back on pager item 3.
        row(results, 1).performClick();
        returnResult(search);
        assertEquals(3, pager(viewer).getCurrentItem());
    }

    @Test
    public void tableOfContentsListsTheOutlineAndAPickJumps() throws Exception {
        PDFViewerActivity viewer = open(pdf(5, null), null);
        viewer.findViewById(R.id.ib_open_toc).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.ListView entries = ((AlertDialog) dialog).getListView();
        assertEquals("Capa", ((TextView) entries.getAdapter().getView(0, null, entries)).getText().toString());
        assertEquals("Artigo", ((TextView) entries.getAdapter().getView(1, null, entries)).getText().toString());
        // Item 1 is the Artigo bookmark, which points at page 3.
        shadowOf(entries).performItemClick(1);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(3, pager(viewer).getCurrentItem());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void shareSendsTheCurrentPageAsAJpegThroughTheFileProvider() throws Exception {
        PDFViewerActivity viewer = open(pdf(5, null), null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.ib_share).performClick();
        // Sharing finishes later than the click, so the test polls until an activity has been
        // started.
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent send = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.multitema.google.openline.fileprovider/images/shareimage.jpg", image.toString());
        File jpeg = new File(viewer.getCacheDir(), "images/shareimage.jpg");
        assertTrue(jpeg.length() > 0);

        // With no folder to write the image in, the share ends and its progress goes.
        jpeg.delete();
        jpeg.getParentFile().delete();
        // A plain file now sits where the images folder was, so the folder cannot be made again.
        jpeg.getParentFile().createNewFile();
        viewer.findViewById(R.id.ib_share).performClick();
        // The click shows a progress dialog at once, and the test only waits for it to close.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void aTapOnALinkThatNoAppOpensLeavesTheReaderOpen() throws Exception {
        PDFViewerActivity viewer = open(pdf(5, null), null);
        // With this set, Robolectric's startActivity throws ActivityNotFoundException when no
        // activity resolves the intent, as for a video link that no app opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Fragment first = viewer.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> ((PageFragment) fragment).getPosition() == 0).findFirst().get();
        SubsamplingScaleImageView page = (SubsamplingScaleImageView) first.getView().findViewById(R.id.iv_page);
        // The page is ready once drawn after its layout, which frames do not always do here.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            page.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            return page.isReady();
        });
        // The bottom half of page 0 links to a video.
        PointF video = page.sourceToViewCoord(page.getSWidth() / 2f, page.getSHeight() * 0.75f);
        // A down and an up 10 ms apart at one point make a tap.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, video.x, video.y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, video.x, video.y, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(!viewer.isFinishing());
    }

    @Test
    public void aTurnKeepsThePageOfADocumentWithoutSpreads() throws Exception {
        File wide = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wide.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 5; i++) {
                // 300 by 200 pages are wider than tall, a document shown without spreads, so item
                // 3 is page 3 in both orientations.
                doc.addPage(new PDPage(new PDRectangle(300, 200)));
            }
            doc.save(wide);
        }
        pager(open(wide, null)).setCurrentItem(3);
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange recreates the activity, so controller.get returns the new one, whose
        // pager must be waited for again.
        controller.configurationChange();
        PDFViewerActivity turned = controller.get();
        waitFor(() -> pager(turned).getAdapter() != null);
        assertEquals(3, pager(turned).getCurrentItem());
    }

    @Test
    public void aPageChangeBroadcastsThePagesAndTheTimeOnThePreviousOneFromTheFirst() throws Exception {
        final List<Intent> events = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, new IntentFilter(PDFViewerActivity.GA_EVENT_PAGE_CHANGED));
        // Built here instead of through open, to pass the issue title instead of a password.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf(5, null))).putExtra(PDFViewerActivity.EXTRA_ISSUE_TITLE, "N.º 7");
        controller = Robolectric.buildActivity(PDFViewerActivity.class, intent).setup();
        final PDFViewerActivity viewer = controller.get();
        waitFor(() -> pager(viewer).getAdapter() != null);
        // Stays 300 ms on page 0, so the time sent for it is at least 300.
        Thread.sleep(300);
        pager(viewer).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.size());
        // The event lists the page that was left, 0, and carries the issue title through.
        assertEquals(List.of(0), events.get(0).getIntegerArrayListExtra(PDFViewerActivity.GA_EVENT_PAGE_CHANGED_PAGES));
        assertTrue(events.get(0).getLongExtra(PDFViewerActivity.GA_EVENT_PAGE_CHANGED_TIME, 0) >= 300);
        assertEquals("N.º 7", events.get(0).getStringExtra(PDFViewerActivity.EXTRA_ISSUE_TITLE));
    }

    @Test
    public void aProtectedPdfOpensWithItsPasswordOnly() throws Exception {
        File locked = pdf(5, "segredo");
        // A wrong password makes the viewer finish instead of showing pages; the same file then
        // opens with the right one.
        assertTrue(open(locked, "errada").isFinishing());
        assertEquals(5, pager(open(locked, "segredo")).getAdapter().getCount());
    }
}
