// Stands in for LitePal's org.litepal.crud.DataSupport (LitePal is not served on Maven Central).
// A model extends it; its table is the class's simple name, its columns are the model's fields
// (see Connector). Values go to SQLite as bound parameters; conditions are the callers'
// "column = ?" texts with their arguments.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSupport {

    /** Row id this object was saved as or loaded from; 0 while not saved. */
    private transient long baseObjId;

    public static synchronized <T> T find(Class<T> modelClass, long id) {
        List<T> list = query(modelClass, "id = ?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null, null);
    }

    public static synchronized ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static synchronized ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    /**
     * Only this row is removed; LitePal also deletes the rows of associated models that refer to
     * it.
     */
    public static synchronized int delete(Class<?> modelClass, long id) {
        return Connector.getDatabase().delete(modelClass.getSimpleName(), "id = ?",
                new String[]{String.valueOf(id)});
    }

    /** conditions[0] is the where clause, the rest its arguments; none deletes every row. */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return Connector.getDatabase().delete(modelClass.getSimpleName(), where, args);
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Forgets the row this object was saved as or loaded from, so that save() inserts a new row. */
    public void clearSavedState() {
        baseObjId = 0;
    }

    protected long getBaseObjId() {
        return baseObjId;
    }

    /** Inserts the object, or when it is saved already, writes all its fields to its row. */
    public synchronized boolean save() {
        try {
            saveThrows();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Only this object's own column values are written; LitePal's save also stores the links it
     * holds to associated models.
     */
    public synchronized void saveThrows() {
        SQLiteDatabase db = Connector.getDatabase();
        ContentValues values = values(false);
        if (isSaved()) {
            db.update(getClass().getSimpleName(), values, "id = ?", new String[]{String.valueOf(baseObjId)});
            return;
        }
        long id = db.insertOrThrow(getClass().getSimpleName(), null, values);
        setId(this, id);
    }

    /** As LitePal does: writes the fields that do not hold their default value (0, false, null). */
    public synchronized int update(long id) {
        ContentValues values = values(true);
        if (values.size() == 0) {
            return 0;
        }
        return Connector.getDatabase().update(getClass().getSimpleName(), values, "id = ?",
                new String[]{String.valueOf(id)});
    }

    public synchronized int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = delete(getClass(), baseObjId);
        baseObjId = 0;
        return rows;
    }

    private ContentValues values(boolean changedOnly) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : Connector.columnsOf(getClass())) {
                Object v = f.get(this);
                if (changedOnly && (v == null || Boolean.FALSE.equals(v)
                        || (v instanceof Number && ((Number) v).doubleValue() == 0))) {
                    continue;
                }
                String col = f.getName();
                if (v == null) {
                    cv.putNull(col);
                } else if (v instanceof Boolean) {
                    cv.put(col, ((Boolean) v) ? 1 : 0);
                } else if (v instanceof Float || v instanceof Double) {
                    cv.put(col, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    cv.put(col, ((Number) v).longValue());
                } else {
                    cv.put(col, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    private static void setId(DataSupport obj, long id) {
        obj.baseObjId = id;
        for (Class<?> k = obj.getClass(); k != DataSupport.class; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField("id");
                f.setAccessible(true);
                if (f.getType() == long.class || f.getType() == Long.class) {
                    f.set(obj, id);
                } else {
                    f.set(obj, (int) id);
                }
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static <T> List<T> query(Class<T> modelClass, String where, String[] args, String order) {
        Cursor c = Connector.getDatabase().query(modelClass.getSimpleName(), null, where, args,
                null, null, order);
        List<T> list = new ArrayList<T>();
        try {
            List<Field> fields = Connector.columnsOf(modelClass);
            Constructor<T> make = modelClass.getDeclaredConstructor();
            make.setAccessible(true);
            while (c.moveToNext()) {
                T obj = make.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    if (t == String.class) {
                        f.set(obj, c.getString(i));
                    } else if (t == int.class || t == Integer.class) {
                        f.set(obj, c.getInt(i));
                    } else if (t == long.class || t == Long.class) {
                        f.set(obj, c.getLong(i));
                    } else if (t == short.class || t == Short.class) {
                        f.set(obj, c.getShort(i));
                    } else if (t == float.class || t == Float.class) {
                        f.set(obj, c.getFloat(i));
                    } else if (t == double.class || t == Double.class) {
                        f.set(obj, c.getDouble(i));
                    } else if (t == boolean.class || t == Boolean.class) {
                        f.set(obj, c.getInt(i) != 0);
                    }
                }
                setId((DataSupport) obj, c.getLong(c.getColumnIndex("id")));
                list.add(obj);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return list;
    }
}
