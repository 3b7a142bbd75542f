/*
 * Shows search results as a RecyclerView list, one row per matching page with a page label, an
 * occurrence count and a thumbnail. One extra row after the results is a loading indicator. The
 * row count is always the result count plus one, so the last position is always that loading row.
 * Callers replace the results with addResults or clear, and show or hide the loading row with
 * setIsLoading. Thumbnails load through PageLoadingManager for the shared PDF's document UUID. A
 * tap on a result row reports its page index to the registered OnPageClickedListener.
 */
package com.garlano.pdfreader.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlano.pdfreader.R;
import com.garlano.pdfreader.pdf.PDF;
import com.garlano.pdfreader.rendering.PageLoadingManager;
import com.shockwave.pdfium.PdfDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int VIEW_TYPE_RESULT = 0;
    private final static int VIEW_TYPE_LOADING = 1;

    /**
     * May stay null, in which case taps on results do nothing.
     */
    private OnPageClickedListener mOnPageClickedListener;
    private final ArrayList<PdfDocument.SearchResult> mSearchResults = new ArrayList<>();
    /**
     * Read only when the last row is bound; setIsLoading rebinds that row to apply a change.
     */
    private boolean mIsLoading = false;

    public interface OnPageClickedListener {
        void onPageClicked(int page);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_RESULT:
                holder = new ResultViewHolder(inflater.inflate(R.layout.search_result, parent, false));
                break;
            case VIEW_TYPE_LOADING:
                holder = new LoadingViewHolder(inflater.inflate(R.layout.search_result_loading, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LoadingViewHolder) {
            // GONE keeps the loading row in the list but takes up no space when no search is
            // running.
            holder.itemView.setVisibility(mIsLoading? View.VISIBLE : View.GONE);
        } else if (holder instanceof ResultViewHolder) {
            // Every position below the last one indexes mSearchResults. With 3 results, for
            // example, positions 0 to 2 are results and position 3 is the loading row.
            final PdfDocument.SearchResult item = mSearchResults.get(position);
            ResultViewHolder resultViewHolder = (ResultViewHolder) holder;
            // The page index is shown plus one, so index 0 is labelled as page 1.
            resultViewHolder.tvPage.setText(String.format(Locale.US, "P\u00e1gina %d", item.getPageIdx() + 1));
            resultViewHolder.tvOccurrencesCount.setText(String.format(Locale.US, "Encontradas %d occorr\u00eancia(s)", item.getOccurrencesCount()));
            // A reused holder still holds the previous page's thumbnail, which is recycled and
            // cleared so it does not show while the new one loads.
            PageLoadingManager.recycleIfPossible(resultViewHolder.ivPageThumb.getDrawable());
            resultViewHolder.ivPageThumb.setImageResource(0);
            // The flags follow the argument order of PageFragment's thumbnail call: not a double
            // page, thumbnail flag set, and the flag that PageFragment fills from its user-visible
            // hint forced to true.
            PageLoadingManager.loadImage(
                    PDF.sharedInstance().getDocUUID(),
                    (int) item.getPageIdx(),
                    false,
                    true,
                    true,
                    resultViewHolder.ivPageThumb);
        }

    }

    // The last item is always the loading indicator
    @Override
    public int getItemViewType(int position) {
        // With no results the count is 1, so position 0 is the loading row.
        return position == getItemCount() - 1? VIEW_TYPE_LOADING : VIEW_TYPE_RESULT;
    }

    @Override
    public int getItemCount() {
        // The extra row exists even when not loading; it is then bound as GONE.
        return mSearchResults.size() + 1;
    }

    public void setOnPageClickedListener(OnPageClickedListener onPageClickedListener) {
        mOnPageClickedListener = onPageClickedListener;
    }

    public void setIsLoading(boolean isLoading) {
        mIsLoading = isLoading;
        // Only the loading row is rebound; result rows are left as they are.
        notifyItemChanged(getItemCount() - 1);
    }

    public void addResults(List<PdfDocument.SearchResult> searchResults) {
        mSearchResults.clear();
        mSearchResults.addAll(searchResults);
        // Rebinds every row, including the loading row, which keeps its current visibility.
        notifyDataSetChanged();
    }

    public void clear() {
        mSearchResults.clear();
        notifyDataSetChanged();
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView tvPage;
        public final TextView tvOccurrencesCount;
        public final ImageView ivPageThumb;

        public ResultViewHolder(View itemView) {
            super(itemView);
            tvPage = (TextView) itemView.findViewById(R.id.tv_page_number);
            tvOccurrencesCount = (TextView) itemView.findViewById(R.id.tv_occurrences_count);
            ivPageThumb = (ImageView) itemView.findViewById(R.id.iv_page_thumb);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is NO_POSITION while the list is being changed, and the check
            // keeps -1 from being used as an index. Only result rows use this holder, so a valid
            // position points into mSearchResults.
            if (mOnPageClickedListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) mOnPageClickedListener
                    .onPageClicked((int) mSearchResults.get(getAdapterPosition()).getPageIdx());
        }
    }

    /**
     * The loading row has no child views to bind; only its itemView's visibility changes.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
