package com.garlano.magmanager.ui.activities;

import android.widget.ListView;

import com.garlano.magmanager.model.StoreComponent;
import com.garlano.magmanager.util.TargetSettingsUtils;
import com.multitema.google.openline.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import storeserver.StoreServer;

import static com.garlano.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    private StoreServer server;
    private ActivityController<StoreActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = StoreServer.startWithSampleData();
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
        waitFor(() -> list(store).getCount() > 0);
        return store;
    }

    private static ListView list(StoreActivity store) {
        return (ListView) store.findViewById(R.id.store_list);
    }

    private static List<String> titles(StoreActivity store) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(store).getCount(); i++) {
            titles.add(((StoreComponent) list(store).getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void listsTheMagazinesComponents() {
        StoreActivity store = startStore();
        assertEquals("Openline", store.getTitle().toString());
        assertEquals(List.of("Openline n.º 101", "Openline n.º 102", "Site da Openline", "Openline Cultura"), titles(store));
    }
}
