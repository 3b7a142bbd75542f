/*
 * Shows an opened PDF as a swipeable pager of page fragments, with a footer strip of page
 * thumbnails, a table-of-contents dialog, sharing of the current view as a JPEG, and jumps to
 * pages picked in the grid or search screens. onCreate opens the document on a background thread
 * through the PDF singleton, and setupViews wires the pager and footer only after that succeeds,
 * since both adapters read their counts from PDF. A pager position is a single page, or a spread
 * when shouldUseDoublePage is true in landscape, so every mapping between positions and page
 * indices passes the current mode to PDF. Time spent on each position is sent as a local broadcast
 * when the selection changes and when back is pressed.
 */
package com.garlano.pdfreader.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlano.pdfreader.R;
import com.garlano.pdfreader.pdf.PDF;
import com.garlano.pdfreader.rendering.PageLoadingManager;
import com.garlano.pdfreader.ui.adapters.TOCAdapter;
import com.garlano.pdfreader.ui.fragments.PageFragment;
import com.garlano.pdfreader.ui.recyclerview.layoutmanagers.WrapContentLinearLayoutManager;
import com.garlano.pdfreader.ui.widget.PageCurl;
import com.garlano.pdfreader.utils.PermissionHelpers;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDFViewerActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final String TAG = PDFViewerActivity.class.getSimpleName();

    /**
     * Request codes that let onActivityResult and onRequestPermissionsResult tell apart the grid,
     * search and share flows.
     */
    private static final int GRID_REQUEST_CODE = 1;
    private static final int SEARCH_REQUEST_CODE = 2;
    private static final int SHARE_PERMISSION_REQUEST_CODE = 3;

    /**
     * Optional extras; a missing password reaches PDF.open as null.
     */
    public static final String EXTRA_PASSWORD = "PDFViewerActivity.EXTRA_PASSWORD";
    public static final String EXTRA_ISSUE_TITLE = "PDFViewerActivity.EXTRA_ISSUE_TITLE";

    /**
     * Action and bundle keys for the page-time broadcast built in reportPageTime and sent by
     * sendEvent.
     */
    public static final String GA_EVENT_PAGE_CHANGED = "PDFViewerActivity.GA_EVENT_PAGE_CHANGED";
    public static final String GA_EVENT_PAGE_CHANGED_TIME = "PDFViewerActivity.GA_EVENT_PAGE_CHANGED_TIME";
    public static final String GA_EVENT_PAGE_CHANGED_PAGES = "PDFViewerActivity.GA_EVENT_PAGE_CHANGED_PAGES";
    public static final String GA_EVENT_PAGE_ISSUE_TITLE = "PDFViewerActivity.GA_EVENT_PAGE_ISSUE_TITLE";

    /**
     * Keys for the position and creation-time orientation written in onSaveInstanceState and read
     * in setupViews.
     */
    public static final String SAVED_POSITION = "PDFViewerActivity.SAVED_POSITION";
    public static final String SAVED_ORIENTATION = "PDFViewerActivity.SAVED_ORIENTATION";

    private FooterAdapter mFooterAdapter;
    private ViewPager mPager;
    /**
     * Starts false; toggleBars flips it before animating, so it holds the state the bars are
     * moving to.
     */
    private boolean mShowingBars = false;
    /**
     * Read on each onCreate, so after a rotation recreates the activity it holds the new
     * orientation while the saved bundle holds the old one.
     */
    private int mOriginalOrientation;
    /**
     * Paired with mSelectedPage. -1 until setupViews has set up the pager, so reportPageTime sends
     * nothing before a page is shown.
     */
    private long mSelectedPageAt = System.currentTimeMillis();
    /**
     * Pager position whose viewing time is being measured; -1 means no position is being timed.
     */
    private int mSelectedPage = -1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdf_viewer);

        // The loaders run while the viewer lives, also under the pages grid and the search, which
        // load their thumbnails through them. Paired with PageLoadingManager.onStop in onDestroy.
        PageLoadingManager.onStart(this);

        mOriginalOrientation = getResources().getConfiguration().orientation;

        // Non-cancelable indeterminate dialog that blocks the screen until opening ends either
        // way.
        final ProgressDialog progressDialog = ProgressDialog.show(PDFViewerActivity.this, "", "A carregar...", true, false);

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                try {
                    PDF.sharedInstance().setupCore(PDFViewerActivity.this);

                    // When the singleton already holds this URI, as after a recreation, the open
                    // document is reused instead of opened again.
                    if (!PDF.sharedInstance().isOpen(getIntent().getData())) {
                        PDF.sharedInstance().open(getIntent().getData(), getPassword());
                    }

                    return true;
                } catch (IOException e) {
                    // An IOException from setup or opening yields false, so onPostExecute finishes
                    // as well.
                    finish();

                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {

                if (success) {
                    // Views are set up on the UI thread only once the document is available,
                    // because the adapters and the TOC check query PDF.
                    setupViews(savedInstanceState);
                } else {
                    finish();
                }

                progressDialog.dismiss();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the loaders started in onCreate.
        PageLoadingManager.onStop();
    }

    @Override
    public void onBackPressed() {

        // Reports the last page's time first, while the document is still open for the page
        // lookup.
        reportPageTime();

        PDF.sharedInstance().close();

        // After the document is closed the adapter is detached, so the pager stops asking for
        // counts and fragments that read PDF.
        mPager.setAdapter(null);

        super.onBackPressed();
    }

    private void setupViews(Bundle savedInstanceState) {
        // Its count and fragments depend on shouldUseDoublePage, so a rotation changes what each
        // position means.
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(adapter);
        mPager.addOnPageChangeListener(this);
        mPager.setPageTransformer(false, new PageCurlPageTransformer());

        mFooterAdapter = new FooterAdapter();
        RecyclerView footer = (RecyclerView) findViewById(R.id.footer);
        footer.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        footer.setAdapter(mFooterAdapter);

        if (savedInstanceState != null) {

            // Defaults apply when no value was saved: position 0 and landscape.
            int previousPosition = savedInstanceState.getInt(SAVED_POSITION, 0);
            int previousOrientation = savedInstanceState.getInt(SAVED_ORIENTATION, Configuration.ORIENTATION_LANDSCAPE);

            int currentOrientation = mOriginalOrientation;

            // The index is converted only when the orientation changed for a document that can
            // show spreads, because only then does the meaning of a pager position change between
            // single pages and spreads.
            if (previousOrientation != currentOrientation && mPager != null && PDF.sharedInstance().canUseDoublePages()) {

                if (shouldUseDoublePage()) {
                    // Turning a single-page index into a spread index; for example, page 5 gives
                    // ceil(5 / 2) = 3 and page 4 gives 2, matching jumpToPage.
                    mPager.setCurrentItem((int) Math.ceil(previousPosition / 2f), false);
                } else {
                    // Turning a spread index back into a page index; for example, spread 3 gives 3
                    // + 3 - 1 = 5.
                    mPager.setCurrentItem(previousPosition + previousPosition - 1, false);
                }
            }
        }

        // ViewPager calls onPageSelected for no first item, so the page shown first is set here.
        mSelectedPage = mPager.getCurrentItem();
        // Starts timing the first shown position.
        mSelectedPageAt = System.currentTimeMillis();

        findViewById(R.id.ib_open_grid).setOnClickListener(this);
        findViewById(R.id.ib_open_toc).setOnClickListener(this);
        findViewById(R.id.ib_share).setOnClickListener(this);
        findViewById(R.id.ib_search).setOnClickListener(this);

        // The TOC button is hidden when the document reports no table of contents.
        if (!PDF.sharedInstance().tableOfContentsAvailable()) {
            findViewById(R.id.ib_open_toc).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Falls back to 0 when the pager was never set up, for example if state is saved before
        // the document finished opening.
        outState.putInt(SAVED_POSITION, mPager != null ? mPager.getCurrentItem() : 0);
        // Saves the orientation at creation, so the next instance can detect that a rotation
        // happened.
        outState.putInt(SAVED_ORIENTATION, mOriginalOrientation);
    }

    private String getPassword() {

        return getIntent() != null ? getIntent().getStringExtra(EXTRA_PASSWORD) : null;
    }

    private String getIssueTitle() {
        return getIntent() != null ? getIntent().getStringExtra(EXTRA_ISSUE_TITLE) : "";
    }

    /**
     * Fades header and footer in or out together over 250 ms, or switches them at once on older
     * platforms.
     */
    public void toggleBars() {

        mShowingBars = !mShowingBars;

        final View header = findViewById(R.id.header);
        final View footer = findViewById(R.id.footer);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            float alpha = mShowingBars ? 1f : 0f;

            // Both bars are made visible before the fade so a fade-in can be seen; the end action
            // sets the final visibility.
            header.setVisibility(View.VISIBLE);
            footer.setVisibility(View.VISIBLE);

            header.animate().alpha(alpha).setDuration(250).start();
            footer.animate()
                    .alpha(alpha)
                    .setDuration(250)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // mShowingBars is read when the fade ends, so a toggle during the
                            // animation sets the final visibility to the newest state.
                            header.setVisibility(mShowingBars ? View.VISIBLE : View.GONE);
                            footer.setVisibility(mShowingBars ? View.VISIBLE : View.GONE);
                        }
                    })
                    .start();
        } else {
            // Below Jelly Bean there is no withEndAction, so visibility changes with no fade.
            header.setVisibility(mShowingBars ? View.VISIBLE : View.GONE);
            footer.setVisibility(mShowingBars ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.ib_open_grid) {
            Intent intent = new Intent(this, PagesGridActivity.class);

            startActivityForResult(intent, GRID_REQUEST_CODE);
        } else if (id == R.id.ib_open_toc) {
            showTableOfContents();

        } else if (id == R.id.ib_share) {

            // When this returns false, sharing resumes in onRequestPermissionsResult under the
            // same request code.
            if (PermissionHelpers.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, SHARE_PERMISSION_REQUEST_CODE)) {
                share();
            }
        } else if (id == R.id.ib_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivityForResult(intent, SEARCH_REQUEST_CODE);
        }
    }

    private void share() {
        // The position is read on the UI thread before the background work starts.
        final int position = mPager.getCurrentItem();

        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "A preparar partilha...", true, false);
        new AsyncTask<Void, Void, Uri>() {

            @Override
            protected Uri doInBackground(Void... params) {

                Uri bitmapUri = null;

                try {
                    // A fixed file in the cache's images folder, overwritten on each share.
                    File imagesPath = new File(getCacheDir(), "images");
                    imagesPath.mkdirs();
                    File imageFile = new File(imagesPath, "shareimage.jpg");
                    imageFile.createNewFile();

                    // The bitmap covers the current position in the current mode, so a landscape
                    // spread shares both of its pages.
                    Bitmap bitmap = PDF.sharedInstance().getShareBitmap(position, shouldUseDoublePage());

                    FileOutputStream fos = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();

                    // The authority is the package name plus ".fileprovider" and has to match the
                    // provider the app declares.
                    bitmapUri = FileProvider.getUriForFile(PDFViewerActivity.this, String.format("%s.fileprovider", getPackageName()), imageFile);
                } catch (Exception e) {
                    // Any failure leaves bitmapUri null, which onPostExecute turns into a toast.
                    e.printStackTrace();
                }

                return bitmapUri;
            }

            @Override
            protected void onPostExecute(Uri uri) {
                progressDialog.dismiss();

                if (uri != null) {

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Lets the receiving app read the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(shareIntent);
                } else {
                    Toast.makeText(PDFViewerActivity.this, "Não foi possível partilhar a página", Toast.LENGTH_SHORT).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Updates the footer highlight, then reports time for the outgoing position before the new one
     * is stored and timed.
     */
    @Override
    public void onPageSelected(int position) {

        if (mFooterAdapter != null) {
            mFooterAdapter.setSelectedPosition(position);
        }

        reportPageTime();

        mSelectedPage = position;
        mSelectedPageAt = System.currentTimeMillis();
    }

    /**
     * Broadcasts how long the current position was shown, split evenly over its pages; for
     * example, a spread of pages 4 and 5 shown for 6000 ms sends pages [4, 5] with 3000 ms each.
     */
    public void reportPageTime() {

        if (mSelectedPage != -1) {

            long time = System.currentTimeMillis() - mSelectedPageAt;

            // Either side may be PAGE_NONE, such as a spread with one page; when both are, nothing
            // is sent.
            int leftPage = PDF.sharedInstance().getLeftPage(mSelectedPage, shouldUseDoublePage());
            int rightPage = PDF.sharedInstance().getRightPage(mSelectedPage, shouldUseDoublePage());

            ArrayList<Integer> pages = new ArrayList<>();

            if (leftPage != PDF.PAGE_NONE) {
                pages.add(leftPage);
            }

            if (rightPage != PDF.PAGE_NONE) {
                pages.add(rightPage);
            }

            if (!pages.isEmpty()) {

                Bundle b = new Bundle();
                b.putString(PDFViewerActivity.EXTRA_ISSUE_TITLE, getIssueTitle());
                b.putIntegerArrayList(PDFViewerActivity.GA_EVENT_PAGE_CHANGED_PAGES, pages);
                b.putLong(PDFViewerActivity.GA_EVENT_PAGE_CHANGED_TIME, time / pages.size());

                sendEvent(PDFViewerActivity.GA_EVENT_PAGE_CHANGED, b);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Spreads are used only in landscape and only when the document supports them.
     */
    private boolean shouldUseDoublePage() {
        return PDF.sharedInstance().canUseDoublePages() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Takes a page index and converts it to a pager position; in spread mode, page 7 becomes
     * ceil(7 / 2) = 4. Negative pages, which callers use for "none", are ignored, and the move is
     * posted with a 100 ms delay.
     */
    public void jumpToPage(final int page, final boolean animate) {

        if (page > -1 && mPager != null) {

            final int newPage = shouldUseDoublePage() ? (int) Math.ceil(page / 2f) : page;

            mPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPager.setCurrentItem(newPage, animate);
                }
            }, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GRID_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A missing extra or missing data gives -1, which jumpToPage ignores.
            int page = data != null ? data.getIntExtra(PagesGridActivity.RESULT_PAGE, -1) : -1;
            jumpToPage(page, true);
        } else if (requestCode == SEARCH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            final int page = data != null ? data.getIntExtra(SearchActivity.RESULT_PAGE, -1) : -1;
            jumpToPage(page, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Sharing continues only when the first requested permission was granted.
        if (requestCode == SHARE_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            share();
        }
    }

    /**
     * Acts only on PageCurl views; other page views are left as they are.
     */
    public static class PageCurlPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (page instanceof PageCurl) {

                // Translate the page to compensate the movement of the neighbor page.
                if (position > -1 && position < 1) {
                    // For a page half off screen (position 0.5, width 1000) this sets -500,
                    // cancelling the pager's slide so the curl factor alone shows the turn.
                    page.setTranslationX(-position * page.getWidth());
                } else {
                    // Pages out of range are reset so a reused view keeps no offset.
                    page.setTranslationX(0);
                }

                // Apply the page curl effect.
                if (position <= 1 && position >= -1) {
                    ((PageCurl) page).setCurlFactor(position);
                }
            }
        }
    }

    /**
     * Builds one PageFragment per pager position, either a page or a spread.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment gets the document id, its position and the current mode.
            return PageFragment.newInstance(PDF.sharedInstance().getDocUUID(), position, shouldUseDoublePage());
        }

        @Override
        public int getCount() {
            return PDF.sharedInstance().getPageCount(shouldUseDoublePage());
        }

        /**
         * Returning null here and ignoring restoreState means saved fragment states are never
         * restored, so after a recreation every page is rebuilt through getItem.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * Lists the bookmarks in a single-choice dialog; picking one jumps to its page and closes the
     * dialog.
     */
    private void showTableOfContents() {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);

        final TOCAdapter adapter = new TOCAdapter(this, PDF.sharedInstance().getTableOfContents());

        builderSingle.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                PdfDocument.Bookmark item = adapter.getItem(which);

                // A null bookmark gives -1, which jumpToPage ignores.
                long page = item != null ? item.getPageIdx() : -1;

                jumpToPage((int) page, true);

                dialog.dismiss();
            }
        });
        builderSingle.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builderSingle.show();
    }

    /**
     * Thumbnail strip with one item per document page in either mode; mSelectedPositions holds the
     * page indices of the current position, shown at full opacity while the others are dimmed.
     */
    private final class FooterAdapter extends RecyclerView.Adapter<FooterAdapter.ViewHolder> {

        /**
         * Held only while attached, so setSelectedPosition can scroll the strip.
         */
        public RecyclerView mRecyclerView;
        public final ArrayList<Integer> mSelectedPositions = new ArrayList<>();

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            mRecyclerView = recyclerView;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);

            mRecyclerView = null;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            return new ViewHolder(inflater.inflate(R.layout.footer_page, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {

            // A non-empty payload comes from setSelectedPosition and updates only the opacity,
            // without reloading the thumbnail.
            if (payloads == null || payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.ivPage.setAlpha(mSelectedPositions.contains(position) ? 1f : .5f);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // The recycled row's old drawable is released before a new thumbnail is requested.
            PageLoadingManager.recycleIfPossible(holder.ivPage.getDrawable());

            holder.ivPage.setAlpha(mSelectedPositions.contains(position) ? 1f : .5f);

            holder.tvPageNumber.setText(String.valueOf(position + 1));

            // Clears the image so a reused row does not show another page while the new one loads.
            holder.ivPage.setImageResource(0);

            PageLoadingManager.loadImage(PDF.sharedInstance().getDocUUID(), position, false, true, false, holder.ivPage);
        }

        @Override
        public int getItemCount() {
            return PDF.sharedInstance().getTotalPageCount();
        }

        /**
         * Takes a pager position and highlights its pages; for example, in spread mode a spread of
         * two pages highlights both, then the strip scrolls to the first.
         */
        public void setSelectedPosition(int position) {

            // The old selection is copied before clearing so those rows can be dimmed again.
            ArrayList<Integer> previousSelectedPositions = new ArrayList<>(mSelectedPositions);

            mSelectedPositions.clear();

            int leftPage = PDF.sharedInstance().getLeftPage(position, shouldUseDoublePage());

            if (leftPage != PDF.PAGE_NONE) {
                mSelectedPositions.add(leftPage);
            }

            int rightPage = PDF.sharedInstance().getRightPage(position, shouldUseDoublePage());

            if (rightPage != PDF.PAGE_NONE) {
                mSelectedPositions.add(rightPage);
            }

            // Old and new rows are both notified with a payload, so only their opacity changes.
            for (Integer i : previousSelectedPositions) {
                notifyItemChanged(i, true);
            }

            for (Integer i : mSelectedPositions) {
                notifyItemChanged(i, true);
            }

            if (mRecyclerView != null && !mSelectedPositions.isEmpty()) {
                mRecyclerView.scrollToPosition(mSelectedPositions.get(0));
            }
        }

        /**
         * A tap passes the row's page index to jumpToPage, which maps it to a spread when needed;
         * NO_POSITION is -1 and is ignored there.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            final ImageView ivPage;
            final TextView tvPageNumber;

            public ViewHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);

                ivPage = (ImageView) itemView.findViewById(R.id.iv_page);
                tvPageNumber = (TextView) itemView.findViewById(R.id.tv_page_number);
            }

            @Override
            public void onClick(View v) {
                jumpToPage(getAdapterPosition(), true);
            }
        }
    }

    /**
     * Sends the bundle as a local broadcast whose action is the event name, so only receivers in
     * this app's process get it.
     */
    public void sendEvent(String action, Bundle bundle) {

        Intent intent = new Intent(action);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
