/*
 * Builds two SQLite tables by reflection from the public fields of Point and Pole, and reads and
 * writes rows the same way. Every query returns rows in id order. Upload status is stored and
 * matched as the text "TRUE" or "FALSE", and deletes and updates match on an id or pointid given
 * as a string.
 */
package alnoto.com.JSRMoga;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Local store of surveyed points and poles. Each table has one column per public field of Point
 * or Pole, with a numeric id; upload holds "TRUE" once the row has reached the server and "FALSE"
 * before.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "streetsurvey";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_POINTS = "points";
    private static final String TABLE_POLES = "poles";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTable(TABLE_POINTS, Point.class));
        db.execSQL(createTable(TABLE_POLES, Pole.class));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String createTable(String table, Class<?> type) {
        // id gets its own integer key column, so the loop skips the id field. Every other public
        // field becomes a TEXT column; Point's name field gives ", name TEXT".
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : type.getFields()) {
            if (!f.getName().equals("id")) sql.append(", ").append(f.getName()).append(" TEXT");
        }
        return sql.append(")").toString();
    }

    private <T> List<T> query(String table, Class<T> type, String where, String... args) {
        List<T> list = new ArrayList<T>();
        // The null column list selects every column, and the "id" order keeps list positions in
        // insertion order.
        Cursor cursor = getReadableDatabase().query(table, null, where, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                // Needs a public no-argument constructor. Every public field, id included, is set
                // from the column of the same name read as a string, so these fields must be
                // String.
                T item = type.newInstance();
                for (Field f : type.getFields()) {
                    f.set(item, cursor.getString(cursor.getColumnIndexOrThrow(f.getName())));
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so callers see no checked exception.
            throw new IllegalStateException(e);
        } finally {
            // The cursor is closed whether the loop ends normally or throws.
            cursor.close();
        }
        return list;
    }

    public List<Point> getAllPoints() {
        return query(TABLE_POINTS, Point.class, null);
    }

    public List<Pole> getAllPoles() {
        return query(TABLE_POLES, Pole.class, null);
    }

    public List<Pole> getPolebyPoint(int pointId) {
        // pointid is stored as text, so the int is turned back into a string for the match; 7
        // matches "7".
        return query(TABLE_POLES, Pole.class, "pointid=?", String.valueOf(pointId));
    }

    public List<Point> getUnsyncPoints() {
        return query(TABLE_POINTS, Point.class, "upload=?", "FALSE");
    }

    public List<Pole> getUnsyncPoles() {
        return query(TABLE_POLES, Pole.class, "upload=?", "FALSE");
    }

    public int getUnsyncPointCount() {
        // Counts matching rows without loading them, then narrows the long count to int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_POINTS, "upload=?", new String[]{"FALSE"});
    }

    public int getUnsyncPoleCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_POLES, "upload=?", new String[]{"FALSE"});
    }

    public Boolean getPointUploadStatus(String id) {
        // True only when a row with this id exists and is marked "TRUE"; an unknown id gives
        // false.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_POINTS, "id=? AND upload=?", new String[]{id, "TRUE"}) > 0;
    }

    public void updateSyncPoint(String id) {
        markUploaded(TABLE_POINTS, id);
    }

    public void updateSyncPole(String id) {
        markUploaded(TABLE_POLES, id);
    }

    private void markUploaded(String table, String id) {
        ContentValues values = new ContentValues();
        values.put("upload", "TRUE");
        getWritableDatabase().update(table, values, "id=?", new String[]{id});
    }

    public void deletePoint(String id) {
        getWritableDatabase().delete(TABLE_POINTS, "id=?", new String[]{id});
    }

    public void deletePolebyPoint(String pointId) {
        // Removes every pole whose pointid equals the given point id.
        getWritableDatabase().delete(TABLE_POLES, "pointid=?", new String[]{pointId});
    }

    public void deletePole(String id) {
        getWritableDatabase().delete(TABLE_POLES, "id=?", new String[]{id});
    }

    public void addPole(Pole pole) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : Pole.class.getFields()) {
                // Copies every public field, id included. A pole whose id is null is stored with
                // NULL in the integer key, and SQLite then assigns the next row id.
                values.put(f.getName(), (String) f.get(pole));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        getWritableDatabase().insert(TABLE_POLES, null, values);
    }
}
