/*
 * Stores device records in one SQLite table and reads them back as DevInfo objects or GroupBean
 * rows. The constructor opens a single connection that every instance query and update reuses
 * until destroy closes it, so destroy must be the last call. Generic helpers return raw cursors,
 * counts, id/title lists or a success flag. The static helpers build the device-specific SQL, and
 * queryGroupBeans feeds cursorToDevInfoList, which maps columns by position.
 */
package com.lorriro.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorriro.bean.DevInfo;
import com.lorriro.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

public class SQLiteDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "db_lorriro";
    /**
     * Raising VERSION makes onUpgrade drop and recreate the table, so every stored device is lost.
     */
    private static final int VERSION = 1;
    /**
     * The one connection opened in the constructor; every instance method below reads or writes
     * through it.
     */
    private SQLiteDatabase dbConn = null;

    public SQLiteDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        // Opening here runs onCreate when the database file is new, so the table exists before any
        // query.
        dbConn = getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The columns after _id declare no type, so SQLite keeps each value in whatever type was
        // bound.
        db.execSQL("create table if not exists tb_lorriro(_id integer primary key autoincrement,dev_type,dev_name,dev_sn,dev_username,dev_password,dev_port,dev_num,dev_current_stream_type,dev_playback_stream_type)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version rise discards the data instead of migrating it: the table is dropped and
        // rebuilt empty.
        if (oldVersion < newVersion) {
            db.execSQL("drop table if exists tb_lorriro");
            onCreate(db);
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor selectCursor(String sql, String[] args) {
        return dbConn.rawQuery(sql, args);
    }

    /**
     * Returns the integer in the first column of the first row, so the query should produce one
     * value, such as select count(*).
     */
    public int selectCount(String sql, String[] args) {
        int count = 0;

        Cursor c = dbConn.rawQuery(sql, args);
        if (c != null) {
            c.moveToFirst();
            count = c.getInt(0);
            c.close();
        }

        return count;
    }

    /**
     * The query's first two columns must be id and title, in that order; the cursor is closed
     * after mapping.
     */
    public List<GroupBean> selectList(String sql, String[] args) {
        Cursor c = dbConn.rawQuery(sql, args);
        List<GroupBean> list = cursorToList(c);
        c.close();
        return list;
    }

    /**
     * Builds one GroupBean per row, taking the id from column 0 and the title from column 1. The
     * query must select them in that order. The cursor is not closed here; selectList closes it.
     */
    public List<GroupBean> cursorToList(Cursor c) {
        List<GroupBean> list = new ArrayList<GroupBean>();

        while (c.moveToNext()) {
            GroupBean map = new GroupBean();

            for (int i = 0; i < c.getColumnCount(); i++) {
                map.setId(c.getInt(0));
                map.setTitle(c.getString(1));
            }

            list.add(map);
        }

        return list;
    }

    /**
     * Returns true once the statement has run; any exception is printed and reported as false,
     * never rethrown.
     */
    public boolean execData(String sql, Object[] bindArgs) {
        boolean success = false;

        try {
            dbConn.execSQL(sql, bindArgs);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * After this the connection is closed, so this instance cannot run further queries or updates.
     */
    public void destroy() {
        if (dbConn != null) {
            dbConn.close();
        }
    }

    /**
     * Looks up one row by _id and passes columns 0 to 6 to the DevInfo constructor in select
     * order, then reads the port from column 7. Positions follow this select list, not the table
     * layout, so reordering the select changes what each argument receives.
     */
    public static DevInfo readDevInfo(SQLiteDBHelper dbHelper, int id) {
        Cursor cursor = dbHelper.selectCursor("select " +
                "dev_type," +
                "dev_name," +
                "dev_sn," +
                "dev_username," +
                "dev_password," +
                "dev_current_stream_type," +
                "dev_playback_stream_type ," +
                "dev_port " +
                "from tb_lorriro where _id=?", new String[]{String.valueOf(id)});
        if (cursor == null)
            return null;

        // A unique _id matches at most one row, so only the first row is read.
        cursor.moveToFirst();
        DevInfo devInfo = new DevInfo(
                id,
                cursor.getInt(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getInt(5),
                cursor.getInt(6));
        devInfo.setPort(cursor.getInt(7));
        cursor.close();
        return devInfo;
    }

    /**
     * The row updated is the one whose _id equals devInfo.getId(); the id parameter is not bound.
     * The bind values follow the placeholders in order, with the port fourth. The result is
     * execData's flag, which is true even when no row matches.
     */
    public static boolean saveDevInfo(SQLiteDBHelper dbHelper, int id, DevInfo devInfo) {
        return dbHelper.execData("update tb_lorriro set " +
                        "dev_type=?," +
                        "dev_name=?," +
                        "dev_sn=?," +
                        "dev_port=?," +
                        "dev_username=?," +
                        "dev_password=?," +
                        "dev_current_stream_type=?," +
                        "dev_playback_stream_type=? where _id=?",
                new Object[]{
                        devInfo.getDevType(),
                        devInfo.getDevName(),
                        devInfo.getDevSerial(),
                        devInfo.getPort(),
                        devInfo.getDevUsername(),
                        devInfo.getDevPassword(),
                        devInfo.getDevPreviewType(),
                        devInfo.getDevPlaybackType(),
                        devInfo.getId(),
                });
    }

    public ArrayList<GroupBean> selectDeviceList(String sql, String[] args) {
        Cursor c = dbConn.rawQuery(sql, args);
        ArrayList<GroupBean> list = cursorToDevInfoList(c);
        c.close();
        return list;
    }

    /**
     * Maps columns by index and assumes queryGroupBeans's select order: 0 _id to the bean id, 1
     * type, 2 name (also the bean title), 3 serial, 4 username, 5 password, 6 port, 7 channel
     * count, 8 preview type, 9 playback type. Each row gets a fresh bean and DevInfo, and columns
     * past index 9 are ignored.
     */
    public ArrayList<GroupBean> cursorToDevInfoList(Cursor c) {
        ArrayList<GroupBean> groupData = new ArrayList<GroupBean>();
        DevInfo info = null;
        GroupBean bean = null;
        while (c.moveToNext()) {
            bean = new GroupBean();
            info = new DevInfo();
            for (int i = 0; i < c.getColumnCount(); i++) {
                LogOut.d("cursorToDevInfoList", c.getString(i));
                if (i == 0) {
                    bean.setId(c.getInt(i));
                } else if (i == 2) {
                    info.setDevName(c.getString(i));
                    bean.setTitle(c.getString(i));
                } else if (i == 3) {
                    info.setDevSerial(c.getString(i));
                } else if (i == 4) {
                    info.setDevUsername(c.getString(i));
                } else if (i == 1) {
                    info.setDevType(c.getInt(i));
                } else if (i == 5) {
                    info.setDevPassword(c.getString(i));
                } else if (i == 6) {
                    info.setPort(c.getInt(i));
                } else if (i == 7) {
                    info.setChannelNum(c.getInt(i));
                } else if (i == 8) {
                    info.setDevPreviewType(c.getInt(i));
                } else if (i == 9) {
                    info.setDevPlaybackType(c.getInt(i));
                }
                // Runs for every column, but it always attaches the same DevInfo instance to the
                // bean.
                bean.setDevInfo(info);
            }
            groupData.add(bean);
        }
        return groupData;
    }

    public static ArrayList<GroupBean> queryGroupBeans(SQLiteDBHelper dbHelper) {

        // order by _id desc lists the newest records first. The column order must match the index
        // mapping in cursorToDevInfoList.
        String SQL_STRING_LOGIN = "select " +
                "_id, " +
                "dev_type," +
                "dev_name," +
                "dev_sn," +
                "dev_username," +
                "dev_password," +
                "dev_port," +
                "dev_num," +
                "dev_current_stream_type," +
                "dev_playback_stream_type " +
                "from tb_lorriro " +
                "order by _id desc";
        // The args are null because the query has no placeholders.
        return dbHelper.selectDeviceList(SQL_STRING_LOGIN, null);
    }
}
