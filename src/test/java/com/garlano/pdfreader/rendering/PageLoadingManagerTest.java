/*
 * Drives the static PageLoadingManager through its load chain: a thumbnail is rendered from the
 * open document and written to the cache folder, then served from memory, then, after a stop and a
 * restart with the document closed, read back from disk. A second test checks that a cancel
 * matches the queued task for the same view.
 */
package com.garlano.pdfreader.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.garlano.pdfreader.TestPdfs;
import com.garlano.pdfreader.pdf.PDF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.garlano.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PageLoadingManagerTest {

    private static Bitmap loadThumbnail(String uuid) {
        // One-element arrays act as mutable holders that the anonymous target can write to.
        // waitFor polls them until either callback has fired, and a failure returns null.
        final Bitmap[] loaded = new Bitmap[1];
        final boolean[] failed = new boolean[1];
        PageLoadingManager.loadImage(uuid, 1, false, true, true, new PageLoadingTarget() {
            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onLoadingFinished(Bitmap bitmap) {
                loaded[0] = bitmap;
            }

            @Override
            public void onLoadingFailed() {
                failed[0] = true;
            }
        });
        waitFor(() -> loaded[0] != null || failed[0]);
        return loaded[0];
    }

    @Test
    public void aThumbnailIsRenderedOnceThenServedFromMemoryAndAfterAStopFromDisk() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = TestPdfs.write(new File(app.getFilesDir(), "chain.pdf"), 5, null);
        PDF.sharedInstance().setupCore(app);
        PDF.sharedInstance().open(Uri.fromFile(file), null);
        String uuid = PDF.sharedInstance().getDocUUID();
        PageLoadingManager.onStart(app);

        Bitmap rendered = loadThumbnail(uuid);
        // Rendering also leaves a file named after the document's uuid under pages/ in the cache
        // folder, which is what the disk step below reads.
        assertTrue(new File(app.getCacheDir(), "pages/" + uuid + "_1_0_1").exists());
        assertSame(rendered, loadThumbnail(uuid));
        // recycleIfPossible refuses the bitmap that the manager has just served from memory.
        assertFalse(PageLoadingManager.recycleIfPossible(rendered));

        // With the document closed nothing can be rendered: what comes now comes from the disk.
        PageLoadingManager.onStop();
        PDF.sharedInstance().close();
        PageLoadingManager.onStart(app);
        // onStart brings up three worker threads running PageLoadingManager's run, and the test
        // waits for all three before loading.
        waitFor(() -> workers() == 3);
        Bitmap fromDisk = loadThumbnail(uuid);
        assertNotSame(rendered, fromDisk);
        assertEquals(rendered.getWidth(), fromDisk.getWidth());
        // Nothing is cached for an unknown uuid and nothing can be rendered, so the target's
        // failure gives null.
        assertEquals(null, loadThumbnail("other-document"));
        // A bitmap the manager never handed out can be recycled.
        assertTrue(PageLoadingManager.recycleIfPossible(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
        PageLoadingManager.onStop();
        // After onStop the manager no longer holds the bitmap read from disk, so it too can be
        // recycled.
        assertTrue(PageLoadingManager.recycleIfPossible(fromDisk));
    }

    /** The stages' worker threads alive now. */
    private static long workers() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame ->
                frame.getClassName().equals(PageLoadingManager.class.getName()) && frame.getMethodName().equals("run"))).count();
    }

    @Test
    public void requestsForOnePageMeetInHashesAndACancelForItsViewEmptiesIt() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        PageLoadingTask queued = new PageLoadingTask("doc", 1, false, true, false, view, null);
        PageLoadingTask cancel = new PageLoadingTask("doc", 1, false, true, false, view, null);
        assertTrue(new HashSet<>(List.of(queued)).contains(cancel));
        queued.removeTask(cancel);
        assertFalse(queued.hasActions());
    }
}
