package com.tencent.common.anndatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.common.data.AppUseRecordInfo;
import com.tencent.common.data.OPTConfigInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbManagerTest {
    /** Two versions of one table, as an app update would bring them: both are named Row. */
    static class Before1 {
        @InTable(version = 1)
        public static class Row {
            @Column(primaryKey = true)
            public int id;
            @Column
            public String desc;
        }
    }

    static class After2 {
        @InTable(version = 2)
        public static class Row {
            @Column(primaryKey = true)
            public int id;
        }
    }

    private DbManager db;

    /** A new DbManager on the same file, as the next start of the app makes it. */
    @Before
    public void reopen() throws Exception {
        java.lang.reflect.Field instance = DbManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        DbManager.createInstance(RuntimeEnvironment.getApplication());
        db = DbManager.getInstance();
    }

    @Test
    public void insertReplacesTheRowWithTheSameKey() {
        db.insert(new AppUseRecordInfo(7, 100L, 1, 1, 0, null, "10001"));
        db.insert(Arrays.asList(new AppUseRecordInfo(7, 200L, 2, 2, 0, "code", null),
                new AppUseRecordInfo(8, 300L, 1, 0, 0, null, null)));

        List<AppUseRecordInfo> rows = db.query(AppUseRecordInfo.class, "tvGameId", 7);
        assertEquals(1, rows.size());
        assertEquals(200L, rows.get(0).getLastStartTime());
        assertEquals("code", rows.get(0).getWxAuthCode());
        assertEquals(2, db.queryAll(AppUseRecordInfo.class).size());

        // Both key columns count: the same id under another config is another row.
        OPTConfigInfo first = new OPTConfigInfo();
        first.id = 1;
        first.optConfigId = 5;
        OPTConfigInfo second = new OPTConfigInfo();
        second.id = 1;
        second.optConfigId = 6;
        second.isFocusable = true;
        db.insert(Arrays.asList(first, second));
        assertEquals(2, db.queryAll(OPTConfigInfo.class).size());
        db.delete(OPTConfigInfo.class, "optConfigId", 5);
        OPTConfigInfo left = db.queryAll(OPTConfigInfo.class).get(0);
        assertEquals(6, left.optConfigId);
        assertTrue(left.isFocusable);
        assertEquals(-1, left.nextUpFocusId);
    }

    @Test
    public void emptyResultsAreNull() {
        assertNull(db.queryAll(AppUseRecordInfo.class));
        AppUseRecordInfo record = new AppUseRecordInfo(7, 100L, 1, 1, 0, null, null);
        db.insert(record);
        assertNull(db.query(AppUseRecordInfo.class, "tvGameId", 8));
        db.delete(record);
        assertNull(db.query(AppUseRecordInfo.class, "tvGameId", 7));
        db.insert(record);
        db.deleteAll(AppUseRecordInfo.class);
        assertNull(db.queryAll(AppUseRecordInfo.class));
    }

    @Test
    public void aChangedVersionRebuildsTheTable() throws Exception {
        Before1.Row old = new Before1.Row();
        old.id = 1;
        old.desc = "kept while the version stays";
        db.insert(old);
        reopen();
        assertEquals("kept while the version stays", db.queryAll(Before1.Row.class).get(0).desc);

        reopen();
        assertNull(db.queryAll(After2.Row.class));
        After2.Row row = new After2.Row();
        row.id = 2;
        db.insert(row);
        assertEquals(2, db.queryAll(After2.Row.class).get(0).id);
    }
}
