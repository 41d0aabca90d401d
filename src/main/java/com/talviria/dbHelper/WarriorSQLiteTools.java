/*
 * Keeps one shared registry of SQLite helpers keyed by database name and runs table, column and
 * row operations against them. A caller must first register a name with openOrCreateDatabase.
 * Every other method looks the helper up by that name through getDatabase, and when the name is
 * unknown it logs and stops, so it returns nothing, false or null. The table, column and row
 * methods either build SQL from caller-supplied maps or pass ContentValues to SQLiteDatabase. Each
 * of them catches any exception and only logs it, so errors never reach the caller.
 */
package com.talviria.dbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//自定义的数据库工具类
public class WarriorSQLiteTools {
    public final static String DATABASE_NAME = "warrior_sdk_db";
    /**
     * Schema version given to every helper created here, so all databases opened through this
     * class share it.
     */
    private static final int VERSION = 1;
    private static final String TAG = "WarriorSQLiteTools";
    /**
     * One helper per database name. Entries are added only by openOrCreateDatabase and are never
     * removed.
     */
    private Map<String, WarriorDatabaseHelper> m_DatabaseHelpers = null;

    public WarriorSQLiteTools() {
        m_DatabaseHelpers = new HashMap<String, WarriorDatabaseHelper>();
    }

    private static WarriorSQLiteTools inst = null;
    /**
     * Creates the instance lazily on the first call and returns the same object afterwards, so
     * every caller shares one helper map.
     */
    public static WarriorSQLiteTools getInstance()
    {
        if (inst == null)
        {
            inst = new WarriorSQLiteTools();
        }
        return inst;
    }

    /**
     * Returns the registered helper, or logs and returns null when openOrCreateDatabase has not
     * yet been called for this name.
     */
    private WarriorDatabaseHelper getDatabase(String _name)
    {
        if (!m_DatabaseHelpers.containsKey(_name))
        {
            Log.e(TAG, "数据库还未创建 : " + _name);
            return null;
        }
        return m_DatabaseHelpers.get(_name);
    }

    /**
     * The first call for a name creates and caches the helper. Later calls return the cached one,
     * so a Context passed in a later call is not used.
     */
    public WarriorDatabaseHelper openOrCreateDatabase(Context _context, String _name)
    {
        WarriorDatabaseHelper helper;
        if (!m_DatabaseHelpers.containsKey(_name))
        {
            helper = new WarriorDatabaseHelper(_context, _name, null, VERSION);
            m_DatabaseHelpers.put(_name, helper);
        }
        else
        {
            helper = m_DatabaseHelpers.get(_name);
        }
        return helper;
    }

