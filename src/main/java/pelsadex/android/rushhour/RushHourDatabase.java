/*
 * Creates the schema on first open: the properties table with four seeded values, and one table
 * each for saved positions and level statistics, both keyed by level. onUpgrade does nothing.
 */
package pelsadex.android.rushhour;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * properties by name; level_saves and level_stats, one row per level.
 */
public class RushHourDatabase extends SQLiteOpenHelper
{
    public RushHourDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE properties (name TEXT PRIMARY KEY, value INTEGER)");
        // Every property must be seeded here, since setProperty only updates existing rows.
        db.execSQL("INSERT INTO properties (name, value) VALUES (?, ?), (?, ?), (?, ?), (?, ?)",
                new Object[] { "level", 1, "loadwithoutasking", 0, "tutorial", 0, "sound", 1 });
        // Using level as the key lets INSERT OR REPLACE keep one row per level.
        db.execSQL("CREATE TABLE level_saves (level INTEGER PRIMARY KEY, board TEXT, squares INTEGER, hinted INTEGER)");
        db.execSQL("CREATE TABLE level_stats (level INTEGER PRIMARY KEY, record INTEGER, perfect INTEGER)");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
