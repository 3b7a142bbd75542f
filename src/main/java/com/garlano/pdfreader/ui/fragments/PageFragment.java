/*
 * Shows one page, or a double page, of the document named in its arguments. A quick thumbnail goes
 * in an ImageView and the full render in a zoomable SubsamplingScaleImageView. Both images are
 * requested in onStart and again when the fragment becomes visible to the user; in onStop the
 * requests are cancelled and the bitmaps recycled. The full page arrives through the
 * PageLoadingTarget callbacks. onLoadingFinished installs it with a gesture detector that maps a
 * single tap to bitmap coordinates and follows the link at that point. A tap can jump pages, open
 * a URL or video, or toggle the viewer's bars, so the host must be a PDFViewerActivity.
 */
package com.garlano.pdfreader.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlano.pdfreader.R;
import com.garlano.pdfreader.pdf.PDF;
import com.garlano.pdfreader.rendering.PageLoadingManager;
import com.garlano.pdfreader.rendering.PageLoadingTarget;
import com.garlano.pdfreader.ui.activities.PDFViewerActivity;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.shockwave.pdfium.PdfDocument;

public class PageFragment extends Fragment implements View.OnClickListener, PageLoadingTarget {

    private static final String TAG = PageFragment.class.getSimpleName();
    /**
     * Argument keys read back by getPosition, getDocUUID and isDoublePage.
     */
    private static final String EXTRA_POSITION = "PageFragment.EXTRA_POSITION";
    private static final String EXTRA_UUID = "PageFragment.EXTRA_UUID";
    private static final String EXTRA_DOUBLE_PAGE = "PageFragment.EXTRA_DOUBLE_PAGE";

    private SubsamplingScaleImageView mIvPage;
    private ImageView mIvPageThumb;
    /**
     * The full-page bitmap shown in mIvPage, held here so it can be recycled when it is replaced
     * or when the fragment stops.
     */
    private Bitmap mIvPageBitmap;

