package com.app.pentair.System;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.pentair.communication.ControllerDescriptor;

import java.util.ArrayList;

/**
 * The stored remote controllers, kept in a small SQLite database with one row per system name.
 * Each row gets a unique ID above 0 that is never reused, so it can serve as a menu item ID (the
 * "add new" item uses 0). Stored are the name, nickname, password and connection type.
 */
public class ControllerListHelper
{
    private static final String DATABASE_NAME = "controllers.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "controllers";
    private static final String COL_ID = "_id";
    private static final String COL_NAME = "name";
    private static final String COL_NICKNAME = "nickname";
    private static final String COL_PASSWORD = "password";
    private static final String COL_CONNECTION_TYPE = "connection_type";

    private static ControllerListHelper instance;
    private final DatabaseHelper dbHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // AUTOINCREMENT starts at 1 and never hands out an ID again after its row is deleted
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_NAME + " TEXT NOT NULL UNIQUE, "
                    + COL_NICKNAME + " TEXT, "
                    + COL_PASSWORD + " TEXT, "
                    + COL_CONNECTION_TYPE + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }

    ControllerListHelper(Context context)
    {
        dbHelper = new DatabaseHelper(context.getApplicationContext());
    }

    public static synchronized ControllerListHelper get(Context context)
    {
        if (instance == null)
        {
            instance = new ControllerListHelper(context);
        }
        return instance;
    }

    /**
     * Stores cd under its name. An entry with that name is replaced and keeps its ID. The ID of
     * the stored entry is written back to cd.
     */
    public synchronized void addController(ControllerDescriptor cd)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_NAME, cd.getName());
        values.put(COL_NICKNAME, cd.getControllerNickName());
        values.put(COL_PASSWORD, cd.getPassword());
        values.put(COL_CONNECTION_TYPE, cd.getConnectionType());

        String[] args = new String[]{cd.getName()};
        if (db.update(TABLE, values, COL_NAME + " = ?", args) == 0)
        {
            cd.setUniqueID((int) db.insert(TABLE, null, values));
        }
        else
        {
            Cursor cursor = db.query(TABLE, new String[]{COL_ID}, COL_NAME + " = ?", args, null, null, null);
            try
            {
                if (cursor.moveToFirst())
                    cd.setUniqueID(cursor.getInt(0));
            }
            finally
            {
                cursor.close();
            }
        }
    }

    /**
     * Removes the entry with this system name, if there is one.
     */
    public synchronized void deleteController(String name)
    {
        dbHelper.getWritableDatabase().delete(TABLE, COL_NAME + " = ?", new String[]{name});
    }

    /**
     * True if an entry with cd's system name is stored.
     */
    public synchronized boolean hasController(ControllerDescriptor cd)
    {
        Cursor cursor = queryByName(cd.getName());
        try
        {
            return cursor.moveToFirst();
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Every stored entry, oldest first. The list is a fresh copy; it is empty, not null, when
     * nothing is stored.
     */
    public synchronized ArrayList<ControllerDescriptor> getDescriptorList()
    {
        ArrayList<ControllerDescriptor> list = new ArrayList<ControllerDescriptor>();
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, COL_ID);
        try
        {
            while (cursor.moveToNext())
                list.add(fromCursor(cursor));
        }
        finally
        {
            cursor.close();
        }
        return list;
    }

    /**
     * The stored entry with this system name, or ControllerDescriptor.NO_SUCH_CONTROLLER (empty
     * nickname) if there is none. Never null.
     */
    public synchronized ControllerDescriptor getDescriptor(String name)
    {
        Cursor cursor = queryByName(name);
        try
        {
            if (cursor.moveToFirst())
                return fromCursor(cursor);
        }
        finally
        {
            cursor.close();
        }
        return ControllerDescriptor.NO_SUCH_CONTROLLER;
    }

    private Cursor queryByName(String name)
    {
        return dbHelper.getReadableDatabase().query(TABLE, null, COL_NAME + " = ?", new String[]{name},
                null, null, null);
    }

    private ControllerDescriptor fromCursor(Cursor cursor)
    {
        ControllerDescriptor cd = new ControllerDescriptor(
                cursor.getString(cursor.getColumnIndexOrThrow(COL_NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(COL_PASSWORD)));
        cd.setControllerNickName(cursor.getString(cursor.getColumnIndexOrThrow(COL_NICKNAME)));
        cd.setConnectionType(cursor.getInt(cursor.getColumnIndexOrThrow(COL_CONNECTION_TYPE)));
        cd.setUniqueID(cursor.getInt(cursor.getColumnIndexOrThrow(COL_ID)));
        return cd;
    }
}
