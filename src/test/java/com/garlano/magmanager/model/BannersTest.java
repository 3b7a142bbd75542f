/*
 * Tests banner parsing and display. BannersConfig turns lenient JSON into lists of left, right and
 * bottom banners, with a rotation time in milliseconds. BannerDisplayManager gets three detached
 * GONE roots. It shows the bottom root in portrait or a side root in landscape, and rotates
 * banners on the main looper. A tap goes out as a UserWansToOpenUrlEvent on the Otto bus, or to
 * the manager's listener for a full banner without a link. The test registers itself on the bus to
 * collect tapped URLs.
 */
package com.garlano.magmanager.model;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garlano.magmanager.otto.events.UserWansToOpenUrlEvent;
import com.garlano.magmanager.otto.util.BusProvider;
import com.multitema.google.openline.R;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BannersTest {

    /**
     * org.json accepts the unquoted keys and single quotes here. The config has two bottom banners
     * split into left and right halves, one left banner split into top and bottom, no right ones,
     * and 2.5 seconds between changes.
     */
    private static final String DIVIDED = "{banners_type:divided, time:2.5,"
            + " bottom:[{left:{url:'u:b1l'}, right:{url:'u:b1r'}}, {left:{url:'u:b2l'}, right:{url:'u:b2r'}}],"
            + " left:[{top:{url:'u:l1t'}, bottom:{url:'u:l1b'}}]}";

    private final List<String> urls = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private LinearLayout left;
    private LinearLayout right;
    private LinearLayout bottom;

    @Subscribe
    public void onUrl(UserWansToOpenUrlEvent event) {
        urls.add(event.getUrl());
    }

    @Before
    public void setUp() {
        // Registered before each test and unregistered after, so only this instance collects URLs
        // for its own test.
        BusProvider.getInstance().register(this);
        left = root(R.layout.banner_vertical);
        right = root(R.layout.banner_vertical);
        bottom = root(R.layout.banner_horizontal);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
    }

    private LinearLayout root(int layout) {
        LinearLayout root = new LinearLayout(context);
        // Roots start GONE, so a VISIBLE one shows the manager chose it.
        root.setVisibility(View.GONE);
        LayoutInflater.from(context).inflate(layout, root, true);
        return root;
    }

    private BannerDisplayManager start(String json) throws Exception {
        BannerDisplayManager manager = new BannerDisplayManager(left, right, bottom);
        // The config is set before start, which uses it to choose and fill the roots.
        manager.updateWithConfig(new BannersConfig(new JSONObject(json)));
        manager.start(context);
        return manager;
    }

    @Test
    public void aFullConfigHasOneBannerASideAndNoRotation() throws Exception {
        BannersConfig config = new BannersConfig(new JSONObject("{banners_type:full, left:'img-l', right:null, url:'u:full'}"));
        assertEquals(1, config.getLeftBanners().size());
        assertEquals(0, config.getRightBanners().size());
        assertEquals("u:full", config.getLeftBanners().get(0).getActionURL());
        // -1 marks a full config, whose banners do not rotate. A null config has no banners at
        // all.
        assertEquals(-1, config.getTimeBetweenChanges());
        assertTrue(!new BannersConfig(null).bannersExist());
    }

    @Test
    public void aDividedConfigSplitsBottomBannersLeftRightAndOthersTopBottom() throws Exception {
        BannersConfig config = new BannersConfig(new JSONObject(DIVIDED));
        assertEquals(2500, config.getTimeBetweenChanges());
        assertEquals("u:b2r", config.getBottomBanners().get(1).getRightBottomPart().getActionURL());
        assertEquals("u:l1t", config.getLeftBanners().get(0).getLeftTopPart().getActionURL());
        // A divided config without a time gives 0. A null entry in a list is dropped, while one
        // with empty parts is kept.
        assertEquals(0, new BannersConfig(new JSONObject("{banners_type:divided}")).getTimeBetweenChanges());
        assertEquals(1, new BannersConfig(new JSONObject("{banners_type:divided, left:[null, {top:{}, bottom:{}}]}")).getLeftBanners().size());
    }

    @Test
    public void portraitShowsTheBottomBannersInTurnAndATapPostsTheUrl() throws Exception {
        BannerDisplayManager manager = start(DIVIDED);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.GONE, left.getVisibility());
        bottom.findViewById(R.id.leftTopImageView).performClick();
        // After one 2.5 s interval the bottom root shows the second banner, so the same view now
        // posts u:b2l. The next interval wraps back to the first banner, whose right half posts
        // u:b1r.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        bottom.findViewById(R.id.leftTopImageView).performClick();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        bottom.findViewById(R.id.rightBottomImageView).performClick();
        assertEquals(List.of("u:b1l", "u:b2l", "u:b1r"), urls);
        manager.stop();
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheLeftBannersElseTheRightOnes() throws Exception {
        // In landscape, the left list is used when it has banners. The next config has only right
        // ones, and a fresh manager on the same roots shows the right root.
        start(DIVIDED);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        start("{banners_type:divided, right:[{top:{url:'u:r'}, bottom:{}}]}");
        assertEquals(View.VISIBLE, right.getVisibility());
    }

    @Test
    public void aFullBannerWithoutUrlOpensTheLogin() throws Exception {
        final boolean[] loginOpened = new boolean[1];
        BannerDisplayManager.BannerDisplayManagerListener listener = () -> loginOpened[0] = true;
        // The full banner has an image but no url.
        BannerDisplayManager manager = start("{banners_type:full, bottom:'file:///android_asset/none.png'}");
        // Set after start; only the later click needs the listener.
        manager.setListener(listener);
        View full = bottom.findViewById(R.id.fullHorizontalBanner);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(View.GONE, bottom.findViewById(R.id.dividedHorizontalBanner).getVisibility());
        full.performClick();
        // With no url, the tap goes to the listener and nothing is posted on the bus.
        assertTrue(loginOpened[0]);
        assertTrue(urls.isEmpty());

        // A divided config on the same bottom root switches it back from the full part to the
        // divided one.
        start(DIVIDED);
        assertEquals(View.VISIBLE, bottom.findViewById(R.id.dividedHorizontalBanner).getVisibility());
    }
}
