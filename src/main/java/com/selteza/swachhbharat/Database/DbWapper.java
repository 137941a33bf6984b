/*
 * Keeps paged complaint lists as JSON text and state, district and taluka lookup tables in SQLite,
 * through static helpers that each take a database handle the caller supplies. The public CREATE
 * strings define the four tables, and addDatabaseAssets fills the three lookup tables from CSV
 * files in the app assets. Lookups narrow by code from state to district to taluka and return
 * beans or a single name. Complaint pages are written under a page string and read back by that
 * same string.
 */
package com.selteza.swachhbharat.Database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selteza.swachhbharat.Bean.DistrictBean;
import com.selteza.swachhbharat.Bean.StateBean;
import com.selteza.swachhbharat.Bean.TalukaBean;
import com.selteza.swachhbharat.Utility.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Holds no instance state: every member is static and every method works only on the
 * SQLiteDatabase passed in.
 */
public class DbWapper {


    private static final String COMMA_SEP = ", ";
    private static final String COLUMN_ID = "id";
    /**
     * Gives every table an auto-assigned integer id, so inserts never supply this column.
     */
    private static final String COLUMN_ID_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";
    private static final String TABLE_NAME = "complaindata";
    private static final String TABLE_STATE = "state";
    private static final String TABLE_DISTRICT = "district";
    private static final String TABLE_TALUKA = "taluka";
    private static final String TAG = "DbWapper";
    /**
     * These column names are not final, but the CREATE strings below read them only once, when the
     * class is initialised, so later changes would not reach those statements.
     */
    private static String COLUMN_Complain_TYPE = "TEXT";
    private static String COLUMN_Complain = "list";
    private static String COLUMN_TYPE_TEXT = "TEXT";
    private static String COLUMN_TYPE_INT = "INT";
    private static String COLUMN_PageNumber_TYPE = "TEXT";
    private static String COLUMN_PageNumber = "page";

    private static String COLUMN_STATE_CODE = "state_code";
    private static String COLUMN_STATE_NAME = "state_name";
    private static String COLUMN_DISTRICT_CODE = "district_code";
    private static String COLUMN_DISTRIC_NAME = "district_name";
    private static String COLUMN_CIRCLE_CODE = "circle_code";
    private static String COLUMN_SUBCIRCLE_CODE = "subcircle_code";
    private static String COLUMN_OFFICE_CODE = "office_code";
    private static String COLUMN_TALUKA_CODE = "taluka_code";
    private static String COLUMN_TALUKA_NAME = "taluka_name";

    /**
     * One row per stored chunk: list holds a JSON array's text and page holds the page key as
     * TEXT, matched as a string on read.
     */
    public static String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID + " " + COLUMN_ID_TYPE + ", " + COLUMN_Complain + " " + COLUMN_Complain_TYPE + COMMA_SEP + COLUMN_PageNumber + " " + COLUMN_PageNumber_TYPE + ")";

    public static String SQL_CREATE_TABLE_STATE = "CREATE TABLE " + TABLE_STATE + " ("
            + COLUMN_ID + " " + COLUMN_ID_TYPE + ", "
            + COLUMN_STATE_CODE + " " + COLUMN_TYPE_TEXT + ", "
            + COLUMN_STATE_NAME + " " + COLUMN_TYPE_TEXT + ")";

    /**
     * Carries state_code next to district_code; getDistrict filters on state_code and
     * getDistrictName matches both codes.
     */
    public static String SQL_CREATE_TABLE_DISTRIC = "CREATE TABLE " + TABLE_DISTRICT + " ("
            + COLUMN_ID + " " + COLUMN_ID_TYPE + ", "
            + COLUMN_STATE_CODE + " " + COLUMN_TYPE_TEXT + ", "
            + COLUMN_DISTRICT_CODE + " " + COLUMN_TYPE_TEXT + ", "
            + COLUMN_DISTRIC_NAME + " " + COLUMN_TYPE_TEXT + ", "
            + COLUMN_CIRCLE_CODE + " " + COLUMN_TYPE_TEXT + ", "
            + COLUMN_SUBCIRCLE_CODE + " " + COLUMN_TYPE_TEXT + ", "
            + COLUMN_OFFICE_CODE + " " + COLUMN_TYPE_TEXT + ")";

