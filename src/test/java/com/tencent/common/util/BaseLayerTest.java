package com.tencent.common.util;

import android.app.Application;

import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.common.util.Constant.AccountType;
import com.tencent.common.util.NetHelper.HttpRequestType;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: URL shapes, account types, typed preference reads, the HTTP client's failure answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseLayerTest {

    @Test
    public void urlsAreShapedForWhatTheirCallersAppend() {
        // Callers append "a=b&..." to these, so each ends with '?'.
        for (HttpRequestType type : new HttpRequestType[] {HttpRequestType.Get_AppSet, HttpRequestType.Get_Update_Info,
                HttpRequestType.Get_HallUserLogin, HttpRequestType.Get_Recommends, HttpRequestType.Get_XGPage_Info}) {
            assertTrue(type + " " + NetHelper.getURLByRequestType(type), NetHelper.getURLByRequestType(type).endsWith("?"));
        }
        // A file name is appended to the app list's folder.
        assertTrue(NetHelper.getURLByRequestType(HttpRequestType.Get_AppList).endsWith("/"));
        // The host that the code writes as an IP address comes from the setting.
        String host = System.getProperty(NetHelper.IP_HOST_PROPERTY);
        if (NetHelper.checkIsTestEnv()) {
            assertTrue(NetHelper.getURLByRequestType(HttpRequestType.Get_AppSet).startsWith("http://" + host + "/"));
        }
        assertTrue(NetHelper.getURLByRequestType(HttpRequestType.Get_Client_Data).startsWith("http://" + host + "/"));
    }

    @Test
    public void accountTypeValueOfMapsUnknownToNone() {
        assertEquals(AccountType.ACCOUNT_QQ, AccountType.valueOf(1));
        assertEquals(AccountType.ACCOUNT_WX, AccountType.valueOf(2));
        assertEquals(AccountType.ACCOUNT_NONE, AccountType.valueOf(7));
        assertEquals(2, AccountType.ACCOUNT_WX.getValue());
    }

    @Test
    public void preferencesReadByTypeTokenOrDefault() {
        Application app = RuntimeEnvironment.getApplication();
        // A type token gives the type's empty value when nothing is stored, so unboxing callers don't throw.
        assertEquals(0, SharedPreferencesUtil.getData(app, "width", Integer.class));
        assertEquals("", SharedPreferencesUtil.getData(app, "url", String.class));
        assertEquals(0L, SharedPreferencesUtil.getData(app, "info.mUin", 0L));
        SharedPreferencesUtil.saveData(app, "width", 640);
        SharedPreferencesUtil.saveData(app, "info.mUin", 12345L);
        SharedPreferencesUtil.saveData(app, "key_show_upgrade", true);
        assertEquals(640, SharedPreferencesUtil.getData(app, "width", Integer.class));
        assertEquals(12345L, SharedPreferencesUtil.getData(app, "info.mUin", 0L));
        assertEquals(true, SharedPreferencesUtil.getData(app, "key_show_upgrade", false));
        SharedPreferencesUtil.removeData(app, "key_show_upgrade");
        assertFalse((Boolean) SharedPreferencesUtil.getData(app, "key_show_upgrade", false));
    }

    @Test
    public void httpClientAnswersNullOnFailure() throws Exception {
        BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(2);
        TvGameHallHttpClient.OnResponseListener listener = body ->
                answers.add(new Object[] {body == null ? "null" : body, Thread.currentThread().getName()});
        // Nothing listens on port 1 here: the connection is refused.
        assertTrue(TvGameHallHttpClient.getInstance().executeGet(listener, "http://127.0.0.1:1/appinfo/x.json", null));
        assertTrue(TvGameHallHttpClient.getInstance().executeGet(listener, "http://127.0.0.1:1/appinfo/y.json", null));
        Object[] first = answers.poll(20, TimeUnit.SECONDS);
        Object[] second = answers.poll(20, TimeUnit.SECONDS);
        assertEquals("null", first[0]);
        assertEquals("null", second[0]);
        // Answers come on one thread, so callers that count them don't race.
        assertEquals(first[1], second[1]);
        assertNull(TvGameHallHttpClient.getInstance().executePostSync("http://127.0.0.1:1/x", null, null));
    }
}
