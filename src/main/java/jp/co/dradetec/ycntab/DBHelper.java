package jp.co.dradetec.ycntab;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for the local file LocalData.db. The schema version is 1, and the tables hold master data
 * (sizes, ranks, items, customers, suppliers, stock, the staff's prices mtan), orders from the host
 * (turij) and sales, purchase and stocktaking rows.
 */
public class DBHelper extends SQLiteOpenHelper {
	private final static String DB_NAME = "LocalData.db";
	/**
	 * Raising this number makes the platform call onUpgrade on existing installs, which wipes
	 * every local table.
	 */
	private final static int DB_VERSION = 1;
	public DBHelper(Context context) {
		// A null cursor factory means the default cursor is used for every query.
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * This runs only when the database file does not exist yet. The "if not exists" guards let
	 * onUpgrade call it again after its drops.
	 */
	@Override
	public void onCreate(SQLiteDatabase db){
		//サイズマスター
		db.execSQL(
			"create table if not exists msiz(" +
			"cdsiz text primary key, " +
			"nmsiz text)");
		//ランクマスター
		db.execSQL(
			"create table if not exists mrnk(" +
			"cdrnk text primary key, " +
			"nmrnk text)");
		//品物マスター
		db.execSQL(
			"create table if not exists mhin(" +
			"cdhin text primary key, " +			//品番
			"nmhin text, " +						//品名
			"nmkumi text, " +						//組種類名
			"nmkumr text, " +						//組名
			"kkana text, " +						//かな
			"cdtant text, " +						//PM
			"kbsyo text, " +						//計上区分
			"kbstop text, " +						//取扱区分
			"nmgrp text, " +						//グループ名
			"cdsiz text, " +						//サイズ
			"cdrnk text, " +						//ランク
			"irisu text)" +							//入数
			"");
		//得意先マスター
		db.execSQL(
			"create table if not exists mtok(" +
			"cdtok text , " +						//得意先コード
			"nohojo text, " +						//補助区分
			"kbdai text, " +						//代表フラグ
			"nmtok text, " +						//得意先名
			"nmtok2 text, " +						//得意先名2
			"nmtokr text, " +						//得意先名略称
			"kkana text, " +						//かな
			"primary key(cdtok,nohojo))");
		//仕入先マスター
		db.execSQL(
			"create table if not exists msir(" +
			"cdsir text primary key, " +
			"kbgyo text, " +
			"nmsir1 text, " +
			"nmsir2 text, " +
			"nmsirr text, " +
			"nmsirk text)");
		//在庫マスター
		db.execSQL(
			"create table if not exists mtnat(" +
			"cdtant text, " +						// PM在庫コード
			"cdhin text, " +						// 品番
			"cdsiz text, " +						// サイズ
			"cdrnk text, " +						// ランク
			"suryo double, " +					// 在庫数量
			"suryoj double, " +					// 上代用在庫数量
			"kntan double, " +						//仕入価格
			"kin double, " +						//在庫金額
			"kinj double, " +						//上代用在庫金額
			"nmteki text, " +						//摘要
			"cdtana text, " +
			"kbadd integer)" +						//追加区分
			"");
		//担当者単価マスター
		db.execSQL(
			"create table if not exists mtan(" +
			"cdhin text, " +						//品番
			"cdtnt text, " +						//担当者コード
			"tank double, " +						//相場単価
			"stanka double, " +					//仕入単価
			"ybnum1 double, " +					//予約単価
			"ybchr1 text, " +						//登録区分
			"ybchr2 text)" +						//確認区分
			"");
		//受注データ
		db.execSQL(
			"create table if not exists turij(" +
			"dyuri datetime, " +			//計上日
			"cdhin text, " +				//品番
			"cdsiz text, " +				//サイズ
			"cdrnk text, " +				//ランク
			"suryo double, " +			//数量
			"uriid integer, " +			//売上済ID
			"ybchr1 text)" +				//担当者コード
			"");
		//売上データ
		db.execSQL(
				"create table if not exists turi(" +
				"id integer primary key autoincrement, " +
				"noden text, " +				//伝票番号
				"nogyo text, " +				//行番号
				"dyuri datetime, " +			//計上日
				"cdhin text, " +				//品番
				"nmhin text, " +				//品名
				"cdrnk text, " +				//ランク
				"cdsiz text, " +				//サイズ
				"cdtok text, " +				//得意先コード
				"nohjo text, " +				//補助
				"suryo double, " +			//数量
				"kntan double, " +				//単価
				"knuri double, " +				//売上金額
				"knzei double, " +				//消費税金額
				"knzeik double, " +				//軽減税率
				"knzein double, " +				//軽減の税金
				"nmteki text, " +				//品名摘要
				"ybchr1 text, " +				//担当者コード
				"sendzai integer default 0)" +	//在庫送信区分
				"");
		//仕入データ
		db.execSQL(
				"create table if not exists tsrt(" +
				"id integer primary key autoincrement, " +
				"noden text, " +				//伝票番号
				"nogyo text, " +				//行番号
				"dysrt datetime, " +			//仕入日
				"cdhin text, " +				//品番
				"nmhin text, " +				//品名
				"cdrnk text, " +				//ランク
				"cdsiz text, " +				//サイズ
				"cdsir text, " +				//仕入先コード
				"suryo double, " +			//数量
				"kntan double, " +				//単価
				"knuri double, " +				//仕入金額
				"knzei double, " +				//消費税金額
				"knzeik double, " +				//軽減税率
				"knzein double, " +				//軽減の税金
				"nmteki text, " +				//品名摘要
				"ybchr1 text, " +				//担当者コード
				"sendzai integer default 0)" +	//在庫送信区分
				"");
		//棚卸データ
		db.execSQL(
				"create table if not exists ttnat(" +
				"id integer primary key autoincrement, " +
				"yymm datetime, " +		//棚卸月
				"notna text, " +
				"kbsyo text, " +		//計上区分
				"cdtant text, " +		//PM担当者コード
				"cdhin text, " +		//品番
				"cdsiz text, " +		//サイズ
				"cdrnk text, " +		//ランク
				"suryo double, " +		//数量
				"suryoj double, " +		//上代用数量
				"kin double, " +	//金額
				"kinj double, " +		//上代用金額
				"kntan double, " +		//単価
				"nmteki text, " +		//摘要
				"cdtana text)" +
				"");

	}
	/**
	 * No data is migrated. Every table is dropped and recreated empty, whatever oldVersion and
	 * newVersion are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists msiz");
		db.execSQL("drop table if exists mrnk");
		db.execSQL("drop table if exists mhin");
		db.execSQL("drop table if exists mtok");
		db.execSQL("drop table if exists msir");
		db.execSQL("drop table if exists mtnat");
		db.execSQL("drop table if exists turi");
		db.execSQL("drop table if exists tsrt");
		db.execSQL("drop table if exists ttnat");
		db.execSQL("drop table if exists mtan");
		db.execSQL("drop table if exists turij");
		// This must run after the drops. Otherwise "create table if not exists" would keep the old
		// table layout.
		onCreate(db);

	}

}