    /**
     * The values are stored as arguments, so they survive the system recreating the fragment.
     */
    public static PageFragment newInstance(String uuid, int position, boolean doublePage) {
        Bundle args = new Bundle();
        args.putString(EXTRA_UUID, uuid);
        args.putInt(EXTRA_POSITION, position);
        args.putBoolean(EXTRA_DOUBLE_PAGE, doublePage);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public int getPosition() {
        // Without arguments, the defaults are page 0, single page and an empty UUID.
        return getArguments() != null ? getArguments().getInt(EXTRA_POSITION, 0) : 0;
    }

    public boolean isDoublePage() {
        return getArguments() != null && getArguments().getBoolean(EXTRA_DOUBLE_PAGE, false);
    }

    public String getDocUUID() {
        return getArguments() != null ? getArguments().getString(EXTRA_UUID) : "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_page, container, false);
        mIvPageThumb = (ImageView) v.findViewById(R.id.iv_page_thumb);
        mIvPageThumb.setOnClickListener(this);
        mIvPage = (SubsamplingScaleImageView) v.findViewById(R.id.iv_page);
        mIvPage.setMaxScale(4.0F);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The full page is requested with the thumbnail flag false, then the thumbnail with it
        // true. Both pass whether the page is currently visible to the user.
        PageLoadingManager.loadImage(
                getDocUUID(),
                getPosition(),
                isDoublePage(),
                false, getUserVisibleHint(),
                this);
        PageLoadingManager.loadImage(
                getDocUUID(),
                getPosition(),
                isDoublePage(),
                true, getUserVisibleHint(),
                mIvPageThumb);
    }

    /**
     * Becoming visible requests both images again with the visible flag forced true. Leaving
     * resets zoom and pan, so the page reopens unzoomed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            PageLoadingManager.loadImage(
                    getDocUUID(),
                    getPosition(),
                    isDoublePage(),
                    false, true,
                    this);
            PageLoadingManager.loadImage(
                    getDocUUID(),
                    getPosition(),
                    isDoublePage(),
                    true, true,
                    mIvPageThumb);
        } else if (mIvPage != null) {
            // The hint can arrive before onCreateView, when mIvPage is still null.
            mIvPage.resetScaleAndCenter();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels with the same keys the loads used, so pending work does not deliver into this
        // fragment after it stops.
        PageLoadingManager.cancel(getDocUUID(), getPosition(), isDoublePage(), false, this);
        PageLoadingManager.cancel(getDocUUID(), getPosition(), isDoublePage(), true, mIvPageThumb);
        // The view's image is released and the field cleared only when recycleIfPossible reports
        // that it recycled the bitmap.
        if (PageLoadingManager.recycleIfPossible(mIvPageBitmap)) {
            if (mIvPage != null) mIvPage.recycle();
            mIvPageBitmap = null;
        }
        if (mIvPageThumb != null) {
            mIvPageThumb.setImageResource(0);
            PageLoadingManager.recycleIfPossible(mIvPageThumb.getDrawable());
        }
    }

    /**
     * A thumbnail tap toggles the viewer's bars; the cast requires a PDFViewerActivity host.
     */
    @Override
    public void onClick(View v) {
        ((PDFViewerActivity) getActivity()).toggleBars();
    }

    /**
     * Nothing is shown while loading; the thumbnail remains as the placeholder.
     */
    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingFailed() {

    }

    @Override
    public void onLoadingFinished(Bitmap bitmap) {
        // The previous full-page bitmap is recycled before it is replaced, so repeated loads do
        // not hold two.
        PageLoadingManager.recycleIfPossible(mIvPageBitmap);
        mIvPageBitmap = bitmap;
        if (mIvPageBitmap != null && mIvPage != null) {

            // A new detector is built for each finished load, and the touch listener set below
            // replaces any earlier one.
            final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    // isReady is false until the view knows its source size; taps before that are
                    // consumed and do nothing.
                    if (mIvPage.isReady()) {
                        // Converts the touch point to bitmap pixels, taking zoom and pan into
                        // account. At scale 2 with no pan, for example, a tap at view point (100,
                        // 50) becomes source point (50, 25).
                        PointF sCoord = mIvPage.viewToSourceCoord(event.getX(), event.getY());
                        // The bitmap's width and height go with the point, so the lookup gets the
                        // point together with the size it was measured in.
                        PdfDocument.Link link = PDF.sharedInstance().getLinkPoint(
                                getPosition(),
                                mIvPage.getSWidth(),
                                mIvPage.getSHeight(),
                                (int) sCoord.x, (int) sCoord.y,
                                isDoublePage()
                        );
                        // Checks run in order: destination page, then video, then plain URL. A tap
                        // with no link toggles the bars, as a thumbnail tap does.
                        if (link.hasDestPage()) {
                            ((PDFViewerActivity) getActivity()).jumpToPage((int) link.getDestPage(), true);
                        } else if (link.isVideo()) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setDataAndType(
                                    Uri.parse(link.getUrl()),
                                    "video/*");
                            openLink(browserIntent);
                        } else if (link.hasUrl()) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl()));
                            openLink(browserIntent);
                        } else {
                            ((PDFViewerActivity) getActivity()).toggleBars();
                        }
                    }
                    // The tap is always consumed, even when the view was not ready.
                    return true;
                }
            });

            // cachedBitmap leaves recycling of the bitmap to this fragment rather than to the
            // view.
            mIvPage.setImage(ImageSource.cachedBitmap(mIvPageBitmap));
            mIvPage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // If this listener returns true, the view's own touch handling is skipped for
                    // that event.
                    return gestureDetector.onTouchEvent(event);
                }
            });
            // The full-page view becomes visible only once a bitmap is set.
            mIvPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A link that no installed app opens is left unopened.
     */
    private void openLink(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
