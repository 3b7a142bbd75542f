/*
 * Shows every page of the open document as a thumbnail grid and returns the tapped page's index as
 * the activity result. The thumbnail count and images come from the PDF singleton through
 * PageLoadingManager, so the document has to be open already. PDFViewerActivity starts it for a
 * result and passes RESULT_PAGE to jumpToPage.
 */
package com.garlano.pdfreader.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlano.pdfreader.R;
import com.garlano.pdfreader.pdf.PDF;
import com.garlano.pdfreader.rendering.PageLoadingManager;

public class PagesGridActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The zero-based page index, not a pager position; the viewer converts it for spreads.
     */
    public static final String RESULT_PAGE = "PagesGridActivity.RESULT_PAGE";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pages_grid);

        int columns;

        // Six columns in landscape and four in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = 6;
        } else {
            columns = 4;
        }

        RecyclerView rvPages = (RecyclerView) findViewById(R.id.rv_pages);
        rvPages.setLayoutManager(new GridLayoutManager(this, columns));
        rvPages.setAdapter(new PagesIndexAdapter());

        findViewById(R.id.ib_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.ib_back) {
            finish();
        }
    }

    /**
     * One item per page of the document, taken from the total page count.
     */
    private class PagesIndexAdapter extends RecyclerView.Adapter<PagesIndexAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            return new ViewHolder(inflater.inflate(R.layout.grid_page, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // The recycled view's old drawable is released, then cleared so it shows no other page
            // while loading.
            PageLoadingManager.recycleIfPossible(holder.mIvPageThumb.getDrawable());

            holder.mIvPageThumb.setImageResource(0);

            PageLoadingManager.loadImage(PDF.sharedInstance().getDocUUID(), position, false, true, true, holder.mIvPageThumb);
        }

        @Override
        public int getItemCount() {

            return PDF.sharedInstance().getTotalPageCount();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final ImageView mIvPageThumb;

            public ViewHolder(View itemView) {
                super(itemView);

                mIvPageThumb = (ImageView) itemView.findViewById(R.id.iv_page_thumb);

                // The listener sits on the thumbnail image, not the whole row.
                mIvPageThumb.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {

                Intent data = new Intent();
                // getAdapterPosition gives the tapped page index, or -1 when the row is no longer
                // bound, which the viewer ignores.
                data.putExtra(RESULT_PAGE, getAdapterPosition());

                setResult(RESULT_OK, data);

                finish();
            }
        }
    }
}
