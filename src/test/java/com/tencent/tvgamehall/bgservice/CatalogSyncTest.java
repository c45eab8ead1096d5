package com.tencent.tvgamehall.bgservice;

import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.AppInfo;
import com.tencent.common.data.AppSet;
import com.tencent.common.data.RecommendInfo;
import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;
import com.tencent.tvgamehall.helper.AppManager;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The catalog sync: AppManager asks the service, DataInfoBgManager fetches from the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class CatalogSyncTest {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private final List<Boolean> mUpdates = new CopyOnWriteArrayList<>();
    private final AppManager.AppManagerObserver mObserver = new AppManager.AppManagerObserver() {
        public void onAppDataUpdated(boolean isPreLoadLocal, boolean isSucc) {
            mUpdates.add(isSucc);
        }

        public void onAppAdded(String pkgName) {
        }

        public void onAppRemoved(String packageName) {
        }

        public void onAppInstallFailed(String pkgName) {
        }

        public void onAppDownloadChange(String pkgName, int state) {
        }
    };

    /** One request for data, as AppManager sends it to the service; returns what the UI is told. */
    private boolean sync() throws Exception {
        mUpdates.clear();
        BgServiceHelper.getInstance().generalInterface(2, null);
        assertTrue(HostSupport.waitFor(() -> !mUpdates.isEmpty(), 20000));
        return mUpdates.get(0);
    }

    private static List<Integer> ids(List<AppInfo> apps) {
        List<Integer> ids = new ArrayList<>();
        for (AppInfo app : apps) ids.add(app.getTvGameId());
        return ids;
    }

    @Test
    public void syncFillsDatabaseAndAppManagerFailureKeepsOldData() throws Exception {
        AppManager.getInstance().addObserver(mObserver);
        // AppManager's own request, made when the service connects, ends first (Robolectric drops
        // its answer when an earlier test ended before it came).
        assertTrue(HostSupport.waitFor(() -> BgServiceHelper.getInstance().isServerConnected(), 5000));
        ShadowLooper.idleMainLooper();
        HostSupport.waitFor(() -> !AppManager.getInstance().isLoadingNetData(), 5000);
        DbManager db = DbManager.getInstance();
        for (Class<?> table : new Class<?>[] {AppInfo.class, AppSet.class, RecommendInfo.class}) db.deleteAll(table);
        String servedData = System.getProperty("standin.data");
        try {
            // First start with the servers failing: nothing stored, the UI told of the failure.
            System.setProperty("standin.data", mTemp.newFolder().getPath());
            assertEquals(false, sync());
            assertNull(db.queryAll(AppInfo.class));

            // The servers answer with a game that lacks "commonSet": it is stored with the others.
            Path catalog = Paths.get(servedData == null ? "stubs/standin/data" : servedData, "catalog");
            Path altered = Files.createDirectory(mTemp.newFolder().toPath().resolve("catalog"));
            for (String name : new String[] {"sets.json", "recommends.json"}) Files.copy(catalog.resolve(name), altered.resolve(name));
            JSONArray games = new JSONArray(new String(Files.readAllBytes(catalog.resolve("games.json")), StandardCharsets.UTF_8));
            games.getJSONObject(1).remove("commonSet");
            Files.write(altered.resolve("games.json"), games.toString().getBytes(StandardCharsets.UTF_8));
            System.setProperty("standin.data", altered.getParent().toString());
            assertEquals(true, sync());
            assertTrue(ids(AppManager.getInstance().getAppList()).containsAll(Arrays.asList(1001, 1002, 1003)));
            assertEquals(Arrays.asList(1001, 1002, 1003), ids(db.queryAll(AppInfo.class)));

            // The servers answer: the games this TV's channel sees, their sets and tiles.
            restore(servedData);
            assertEquals(true, sync());
            assertEquals(Arrays.asList(1001, 1002, 1003), ids(db.queryAll(AppInfo.class)));
            assertEquals(3, db.queryAll(AppSet.class).size());
            assertEquals(4, db.queryAll(RecommendInfo.class).size());
            assertTrue(ids(AppManager.getInstance().getAppList()).containsAll(Arrays.asList(1001, 1002, 1003)));
            assertEquals("all", AppManager.getInstance().getAppSets().get(0).getSetTag());
            assertEquals(Arrays.asList(1001, 1002, 1003), AppManager.getInstance().getTvGameIdListTagAll());
            assertEquals(4, AppManager.getInstance().getRecommendInfos().size());
            assertEquals("1002 1003 ", SharedPreferencesUtil.getData(HallApplication.getApplication(), "MyGameRecomAppList", ""));

            // The servers fail again: the stored catalog stays and the UI is told.
            System.setProperty("standin.data", mTemp.newFolder().getPath());
            sync();
            assertEquals(Arrays.asList(1001, 1002, 1003), ids(db.queryAll(AppInfo.class)));
            assertEquals(3, AppManager.getInstance().getAppSets().size());
            assertTrue(ids(AppManager.getInstance().getAppList()).containsAll(Arrays.asList(1001, 1002, 1003)));
        } finally {
            restore(servedData);
            AppManager.getInstance().removeObserver(mObserver);
        }
    }

    private static void restore(String servedData) {
        if (servedData == null) {
            System.clearProperty("standin.data");
        } else {
            System.setProperty("standin.data", servedData);
        }
    }
}
