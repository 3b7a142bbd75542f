/*
 * Drives one full app start under Robolectric and reports on it. The store server starts with
 * sample data and every app address is re-pointed to it. The splash is built from the launcher
 * intent, and the intent it starts opens the store. After waiting for the list and then for every
 * visible image, the test prints the rows, visible banners and menu titles, and writes a PNG of
 * the window. Each step needs the one before it: the store intent comes from the splash, and the
 * printout comes from the loaded list.
 */
package com.garlano;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlano.magmanager.model.StoreComponent;
import com.garlano.magmanager.ui.activities.SplashActivity;
import com.garlano.magmanager.ui.activities.StoreActivity;
import com.garlano.magmanager.util.TargetSettingsUtils;
import com.multitema.google.openline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import storeserver.StoreServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: the store server's replacement on 127.0.0.1, the
 * launcher's intent to the splash, the store it hands over to; then prints what the store shows
 * and saves a screenshot. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StoreServer server = StoreServer.startWithSampleData();
        // Must come before any activity is built, so every request the app makes goes to this
        // server instead of the default address set at class load.
        TargetSettingsUtils.useStoreServer(server.url());
        System.out.println("Store server replacement: " + server.url());
        Context context = RuntimeEnvironment.getApplication();

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advances the main looper's clock by one second, so delayed work the splash posted can
        // run and start the next activity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Null when the splash started nothing; the next line then throws and the run fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash finished: " + splash.isFinishing() + ", then " + next.getComponent().getShortClassName());

        // Built from the splash's own intent, so whatever extras it carries reach the store.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, next).setup().get();
        ListView list = (ListView) store.findViewById(R.id.store_list);
        // The list fills from work done off the main thread; waitFor keeps the main looper running
        // until rows appear.
        TestSupport.waitFor(() -> list.getCount() > 0);
        // The covers and banners come in through Picasso's own threads; frames go on meanwhile.
        TestSupport.waitFor(() -> {
            // Each poll advances 16 ms, about one frame at 60 per second, so posted frame and
            // animation work keeps running.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return imagesShown(store);
        });
        // Picasso fades each image in over 200 ms.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        System.out.println("Title: " + store.getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh cell, so every row is printed,
            // including rows not on screen.
            View cell = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) cell.findViewById(R.id.issue_title)).getText()
                    + " [" + ((TextView) cell.findViewById(R.id.issue_status)).getText() + "]");
        }
        int[] bannerRoots = {R.id.left_banner_root, R.id.right_banner_root, R.id.bottom_banner_root};
        for (int root : bannerRoots) {
            if (store.findViewById(root).getVisibility() == View.VISIBLE) {
                // getResourceEntryName prints the id's name, for example left_banner_root.
                System.out.println("Banners shown: " + context.getResources().getResourceEntryName(root));
            }
        }
        Menu menu = new RoboMenu(context);
        store.onCreateOptionsMenu(menu);
        // Both callbacks are called as the framework would call them, so changes made while
        // preparing the menu show in the titles.
        store.onPrepareOptionsMenu(menu);
        StringBuilder entries = new StringBuilder("Menu:");
        for (int i = 0; i < menu.size(); i++) {
            entries.append(" [").append(menu.getItem(i).getTitle()).append(']');
        }
        System.out.println(entries);

        View screen = store.getWindow().getDecorView();
        // The qualifiers give a 360 by 640 dp screen at xhdpi's 2x density, that is, 720 by 1280
        // pixels.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory. FileOutputStream does not create folders,
        // so target must already exist.
        File png = new File("target/store-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
        server.stop();
    }

    /** Whether each cell on screen shows its component's cover and the shown banners their images. */
    private static boolean imagesShown(StoreActivity store) {
        ListView list = (ListView) store.findViewById(R.id.store_list);
        // Starts false when no cell is laid out yet, so an empty list keeps the wait going.
        boolean shown = list.getChildCount() > 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i is adapter position firstVisible + i, since the list only holds children for
            // rows on screen.
            StoreComponent component = (StoreComponent) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            // A component with an empty cover needs no image; any other needs a drawable set on
            // its cover view.
            shown &= component.getCover().isEmpty() || ((ImageView) list.getChildAt(i).findViewById(R.id.issue_cover)).getDrawable() != null;
        }
        int[] bannerRoots = {R.id.left_banner_root, R.id.right_banner_root, R.id.bottom_banner_root};
        int[] bannerImages = {R.id.leftTopImageView, R.id.rightBottomImageView, R.id.fullVerticalBanner, R.id.fullHorizontalBanner};
        for (int root : bannerRoots) {
            for (int image : bannerImages) {
                ImageView view = (ImageView) store.findViewById(root).findViewById(image);
                // Each banner root's layout holds only some of these ids, so null views are
                // skipped. Views hidden themselves or under a GONE root are skipped too, since
                // isShown also checks ancestors.
                shown &= view == null || !view.isShown() || view.getDrawable() != null;
            }
        }
        return shown;
    }
}
