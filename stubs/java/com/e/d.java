// Stand-in for the ORM's record base class (Sugar ORM style), over android.database.sqlite: one
// table per record class, named and with columns from its instance fields by c.d's rule, and an
// auto-increment ID. Tables are created on first use; values are bound as parameters.
package com.e;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rendaro.netdoctor.MyApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class d {

    private static final String DATABASE_NAME = "netdoctor.db";

    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> createdTables = new HashSet<Class<?>>();

    private Long id;

    /** Inserts this record, or replaces its row (same ID or unique value); -1 on failure. */
    public long save() {
        ContentValues values = new ContentValues();
        if (id != null) {
            values.put("ID", id);
        }
        for (Field field : fields(getClass())) {
            put(values, com.e.c.d.a(field.getName()), read(field, this));
        }
        long rowId = db(getClass()).insertWithOnConflict(table(getClass()), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId != -1) {
            id = rowId;
        }
        return rowId;
    }

    /** Deletes this record's row. */
    public boolean delete() {
        return id != null && db(getClass()).delete(table(getClass()), "ID = ?",
                new String[]{String.valueOf(id)}) == 1;
    }

    public static long save(d record) {
        return record.save();
    }

    /** Saves all the records in one transaction. */
    public static <T extends d> void saveInTx(Collection<T> records) {
        if (records.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db(records.iterator().next().getClass());
        db.beginTransaction();
        try {
            for (T record : records) {
                record.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Updates the row whose unique fields match the record's, or inserts the record. */
    public static long update(d record) {
        Class<?> type = record.getClass();
        ContentValues values = new ContentValues();
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<String>();
        for (Field field : fields(type)) {
            String column = com.e.c.d.a(field.getName());
            if (field.isAnnotationPresent(com.e.a.f.class)) {
                where.append(where.length() > 0 ? " AND " : "").append(column).append(" = ?");
                args.add(String.valueOf(read(field, record)));
            } else {
                put(values, column, read(field, record));
            }
        }
        int rows = where.length() == 0 ? 0 : db(type).update(table(type), values,
                where.toString(), args.toArray(new String[args.size()]));
        return rows > 0 ? rows : record.save();
    }

    public static <T extends d> List<T> find(Class<T> type, String whereClause,
            String... whereArgs) {
        return list(type, whereClause, whereArgs, null, null);
    }

    public static int deleteAll(Class<?> type, String whereClause, String... whereArgs) {
        return db(type).delete(table(type), whereClause, whereArgs);
    }

    /** Runs a query on the record class's table: the select builder's work. */
    public static <T> List<T> list(Class<T> type, String whereClause, String[] whereArgs,
            String orderBy, String limit) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = db(type).query(table(type), null, whereClause, whereArgs, null, null,
                orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                T record = type.getDeclaredConstructor().newInstance();
                ((d) record).id = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
                for (Field field : fields(type)) {
                    int index = cursor.getColumnIndex(com.e.c.d.a(field.getName()));
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(record, value(cursor, index, field.getType()));
                    }
                }
                list.add(record);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String table(Class<?> type) {
        return com.e.c.d.a(type.getSimpleName());
    }

    /** The app's database, with the table of this class created if it is not yet there. */
    private static synchronized SQLiteDatabase db(Class<?> type) {
        Context app = MyApplication.getAppContext();
        if (database == null || context != app || !database.isOpen()) {
            context = app;
            database = app.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            createdTables.clear();
        }
        if (createdTables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(table(type)).append(" (ID INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(type)) {
                sql.append(", ").append(com.e.c.d.a(field.getName())).append(' ')
                        .append(columnType(field.getType()));
                if (field.isAnnotationPresent(com.e.a.f.class)) {
                    sql.append(" UNIQUE");
                }
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }

    /** The instance fields of the record class and its superclasses below this one. */
    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != d.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String columnType(Class<?> type) {
        if (type == boolean.class || type == Boolean.class || type == int.class
                || type == Integer.class || type == long.class || type == Long.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class
                || type == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private static Object read(Field field, Object record) {
        try {
            return field.get(record);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Long) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, String.valueOf(value));
        }
    }

    private static Object value(Cursor cursor, int index, Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getString(index);
    }
}
