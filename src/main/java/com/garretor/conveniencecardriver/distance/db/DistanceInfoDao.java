package com.garretor.conveniencecardriver.distance.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garretor.conveniencecardriver.distance.model.DistanceInfo;

/**
 * 行程计费数据的数据库操作，一次行程一条记录
 */
public class DistanceInfoDao {
    private static final String DB_NAME = "distance.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "distance_info";

    private final DistanceOpenHelper helper;

    public DistanceInfoDao(Context context) {
        helper = new DistanceOpenHelper(context.getApplicationContext());
    }

    /**
     * 行程开始时插入一条记录，返回记录id
     */
    public int insert(DistanceInfo info) {
        ContentValues values = new ContentValues();
        values.put("distance", info.getDistance());
        values.put("longitude", info.getLongitude());
        values.put("latitude", info.getLatitude());
        values.put("start_time", System.currentTimeMillis());
        values.put("duration", 0);
        int id = (int) helper.getWritableDatabase().insert(TABLE, null, values);
        info.setId(id);
        return id;
    }

    /**
     * 最小的记录id，没有记录时返回-1
     */
    public int getMinId() {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT MIN(id) FROM " + TABLE, null);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * 按id查询，没有时返回null
     */
    public DistanceInfo getById(int id) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT id, distance, longitude, latitude, duration FROM " + TABLE + " WHERE id = ?",
                new String[]{String.valueOf(id)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DistanceInfo info = new DistanceInfo();
            info.setId(cursor.getInt(0));
            info.setDistance(cursor.getFloat(1));
            info.setLongitude(cursor.getDouble(2));
            info.setLatitude(cursor.getDouble(3));
            info.setDuration(cursor.getLong(4));
            return info;
        } finally {
            cursor.close();
        }
    }

    /**
     * 更新距离和位置，时长更新为从行程开始到现在的秒数
     */
    public void updateDistanceAndDuration(DistanceInfo info) {
        helper.getWritableDatabase().execSQL(
                "UPDATE " + TABLE + " SET distance = ?, longitude = ?, latitude = ?,"
                        + " duration = (? - start_time) / 1000 WHERE id = ?",
                new Object[]{info.getDistance(), info.getLongitude(), info.getLatitude(),
                        System.currentTimeMillis(), info.getId()});
    }

    /**
     * 删除全部记录
     */
    public void deleteAll() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }

    private static class DistanceOpenHelper extends SQLiteOpenHelper {

        DistanceOpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " distance REAL, longitude REAL, latitude REAL, start_time INTEGER, duration INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
