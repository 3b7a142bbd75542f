/*
 * Runs StoreActivity end to end against a StoreServer holding sample data. Each test starts a
 * fresh server and points TargetSettingsUtils at it before the activity is built. The controller
 * is kept in a field so teardown can end whatever activity is left. Store loads run on background
 * tasks, so tests wait with waitFor on a visible outcome. Helpers drive the options menu, list
 * clicks and dialogs the way a user would.
 */
package com.garlano.magmanager.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlano.magmanager.issuetrack.IssueEvent;
import com.garlano.magmanager.issuetrack.IssuesEventsManager;
import com.garlano.magmanager.model.DocumentStatus;
import com.garlano.magmanager.model.Issue;
import com.garlano.magmanager.model.StoreComponent;
import com.garlano.magmanager.otto.events.RefreshRequestEvent;
import com.garlano.magmanager.otto.util.BusProvider;
import com.garlano.magmanager.services.LoginManager;
import com.garlano.magmanager.util.TargetSettingsUtils;
import com.garlano.pdfreader.ui.activities.PDFViewerActivity;
import com.google.iab.util.IabHelper;
import com.google.iab.util.SkuDetails;
import com.multitema.google.openline.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import storeserver.StoreServer;

import static com.garlano.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    private StoreServer server;
    /**
     * Null when no activity is alive. Tests that destroy their own activity set it back to null so
     * teardown does not destroy it twice.
     */
    private ActivityController<StoreActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Billing state is static and would otherwise leak between tests.
        IabHelper.reset();
        server = StoreServer.startWithSampleData();
        // Must come before the activity is built, since it loads from this URL once set up.
        TargetSettingsUtils.useStoreServer(server.url());
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private StoreActivity startStore() {
        controller = Robolectric.buildActivity(StoreActivity.class).setup();
        final StoreActivity store = controller.get();
        // The list fills only after the background load, so setup alone would leave it empty.
        waitFor(() -> list(store).getCount() > 0);
        return store;
    }

    private static ListView list(StoreActivity store) {
        return (ListView) store.findViewById(R.id.store_list);
    }

    private static StoreComponent component(StoreActivity store, int position) {
        return (StoreComponent) list(store).getItemAtPosition(position);
    }

    private static List<String> titles(StoreActivity store) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(store).getCount(); i++) {
            titles.add(component(store, i).getTitle());
        }
        return titles;
    }

    private static void choose(StoreActivity store, String menuTitle) {
        RoboMenu menu = new RoboMenu(store);
        // The menu is created and then prepared, so anything onPrepareOptionsMenu changes is in
        // place before titles are matched.
        store.onCreateOptionsMenu(menu);
        store.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(menuTitle)) {
                store.onOptionsItemSelected(item);
                // Both fragment managers are flushed, so a dialog shown through either one is open
                // when this returns.
                store.getSupportFragmentManager().executePendingTransactions();
                store.getFragmentManager().executePendingTransactions();
                return;
            }
        }
        // Failing when no title matches keeps a missing entry from passing silently.
        throw new AssertionError("no menu entry " + menuTitle);
    }

    private static Uri openedUrl(StoreActivity store) {
        Intent opened = shadowOf(store).getNextStartedActivity();
        // Every link must leave the app as an ACTION_VIEW intent, whose data is the URL opened.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return opened.getData();
    }

    /** A store load posts the reading times last: it has ended when the post is in and no task runs. */
    private void waitForTheLoadThatPosts(int postsBefore) {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // postsBefore must be read before the action that starts the load, or an earlier post
        // would end the wait.
        waitFor(() -> server.getTrackingReceived().size() > postsBefore && tasks.getActiveCount() == 0);
    }

    @Test
    public void listsTheMagazinesComponentsInItsColours() {
        StoreActivity store = startStore();
        assertEquals("Openline", store.getTitle().toString());
        // The sample data's order is two issues, then an external link, then an internal link. The
        // later tests click by these positions 0 to 3.
        assertEquals(List.of("Openline n.º 101", "Openline n.º 102", "Site da Openline", "Openline Cultura"), titles(store));
        View cell = list(store).getAdapter().getView(0, null, list(store));
        // A cell built without a view to reuse shows the status text Descarregar for issue 101,
        // which has no local file yet.
        assertEquals("Descarregar", ((TextView) cell.findViewById(R.id.issue_status)).getText().toString());
        assertEquals(0xFF19194C, ((TextView) cell.findViewById(R.id.issue_title)).getCurrentTextColor());
        assertEquals(0xFFF2F2F7, ((android.graphics.drawable.ColorDrawable) store.findViewById(R.id.store_root).getBackground()).getColor());
    }

    @Test
    public void aCategoryFiltersTheIssues() {
        StoreActivity store = startStore();
        choose(store, "Categorias");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView categories = (ListView) dialog.findViewById(R.id.dialog_categories_options_list_view);
        assertEquals("Economia", ((TextView) categories.getAdapter().getView(1, null, categories)).getText().toString());
        // Picking row 1, Economia, drops issue 102 but keeps both links, so the filter applies to
        // issues only.
        shadowOf(categories).performItemClick(1);
        assertEquals(List.of("Openline n.º 101", "Site da Openline", "Openline Cultura"), titles(store));
        assertFalse(dialog.isShowing());

        // A dialog restored with a recreated store keeps its list and reports to the new store.
        choose(store, "Categorias");
        // Recreating replaces the activity, so the restored one must load again before a row is
        // clicked.
        final StoreActivity restored = controller.recreate().get();
        waitFor(() -> list(restored).getCount() > 0);
        categories = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_categories_options_list_view);
        // Row 2 keeps 102 and drops 101, and the links again stay.
        shadowOf(categories).performItemClick(2);
        assertEquals(List.of("Openline n.º 102", "Site da Openline", "Openline Cultura"), titles(restored));
    }

    private static void logIn(StoreActivity store, String username, String password) {
        choose(store, "Entrar");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login_dialog_username_edit_text)).setText(username);
        ((EditText) dialog.findViewById(R.id.login_dialog_password_edit_text)).setText(password);
        dialog.findViewById(R.id.login_dialog_login_button).performClick();
    }

    @Test
    public void aWrongLoginIsRefusedARightOneKeptAndLogoutDropsIt() {
        StoreActivity store = startStore();
        logIn(store, "leitor", "errada");
        // The refusal arrives later, as a toast.
        waitFor(() -> "Utilizador ou palavra-passe inválidos".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginManager.getInstance().isUserLoggedIn());

        logIn(store, "leitor", "segredo");
        waitFor(() -> LoginManager.getInstance().isUserLoggedIn());
        // A kept login is stored in the LoginManager preferences, and all four components are
        // still listed.
        assertEquals("leitor", store.getSharedPreferences("LoginManager", 0).getString("username", null));
        assertEquals(4, list(store).getCount());

        int posts = server.getTrackingReceived().size();
        // Logging out leads to a store load that ends with a reading-time post, so the wait covers
        // it before the stored username is checked.
        choose(store, "Sair");
        waitForTheLoadThatPosts(posts);
        assertFalse(LoginManager.getInstance().isUserLoggedIn());
        assertEquals(null, store.getSharedPreferences("LoginManager", 0).getString("username", null));
    }

    @Test
    public void thePrivacyDialogShowsThePolicyUrl() {
        StoreActivity store = startStore();
        choose(store, "Privacidade");
        TextView link = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.menu_info_privacy_link);
        assertEquals(server.url() + "/privacy", link.getText().toString());
    }

    @Test
    public void theBannerOfTheOrientationShowsSizedToItsBannersAndATapOpensItsUrl() {
        StoreActivity store = startStore();
        View bottom = store.findViewById(R.id.bottom_banner_root);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.left_banner_root).getVisibility());
        // Time passes so the banner is laid out and resized. Its height is then half its width
        // times the factor, truncated to int.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals((int) (bottom.getWidth() / 2.0 * 0.5524862f), bottom.getLayoutParams().height);
        bottom.findViewById(R.id.rightBottomImageView).performClick();
        assertEquals("https://openline.example/loja", openedUrl(store).toString());

        Configuration landscape = new Configuration(store.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The same activity object is kept through the change. After it, the banners swap: left
        // shown, bottom gone.
        controller.configurationChange(landscape);
        assertEquals(View.VISIBLE, store.findViewById(R.id.left_banner_root).getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
    }

    @Test
    public void aCellReusedForALinkShowsNoCoverOfTheIssueBefore() {
        StoreActivity store = startStore();
        ListView list = list(store);
        // A cell first bound to issue 0 is then reused for the external link at position 2.
        View cell = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(2, cell, list);
        // A fresh cell for issue 0 starts a second cover load. Once that one has its image, any
        // load aimed at the first cell has been delivered too, so the empty cover shows the reuse
        // kept the issue's image out.
        final ImageView issueCover = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.issue_cover);
        // Picasso hands its images over in batches 200 ms apart: time goes on meanwhile.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return issueCover.getDrawable() != null;
        });
        assertNull(((ImageView) cell.findViewById(R.id.issue_cover)).getDrawable());
    }

    @Test
    public void anExternalLinkOpensItsUrl() {
        StoreActivity store = startStore();
        shadowOf(list(store)).performItemClick(2);
        assertEquals("https://openline.example/", openedUrl(store).toString());
    }

    @Test
    public void anInternalLinkShowsTheOtherMagazineAndBackTheRoot() {
        final StoreActivity store = startStore();
        // Position 3 is the internal link. The store switches to the other magazine in place,
        // changing both title and list.
        shadowOf(list(store)).performItemClick(3);
        waitFor(() -> "Openline Cultura".equals(store.getTitle().toString()));
        assertEquals(List.of("Cultura n.º 111"), titles(store));
        // Back from the inner magazine returns to the root instead of finishing the activity.
        store.onBackPressed();
        waitFor(() -> "Openline".equals(store.getTitle().toString()));
        assertFalse(store.isFinishing());
    }

    @Test
    public void noConnectionAServerErrorAndABrokenStoreEachGiveTheirMessage() {
        // Each case pairs a path appended to the server URL (null meaning no network) with the
        // toast it must bring. /privacy answers with the privacy page instead of store data.
        String[][] cases = {{null, "Sem ligação à internet"}, {"/missing", "O servidor da loja não respondeu como esperado"},
                {"/privacy", "Não foi possível carregar a loja"}};
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network is kept so the cases after the first can put it back.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        for (final String[] failure : cases) {
            ShadowToast.reset();
            TargetSettingsUtils.useStoreServer(server.url() + (failure[0] == null ? "" : failure[0]));
            shadowOf(connectivity).setActiveNetworkInfo(failure[0] == null ? null : network);
            controller = Robolectric.buildActivity(StoreActivity.class).setup();
            waitFor(() -> failure[1].equals(ShadowToast.getTextOfLatestToast()));
            // Whatever the failure, nothing is listed.
            assertEquals(0, list(controller.get()).getCount());
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    @Test
    public void aTapDownloadsAnIssueAndASecondTapOpensTheReaderOnIt() {
        // Set before the activity starts, since the first analytics log line reports the key.
        TargetSettingsUtils.FLURRY_API_KEY = "chave-openline";
        final StoreActivity store = startStore();
        final Issue issue = (Issue) component(store, 0);
        shadowOf(list(store)).performItemClick(0);
        // The status changes at once on the tap, while the download itself finishes later.
        assertEquals(DocumentStatus.DOWNLOADING, issue.getDocumentStatus());
        waitFor(() -> issue.getDocumentStatus() == DocumentStatus.READY);
        // The document is saved in the app's files directory, named after the issue id with a .pdf
        // suffix.
        File document = new File(store.getFilesDir(), "101.pdf");
        assertTrue(document.length() > 0);
        List<ShadowLog.LogItem> analytics = ShadowLog.getLogsForTag("FlurryAgent");
        assertEquals("Started with API key chave-openline", analytics.get(0).msg);
        assertTrue(analytics.get(1).msg.startsWith("Issue/Download"));

        // Now READY, the same tap opens the reader with the file's URI and the issue title instead
        // of downloading again.
        shadowOf(list(store)).performItemClick(0);
        Intent read = shadowOf(store).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(Uri.fromFile(document), read.getData());
        assertEquals("Openline n.º 101", read.getStringExtra(PDFViewerActivity.EXTRA_ISSUE_TITLE));
    }

    private static Dialog longPress(StoreActivity store, int position) {
        // Calls the long-click listener directly with a null view, so the handler must work from
        // the position alone.
        list(store).getOnItemLongClickListener().onItemLongClick(list(store), null, position, 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theDeletePromptRemovesTheIssueOnYesAndKeepsItOnNo() throws Exception {
        File document = new File(RuntimeEnvironment.getApplication().getFilesDir(), "102.pdf");
        // A file put in place before the store starts makes issue 102 load as READY.
        Files.write(document.toPath(), new byte[] {1});
        StoreActivity store = startStore();
        Issue issue = (Issue) component(store, 1);
        assertEquals(DocumentStatus.READY, issue.getDocumentStatus());

        ((AlertDialog) longPress(store, 1)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(document.exists());
        assertEquals(DocumentStatus.READY, issue.getDocumentStatus());

        ((AlertDialog) longPress(store, 1)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(document.exists());
        // Yes deletes the file and returns the issue to AVAILABLE.
        assertEquals(DocumentStatus.AVAILABLE, issue.getDocumentStatus());
    }

    private static void pageTime(StoreActivity store, long millis, Integer... pages) {
        Intent event = new Intent(PDFViewerActivity.GA_EVENT_PAGE_CHANGED)
                .putIntegerArrayListExtra(PDFViewerActivity.GA_EVENT_PAGE_CHANGED_PAGES, new ArrayList<>(List.of(pages)))
                .putExtra(PDFViewerActivity.GA_EVENT_PAGE_CHANGED_TIME, millis);
        // Sent as the reader reports page time: a list of page numbers and a duration in
        // milliseconds. Idling then lets the receiver run.
        LocalBroadcastManager.getInstance(store).sendBroadcast(event);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pageTimesReachTheServerAsMergedSecondsPerIssueAndPageWithTheDeviceId() throws Exception {
        // A file for 101 makes the tap open the reader instead of downloading. A fixed ANDROID_ID
        // makes the device field predictable.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "101.pdf").toPath(), new byte[] {1});
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        StoreActivity store = startStore();
        shadowOf(list(store)).performItemClick(0);
        pageTime(store, 2000, 0);
        pageTime(store, 1500, 0);
        pageTime(store, 3000, 1, 2);
        int sent = server.getTrackingReceived().size();
        // The refresh request starts a store load, and its reading-time post is the first one
        // after index sent.
        BusProvider.getInstance().post(new RefreshRequestEvent());
        waitForTheLoadThatPosts(sent);

        JSONObject posted = new JSONObject(server.getTrackingReceived().get(sent));
        assertEquals("a1b2c3d4", posted.getString("device"));
        JSONArray times = posted.getJSONArray("issuesTimes");
        Map<String, Double> seconds = new HashMap<>();
        for (int i = 0; i < times.length(); i++) {
            JSONObject time = times.getJSONObject(i);
            seconds.put(time.getInt("issueID") + "-" + time.getInt("page"), time.getDouble("seconds"));
        }
        // Times are merged per issue and page and sent in seconds. Page 0 gets 2000 + 1500 ms =
        // 3.5 s, and the 3000 ms shared by pages 1 and 2 goes in full to each page, 3.0 s apiece.
        assertEquals(Map.of("101-0", 3.5, "101-1", 3.0, "101-2", 3.0), seconds);
    }

    @Test
    public void theStorePausesAtOnceWhileItsPostOfReadingTimesHangs() throws Exception {
        // A saved reading event gives the store something to post when it loads.
        IssuesEventsManager.addIssueEvent(new IssueEvent(101, 0, 2f));
        IssuesEventsManager.sharedInstance().saveIssues(RuntimeEnvironment.getApplication());
        // The socket takes the post but never answers. Backlog 1 and a 20 s accept timeout stop
        // the test from hanging if no post comes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            silent.setSoTimeout(20000);
            TargetSettingsUtils.TRACKING_ISSUES_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/tracking";
            controller = Robolectric.buildActivity(StoreActivity.class).setup();
            // Once accepted here, the post is under way when pause is called.
            try (Socket post = silent.accept()) {
                // Without an answer in 5 s the post fails, so a pause that waits for it ends too.
                Executors.newSingleThreadScheduledExecutor().schedule(() -> { post.close(); return null; }, 5, TimeUnit.SECONDS);
                long start = System.nanoTime();
                controller.pause();
                // Pause must return within a second, well before the post fails at 5 s.
                assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(1));
            }
            // The list still fills, and the activity is resumed before teardown pauses it again.
            waitFor(() -> list(controller.get()).getCount() > 0);
            controller.resume();
        }
    }

    private static List<String> subscriptionRows(StoreActivity store) {
        choose(store, "Assinaturas");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            rows.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        // Dismissed so the next call finds a new dialog as the latest one.
        dialog.dismiss();
        return rows;
    }

    private static void buyFirstSubscription(StoreActivity store) {
        choose(store, "Assinaturas");
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        // Tapping a row starts the purchase activity for a result, and RESULT_OK is then fed back
        // to the store.
        Intent purchase = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(IabHelper.ACTION_PURCHASE, purchase.getAction());
        shadowOf(store).receiveResult(purchase, android.app.Activity.RESULT_OK, null);
    }

    @Test
    public void subscriptionsShowTheirPricesAndOnlyAnApprovedPurchaseIsBought() {
        IabHelper.offer(new SkuDetails("subs", "openline.assinatura.mensal", "4,99 €", "Mensal", "Um mês"));
        final StoreActivity store = startStore();
        // Prices arrive later, so the dialog is reopened until they show. The annual plan is not
        // offered and reads as unavailable.
        waitFor(() -> subscriptionRows(store).equals(List.of("Assinatura mensal - 4,99 €", "Assinatura anual - Indisponível")));

        buyFirstSubscription(store);
        // RESULT_OK alone does not buy: until purchases are approved, the row still shows the
        // price.
        assertEquals("Assinatura mensal - 4,99 €", subscriptionRows(store).get(0));

        IabHelper.approvePurchases(true);
        buyFirstSubscription(store);
        // With approval, the same flow marks the row bought and logs a Subscription/Buy analytics
        // event.
        assertEquals("Assinatura mensal - Comprado", subscriptionRows(store).get(0));
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(1).msg.startsWith("Subscription/Buy"));
    }
}
