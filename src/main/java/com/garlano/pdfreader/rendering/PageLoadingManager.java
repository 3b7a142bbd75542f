/*
 * Runs one loading stage per subclass instance. scheduleTask posts a task to a requests
 * HandlerThread, which merges it into an equal queued task or adds it to a priority queue, and a
 * worker thread takes tasks from that queue in compareTo order. The worker asks the subclass
 * getImage for each task: a bitmap is posted as finished, otherwise proceed may hand the task on,
 * and a false result is posted as failed. The static methods send every new request to the cache
 * stage and start, stop or cancel all three stages together, and tasks scheduled before start or
 * after stop are dropped.
 */
package com.garlano.pdfreader.rendering;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ImageView;

import java.util.concurrent.PriorityBlockingQueue;

public abstract class PageLoadingManager implements Runnable {

    /**
     * Grows past its initial capacity of 100; the requests thread adds and merges, the worker
     * takes, and cancelTask edits it from the caller's thread.
     */
    private final PriorityBlockingQueue<PageLoadingTask> mTasksQueue = new PriorityBlockingQueue<>(100);
    private final PageLoadingHandler mResponseHandler = new PageLoadingHandler();

    private Handler mRequestsHandler;
    /**
     * Cleared by stop so the worker loop ends; the interrupt in stop covers a worker blocked in
     * take().
     */
    private boolean mIsRunning = true;
    private HandlerThread mRequestsThread;
    private Thread mWorkerThread;

    protected PageLoadingManager() {
    }

    protected void start(Context context) {
        // Stopping first means a second start ends the old worker and requests thread before new
        // ones are made.
        stop();
        mIsRunning = true;
        mWorkerThread = new Thread(this);
        mWorkerThread.start();
        initRequestsThread();
    }

    protected void stop() {
        mIsRunning = false;
        // Wakes the worker from take(), so it ends instead of living on beside the next one.
        if (mWorkerThread != null) {
            mWorkerThread.interrupt();
        }
        quitRequestsThread();
    }

    protected void scheduleTask(PageLoadingTask task) {
        // Null before start and after stop, so the task is then dropped without any failure
        // message.
        if (mRequestsHandler != null) {
            mRequestsHandler
                    .obtainMessage(0, task)
                    .sendToTarget();
        }
    }

    @Override
    public void run() {
        PageLoadingTask task;
        // take() blocks until a task arrives or stop() interrupts it. Tasks whose views and targets
        // were all cancelled are skipped.
        while (mIsRunning) {
            try {
                task = mTasksQueue.take();
                if (task != null && task.hasActions()) {
                    Bitmap bitmap;
                    // A hit is posted as finished; on a miss a false proceed is posted as failed,
                    // and a true one leaves the reply to the stage that took the task.
                    if ((bitmap = getImage(task)) != null) {
                        task.setImage(bitmap);
                        mResponseHandler
                                .obtainMessage(PageLoadingHandler.MESSAGE_LOADING_FINISHED, task)
                                .sendToTarget();
                    } else if (!proceed(task)) {
                        mResponseHandler
                                .obtainMessage(PageLoadingHandler.MESSAGE_LOADING_FAILED, task)
                                .sendToTarget();
                    }
                }

            } catch (InterruptedException e) {
                // The interrupt from stop ends the worker thread.
                return;
            }
        }
    }

    protected abstract Bitmap getImage(PageLoadingTask task);

    /**
     * Returns true when the task was handed to another stage, false to have it reported as failed.
     */
    protected abstract boolean proceed(PageLoadingTask task);

    public static void loadImage(String docUUID, int page, boolean isDoublePage, boolean isThumbnail, boolean isVisible, ImageView iv) {
        CachePageLoadingManager.sInstance.scheduleTask(new PageLoadingTask(docUUID, page, isDoublePage, isThumbnail, isVisible, iv, null));
    }

    public static void loadImage(String docUUID, int page, boolean isDoublePage, boolean isThumbnail, boolean isVisible, PageLoadingTarget target) {
        CachePageLoadingManager.sInstance.scheduleTask(new PageLoadingTask(docUUID, page, isDoublePage, isThumbnail, isVisible, null, target));
    }

    @SuppressWarnings("unused")
    public static void cancel(String docUUID, int page, boolean isDoublePage, boolean isThumbnail, ImageView iv) {
        cancel(docUUID, page, isDoublePage, isThumbnail, iv, null);
    }

