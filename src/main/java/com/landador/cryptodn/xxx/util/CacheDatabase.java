/*
 * Caches fetched data in SQLite: history JSON keyed by the day it was saved, one chart HTML page
 * stamped with its save time, and news XML for a currency stamped with the save day. Each getter
 * returns null when nothing matches today's date or the chart is older than two hours. Most
 * methods open the database through the helper and close it before returning, and the database
 * field only holds the handle of the latest call.
 */
package com.landador.cryptodn.xxx.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landador.cryptodn.xxx.R;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class CacheDatabase extends SQLiteOpenHelper
{
    private Context context;
    private SQLiteDatabase database;


    private static String historyTableName = "tbl_history_table";
    private static String chartTableName = "tbl_chart_table";
    private String idColumn = "col_id";
    private String dateColumn = "col_date";
    private String jsonColumn = "col_json";
    private String htmlColumn = "col_html";
    /**
     * Same column name as dateColumn but in the chart table, where it holds epoch milliseconds as
     * text rather than a dd-MM-yyyy day.
     */
    private String chartDateColumn = "col_date";

    public CacheDatabase(Context context)
    {
        // Database file DB_history_data at schema version 1; raising the version runs onUpgrade.
        super(context, "DB_history_data", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        database.execSQL("CREATE TABLE " + historyTableName + "(" + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + dateColumn + " TEXT," + jsonColumn + " TEXT)");

        database.execSQL("CREATE TABLE " + chartTableName + "(" + htmlColumn + " TEXT," + chartDateColumn + " TEXT)");

        // currency_id is UNIQUE, so at most one news row exists per currency.
        database.execSQL("CREATE TABLE tbl_news_cache ( id INTEGER PRIMARY KEY AUTOINCREMENT, cache_data TEXT, currency_id INTEGER UNIQUE, date_updated TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // No data is migrated: all three tables are dropped and recreated empty.
        database.execSQL("DROP TABLE IF EXISTS " + historyTableName);
        database.execSQL("DROP TABLE IF EXISTS " + chartTableName);
        database.execSQL("DROP TABLE IF EXISTS tbl_news_cache");
        onCreate(database);
    }

    /**
     * Parses the stored XML for a currency into a DOM Document, but only if the row's date string
     * equals today's, formatted with the date_format_short resource; a row from an earlier day or
     * no row gives null.
     */
    public Document getNewsCache(int currencyId)
    {
        database = getWritableDatabase();
        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_format_short),Locale.getDefault());
        try
        {
            // The date is compared as exact text, so it only matches rows written by saveNewsCache
            // with the same pattern and default locale.
            Cursor cursor = database.rawQuery("SELECT cache_data FROM tbl_news_cache WHERE currency_id=" + currencyId + " AND date_updated='" + sdf.format(new Date())+"'",null);
            // Every exception here is swallowed and ends in null.
            if(cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                String xmlString = cursor.getString(cursor.getColumnIndex("cache_data"));
                DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // Cursor and database are closed before parsing because the XML string has already
                // been copied out.
                cursor.close();
                database.close();
                return documentBuilder.parse(new InputSource(new StringReader(xmlString)));
            }
            cursor.close();
        }
        catch (Exception e)
        {

        }
        database.close();
        return null;
    }

    /**
     * Serializes the document with Utils.documentToString and stores it with today's short-format
     * date.
     */
    public void saveNewsCache(int currencyId,Document xmlDoc)
    {
        database = getWritableDatabase();
        // Every row is deleted first, so the table keeps only the latest save, whatever its
        // currency; getNewsCache for any other currency then returns null.
        database.delete("tbl_news_cache",null,null);

        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_format_short),Locale.getDefault());
        try
        {
            ContentValues cv = new ContentValues();
            cv.put("cache_data",Utils.documentToString(xmlDoc));
            cv.put("currency_id",currencyId);
            cv.put("date_updated",sdf.format(new Date()));

            Cursor cursor = database.rawQuery("SELECT id FROM tbl_news_cache WHERE currency_id=" + currencyId,null);
            if(cursor.getCount() > 0)
                database.update("tbl_news_cache",cv,"currency_id=?",new String[]{String.valueOf(currencyId)});
            else
                database.insert("tbl_news_cache",null,cv);
            cursor.close();
        }
        catch (Exception e)
        {

        }
        database.close();
    }

    /**
     * Returns the JSON saved today, matched on the current date as dd-MM-yyyy in the default
     * locale; a row saved on an earlier day gives null.
     */
    public String getHistoryJson()
    {
        database = getReadableDatabase();
        Calendar cal = Calendar.getInstance();
        String date = new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime());
        Cursor cursor = database.query(historyTableName, new String[]{jsonColumn}, dateColumn + "=?", new String[]{date}, null, null, null);
        if (cursor != null && cursor.moveToFirst())
        {
            String json = cursor.getString(cursor.getColumnIndex(jsonColumn));
            cursor.close();
            return json;
        }
        if (cursor != null)
            cursor.close();
        return null;
    }


    /**
     * The delete and insert commit together only after setTransactionSuccessful; if either throws,
     * endTransaction rolls both back and the earlier row for today remains.
     */
    public void saveHistoryJson(String jsonData)
    {
        database = getWritableDatabase();
        database.beginTransaction();
        Calendar cal = Calendar.getInstance();
        String date = new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime());

        try
        {
            ContentValues cv = new ContentValues();
            cv.put(dateColumn, date);
            cv.put(jsonColumn, jsonData);
            database.delete(historyTableName, dateColumn + "=?", new String[]{date});
            database.insert(historyTableName, null, cv);
            database.setTransactionSuccessful();

            database.endTransaction();
        } catch (Exception e)
        {
            e.printStackTrace();
            database.endTransaction();
        }

        database.close();
    }

    /**
     * Reads only the first chart row; saveChartHtml keeps at most one. A timestamp that fails to
     * parse ends in the catch and returns null.
     */
    public String getChartHtml()
    {
        database = getReadableDatabase();
        try
        {
            Cursor cursor = database.query(chartTableName, new String[]{htmlColumn, chartDateColumn}, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                long time = System.currentTimeMillis();
                long oldTime = Long.parseLong(cursor.getString(cursor.getColumnIndex(chartDateColumn)));
                // Age in whole seconds: saved at 1,000,000 ms and read at 8,300,000 ms gives 7300
                // s, over the 7200 s limit, so null is returned.
                int diffTime = (int) ((time - oldTime) / 1000);
                // Cached chart expires after two hours
                if (diffTime > 60 * 120)
                {
                    cursor.close();
                    database.close();
                    return null;
                } else
                {
                    String html = cursor.getString(cursor.getColumnIndex(htmlColumn));
                    cursor.close();
                    database.close();
                    return html;
                }
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e)
        {

        }
        database.close();
        return null;
    }

    /**
     * Clears the table and inserts the page with the current epoch milliseconds, the value
     * getChartHtml later measures age from.
     */
    public void saveChartHtml(String htmlString)
    {
        database = getWritableDatabase();
        try
        {
            database.delete(chartTableName, null, null);
            ContentValues cv = new ContentValues();
            cv.put(htmlColumn, htmlString);
            cv.put(chartDateColumn, String.valueOf(System.currentTimeMillis()));
            database.insert(chartTableName, null, cv);
            database.close();
        } catch (Exception e)
        {

        }
        database.close();
    }
}
