package com.tencent.common.anndatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 注解数据库：每个带 @Column 字段的类一张表（表名为类的简单名），主键相同的行在 insert 时被替换。
 * 表的 @InTable 版本记在 InTableVersion 表里，版本不同（或表还不存在）时删表重建。
 * 查询没有结果时返回 null。所有值都以 SQL 参数传入。
 */
public class DbManager {
    private static final String DB_NAME = "gamehall.db";
    private static final String VERSION_TABLE = "InTableVersion";

    private static DbManager sInstance;

    private final SQLiteOpenHelper mHelper;
    private final HashSet<Class<?>> mCheckedTables = new HashSet<Class<?>>();

    private DbManager(Context context) {
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + VERSION_TABLE + " (name TEXT PRIMARY KEY, version INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DbManager createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DbManager(context);
        }
        return sInstance;
    }

    public static DbManager getInstance() {
        return sInstance;
    }

    public static DbManager getInstance(Context context) {
        return createInstance(context);
    }

    public synchronized <T> List<T> queryAll(Class<T> cls) {
        return query(cls, null, null);
    }

    /** column 为 null 时查询全表。 */
    public synchronized <T> List<T> query(Class<T> cls, String column, Object value) {
        Cursor cursor = open(cls).query(quote(cls.getSimpleName()), null,
                column == null ? null : quote(column) + "=?",
                column == null ? null : new String[] { String.valueOf(value) }, null, null, null);
        List<T> list = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                T obj = cls.getDeclaredConstructor().newInstance();
                for (Field f : columns(cls)) {
                    Object v = read(cursor, cursor.getColumnIndexOrThrow(f.getName()), f.getType());
                    if (v != null || !f.getType().isPrimitive()) {
                        f.set(obj, v);
                    }
                }
                list.add(obj);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list.isEmpty() ? null : list;
    }

    public synchronized void insert(Object obj) {
        List<Field> fields = columns(obj.getClass());
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            names.append(i == 0 ? "" : ", ").append(quote(fields.get(i).getName()));
            marks.append(i == 0 ? "?" : ", ?");
            values[i] = get(fields.get(i), obj);
        }
        open(obj.getClass()).execSQL("INSERT OR REPLACE INTO " + quote(obj.getClass().getSimpleName())
                + " (" + names + ") VALUES (" + marks + ")", values);
    }

    public synchronized void insert(List<?> list) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object obj : list) {
                insert(obj);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** 按主键删除一行。 */
    public synchronized void delete(Object obj) {
        StringBuilder where = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (Field f : columns(obj.getClass())) {
            if (f.getAnnotation(Column.class).primaryKey()) {
                where.append(values.isEmpty() ? "" : " AND ").append(quote(f.getName())).append("=?");
                values.add(get(f, obj));
            }
        }
        open(obj.getClass()).execSQL("DELETE FROM " + quote(obj.getClass().getSimpleName())
                + " WHERE " + where, values.toArray());
    }

    public synchronized void delete(Class<?> cls) {
        deleteAll(cls);
    }

    public synchronized void delete(Class<?> cls, String column, Object value) {
        open(cls).delete(quote(cls.getSimpleName()), quote(column) + "=?",
                new String[] { String.valueOf(value) });
    }

    public synchronized void deleteAll(Class<?> cls) {
        open(cls).delete(quote(cls.getSimpleName()), null, null);
    }

    /** 第一次用到某个类时核对它的表版本，不同则删表重建。 */
    private SQLiteDatabase open(Class<?> cls) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (mCheckedTables.add(cls)) {
            String name = cls.getSimpleName();
            InTable inTable = cls.getAnnotation(InTable.class);
            int version = inTable == null ? 0 : inTable.version();
            Cursor cursor = db.rawQuery("SELECT version FROM " + VERSION_TABLE + " WHERE name=?",
                    new String[] { name });
            boolean same = cursor.moveToFirst() && cursor.getInt(0) == version;
            cursor.close();
            if (!same) {
                db.execSQL("DROP TABLE IF EXISTS " + quote(name));
                db.execSQL(createSql(cls));
                ContentValues row = new ContentValues();
                row.put("name", name);
                row.put("version", version);
                db.insertWithOnConflict(VERSION_TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        return db;
    }

    private static String createSql(Class<?> cls) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + quote(cls.getSimpleName()) + " (");
        StringBuilder keys = new StringBuilder();
        for (Field f : columns(cls)) {
            Class<?> t = f.getType();
            sql.append(quote(f.getName())).append(t == String.class ? " TEXT, "
                    : (t == float.class || t == Float.class || t == double.class || t == Double.class) ? " REAL, "
                    : " INTEGER, ");
            if (f.getAnnotation(Column.class).primaryKey()) {
                keys.append(keys.length() == 0 ? "" : ", ").append(quote(f.getName()));
            }
        }
        if (keys.length() > 0) {
            sql.append("PRIMARY KEY (").append(keys).append(')');
        } else {
            sql.setLength(sql.length() - 2);
        }
        return sql.append(')').toString();
    }

    private static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : cls.getDeclaredFields()) {
            if (f.isAnnotationPresent(Column.class)) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (c.isNull(i)) {
            return null;
        } else if (t == String.class) {
            return c.getString(i);
        } else if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == short.class || t == Short.class) {
            return c.getShort(i);
        } else if (t == byte.class || t == Byte.class) {
            return (byte) c.getInt(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        }
        return c.getDouble(i);
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }
}
