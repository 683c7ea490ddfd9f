/*
 * Writes and reads rows of the speechctrhistory table, with request, time and response columns and
 * an id, through the DatabaseHelper singleton. insertHistory adds one row, fromId reads a
 * descending id range one row at a time, and updateHistory rewrites a name inside the newest
 * matching request and then broadcasts the changed entity so listeners can refresh. Times are
 * compared as yyyy-MM-dd HH:mm:ss text, and updated rows are matched by that time string.
 */
package com.quavidex.cgenie.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.cgenie.CGenieApplication;
import com.quavidex.cgenie.bean.SpeechCtrHistoryEntity;
import com.quavidex.cgenie.db.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class SqlUtilSpeechCtrHistory {

	
	/**
	 * Puts the entity's request, time and response into one row, marking the transaction
	 * successful before ending it so the insert is kept.
	 */
	public static void insertHistory(Context context,SpeechCtrHistoryEntity entity){

	    SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
	    database.beginTransaction();

	    ContentValues values = new ContentValues();
	    values.put("request",entity.getUserRequest());
	    values.put("time",entity.getTime());
	    values.put("response",entity.getUserResponse());
	    
	    database.insert("speechctrhistory",null,values);
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	/**
	 * 获取ID区间内的数据
	 * @param topId
	 * @param bottomId
	 * @param cxt
	 * @return
	 */
	public static ArrayList<SpeechCtrHistoryEntity> fromId(int topId, int bottomId,Context cxt){

	    SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();

	    Cursor cursor;
	    String request,time,response;
	    
	    ArrayList<SpeechCtrHistoryEntity> list_speech = new ArrayList<>();
	    // Walks ids from topId down to bottomId inclusive with one query per id, so the list comes
	    // out highest id first; fromId(10, 8, cxt) queries 10, 9 and 8. Ids with no row add
	    // nothing, and a topId below bottomId returns an empty list.
	    for(int i=topId;i>=bottomId;--i) {
	        cursor = database.rawQuery("select * from speechctrhistory where id = '" + i + "'", null);
	        for(boolean flag = cursor.moveToFirst();flag;flag = cursor.moveToNext()){
	        	request = cursor.getString(cursor.getColumnIndex("request"));
	        	time = cursor.getString(cursor.getColumnIndex("time"));
	        	response= cursor.getString(cursor.getColumnIndex("response"));
	        	list_speech.add(new SpeechCtrHistoryEntity(request,time,response));
	        }
	        // Each per-id cursor is closed before the next query.
	        cursor.close();
	    }
	    
	    return list_speech;
	}
	
	/**
	 * 根据记录修改被录入的名字
	 * @param oldname  被修改的名字
	 * @param newname  修改后的名字
	 */
	public static void updateHistory(String oldname,String newname){

	    SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
	    database.beginTransaction();
		 Cursor cursor;
		 String request,time,response;
		 //存放名称包含OLDNAME的项
		 ArrayList<SpeechCtrHistoryEntity> list_speech = new ArrayList<>();
		 SpeechCtrHistoryEntity spEntity = null;
		 
		 // Loads every row and keeps those whose request is non-empty and contains oldname as a
		 // case-sensitive substring.
		 cursor = database.rawQuery("select * from speechctrhistory", null);
		 if(cursor!=null) {
	            for(boolean flag = cursor.moveToFirst();flag;flag = cursor.moveToNext()) {
	        	request = cursor.getString(cursor.getColumnIndex("request"));
	        	if ( !TextUtils.isEmpty(request) && request.contains(oldname)){
	        	 time = cursor.getString(cursor.getColumnIndex("time"));
	        	 response= cursor.getString(cursor.getColumnIndex("response"));
	        	 list_speech.add(new SpeechCtrHistoryEntity(request,time,response));
	        	}
	            }
	            cursor.close();
	        }
		 database.setTransactionSuccessful();
		 database.endTransaction();
		
		// No match leaves the table untouched and sends no broadcast.
		if (list_speech.size()==0){
		    return;
		}else if (list_speech.size()==1){
			spEntity = list_speech.get(0);
		}else if (list_speech.size()>1){ //按照时间排序
		        // Compares o2 against o1, so the later time sorts first and index 0 is the newest
		        // matching row; a time that fails to parse is logged and the pair is ordered as
		        // -1.
		        Collections.sort(list_speech, new Comparator<SpeechCtrHistoryEntity>() {
                    @Override
                    public int compare(SpeechCtrHistoryEntity o1, SpeechCtrHistoryEntity o2) {
                        SimpleDateFormat simpleDateFomat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date begin=simpleDateFomat.parse(o2.getTime());
                            Date end=simpleDateFomat.parse(o1.getTime());
                            return Long.compare(begin.getTime(), end.getTime());
                        } catch (ParseException e) {
                            Log.e("SqlUtilSpeechCtr", "ParseException: "+e );
                            return -1;
                        }
                    }
                });
			spEntity = list_speech.get(0);
		}
	      
		if (spEntity != null){

		    ContentValues values = new ContentValues();
		    values.put("request",spEntity.getUserRequest().replace(oldname,newname));

		    // Replaces every occurrence of oldname and selects the rows by their time text rather
		    // than by id; this runs after the read transaction has ended.
		    database.update("speechctrhistory", values, "time =?", new String[]{spEntity.getTime()});
			
			// 添加数据更新事件
		    spEntity.setUserRequest(spEntity.getUserRequest().replace(oldname,newname));
			Intent intent = new Intent(Constants.ACTION_SPEECHHISTORY_UPDATE);
			intent.putExtra(Constants.ACTION_SPEECHHISTORY_DATA, spEntity);
			CGenieApplication.getInstance().sendBroadcast(intent);
		}
		
	}

}