    //创建表
    public void createDataTable(String dbname, String tablename, Map<String, String> columns)
    {
        // Builds CREATE TABLE IF NOT EXISTS from the map, where each key is a column name and each
        // value its SQL type, in the map's iteration order. Because of IF NOT EXISTS, an existing
        // table is left unchanged, and later columns have to be added with insertColumnField.
        WarriorDatabaseHelper helper = getDatabase(dbname);
        if (helper == null)
        {
            Log.e(TAG, "数据库还未创建，建表失败");
            return;
        }

        try
        {
            StringBuilder sb = new StringBuilder();
            boolean isFirstColumn = true;
            sb.append("create table"); //创建表的SQL语句  create table table_name(id text,
            sb.append(" IF NOT EXISTS ");
            sb.append(tablename);
            //放列字段名
            sb.append("(");
            Iterator iter = columns.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                // The flag puts a comma before every column except the first, e.g. {id=text,
                // age=integer} gives "id text,age integer".
                if (isFirstColumn)
                {
                    isFirstColumn = false;
                } else
                {
                    sb.append(",");
                }
                sb.append(entry.getKey());
                sb.append(" ");
                sb.append(entry.getValue());
            }

            // 主键
            // create table table_name(id text,name text,age integer,PRIMARY KEY(id))
            sb.append(",PRIMARY KEY(id))");
            // The statement always ends with PRIMARY KEY(id), so the map must contain an id
            // column. An empty map gives "t(,PRIMARY KEY(id))", which fails in execSQL, and that
            // failure is only logged.
            SQLiteDatabase db = helper.getWritableDatabase();
            db.execSQL(sb.toString()); //执行SQL

        }
        catch (Exception ex)
        {
            Log.e(TAG, "create datatable error : " + ex.getMessage());
        }
    }

    //判断指定列表是否存在指定列
    public boolean isExistColumn(String _dbName, String _tableName, String _columnName)
    {
        Cursor cursor = null;
        boolean ret = false;
        try
        {
            // For an unregistered database name, getDatabase returns null, this call throws, and
            // the catch leaves the result false.
            SQLiteDatabase database = getDatabase(_dbName).getReadableDatabase();
            // 判断某一列是否存在
            // An empty query of the table gives its column names, which must match the name exactly.
            cursor = database.query(_tableName, null, null, null, null, null, null, "0");
            // getColumnIndex returns -1 when the name is not among the query's result columns.
            if (null != cursor && cursor.getColumnIndex(_columnName) != -1)
            {
                ret = true;
            }

        } catch (Exception ex)
        {
            Log.e(TAG, "column isn't exist -> " + ex.getMessage());
        } finally
        {
            // Closing in finally releases the cursor whether the check succeeded or threw.
            if (null != cursor && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return ret;
    }

    //往已存在的表中插入新的字段
    public void insertColumnField(String dbname, String tablename, String columnName, String columnType)
    {
        // The existence check comes first because SQLite rejects adding a column that already
        // exists, so repeated calls are skipped quietly. The name and type are written straight
        // into the ALTER TABLE text.
        if (!isExistColumn(dbname, tablename, columnName))
        {
            WarriorDatabaseHelper helper = getDatabase(dbname);
            if (helper == null)
            {
                Log.e(TAG, "数据库还未创建，增加字段失败");
                return;
            }
            try
            {
                StringBuilder sb = new StringBuilder();
                //往表中加入新字段的SQL语句
                sb.append(String.format("alter table %s add column %s %s", tablename, columnName, columnType));
                SQLiteDatabase db = helper.getWritableDatabase();
                db.execSQL(sb.toString()); //执行SQL语句

            } catch (Exception ex)
            {
                Log.e(TAG, "insertColumnField error : " + ex.getMessage());
            }
        }
    }

    /**
     * Builds REPLACE INTO with one ? per map entry. A row whose primary key matches is replaced as
     * a whole, so columns not in the map get their defaults. For example {id=7, name=a} gives
     * "replace into t(id,name) VALUES(?,?)" with args [7, a].
     */
    public void replaceData(String dbname, String tablename, Map<String, String> datas)
    {
        WarriorDatabaseHelper helper = getDatabase(dbname);
        if (helper == null)
        {
            Log.e(TAG, "数据库还未创建，更新数据失败");
            return;
        }

        try
        {
            StringBuilder sb = new StringBuilder();
            boolean isFirstColumn = true;
            sb.append("replace into ");
            sb.append(tablename);
            //放列字段名
            sb.append("(");
            StringBuilder fields = new StringBuilder("");
            StringBuilder values = new StringBuilder("");
            // 值通过绑定参数传入
            List<Object> args = new ArrayList<Object>();
            // Names and placeholders are built in the same loop, so the i-th name lines up with
            // the i-th bound value. An empty map gives "t() VALUES()", which fails and is only
            // logged.
            Iterator iter = datas.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                if (isFirstColumn)
                {
                    isFirstColumn = false;
                } else
                {
                    fields.append(",");
                    values.append(",");
                }
                // Only the values are bound as arguments; the column names go into the SQL text as
                // given.
                fields.append((String) entry.getKey());
                values.append("?");
                args.add((String) entry.getValue());
            }

            sb.append(fields).append(") VALUES(").append(values).append(")");
            SQLiteDatabase db = helper.getWritableDatabase();
            db.execSQL(sb.toString(), args.toArray()); //执行SQL

        } catch (Exception ex)
        {
            Log.e(TAG, "replaceData error : " + ex.getMessage());
        }
    }

    /**
     * Uses SQLiteDatabase.insert, which returns a row id or -1 instead of a result here. That
     * value is not returned, so the caller cannot tell whether the row was written.
     */
    public void insertData(String dbname, String tablename, ContentValues values)
    {
        WarriorDatabaseHelper helper = getDatabase(dbname);
        if (helper == null)
        {
            Log.e(TAG, "数据库还未创建，插入数据失败");
            return;
        }

        try
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.insert(tablename, null, values);

        } catch (Exception ex)
        {
            Log.e(TAG, "insertData error : " + ex.getMessage());
        }
    }

    /**
     * whereClause uses ? placeholders filled from whereArgs in order, and a null whereClause
     * deletes every row of the table.
     */
    public void deleteData(String dbname, String tablename, String whereClause, String[] whereArgs)
    {
        WarriorDatabaseHelper helper = getDatabase(dbname);
        if (helper == null)
        {
            Log.e(TAG, "数据库还未创建，插入数据失败");
            return;
        }

        try
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete(tablename, whereClause, whereArgs);

        } catch (Exception ex)
        {
            Log.e(TAG, "deleteData error : " + ex.getMessage());
        }
    }

    /**
     * Runs any single SQL statement given, not only deletes, and logs its text after it runs
     * without error.
     */
    public void deleteDataBySql(String dbname, String sql)
    {
        WarriorDatabaseHelper helper = getDatabase(dbname);
        if (helper == null)
        {
            Log.e(TAG, "数据库还未创建，插入数据失败");
            return;
        }

        try
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.execSQL(sql);
            Log.e(TAG, sql);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "deleteDataBySql error : " + ex.getMessage());
        }
    }

    /**
     * Returns null if the database is unknown or the query throws, and an empty list when no rows
     * match. columns must be non-null, because the results are read from it.
     */
    public List<Map<String, String>> queryData(String dbname, String tablename, String[] columns, String selection, String[] selectionArgs, String groupby, String having, String orderBy, String limit)
    {
        WarriorDatabaseHelper helper = getDatabase(dbname);
        if (helper == null)
        {
            Log.e(TAG, "数据库还未创建，插入数据失败");
            return null;
        }

        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = helper.getReadableDatabase();
            // groupby, having, orderBy and limit may each be null to leave that clause out.
            cursor = db.query(tablename, columns, selection, selectionArgs, groupby, having, orderBy, limit);

            List<Map<String, String>> retList = new ArrayList<Map<String, String>>();
            while (cursor.moveToNext())
            {
                Map<String, String> dics = new HashMap<String, String>();
                // Each row becomes a map from requested column name to its text. getString returns
                // numbers as text and returns null for SQL NULL.
                for (int i = 0; i < columns.length; ++i)
                {
                    String column = columns[i];
                    dics.put(column, cursor.getString(cursor.getColumnIndex(column)));
                }
                retList.add(dics);
            }
            return retList;

        } catch (Exception ex)
        {
            Log.e(TAG, "queryData error : " + ex.getMessage());
        } finally
        {
            // The list holds plain strings, so it stays usable after the cursor is closed here.
            // The cursor is also closed when the query threw.
            if (null != cursor)
            {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * selection uses ? placeholders from selectionArgs, and a null selection updates every row.
     * The count of changed rows is not passed back.
     */
    public void updateData(String dbname, String tablename, ContentValues values, String selection, String[] selectionArgs)
    {
        WarriorDatabaseHelper helper = getDatabase(dbname);
        if (helper == null)
        {
            Log.e(TAG, "数据库还未创建，更新数据失败");
            return;
        }

        try
        {
            SQLiteDatabase db = helper.getReadableDatabase();
            db.update(tablename, values, selection, selectionArgs);
        } catch (Exception ex)
        {
            Log.e(TAG, "updateData error : " + ex.getMessage());
        }
    }
}