    public static String SQL_CREATE_TABLE_TALUKA = "CREATE TABLE " + TABLE_TALUKA + " ("
            + COLUMN_ID + " " + COLUMN_ID_TYPE + ", "
            + COLUMN_STATE_CODE + " " + COLUMN_TYPE_TEXT + ", "
            + COLUMN_DISTRICT_CODE + " " + COLUMN_TYPE_TEXT + ", "
            + COLUMN_TALUKA_CODE + " " + COLUMN_TYPE_TEXT + ", "
            + COLUMN_TALUKA_NAME + " " + COLUMN_TYPE_TEXT + ")";


    /**
     * Names only the complaint table; the state, district and taluka tables are not dropped by
     * this statement.
     */
    public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Each call adds a new row, so storing page "2" twice leaves two rows and
     * getOfflineComplainListData("2") returns both strings. Any exception is caught and discarded
     * here, so the caller gets no signal that nothing was stored.
     */
    public static void insertComplainListData(SQLiteDatabase db, JSONArray complaintJsonArray, String pageNumber) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_PageNumber, pageNumber);
            cv.put(COLUMN_Complain, complaintJsonArray.toString());
            db.insert(TABLE_NAME, "null", cv);
        } catch (Exception e) {
        }
    }

    /**
     * Empties complaindata but keeps the table; the lookup tables are untouched.
     */
    public static void deleteDataBase(SQLiteDatabase dataBase) throws Exception {
        String query = "delete from " + TABLE_NAME;
        dataBase.execSQL(query);
    }
    /**
     * Three separate statements with no transaction here: if a later delete throws, the exception
     * reaches the caller and the tables already cleared stay empty.
     */
    public static void deleteCsvData(SQLiteDatabase dataBase) throws Exception {
        String query = "delete from " + TABLE_STATE;
        dataBase.execSQL(query);
        String query1 = "delete from " + TABLE_DISTRICT;
        dataBase.execSQL(query1);
        String query2 = "delete from " + TABLE_TALUKA;
        dataBase.execSQL(query2);
    }


    /**
     * Returns the raw JSON text of each row stored under this page, for the caller to parse; an
     * unknown page or a caught error gives an empty list.
     */
    public static ArrayList<String> getOfflineComplainListData(SQLiteDatabase database, String pageNumber) {
        ArrayList<String> offlineDataList = new ArrayList<>();
        String selectQuery = "SELECT " + COLUMN_Complain + " FROM " + TABLE_NAME + " WHERE " + COLUMN_PageNumber + " = ?";

        try {
            Cursor c = database.rawQuery(selectQuery, new String[]{pageNumber});
            if (c.moveToFirst()) {
                do {
                    offlineDataList.add(c.getString(0));
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return offlineDataList;
    }

    /**
     * Reads every state row with no filter and no ORDER BY, so list order is whatever SQLite
     * returns.
     */
    public static ArrayList<StateBean> getState(SQLiteDatabase database) {
        ArrayList<StateBean> stateList = new ArrayList<>();
        String selectQuery = "SELECT " + COLUMN_STATE_CODE + "," + COLUMN_STATE_NAME + " FROM " + TABLE_STATE;
        try {
            Cursor c = database.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    StateBean stateBean = new StateBean();
                    stateBean.setStateCode(c.getString(0));
                    stateBean.setStateName(c.getString(1));
                    stateList.add(stateBean);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "getState: " + stateList);
        return stateList;
    }
    /**
     * The loop overwrites the name on each row, so if several rows share a code, the last one
     * visited wins; no match leaves the empty string.
     */
    public static String getStateName(SQLiteDatabase database, String stateCode) {
        ArrayList<StateBean> stateList = new ArrayList<>();
        String stateNmae = "";
        String selectQuery = "SELECT " + COLUMN_STATE_NAME + " FROM " + TABLE_STATE+ " WHERE "+COLUMN_STATE_CODE+ " = ?";
        try {
            Cursor c = database.rawQuery(selectQuery, new String[]{stateCode});
            if (c.moveToFirst()) {
                do {
                    stateNmae = c.getString(0);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stateNmae;
    }

    /**
     * Gives only the districts whose state_code equals the argument, for example all rows with
     * state_code "27" for "27".
     */
    public static ArrayList<DistrictBean> getDistrict(SQLiteDatabase database, String stateCode) {
        ArrayList<DistrictBean> districList = new ArrayList<>();
        String selectQuery = "SELECT " + COLUMN_STATE_CODE + ", " + COLUMN_DISTRICT_CODE + ", " + COLUMN_DISTRIC_NAME + " FROM " + TABLE_DISTRICT + " WHERE " + COLUMN_STATE_CODE + " = ?";
        try {
            Cursor c = database.rawQuery(selectQuery, new String[]{stateCode});
            if (c.moveToFirst()) {
                do {
                    DistrictBean districtBean = new DistrictBean();
                    districtBean.setStateCode(c.getString(0));
                    districtBean.setDistrictCode(c.getString(1));
                    // District names pass through Util.getTitleCase only here; getDistrictName
                    // returns the column as stored.
                    districtBean.setDistrictName(Util.getTitleCase(c.getString(2)));
                    districList.add(districtBean);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return districList;
    }
    /**
     * The district code comes first and the state code second, matching the order of the two
     * placeholders in the query.
     */
    public static String getDistrictName(SQLiteDatabase database, String distrcitcode, String statecode) {
        String districtName ="";
        String selectQuery = "SELECT " + COLUMN_DISTRIC_NAME + " FROM " + TABLE_DISTRICT + " WHERE " + COLUMN_DISTRICT_CODE + " = ? AND "+COLUMN_STATE_CODE+" = ?";
        try {
            Cursor c = database.rawQuery(selectQuery, new String[]{distrcitcode, statecode});
            if (c.moveToFirst()) {
                do {
                  districtName = c.getString(0);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return districtName;
    }

    /**
     * Filters on district code alone, unlike getDistrictName, so taluka rows from any state that
     * share this district code are all returned.
     */
    public static ArrayList<TalukaBean> getTaluka(SQLiteDatabase database, String districCode) {
        ArrayList<TalukaBean> talukaList = new ArrayList<>();
        String selectQuery = "SELECT " + COLUMN_STATE_CODE + ", " + COLUMN_DISTRICT_CODE + ", " + COLUMN_TALUKA_CODE + ", " + COLUMN_TALUKA_NAME + " FROM " + TABLE_TALUKA + " WHERE " + COLUMN_DISTRICT_CODE + " = ?";
        try {
            Cursor c = database.rawQuery(selectQuery, new String[]{districCode});
            if (c.moveToFirst()) {
                do {
                    TalukaBean talukaBean = new TalukaBean();
                    talukaBean.setStateCode(c.getString(0));
                    talukaBean.setDistrictCode(c.getString(1));
                    talukaBean.setTalukaCode(c.getString(2));
                    talukaBean.setTalukaName(c.getString(3));
                    talukaList.add(talukaBean);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return talukaList;
    }

    /**
     * Each loader appends rows in its own transaction, so running this twice without deleteCsvData
     * in between stores every state, district and taluka twice.
     */
    public static void addDatabaseAssets(Context mContext, SQLiteDatabase db) {
        createStateTable(mContext, db);
        createDistrictTable(mContext, db);
        createTalukaTable(mContext, db);
    }

    /**
     * Reads CSV fields 2, 4, 6 and 7 as state code, district code, taluka code and taluka name;
     * for the line "a,b,S,c,D,e,T,N" the row stored is S, D, T, N.
     */
    private static void createTalukaTable(Context mContext, SQLiteDatabase db) {
        String file = "taluka_new.csv";
        AssetManager manager = mContext.getAssets();
        InputStream inStream = null;
        int count = 0;
        // The transaction starts before the file opens and covers every insert, so all rows are
        // written in one commit rather than one commit per row.
        db.beginTransaction();
        try {
            inStream = manager.open(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        BufferedReader buffer = new BufferedReader(new InputStreamReader(inStream));
        String line = "";
        try {
            boolean firstRow = true;
            while ((line = buffer.readLine()) != null) {
                // A plain comma split, so a quoted field holding a comma shifts every later
                // column. The limit -1 keeps trailing empty fields, so a row ending in an empty
                // name still has all its columns.
                String[] colums = line.split(",", -1);
                count++;
                // the first line is the CSV header
                if (firstRow) {
                    firstRow = false;
                } else {
                    ContentValues cv = new ContentValues();
                    // When a line is short, the puts made before the failing index stay in cv and
                    // the row is still inserted. For "a,b,S,c,D" the row gets S and D, and null
                    // for the taluka code and name.
                    try {

                        cv.put(COLUMN_STATE_CODE, colums[2].trim());
                        cv.put(COLUMN_DISTRICT_CODE, colums[4].trim());
                        cv.put(COLUMN_TALUKA_CODE, colums[6].trim());
                        cv.put(COLUMN_TALUKA_NAME, colums[7].trim());

                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    db.insert(TABLE_TALUKA, null, cv);
                }

            }
            buffer.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any caught read error, so the rows inserted before that error are
        // committed.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Reads CSV fields 2 through 7 in order as state code, district code, district name, circle,
     * subcircle and office code; fields 0 and 1 are skipped.
     */
    private static void createDistrictTable(Context mContext, SQLiteDatabase db) {
        String file = "district_new.csv";
        AssetManager manager = mContext.getAssets();
        InputStream inStream = null;
        int count = 0;
        db.beginTransaction();
        try {
            inStream = manager.open(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        BufferedReader buffer = new BufferedReader(new InputStreamReader(inStream));
        String line = "";
        try {
            boolean firstRow = true;
            while ((line = buffer.readLine()) != null) {
                String[] colums = line.split(",", -1);
                count++;
                // the first line is the CSV header
                if (firstRow) {
                    firstRow = false;
                } else {
                    ContentValues cv = new ContentValues();
                    try {
                        // For a six-field line, fields 2 to 5 are stored; then reading field 6
                        // throws, leaving subcircle and office code null in that row.
                        cv.put(COLUMN_STATE_CODE, colums[2].trim());
                        cv.put(COLUMN_DISTRICT_CODE, colums[3].trim());
                        cv.put(COLUMN_DISTRIC_NAME, colums[4].trim());
                        cv.put(COLUMN_CIRCLE_CODE, colums[5].trim());
                        cv.put(COLUMN_SUBCIRCLE_CODE, colums[6].trim());
                        cv.put(COLUMN_OFFICE_CODE, colums[7].trim());

                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    db.insert(TABLE_DISTRICT, null, cv);
                }

            }
            buffer.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Reads CSV fields 2 and 3 as state code and name; for the line "x,y,27,Name" the row stored
     * is 27 and Name.
     */
    private static void createStateTable(Context mContext, SQLiteDatabase db) {
        String file = "state_new.csv";
        AssetManager manager = mContext.getAssets();
        InputStream inStream = null;
        int count = 0;
        db.beginTransaction();
        try {
            inStream = manager.open(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        BufferedReader buffer = new BufferedReader(new InputStreamReader(inStream));
        String line = "";
        try {
            boolean firstRow = true;
            while ((line = buffer.readLine()) != null) {
                String[] colums = line.split(",", -1);
                count++;
                // the first line is the CSV header
                if (firstRow) {
                    firstRow = false;
                } else {
                    ContentValues cv = new ContentValues();
                    try {
                        // A line with fewer than three fields, such as a blank last line, puts
                        // nothing here and passes an empty cv to insert.
                        cv.put(COLUMN_STATE_CODE, colums[2].trim());
                        cv.put(COLUMN_STATE_NAME, colums[3].trim());

                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    db.insert(TABLE_STATE, null, cv);
                }

            }
            buffer.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
