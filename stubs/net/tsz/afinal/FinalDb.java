// Stand-in for afinal (net.tsz.afinal.FinalDb): a small object store over android.database.sqlite.
// One table per entity class, named after the class's full name with '.' (and '$') replaced by '_';
// one column per non-static, non-@Transient field (up to Object) that has a getter (getX/isX) and is a
// String, int/Integer, long/Long, double/Double, float/Float or boolean/Boolean (stored as 0/1).
// The key is the @Id field, else the field named "id" (an int/Integer key is INTEGER PRIMARY KEY
// AUTOINCREMENT and is set back into the entity on save). Where strings are used as given.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {

    private static final String DEFAULT_DB_NAME = "afinal.db";
    private static final Map<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    private final Context appContext;
    private final SQLiteOpenHelper helper;
    private final Set<String> createdTables = new HashSet<String>();

    private FinalDb(Context appContext, String dbName) {
        this.appContext = appContext;
        this.helper = new SQLiteOpenHelper(appContext, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static FinalDb create(Context context) {
        return create(context, DEFAULT_DB_NAME);
    }

    /** One FinalDb per database name (made anew when the application context changes). */
    public static synchronized FinalDb create(Context context, String dbName) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        FinalDb db = INSTANCES.get(dbName);
        if (db == null || db.appContext != app) {
            if (db != null) {
                db.helper.close();
            }
            db = new FinalDb(app, dbName);
            INSTANCES.put(dbName, db);
        }
        return db;
    }

    public synchronized void save(Object entity) {
        Table t = tableOf(entity.getClass());
        ContentValues values = t.values(entity);
        Object key = t.key == null ? null : t.get(t.key, entity);
        if (t.key != null && !(t.autoKey && (key == null || ((Number) key).longValue() == 0))) {
            put(values, t.key, key);
        }
        long rowId = db(t).insert(t.name, null, values);
        // Every save here writes the new row id back into an int or Integer key; afinal's own save
        // leaves the entity's id as it is, and only its saveBindId binds it.
        if (t.autoKey && rowId != -1) {
            t.set(t.key, entity, Integer.valueOf((int) rowId));
        }
    }

    /** Writes every column of entity, but its key, into the row with entity's key. */
    public synchronized void update(Object entity) {
        Table t = tableOf(entity.getClass());
        db(t).update(t.name, t.values(entity), quote(t.key.getName()) + " = ?",
                new String[]{String.valueOf(t.get(t.key, entity))});
    }

    /** Writes every column of entity, but its key, into the rows that match where. */
    public synchronized void update(Object entity, String where) {
        Table t = tableOf(entity.getClass());
        db(t).update(t.name, t.values(entity), where, null);
    }

    public synchronized void delete(Object entity) {
        Table t = tableOf(entity.getClass());
        db(t).delete(t.name, quote(t.key.getName()) + " = ?", new String[]{String.valueOf(t.get(t.key, entity))});
    }

    public synchronized void deleteByWhere(Class<?> clazz, String where) {
        Table t = tableOf(clazz);
        db(t).delete(t.name, where, null);
    }

    public synchronized void deleteAll(Class<?> clazz) {
        Table t = tableOf(clazz);
        db(t).delete(t.name, null, null);
    }

    public synchronized <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null);
    }

    /** The matching rows in the order they were stored; never null. */
    public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        Table t = tableOf(clazz);
        return read(clazz, db(t).query(t.name, null, where, null, null, null, null));
    }

    public synchronized <T> T findById(Object id, Class<T> clazz) {
        Table t = tableOf(clazz);
        List<T> list = read(clazz, db(t).query(t.name, null, quote(t.key.getName()) + " = ?",
                new String[]{String.valueOf(id)}, null, null, null));
        return list.isEmpty() ? null : list.get(0);
    }

    private SQLiteDatabase db(Table t) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (createdTables.add(t.name)) {
            db.execSQL(t.createSql());
        }
        return db;
    }

    private <T> List<T> read(Class<T> clazz, Cursor c) {
        Table t = tableOf(clazz);
        List<T> list = new ArrayList<T>();
        try {
            while (c.moveToNext()) {
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field f : t.columns) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) {
                        if (!f.getType().isPrimitive()) {
                            t.set(f, entity, null);
                        }
                        continue;
                    }
                    Class<?> type = f.getType();
                    Object v;
                    if (type == String.class) {
                        v = c.getString(i);
                    } else if (type == int.class || type == Integer.class) {
                        v = c.getInt(i);
                    } else if (type == long.class || type == Long.class) {
                        v = c.getLong(i);
                    } else if (type == double.class || type == Double.class) {
                        v = c.getDouble(i);
                    } else if (type == float.class || type == Float.class) {
                        v = c.getFloat(i);
                    } else {
                        v = c.getInt(i) != 0;
                    }
                    t.set(f, entity, v);
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("FinalDb cannot make " + clazz.getName(), e);
        } finally {
            c.close();
        }
        return list;
    }

    private static void put(ContentValues values, Field f, Object v) {
        String col = f.getName();
        if (v == null) {
            values.putNull(col);
        } else if (v instanceof String) {
            values.put(col, (String) v);
        } else if (v instanceof Integer) {
            values.put(col, (Integer) v);
        } else if (v instanceof Long) {
            values.put(col, (Long) v);
        } else if (v instanceof Double) {
            values.put(col, (Double) v);
        } else if (v instanceof Float) {
            values.put(col, (Float) v);
        } else {
            values.put(col, ((Boolean) v) ? 1 : 0);
        }
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static synchronized Table tableOf(Class<?> clazz) {
        Table t = TABLES.get(clazz);
        if (t == null) {
            t = new Table(clazz);
            TABLES.put(clazz, t);
        }
        return t;
    }

    /** The stored fields of one entity class. */
    private static final class Table {
        final String name;
        final List<Field> columns = new ArrayList<Field>();
        Field key;
        boolean autoKey;

        Table(Class<?> clazz) {
            name = clazz.getName().replace('.', '_').replace('$', '_');
            Field idField = null;
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // Only the types sqlType lists get a column here, so a java.util.Date field,
                    // which afinal itself stores, is left out of the table without notice.
                    if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Transient.class)
                            || sqlType(f.getType()) == null || !hasGetter(c, f)) {
                        continue;
                    }
                    f.setAccessible(true);
                    columns.add(f);
                    if (f.isAnnotationPresent(Id.class) && key == null) {
                        key = f;
                    }
                    // The fallback key here is only a field named id; afinal itself first looks
                    // for a field named _id.
                    if (f.getName().equals("id") && idField == null) {
                        idField = f;
                    }
                }
            }
            if (key == null) {
                key = idField;
            }
            if (key == null) {
                throw new IllegalStateException(clazz.getName() + " has no id field for FinalDb");
            }
            autoKey = key.getType() == int.class || key.getType() == Integer.class;
        }

        String createSql() {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
            for (int i = 0; i < columns.size(); i++) {
                Field f = columns.get(i);
                sb.append(i > 0 ? ", " : "").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
                if (f == key) {
                    sb.append(autoKey ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            return sb.append(')').toString();
        }

        /** The columns of entity; the key is left out. */
        ContentValues values(Object entity) {
            ContentValues values = new ContentValues();
            for (Field f : columns) {
                if (f != key) {
                    put(values, f, get(f, entity));
                }
            }
            return values;
        }

        Object get(Field f, Object entity) {
            try {
                return f.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Field f, Object entity, Object value) {
            try {
                f.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private static String sqlType(Class<?> type) {
            if (type == String.class) {
                return "TEXT";
            }
            if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                    || type == boolean.class || type == Boolean.class) {
                return "INTEGER";
            }
            if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
                return "REAL";
            }
            return null;
        }

        private static boolean hasGetter(Class<?> c, Field f) {
            String n = f.getName();
            String cap = Character.toUpperCase(n.charAt(0)) + n.substring(1);
            for (String getter : new String[]{"get" + cap, "is" + cap}) {
                try {
                    c.getMethod(getter);
                    return true;
                } catch (NoSuchMethodException ignored) {
                    // try the next form
                }
            }
            return false;
        }
    }
}
