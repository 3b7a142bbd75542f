/*
 * Describes one page image request, identified by document id, page and the double-page and
 * thumbnail flags, along with the views and targets waiting for it and the bitmap once found.
 * Equality and hashing use only the identifying fields, so repeated requests for one page merge
 * through addTask and shrink through removeTask, and compareTo orders tasks by visibility, then by
 * thumbnail flag.
 */
package com.garlano.pdfreader.rendering;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

public class PageLoadingTask implements Comparable<PageLoadingTask> {

    public final String mDocumentUUID;
    public final int mPage;
    public final boolean mIsDoublePage;
    public final boolean mIsThumbnail;
    /**
     * Weak references keep a queued task from holding views alive; WeakReference uses identity
     * equality, so the same view added by two merged tasks gets two entries.
     */
    public final HashSet<WeakReference<ImageView>> mImagesViews = new HashSet<>();
    public final HashSet<PageLoadingTarget> mTargets = new HashSet<>();

    public Bitmap mImage;

    /**
     * Not final: addTask can raise it, which changes compareTo.
     */
    public boolean mIsVisible = false;

    /**
     * A null view or target adds nothing; a task with neither has no actions and the worker skips
     * it.
     */
    public PageLoadingTask(String documentUUID, int page, boolean isDoublePage, boolean isThumbnail, boolean isVisible, ImageView imageView, PageLoadingTarget target) {
        this.mDocumentUUID = documentUUID;
        this.mPage = page;
        this.mIsDoublePage = isDoublePage;
        this.mIsThumbnail = isThumbnail;
        this.mIsVisible = isVisible;
        if (imageView != null) {
            mImagesViews.add(new WeakReference<>(imageView));
        }
        if (target != null) {
            mTargets.add(target);
        }
    }

    public PageLoadingTask(String documentUUID, int page, boolean isDoublePage, boolean isThumbnail) {
        this(documentUUID, page, isDoublePage, isThumbnail, false, null, null);
    }

    public String getDocumentUUID() {
        return mDocumentUUID;
    }

    public int getPage() {
        return mPage;
    }

    public boolean isDoublePage() {
        return mIsDoublePage;
    }

    public boolean isThumbnail() {
        return mIsThumbnail;
    }

    /**
     * A reference whose view was collected still counts.
     */
    public boolean hasActions() {
        return !mTargets.isEmpty() || !mImagesViews.isEmpty();
    }

    public Bitmap getImage() {
        return mImage;
    }

    public void setImage(Bitmap image) {
        mImage = image;
    }

    public HashSet<WeakReference<ImageView>> getImageViews() {
        return mImagesViews;
    }

    public HashSet<PageLoadingTarget> getTargets() {
        return mTargets;
    }

    /**
     * For document "d", page 3, double page, not thumbnail, the key is "d_3_1_0".
     */
    public String getCacheKey() {
        return String.format(Locale.US, "%s_%d_%d_%d", mDocumentUUID, mPage, mIsDoublePage ? 1 : 0, mIsThumbnail ? 1 : 0);
    }

    public void addTask(PageLoadingTask task) {
        if (task != null) {
            mTargets.addAll(task.getTargets());
            mImagesViews.addAll(task.getImageViews());
            // Visibility is an OR, so once any merged request was visible the task stays visible.
            mIsVisible |= task.mIsVisible;
        }
    }

    public void removeTask(PageLoadingTask task) {
        if (task != null) {
            // Targets are matched by their own equals.
            mTargets.removeAll(task.getTargets());
            // References are compared by the view they hold, since a cancel wraps the view anew.
            for (WeakReference<ImageView> view : task.getImageViews()) {
                Iterator<WeakReference<ImageView>> images = mImagesViews.iterator();
                while (images.hasNext()) {
                    if (images.next().get() == view.get()) {
                        images.remove();
                    }
                }
            }
        }
    }

    @Override
    public int compareTo(@NonNull PageLoadingTask another) {
        if (this.mIsVisible && !another.mIsVisible) {
            return 1;
        } else if (!this.mIsVisible && another.mIsVisible) {
            return -1;
        } else if (!this.mIsThumbnail && another.mIsThumbnail) {
            return 1;
        } else if (this.mIsThumbnail && !another.mIsThumbnail) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Views, targets, visibility and image are ignored.
        return o instanceof PageLoadingTask
                && this.mDocumentUUID.equals(((PageLoadingTask) o).mDocumentUUID)
                && this.mPage == ((PageLoadingTask) o).mPage
                && this.mIsDoublePage == ((PageLoadingTask) o).mIsDoublePage
                && this.mIsThumbnail == ((PageLoadingTask) o).mIsThumbnail;
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals(), so equal tasks meet in hash-based collections.
        return getCacheKey().hashCode();
    }
}