    public static void cancel(String docUUID, int page, boolean isDoublePage, boolean isThumbnail, PageLoadingTarget target) {
        cancel(docUUID, page, isDoublePage, isThumbnail, null, target);
    }

    /**
     * The task may sit in any stage's queue, so each is asked; equality ignores views, targets and
     * visibility, so the fresh tasks match queued ones.
     */
    public static void cancel(String docUUID, int page, boolean isDoublePage, boolean isThumbnail, ImageView iv, PageLoadingTarget target) {
        CachePageLoadingManager.sInstance.cancelTask(new PageLoadingTask(docUUID, page, isDoublePage, isThumbnail, false, iv, target));
        DiskPageLoadingManager.sInstance.cancelTask(new PageLoadingTask(docUUID, page, isDoublePage, isThumbnail, false, iv, target));
        PdfiumPageLoadingManager.sInstance.cancelTask(new PageLoadingTask(docUUID, page, isDoublePage, isThumbnail, false, iv, target));
    }

    /**
     * Returns true only when this call recycled the bitmap; a null bitmap stops at
     * canRecycleBitmap, which returns false for it.
     */
    public static boolean recycleIfPossible(Bitmap bitmap) {
        boolean recycled = false;
        if (CachePageLoadingManager.sInstance.canRecycleBitmap(bitmap)) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                recycled = true;
            }
        }
        return recycled;
    }

    public static boolean recycleIfPossible(Drawable d) {
        return d instanceof BitmapDrawable && recycleIfPossible(((BitmapDrawable) d).getBitmap());
    }

    public static void onStart(Context context) {
        CachePageLoadingManager.sInstance.start(context);
        PdfiumPageLoadingManager.sInstance.start(context);
        DiskPageLoadingManager.sInstance.start(context);
    }

    public static void onStop() {
        CachePageLoadingManager.sInstance.stop();
        PdfiumPageLoadingManager.sInstance.stop();
        DiskPageLoadingManager.sInstance.stop();
    }


    /**
     * The thread and handler are made only when missing, so after quitRequestsThread clears them a
     * fresh HandlerThread is built, as a finished thread cannot be started again.
     */
    @SuppressLint("HandlerLeak")
    public void initRequestsThread() {

        if (mRequestsThread == null) {
            mRequestsThread = new HandlerThread("Requests Thread");
        }

        if (!mRequestsThread.isAlive()) {
            mRequestsThread.start();
        }

        if (mRequestsHandler == null) {
            mRequestsHandler = new Handler(mRequestsThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    PageLoadingTask newTask = (PageLoadingTask) msg.obj;
                    PageLoadingTask existingTask = null;
                    // Scans the whole queue and keeps the last equal task found.
                    for (PageLoadingTask task : mTasksQueue) {
                        if (task != null && task.equals(newTask)) {
                            existingTask = task;
                        }
                    }
                    // merge into an already queued task for the same page, unless the worker has
                    // taken it meanwhile
                    if (existingTask != null && mTasksQueue.remove(existingTask)) {
                        // Removing and re-adding lets the queue reposition the merged task, whose
                        // visibility may have changed and which the queue does not reorder in
                        // place.
                        existingTask.addTask(newTask);
                        mTasksQueue.add(existingTask);
                    } else {
                        mTasksQueue.add(newTask);
                    }
                }
            };
        }
    }

    /**
     * Strips the given task's views and targets from each equal queued task; for example, a queued
     * task with view A and target T, cancelled for A, keeps T and stays queued.
     */
    public void cancelTask(PageLoadingTask t) {

        boolean remove = false;

        // remove Image View or listener from tasks
        for (PageLoadingTask task : mTasksQueue) {
            if (task != null && task.equals(t)) {
                task.removeTask(t);
                if (!task.hasActions()) {
                    remove = true;
                }
            }
        }

        // remove task from queue if have no actions
        if (remove) {
            mTasksQueue.remove(t);
        }
    }

    public void quitRequestsThread() {
        if (mRequestsThread != null) {
            // quit discards messages not yet handled, so tasks still waiting on the requests
            // thread never reach the queue.
            mRequestsThread.quit();
        }
        mRequestsThread = null;
        mRequestsHandler = null;
    }

}
