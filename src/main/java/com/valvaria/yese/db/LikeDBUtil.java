/*
 * Keeps one user's like records in the t_like table and returns them as FriendInfoModel objects.
 * One static instance is shared: newInstance creates it once and shutDown clears it. The methods
 * that run a statement themselves open the database, run it and close it in a finally block. They
 * turn an exception into false, null or zero instead of throwing.
 */
package com.valvaria.yese.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valvaria.yese.constant.LikeSqlDBConstant;
import com.valvaria.yese.model.FriendInfoModel;

import java.util.ArrayList;
import java.util.List;

public class LikeDBUtil extends BaseLikeDBUtil implements LikeSqlDBConstant {
    /**
     * Shared instance; it stays bound to the context and user of the call that created it.
     */
    private static LikeDBUtil instance;

    private LikeDBUtil(Context context,String user) {
        super(context,user);
    }

    /**
     * Later calls get the existing instance and their context and user are ignored, so switching
     * users needs shutDown first.
     */
    public static LikeDBUtil newInstance(Context context,String user) {
        if (instance == null) {
            instance = new LikeDBUtil(context,user);
        }
        return instance;
    }

    /*保存一条记录，已存在则更新*/
    public boolean saveModel(String modelId,String isFaved,String iFaved){
        // Insert or update keyed on modelId; time is set to the current millis on each call, so an
        // update also refreshes it. Any exception gives false.
        try {
            openWriteableDB();
            ContentValues values = new ContentValues();
            values.put("modelId",modelId);//id
            values.put("isFaved",isFaved);//是否是自己的喜欢
            values.put("iFaved",iFaved);//是否是别人喜欢自己
            values.put("time", System.currentTimeMillis());
            // Checking first lets one method cover both new ids and ids already stored.
            if(!isRowExisted(writableDatabase, "t_like", "modelId =?", new String[]{modelId + ""})){
                writableDatabase.insertOrThrow("t_like", null, values);
            }else{
                writableDatabase.update("t_like",values,"modelId =?", new String[]{modelId + ""});
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            closeWriteableDB();
        }
    }

    /*查看此条记录是否在数据库存在*/
    public boolean isExist(String modelId) {
        try {
            openWriteableDB();
            if (isRowExisted(writableDatabase, "t_like", "modelId =?", new String[]{modelId + ""})) {
                return true;
            } else {
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            closeWriteableDB();
        }
    }

    public boolean cleanList() {
        // Passes the wipe of all t_like rows to the inherited helper and returns its result.
        return removeAllEntries("t_like");
    }

    /*删除那一条*/
    public boolean removeModel(String modelId){
        try {
            openWriteableDB();
            // Returns true even when no row matched, since the deleted count is ignored.
            writableDatabase.delete("t_like","modelId =?",new String[]{modelId + ""});
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            closeWriteableDB();
        }
    }

    /*拿到列表中的第一条记录*/
    public FriendInfoModel getFirstModel(){
        // An error in getList and an empty table both end in null here; first means the first row
        // of a query with no sort order.
        List<FriendInfoModel> list = getList();
        if(list != null && list.size() > 0){
            return list.get(0);
        }else{
            return null;
        }
    }

    public void revertDataToLast(String modelId,String isFaved,String iFaved){
        // Delete then insert, so the row is written anew with a fresh time; the boolean results of
        // both calls are dropped.
        removeModel(modelId);
        saveModel(modelId,isFaved,iFaved);
    }

    /*查询sql中的列表*/
    public List<FriendInfoModel> getList(){
        Cursor cursor = null;
        List<FriendInfoModel> list = new ArrayList<>();
        try {
            openReadableDB();
            cursor = readableDatabase.query("t_like", null, null, null, null, null, null);
            while(cursor.moveToNext()){
                FriendInfoModel model = new FriendInfoModel();
                // Only these three columns are copied; the stored time column is not read into the
                // model.
                model.setId(cursor.getString(cursor.getColumnIndex("modelId")));
                model.setIs_faved(cursor.getString(cursor.getColumnIndex("isFaved")));
                model.setI_faved(cursor.getString(cursor.getColumnIndex("iFaved")));
                list.add(model);
            }
        }catch (Exception e){
            e.printStackTrace();
            // Null here, unlike the empty list returned for an empty table; finally still closes
            // the cursor and database.
            return null;
        }finally {
            if(cursor != null){
                cursor.close();
            }
            closeReadableDB();
        }
        return list;
    }

    public int getCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            openReadableDB();
            cursor = readableDatabase.query("t_like", null, null, null, null, null, null);
            // Counts by loading every row; after an error the count stays 0, the same as for an
            // empty table.
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeReadableDB();
        }
        return count;
    }

    /**
     * Same probe as isExist(String) with the number turned into decimal text, e.g. 42 matches
     * modelId "42".
     */
    public boolean isExist(int messageId) {
        try {
            openWriteableDB();
            if (isRowExisted(writableDatabase, "t_like", "modelId =? ORDER BY time DESC", new String[]{messageId + ""})) {
                return true;
            } else {
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            closeWriteableDB();
        }
    }

    public void shutDown(){
        // Drops only the shared reference; the next newInstance builds a new helper for the user
        // it is given.
        instance = null;
    }
}
