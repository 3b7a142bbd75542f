/*
 * Lets the user type a query, runs it against the shared PDF in the background, lists the matching
 * pages, and returns the chosen page to the caller as an activity result. The search button and
 * the keyboard's search action both call reloadSearch. That method cancels any running search,
 * empties the adapter, shows its loading row and starts a new SearchAsyncTask. The task's result
 * replaces the adapter's list and hides the loading row. Tapping a result sets RESULT_OK with its
 * page index under RESULT_PAGE and finishes.
 */
package com.garlano.pdfreader.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garlano.pdfreader.R;
import com.garlano.pdfreader.pdf.PDF;
import com.garlano.pdfreader.ui.adapters.SearchAdapter;
import com.shockwave.pdfium.PdfDocument;

import java.util.List;

public class SearchActivity extends AppCompatActivity
        implements SearchAdapter.OnPageClickedListener, View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Extra key for the raw page index of the tapped result; the list labels that same page one
     * higher.
     */
    public static final String RESULT_PAGE = "PagesGridActivity.RESULT_PAGE";

    private EditText mEtSearch;
    private SearchAdapter mAdapter;

    /**
     * The latest search task, kept so that the next search can cancel it first.
     */
    private SearchAsyncTask mSearchTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mEtSearch.setOnEditorActionListener(this);
        RecyclerView rvResults = (RecyclerView) findViewById(R.id.rv_search_results);
        rvResults.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SearchAdapter();
        mAdapter.setOnPageClickedListener(this);
        rvResults.setAdapter(mAdapter);
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.ib_search).setOnClickListener(this);
    }

    @Override
    public void onPageClicked(int page) {
        Intent data = new Intent();
        data.putExtra(RESULT_PAGE, page);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_search:
                reloadSearch();
                break;
            default:
                break;
        }
    }

    private void reloadSearch() {
        String searchString = mEtSearch.getText().toString();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so results from an
        // older query cannot overwrite the list of a newer one.
        if (mSearchTask != null) mSearchTask.cancel(true);
        if (mAdapter != null) {
            // Emptying the list first leaves only the loading row visible while the new query
            // runs.
            mAdapter.clear();
            mAdapter.setIsLoading(true);
        }
        mSearchTask = new SearchAsyncTask();
        // executeParallel uses the thread pool instead of the serial executor, so a new search
        // does not queue behind an older task that is still inside getSearchResults.
        AsyncTaskCompat.executeParallel(mSearchTask, searchString);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed; returning false for other actions leaves them to
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            reloadSearch();
            return true;
        }
        return false;
    }

    private class SearchAsyncTask extends AsyncTask<String, Void, List<PdfDocument.SearchResult>> {

        @Override
        protected List<PdfDocument.SearchResult> doInBackground(String... params) {
            // Cancellation is checked only before the lookup starts.
            if (params.length == 0 || isCancelled()) return null;
            return PDF.sharedInstance().getSearchResults(params[0]);
        }

        @Override
        protected void onPostExecute(List<PdfDocument.SearchResult> searchResults) {
            // A null result leaves the adapter untouched, so the loading row stays shown.
            if (mAdapter != null && searchResults != null) {
                // addResults replaces the list rather than appending to it, so only this query's
                // pages appear.
                mAdapter.addResults(searchResults);
                mAdapter.setIsLoading(false);
            }
        }
    }
}
