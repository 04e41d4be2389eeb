/*
 * Builds and versions the app's local SQLite database. The constructor names the database and
 * schema version. Android calls onCreate the first time the database is opened, and onUpgrade when
 * the stored version is lower than VERSION. onCreate runs createTable, which issues one
 * create-if-not-exists statement per chat, message, alarm and app-usage table, then lets BPTongJi
 * add its own tables to the same database. onUpgrade keeps no data: it drops every known table and
 * reruns onCreate, so any schema change reaches devices by raising VERSION.
 */
package com.bp.sdkplatform.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bp.sdkplatform.util.BPTongJi;
import com.bp.sdkplatform.util.Log;

public class BPSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * Database file name passed to SQLiteOpenHelper; changing it makes the app open a new, empty
	 * database instead of upgrading the existing one.
	 */
	private static String DBNAME = "bpdatabase";

	/**
	 * Raising this number makes the next getWritableDatabase or getReadableDatabase call run
	 * onUpgrade, which wipes every table. Setting it below the stored version makes
	 * SQLiteOpenHelper's default onDowngrade throw.
	 */
	private static final int VERSION = 3;

	public BPSQLiteOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	/**
	 * Every statement uses if not exists, so on a database that already has a table, that table
	 * keeps its old columns; new columns only reach existing installs through the
	 * drop-and-recreate in onUpgrade. SQLite does not enforce the varchar lengths, so values
	 * longer than the declared size are still stored in full.
	 */
	private void createTable(SQLiteDatabase db) {
		StringBuilder sqlPriviteChat = new StringBuilder();
		sqlPriviteChat.append("create table if not exists personalchat");
		// AUTOINCREMENT on every id column also makes SQLite keep a row per table in
		// sqlite_sequence, which SQLiteUtil.clearTable resets.
		sqlPriviteChat.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sqlPriviteChat.append("fid varchar(10),");
		sqlPriviteChat.append("tid varchar(10),");
		sqlPriviteChat.append("nickname varchar(20),");
		sqlPriviteChat.append("content text,");
		sqlPriviteChat.append("time varchar(20),");
		sqlPriviteChat.append("image varchar(20),");
		sqlPriviteChat.append("picname varchar(20),");
		sqlPriviteChat.append("picLocalPath varchar(200),");
		sqlPriviteChat.append("soundfile varchar(20),");
		sqlPriviteChat.append("soundlength varchar(6),");
		sqlPriviteChat.append("audioLocalPath varchar(200),");
		sqlPriviteChat.append("gps varchar(20),");
		sqlPriviteChat.append("position varchar(40),");
		sqlPriviteChat.append("msgtype varchar(20),");
		sqlPriviteChat.append("ismyMsg varchar(20),");
		sqlPriviteChat.append("showTime varchar(20),");
		sqlPriviteChat.append("msgstatus varchar(6))");
		db.execSQL(sqlPriviteChat.toString());

		StringBuilder sqlCopyText = new StringBuilder();
		sqlCopyText.append("create table if not exists textcopyinfo");
		sqlCopyText.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sqlCopyText.append("uid varchar(10),");
		sqlCopyText.append("content varchar(20))");
		db.execSQL(sqlCopyText.toString());

		StringBuilder sqlFilterInfo = new StringBuilder();
		sqlFilterInfo.append("create table if not exists filterinfo");
		sqlFilterInfo.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sqlFilterInfo.append("name varchar(20),");
		sqlFilterInfo.append("content text)");
		db.execSQL(sqlFilterInfo.toString());

		StringBuilder sqlSysmsg = new StringBuilder();
		sqlSysmsg.append("create table if not exists sysmsginfo");
		sqlSysmsg.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sqlSysmsg.append("fid varchar(20),");
		sqlSysmsg.append("msgid varchar(20),");
		sqlSysmsg.append("title varchar(40),");
		sqlSysmsg.append("type varchar(20),");
		sqlSysmsg.append("time varchar(20),");
		sqlSysmsg.append("content text)");
		db.execSQL(sqlSysmsg.toString());

		StringBuilder sqlMsgid = new StringBuilder();
		sqlMsgid.append("create table if not exists msgidinfo");
		sqlMsgid.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sqlMsgid.append("msgid varchar(10))");
		db.execSQL(sqlMsgid.toString());

		// 最近联系人
		StringBuilder sqlNewsRecent = new StringBuilder();
		// messagecenter, messagenoticetips and messageshareinfo share one column layout.
		// messageshareinfo adds operateid, and messagegroupinfo below adds groupid, yesorno and
		// groupname.
		sqlNewsRecent.append("create table if not exists messagecenter");
		sqlNewsRecent.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sqlNewsRecent.append("type varchar(10),");
		sqlNewsRecent.append("fid varchar(10),");
		sqlNewsRecent.append("uid varchar(20),");
		sqlNewsRecent.append("time text,");
		sqlNewsRecent.append("image varchar(20),");
		sqlNewsRecent.append("content varchar(20),");
		sqlNewsRecent.append("status varchar(200),");
		sqlNewsRecent.append("count varchar(20),");
		sqlNewsRecent.append("nickname varchar(6))");
		db.execSQL(sqlNewsRecent.toString());

		// 验证消息
		StringBuilder sqlNoticeTips = new StringBuilder();
		sqlNoticeTips.append("create table if not exists messagenoticetips");
		sqlNoticeTips.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sqlNoticeTips.append("type varchar(10),");
		sqlNoticeTips.append("fid varchar(10),");
		sqlNoticeTips.append("uid varchar(20),");
		sqlNoticeTips.append("time text,");
		sqlNoticeTips.append("image varchar(20),");
		sqlNoticeTips.append("content varchar(20),");
		sqlNoticeTips.append("status varchar(200),");
		sqlNoticeTips.append("count varchar(20),");
		sqlNoticeTips.append("nickname varchar(6))");
		db.execSQL(sqlNoticeTips.toString());

		// 好友分享
		StringBuilder sqlShareInfo = new StringBuilder();
		sqlShareInfo.append("create table if not exists messageshareinfo");
		sqlShareInfo.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sqlShareInfo.append("type varchar(10),");
		sqlShareInfo.append("fid varchar(10),");
		sqlShareInfo.append("uid varchar(20),");
		sqlShareInfo.append("time text,");
		sqlShareInfo.append("image varchar(20),");
		sqlShareInfo.append("content varchar(20),");
		sqlShareInfo.append("status varchar(200),");
		sqlShareInfo.append("count varchar(20),");
		sqlShareInfo.append("operateid varchar(20),");
		sqlShareInfo.append("nickname varchar(6))");
		db.execSQL(sqlShareInfo.toString());
		
		//群聊信息
		StringBuilder sqlGroupInfo = new StringBuilder();
		sqlGroupInfo.append("create table if not exists messagegroupinfo");
		sqlGroupInfo.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sqlGroupInfo.append("type varchar(10),");
		sqlGroupInfo.append("fid varchar(10),");
		sqlGroupInfo.append("uid varchar(20),");
		sqlGroupInfo.append("groupid varchar(20),");
		sqlGroupInfo.append("time text,");
		sqlGroupInfo.append("image varchar(20),");
		sqlGroupInfo.append("content varchar(20),");
		sqlGroupInfo.append("status varchar(200),");
		sqlGroupInfo.append("yesorno varchar(200),");
		sqlGroupInfo.append("count varchar(20),");
		sqlGroupInfo.append("nickname varchar(20),");
		sqlGroupInfo.append("groupname varchar(6))");
		db.execSQL(sqlGroupInfo.toString());

		// app手机统计
		StringBuilder sqlAppInfo = new StringBuilder();
		sqlAppInfo.append("create table if not exists appinfo");
		sqlAppInfo.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sqlAppInfo.append("uuid varchar(50),");
		sqlAppInfo.append("runtime varchar(50),");
		sqlAppInfo.append("hour varchar(50),");
		sqlAppInfo.append("minute varchar(50),");
		sqlAppInfo.append("second varchar(50),");
		sqlAppInfo.append("status varchar(6))");
		db.execSQL(sqlAppInfo.toString());

		// 闹钟
		StringBuilder sqlAlarmInfo = new StringBuilder();
		sqlAlarmInfo.append("create table if not exists alarminfo");
		sqlAlarmInfo.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sqlAlarmInfo.append("uuid varchar(50),");
		sqlAlarmInfo.append("title varchar(50),");
		sqlAlarmInfo.append("content varchar(50),");
		sqlAlarmInfo.append("time varchar(50),");
		sqlAlarmInfo.append("hour varchar(50),");
		sqlAlarmInfo.append("minute varchar(50),");
		sqlAlarmInfo.append("second varchar(50),");
		sqlAlarmInfo.append("repeat varchar(50),");
		sqlAlarmInfo.append("actiontype varchar(50),");
		sqlAlarmInfo.append("status varchar(6))");
		db.execSQL(sqlAlarmInfo.toString());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The helper's own tables are created before BPTongJi's, and SQLiteOpenHelper runs
		// onCreate inside a transaction, so a failing statement leaves no partial schema behind.
		createTable(db);
		BPTongJi.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("数据库", "---------------------数据库改变----------------------");
	    // This list must name every table onCreate makes, including those from
	    // BPTongJi.createTable; a table left out survives the upgrade and, because creation uses
	    // if not exists, keeps its old schema.
	    for (String table : new String[] { "personalchat", "textcopyinfo", "filterinfo", "sysmsginfo", "msgidinfo",
	    		"messagecenter", "messagenoticetips", "messageshareinfo", "messagegroupinfo", "appinfo", "alarminfo",
	    		"tongjiinfo" }) {
	    	db.execSQL("drop table if exists " + table);
	    }
	    // Recreates every table empty, so an upgrade from any older version loses all stored
	    // chats, messages, alarms and usage rows.
	    onCreate(db);
	}

}
