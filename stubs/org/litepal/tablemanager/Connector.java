// Stands in for LitePal's org.litepal.tablemanager.Connector (LitePal is not served on Maven Central).
// Opens the database named in assets/litepal.xml and makes one table per <mapping> class:
// an "id" INTEGER PRIMARY KEY AUTOINCREMENT plus one column per stored field; columns a model
// gained since the table was made are added.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Connector {

    private static SQLiteDatabase sDb;
    private static Context sDbContext;

    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (sDb != null && sDb.isOpen() && sDbContext == context) {
            return sDb;
        }
        String name = "litepal.db";
        int version = 1;
        List<String> classes = new ArrayList<String>();
        try {
            InputStream in = context.getAssets().open("litepal.xml");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                    if (ev != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tag = parser.getName();
                    String value = parser.getAttributeValue(null, "value");
                    if ("dbname".equals(tag)) {
                        name = value.endsWith(".db") ? value : value + ".db";
                    } else if ("version".equals(tag)) {
                        version = Integer.parseInt(value);
                    } else if ("mapping".equals(tag)) {
                        classes.add(parser.getAttributeValue(null, "class"));
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        for (String cls : classes) {
            try {
                makeTable(db, Class.forName(cls));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("litepal.xml maps a missing class " + cls, e);
            }
        }
        // The version is only recorded, and missing columns are added on every open; LitePal
        // upgrades tables when the version rises, dropping columns and tables that are no longer
        // mapped.
        db.setVersion(version);
        sDb = db;
        sDbContext = context;
        return db;
    }

    private static void makeTable(SQLiteDatabase db, Class<?> model) {
        String table = model.getSimpleName();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> have = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            have.add(c.getString(c.getColumnIndex("name")).toLowerCase());
        }
        c.close();
        for (Field f : columnsOf(model)) {
            if (!have.contains(f.getName().toLowerCase())) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + f.getName() + " " + sqlType(f.getType()));
            }
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    /** The stored fields of a model (all but id): numbers, booleans and Strings, static/transient left out. */
    public static List<Field> columnsOf(Class<?> model) {
        // Date fields and references to other models are not stored here, though LitePal maps Date
        // fields to columns and stores associations.
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> k = model; k != null && k != DataSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                Class<?> t = f.getType();
                boolean stored = t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t)
                        || t == Boolean.class;
                if (stored && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)
                        && !f.getName().equalsIgnoreCase("id") && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }
}
