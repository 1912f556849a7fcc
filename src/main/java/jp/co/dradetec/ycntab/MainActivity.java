/*
 * Main menu screen that sends button taps to the entry screens and runs three FTP exchanges of the
 * on-device SQLite file "LocalData.db". Receive replaces the local file with the server's copy.
 * Send uploads the file and then empties the entry tables. The backup menu item uploads
 * "LocalDatazen.db", the copy that send makes beforehand. Each exchange checks the FTP settings in
 * default shared preferences, does its network work on a new thread, and posts dialog and toast
 * updates through a Handler built on the UI thread. Each closes the shared db before using its
 * file and reopens it through DBHelper afterwards, both on success and on every failure path,
 * handing the new handle to MyH.setDb.
 */
package jp.co.dradetec.ycntab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Created and dismissed only inside Runnables posted to the UI-thread handler; the worker
	 * threads never touch it directly.
	 */
	private ProgressDialog waitDialog;
	/**
	 * Opened in onCreate, then closed and reassigned by the transfer threads; every reassignment
	 * is also passed to MyH.setDb so both always hold the same handle.
	 */
	private SQLiteDatabase db;
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static MainActivity instance = null; // インスタンス

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferenceファイル読み込み(表示単位)
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		// When "dpi" is non-empty it is parsed as a float and written into the density of the
		// metrics from MyH.getMetrics; a non-numeric value makes Float.valueOf throw
		// NumberFormatException.
		String strdpi = p.getString("dpi", "");
		//dpiが設定されている場合、表示密度を変更
		if (!strdpi.equals("")) {
			MyH.getMetrics(this).density =  Float.valueOf(strdpi);
		}

		//システム日付保持
		Calendar cal = Calendar.getInstance();
		// The date is captured only when the activity is created. Calendar.MONTH counts from 0, so
		// March gives 2, which is stored as 3.
		MyH.year = cal.get(Calendar.YEAR);
		MyH.month = cal.get(Calendar.MONTH) + 1; // 0月スタートは+1にしとく
		MyH.day = cal.get(Calendar.DATE);

		// インスタンス化
		instance = this;
		//画面向きを取得
		if(getOrientation()==Configuration.ORIENTATION_LANDSCAPE){
			// Both layouts must define all seven button IDs below, because the lookups do not
			// depend on which layout was chosen.
			setContentView(R.layout.activity_mainy);
		}else if(getOrientation()==Configuration.ORIENTATION_PORTRAIT){
			setContentView(R.layout.activity_maint);
		}

		//データベースを開く
		DBHelper dbhelper = new DBHelper(getApplicationContext());
		// The same writable handle is shared with MyH, so other screens read and write through it.
		db = dbhelper.getWritableDatabase();
		//ヘルパーへ設定
		MyH.setDb(db);

		//タイトル
		getActionBar().setTitle("FMPad(メインメニュー) Ver 2.5.0");

		//各ボタンのID取得とリスナ設定
		bt_uri = (Button)findViewById(R.id.bt_uri);
		// All seven buttons route to onClick below, which dispatches on the view ID.
		bt_uri.setOnClickListener(this);
		bt_sir = (Button)findViewById(R.id.bt_sir);
		bt_sir.setOnClickListener(this);
		bt_tna = (Button)findViewById(R.id.bt_tna);
		bt_tna.setOnClickListener(this);
		bt_sob = (Button)findViewById(R.id.bt_sob);
		bt_sob.setOnClickListener(this);
		bt_rsv = (Button)findViewById(R.id.bt_rsv);
		bt_rsv.setOnClickListener(this);
		bt_snd = (Button)findViewById(R.id.bt_snd);
		bt_snd.setOnClickListener(this);
		bt_fin = (Button)findViewById(R.id.bt_fin);
		bt_fin.setOnClickListener(this);
	}

	/**
	 * Kept only for the listener registration in onCreate; onClick identifies buttons by view ID,
	 * not through these fields.
	 */
	private Button bt_uri;
	private Button bt_sir;
	private Button bt_tna;
	private Button bt_sob;
	private Button bt_rsv;
	private Button bt_snd;
	private Button bt_fin;

	// オプションメニュー
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflates the menu that holds menu_settings and menu_restor, which are handled in
		// onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.activity_main, menu);

		return true;
	}

	// オプションメニュー項目がクリックされた時の処理
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings opens Seting with request code 0; menu_restor uploads the backup copy through
		// GoBackupSnd.
		switch (item.getItemId()) {
		case R.id.menu_settings:
			// 設定メニュー
			Intent intent = new Intent(this, Seting.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.menu_restor:
			GoBackupSnd();
			break;
		}
		return false;
	}

	//現在の縦横を取得するメソッド
	public int getOrientation() {
		// Reads the live configuration, so the result reflects the orientation at the moment of
		// the call.
		Configuration config = getResources().getConfiguration();
		return config.orientation;
	}

	// クリックイベントの処理
	public void onClick(final View v) {
		// 二重タッチ防止対策用
		v.setEnabled(false);
		// The tapped button re-enables itself after 1000 ms, so a second tap on the same button
		// within one second is ignored; the other buttons stay enabled.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, 1000);

		// Each case either starts another activity, starts a transfer, or closes this screen.
		switch (v.getId()) {
		case R.id.bt_uri: 	GoUri();		break;
		case R.id.bt_sir:	GoSir();		break;
		case R.id.bt_tna:	GoTna();		break;
		case R.id.bt_sob:	GoSob();		break;
		case R.id.bt_rsv:	GoRsv();		break;
		case R.id.bt_snd:	GoSnd();		break;
		case R.id.bt_fin:	finish();		break;
		default:							break;
		}
	}

	//売上入力画面へ
	private void GoUri() {
		// MyH.Code is reset to null before each launch. Only this route catches failures, and it
		// shows the exception message as a long toast.
		try {
			// トーストの表示
			Toast toast = Toast.makeText(this, "売上入力", Toast.LENGTH_SHORT);
			toast.show();

			//選択コードをクリアしておく
			MyH.Code = null;
			// 売上入力画面を表示する
			Intent intent = new Intent(this, UriMainActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	//仕入入力画面へ
	private void GoSir() {
		// トーストの表示
		Toast toast = Toast.makeText(this, "仕入入力", Toast.LENGTH_SHORT);
		toast.show();

		// 仕入入力画面を表示する
		Intent intent = new Intent(this, SirMainActivity.class);
		startActivity(intent);
	}

	//棚卸入力画面へ
	private void GoTna() {
		// トーストの表示
		Toast toast = Toast.makeText(this, "棚卸入力", Toast.LENGTH_SHORT);
		toast.show();

		// 棚卸入力画面を表示する
		Intent intent = new Intent(this, TnaMainActivity.class);
		startActivity(intent);
	}

	//相場単価入力画面へ
	private void GoSob() {
		// トーストの表示
		Toast toast = Toast.makeText(this, "相場単価入力", Toast.LENGTH_SHORT);
		toast.show();

		// 相場単価入力画面を表示する
		Intent intent = new Intent(this, SobMainActivity.class);
		startActivity(intent);
	}

	//受信処理
	private void GoRsv() {

		//未送信データがあるかチェックする
		try {
			// Receiving goes ahead at once only when turi, tsrt and ttnat are empty and no mtan
			// row has ybchr1 beginning with '1'. For example, a single turi row leads to the
			// confirmation dialog, because receiving overwrites the database file.
			if(DatabaseUtils.longForQuery(db, "select count(*) from turi", null) <= 0
			       && DatabaseUtils.longForQuery(db, "select count(*) from tsrt", null) <= 0
			       && DatabaseUtils.longForQuery(db, "select count(*) from ttnat", null) <= 0
			       && DatabaseUtils.longForQuery(db, "select count(*) from mtan where ybchr1 like '1%'", null) <= 0){
				//未送信データがない場合、受信する
				Resv();
			}else{
				//受信前に確認する
				AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);//Context
				adb.setTitle("[警告] 送信データが存在します");
				adb.setMessage("受信を実行すると、入力データが消去されます。\r\n"
								+ "受信を実行しますか？");
				adb.setIcon(R.drawable.warning);
				adb.setPositiveButton("実行", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On confirm, every turi and tsrt row becomes a map of tan, cdhin, mode
						// ("urim" or "sirm") and su taken from suryo, and the maps go to
						// MyH.zancal before receiving; ttnat and mtan rows are not included.
						String cdtant = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("cdtant", "");
						//在庫計算用のデータを作成
						List<HashMap<String, Object>> maplist = new ArrayList<HashMap<String,Object>>();
						//売上を取得する
						Cursor cur = db.rawQuery("select * from turi", null);
						// The count check only skips an empty loop; the cursor is closed in either
						// case before it is reused for tsrt.
						if (cur.getCount() > 0) {
							while (cur.moveToNext()) {
								HashMap<String, Object> maparray = new HashMap<String, Object>();
								maparray.put("tan", cdtant);
								maparray.put("cdhin", cur.getString(MyH.getCol(cur, "cdhin")));
								maparray.put("mode", "urim");
								maparray.put("su", cur.getDouble(MyH.getCol(cur, "suryo")));
								maplist.add(maparray);
							}
						}
						cur.close();

						//仕入を取得する
						cur = db.rawQuery("select * from tsrt", null);
						if (cur.getCount() > 0) {
							while (cur.moveToNext()) {
								HashMap<String, Object> maparray = new HashMap<String, Object>();
								maparray.put("tan", cdtant);
								maparray.put("cdhin", cur.getString(MyH.getCol(cur, "cdhin")));
								maparray.put("mode", "sirm");
								maparray.put("su", cur.getDouble(MyH.getCol(cur, "suryo")));
								maplist.add(maparray);
							}
						}
						cur.close();

						//在庫データを作成
						if(maplist.size() > 0){
							// Called only when at least one row was collected, for example 2 turi
							// rows plus 1 tsrt row give 3 maps.
							MyH.zancal(maplist,MainActivity.this);
						}
						try {
							// Fixed half-second pause before receiving; an interruption is ignored
							// and receiving still runs.
							Thread.sleep(500);
						} catch (InterruptedException e1) {
						}
						//受信処理を実行
						Resv();
					}
				});
				// Cancel leaves both the database and the server untouched.
				adb.setNegativeButton("キャンセル", null);
				adb.show();
			}
		}catch(Exception e){
			//確認できない場合は受信しない
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	//受信処理
	private void Resv(){
		// Preferenceファイル読み込み
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		// Settings are checked in the order ip, port, user, password, and only the first missing
		// one is reported. The port default "0" falls into the port message, while a non-numeric
		// port makes Integer.valueOf throw before any check.
		String ip = p.getString("ip", "");
		int port = Integer.valueOf(p.getString("port", "0"));
		String user = p.getString("user", "");
		String password = p.getString("password", "");

		if (ip.isEmpty()) {
			Toast.makeText(this, "Ftpサーバーの\uff29\uff30アドレスを入力してください", Toast.LENGTH_LONG).show();
		}else if (port == 0) {
			Toast.makeText(this, "Ftpサーバーのポート№を入力してください", Toast.LENGTH_LONG).show();
		}else if (user.isEmpty()) {
			Toast.makeText(this, "Ftpサーバーのユーザーを入力してください", Toast.LENGTH_LONG).show();
		}else if (password.isEmpty()) {
			Toast.makeText(this, "Ftpサーバーのパスワードを入力してください", Toast.LENGTH_LONG).show();
		}else{
			//DBを閉じる
			db.close();
			//UIスレッドへの投稿用ハンドラ
			final Handler handler = new Handler();
			// The database was closed on the UI thread before the worker starts, because its file
			// is about to be overwritten; the handler is created here so that its posts run on the
			// UI thread.
			final Activity activity = this;
			//担当者CD取得
			final String cdtant = PreferenceManager.getDefaultSharedPreferences(this).getString("cdtant", "");

			// Worker steps: show the dialog, connect and log in, wait for the lock, leave a .rtan
			// marker, download, copy the file into place, reopen, and prune.
			new Thread(new Runnable() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							// The handler runs posts in order, so any dismiss posted later by this
							// thread always runs after this show.
							waitDialog = new ProgressDialog(activity);
							waitDialog.setMessage("データ受信中です。しばらくおまちください...");
							waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							waitDialog.setCancelable(false);
							waitDialog.show();
						}
					});
					FTPClient ftpCli = null;
					try {

						ftpCli = new FTPClient(); // FTPクライアント
						// Only a positive-completion greeting is accepted; any other reply code
						// aborts through the generic catch with the code in the message.
						ftpCli.connect(ip,port);
						int reply = ftpCli.getReplyCode(); //応答確認
						if (!FTPReply.isPositiveCompletion(reply)) {
							throw new Exception("FTP接続エラー " + "Code=" + ftpCli.getReplyCode());
						}
						// ログイン処理
						if (!ftpCli.login(user, password)) {
							throw new Exception("FTP認証エラー " + "Code=" + ftpCli.getReplyCode());
						}
						//バイナリモード設定
						ftpCli.setFileType(FTP.BINARY_FILE_TYPE);
						//lockチェック
						while (true) {
							  // Polls the server listing every 200 ms for as long as
							  // "LocalData.lock" is present, with no upper limit on the wait.
							  String lst[] = ftpCli.listNames();
							  if (Arrays.asList(lst).contains("LocalData.lock")) {
							    Thread.sleep(200);
							  } else {
								  break;
							  }
						}

						//担当者コードを書き込んだファイルを出力
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
						// The name is the client's local address text with "/" removed, followed
						// by a 17-digit timestamp from sdf and ".tan".
						String filename = ftpCli.getLocalAddress().toString().replace("/", "")
								+ sdf.format(new Date()) + ".tan";
						// The current cdtant is written to the upload stream. Renaming to ".rtan"
						// afterwards makes the finished file appear under its final name only
						// after all bytes are written.
						OutputStream stream = ftpCli.storeFileStream(filename);
						stream.write(cdtant.getBytes());
						stream.flush();
						stream.close();
						// Reads the transfer-completion reply, so the rename that follows gets its
						// own reply rather than a stale one.
						ftpCli.getReply();
						ftpCli.rename(filename, filename.replace(".tan", ".rtan"));
						//受信データの取得
						FileOutputStream ostream = openFileOutput("LocalData.db",
								Context.MODE_PRIVATE);
						// openFileOutput has already truncated files/LocalData.db; a false result
						// from retrieveFile aborts with the no-data message.
						boolean received = ftpCli.retrieveFile("LocalData.db", ostream);
						ostream.close();
						if(!received){
							//受信データがない場合
							throw new Exception("受信データがありません。");
						}
						//データベースファイルをコピーする
						FileInputStream fis =  new FileInputStream(getFileStreamPath("LocalData.db"));
						// Copies the download from the files directory over the database path with
						// a single transferTo of the full size, replacing the file that db was
						// closed from.
						FileChannel cfrom = fis.getChannel();
						FileOutputStream fos = new FileOutputStream(getDatabasePath("LocalData.db"));
						FileChannel cTo = fos.getChannel();
						try {
							// Any copy failure is rethrown so receiving aborts; the finally block
							// closes both streams and both channels either way.
							cfrom.transferTo(0, cfrom.size(), cTo);
						}catch(Exception e){
							//受信を中止して知らせる
							throw e;
						}finally{
								fis.close();
								cfrom.close();
								fos.close();
								cTo.close();
						}

						// データベースを開く
						DBHelper dbhelper = new DBHelper(activity);
						// Reopened on the new file. Inside one transaction it deletes mhin rows
						// whose cdhin starts with 'z' and that belong to another cdtant, and mtan
						// rows of any other cdtnt.
						db = dbhelper.getWritableDatabase();
						//グローバル変数へ保存
						MyH.setDb(db);
						//② 共通マスタ関連のデータを削除
						db.beginTransaction();
						//商品マスタ
						db.execSQL("delete from mhin where cdhin like 'z%' and cdtant!=?", new Object[]{cdtant});

						//担当者マスタ
						db.execSQL("delete from mtan where cdtnt!=?", new Object[]{cdtant});

						// Marking the transaction successful before endTransaction makes both
						// deletes commit together.
						db.setTransactionSuccessful();
						db.endTransaction();

					} catch (SocketException e) {
						// Java requires this catch to come before IOException, of which
						// SocketException is a subclass. All three handlers dismiss the dialog,
						// show the error, reopen db so the activity again has an open handle, and
						// return before the success toast; the finally block still runs.
						handler.post(new Runnable() {
							public void run() {
								//プログレス削除
								waitDialog.dismiss();
								waitDialog = null;
								Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
							}
						});
						// Reopens even when the file was never replaced, restoring the handle that
						// was closed before the thread started.
						DBHelper dbhelper = new DBHelper(activity);
						db = dbhelper.getWritableDatabase();
						//ヘルパーへ設定
						MyH.setDb(db);
						return;
					} catch (IOException e) {
						handler.post(new Runnable() {
							public void run() {
								//プログレス削除
								waitDialog.dismiss();
								waitDialog = null;
								Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
							}
						});
						DBHelper dbhelper = new DBHelper(activity);
						db = dbhelper.getWritableDatabase();
						//ヘルパーへ設定
						MyH.setDb(db);
						return;
					} catch (Exception e) {
						handler.post(new Runnable() {
							public void run() {
								//プログレス削除
								waitDialog.dismiss();
								waitDialog = null;
								Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
							}
						});
						DBHelper dbhelper = new DBHelper(activity);
						db = dbhelper.getWritableDatabase();
						//ヘルパーへ設定
						MyH.setDb(db);
						return;
					} finally {
						//FTP切断
						if (ftpCli != null) {
							try {
								// Runs on every path, including the returns in the catch blocks;
								// IOExceptions while closing the connection are ignored.
								ftpCli.logout();
								ftpCli.disconnect();
							} catch (IOException e) {
							}
						}
					}
					//プログレス削除
					handler.post(new Runnable() {
						public void run() {
							//プログレス削除
							waitDialog.dismiss();
							waitDialog = null;
							Toast.makeText(activity, "受信が正常に完了しました。", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}).start();
		}
	}

	//送信処理
	private void GoSnd() {
		// Preferenceファイル読み込み
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		// Same ordered settings check as Resv; a non-numeric port throws before any message is
		// shown.
		String ip = p.getString("ip", "");
		int port = Integer.valueOf(p.getString("port", "0"));
		String user = p.getString("user", "");
		String password = p.getString("password", "");

		if (ip.isEmpty()) {
			Toast.makeText(this, "Ftpサーバーの\uff29\uff30アドレスを入力してください", Toast.LENGTH_LONG).show();
		}else if (port == 0) {
			Toast.makeText(this, "Ftpサーバーのポート№を入力してください", Toast.LENGTH_LONG).show();
		}else if (user.isEmpty()) {
			Toast.makeText(this, "Ftpサーバーのユーザーを入力してください", Toast.LENGTH_LONG).show();
		}else if (password.isEmpty()) {
			Toast.makeText(this, "Ftpサーバーのパスワードを入力してください", Toast.LENGTH_LONG).show();
		}else{

			//UIスレッドへの投稿用ハンドラ
			final Handler handler = new Handler();
			// Unlike Resv, db stays open here; the worker counts rows with it and then closes it.
			final Activity activity = this;
			//担当者CD取得
			final String cdtant = PreferenceManager.getDefaultSharedPreferences(this).getString("cdtant", "");

			new Thread(new Runnable() {
				public void run() {
					//送信結果に応じて文言を分ける
					Boolean blnupdateed = false;

					handler.post(new Runnable() {
						public void run() {
							//プログレス
							waitDialog = new ProgressDialog(activity);
							waitDialog.setMessage("データ送信中です。しばらくおまちください...");
							waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							waitDialog.setCancelable(false);
							waitDialog.show();
						}
					});

					// One formatter serves both upload names. bkerr holds a backup copy failure so
					// that the upload is skipped.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					//バックアップの失敗
					Exception bkerr = null;

					//売上・仕入・棚卸のデータがあるか確認
					if(DatabaseUtils.longForQuery(db, "select count(*) from turi", null) <= 0
					       && DatabaseUtils.longForQuery(db, "select count(*) from tsrt", null) <= 0
					       && DatabaseUtils.longForQuery(db, "select count(*) from ttnat", null) <= 0
					       && DatabaseUtils.longForQuery(db, "select count(*) from mtan where ybchr1 like '1%'", null) <= 0){
						//どれもない場合はバックアップを行わない
						db.close();
					}else{
						// When entry data exists, LocalData.db is copied over LocalDatazen.db.
						// When there is none, the backup is left as it was, so sending an empty
						// database never replaces the last backup.
						db.close();
						//1, データベース端末系をバックアップ(zen)
						//コピー元(実際に保存しているデータ)
						File fin = getDatabasePath("LocalData.db");
						//コピー先(バックアップデータ)
						File fout = getDatabasePath("LocalDatazen.db");
						//コピー
						FileChannel inch;
						try {
							// FileNotFoundException and IOException are both turned into a plain
							// Exception carrying the original text and kept in bkerr.
							inch = new FileInputStream(fin).getChannel();
							FileChannel outch = new FileOutputStream(fout).getChannel();
							inch.transferTo(0, inch.size(), outch);
							inch.close();
							outch.close();
						} catch (FileNotFoundException e1) {
							try {
								// Throwing and catching at once only wraps e1 so it can be stored
								// as a plain Exception.
								throw new Exception(e1.toString());
							} catch (Exception e) {
								bkerr = e;
							}
						} catch (IOException e1) {
							try {
								throw new Exception(e1.toString());
							} catch (Exception e) {
								bkerr = e;
							}
						}
					}

					FTPClient ftpCli = null;
					try {
						//バックアップできなければ送信しない
						if (bkerr != null) {
							// A failed backup aborts before connecting, and its message is shown
							// through the generic catch.
							throw bkerr;
						}
						ftpCli = new FTPClient(); // FTPクライアント
						// Sets the default socket timeout to 30000 ms, which Resv does not set.
						ftpCli.setDefaultTimeout(30000);	//タイムアウト値設定
						ftpCli.connect(ip,port);
						int reply = ftpCli.getReplyCode(); //応答確認
						if (!FTPReply.isPositiveCompletion(reply)) {
							throw new Exception("FTP接続エラー " + "Code=" + ftpCli.getReplyCode());
						}
						// ログイン処理
						if (!ftpCli.login(user, password)) {
							throw new Exception("FTP認証エラー " + "Code=" + ftpCli.getReplyCode());
						}
						//バイナリモード設定
						ftpCli.setFileType(FTP.BINARY_FILE_TYPE);


						//送信
						File file = getDatabasePath("LocalData.db");
						FileInputStream fis = new FileInputStream(file);
						String filename = ftpCli.getLocalAddress().toString();
						filename = filename + sdf.format(new Date()) + ".tmp";
						// Uploads under a ".tmp" name, so the ".snd" name appears only after the
						// rename below.
						Boolean flg = ftpCli.storeFile(filename, fis);
						blnupdateed = flg;

						fis.close();
						//renameが終わるまで待つ
						while (true) {
							// Retries every 200 ms until the rename succeeds. A permanent negative
							// reply such as 550 aborts, while a transient one such as 450 keeps
							// looping with no limit.
							if(ftpCli.rename(filename, filename.replace(".tmp", ".snd"))){
								break;
							}
							//拒否された場合はエラー
							if (FTPReply.isNegativePermanent(ftpCli.getReplyCode())) {
								throw new Exception("FTPリネームエラー Code=" + ftpCli.getReplyCode());
							}
							Thread.sleep(200);
						}

					    //担当者コードを書き込んだファイルを出力
						filename = ftpCli.getLocalAddress().toString().replace("/", "")
								+ sdf.format(new Date()) + ".tan";
						// Same cdtant marker as in Resv, but renamed to ".stan" instead of
						// ".rtan".
						OutputStream stream = ftpCli.storeFileStream(filename);
						stream.write(cdtant.getBytes());
						stream.flush();
						stream.close();
						ftpCli.getReply();
						//ここもrenameが終わるまで待つ
						while (true) {
							if(ftpCli.rename(filename, filename.replace(".tan", ".stan"))){
								break;
							}
							//拒否された場合はエラー
							if (FTPReply.isNegativePermanent(ftpCli.getReplyCode())) {
								throw new Exception("FTPリネームエラー Code=" + ftpCli.getReplyCode());
							}
							Thread.sleep(200);
						}

					    //成功したらデータベースを空にする

    					// データベースを開く
				        DBHelper dbhelper = new DBHelper(activity);
				        // Reopened after the upload. When flg is true, turi, tsrt and ttnat are
				        // emptied and ybchr1 is set to ten spaces, so the '1%' counts in GoRsv and
				        // GoSnd then find no rows.
				        db = dbhelper.getWritableDatabase();
				        //ヘルパーへ設定
				        MyH.setDb(db);

						//② 入力データ関連のデータを削除
						try {
							// When storeFile returned false, the entry data is kept and the final
							// toast reports an abnormal end.
							if(flg){
								db.beginTransaction();

								//売上
								db.execSQL("delete from turi");

								//仕入
								db.execSQL("delete from tsrt");

								//棚卸
								db.execSQL("delete from ttnat");

								//ロック状態となっているデータをリセット
								db.execSQL("update mtan set ybchr1='          '");

								db.setTransactionSuccessful();
								db.endTransaction();
							}
						} catch (Exception e) {
							// A clearing failure only shows a short toast; the worker still goes
							// on to the completion post, where flg alone chooses the message.
							handler.post(new Runnable() {
								public void run() {
									Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
								}
							});
						}

					} catch (SocketException e) {
						// Same three-way failure handling as Resv: dismiss, show the error, reopen
						// db, and return before the completion post.
						handler.post(new Runnable() {
							public void run() {
								//プログレス削除
								waitDialog.dismiss();
								waitDialog = null;
								Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
							}
						});
						DBHelper dbhelper = new DBHelper(activity);
						db = dbhelper.getWritableDatabase();
						//ヘルパーへ設定
						MyH.setDb(db);
						return;
					} catch (IOException e) {
						handler.post(new Runnable() {
							public void run() {
								//プログレス削除
								waitDialog.dismiss();
								waitDialog = null;
								Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
							}
						});
						DBHelper dbhelper = new DBHelper(activity);
						db = dbhelper.getWritableDatabase();
						//ヘルパーへ設定
						MyH.setDb(db);
						return;
					} catch (Exception e) {
						handler.post(new Runnable() {
							public void run() {
								//プログレス削除
								waitDialog.dismiss();
								waitDialog = null;
								Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
							}
						});
						DBHelper dbhelper = new DBHelper(activity);
						db = dbhelper.getWritableDatabase();
						//ヘルパーへ設定
						MyH.setDb(db);
						return;
					} finally {
						// Runs after the returns in the catch blocks too; errors while logging out
						// or disconnecting are ignored.
						if (ftpCli != null) {
							try {
								ftpCli.logout();
								ftpCli.disconnect();

							} catch (IOException e) {
							}
						}
					}
					//送信結果
					final Boolean blnupdateok = blnupdateed;
					//プログレス削除
					handler.post(new Runnable() {
						public void run() {
							//プログレス削除
							waitDialog.dismiss();
							waitDialog = null;
							// The message depends only on the storeFile result, not on whether the
							// tables were cleared.
							if(blnupdateok){
								Toast.makeText(activity, "送信が正常に完了しました。", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(activity, "送信が異常終了しました。", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
		}
	}
	  //バックアップ送信
	  private void GoBackupSnd() {
		// Preferenceファイル読み込み
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		// Same ordered settings check as Resv and GoSnd.
		String ip = p.getString("ip", "");
		int port = Integer.valueOf(p.getString("port", "0"));
		String user = p.getString("user", "");
		String password = p.getString("password", "");

		if (ip.isEmpty()) {
			Toast.makeText(this, "Ftpサーバーの\uff29\uff30アドレスを入力してください", Toast.LENGTH_LONG).show();
		}else if (port == 0) {
			Toast.makeText(this, "Ftpサーバーのポート№を入力してください", Toast.LENGTH_LONG).show();
		}else if (user.isEmpty()) {
			Toast.makeText(this, "Ftpサーバーのユーザーを入力してください", Toast.LENGTH_LONG).show();
		}else if (password.isEmpty()) {
			Toast.makeText(this, "Ftpサーバーのパスワードを入力してください", Toast.LENGTH_LONG).show();
		}else{

			//UIスレッドへの投稿用ハンドラ
			final Handler handler = new Handler();
			// db stays open until the worker closes it, and the data tables are never modified by
			// this path.
			final Activity activity = this;
			//担当者CD取得
			final String cdtant = PreferenceManager.getDefaultSharedPreferences(this).getString("cdtant", "");

			new Thread(new Runnable() {
				public void run() {
					//送信結果に応じて文言を分ける
					Boolean blnupdateed = false;

					// The same dialog pattern as the other transfers, with a backup-specific
					// message.
					handler.post(new Runnable() {
						public void run() {
							//プログレス
							waitDialog = new ProgressDialog(activity);
							waitDialog.setMessage("バックアップデータ送信中です。しばらくおまちください...");
							waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							waitDialog.setCancelable(false);
							waitDialog.show();
						}
					});

					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					// Closed at once with no row counts, since only the backup file is read.
					db.close();

					FTPClient ftpCli = null;
					try {
						ftpCli = new FTPClient(); // FTPクライアント
						// Same 30000 ms default timeout as GoSnd.
						ftpCli.setDefaultTimeout(30000);	//タイムアウト値設定
						ftpCli.connect(ip,port);
						int reply = ftpCli.getReplyCode(); //応答確認
						if (!FTPReply.isPositiveCompletion(reply)) {
							throw new Exception("FTP接続エラー " + "Code=" + ftpCli.getReplyCode());
						}
						// ログイン処理
						if (!ftpCli.login(user, password)) {
							throw new Exception("FTP認証エラー " + "Code=" + ftpCli.getReplyCode());
						}
						//バイナリモード設定
						ftpCli.setFileType(FTP.BINARY_FILE_TYPE);


						//送信
						File file = getDatabasePath("LocalDatazen.db");
						// LocalDatazen.db exists only after a send that had data; when it is
						// missing, FileNotFoundException is handled by the IOException catch and
						// shown as a toast.
						FileInputStream fis = new FileInputStream(file);
						String filename = ftpCli.getLocalAddress().toString();
						filename = filename + sdf.format(new Date()) + ".tmp";
						// The result decides only the final toast here; nothing is cleared
						// afterwards.
						Boolean flg = ftpCli.storeFile(filename, fis);
						blnupdateed = flg;

						fis.close();
						//renameが終わるまで待つ
						while (true) {
							// Same retry loop as GoSnd, but the final suffix is ".backupsnd".
							if(ftpCli.rename(filename, filename.replace(".tmp", ".backupsnd"))){
								break;
							}
							//拒否された場合はエラー
							if (FTPReply.isNegativePermanent(ftpCli.getReplyCode())) {
								throw new Exception("FTPリネームエラー Code=" + ftpCli.getReplyCode());
							}
							Thread.sleep(200);
						}

					    //担当者コードを書き込んだファイルを出力
						filename = ftpCli.getLocalAddress().toString().replace("/", "")
								+ sdf.format(new Date()) + ".tan";
						OutputStream stream = ftpCli.storeFileStream(filename);
						stream.write(cdtant.getBytes());
						stream.flush();
						stream.close();
						ftpCli.getReply();
						//ここもrenameが終わるまで待つ
						while (true) {
							// Same ".stan" marker as a normal send.
							if(ftpCli.rename(filename, filename.replace(".tan", ".stan"))){
								break;
							}
							//拒否された場合はエラー
							if (FTPReply.isNegativePermanent(ftpCli.getReplyCode())) {
								throw new Exception("FTPリネームエラー Code=" + ftpCli.getReplyCode());
							}
							Thread.sleep(200);
						}

    					// データベースを開く
				        DBHelper dbhelper = new DBHelper(activity);
				        // Reopens the untouched LocalData.db and hands it back to MyH.
				        db = dbhelper.getWritableDatabase();
				        //ヘルパーへ設定
				        MyH.setDb(db);

					} catch (SocketException e) {
						// Same failure handling as the other transfers, reopening db because it
						// was closed above.
						handler.post(new Runnable() {
							public void run() {
								//プログレス削除
								waitDialog.dismiss();
								waitDialog = null;
								Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
							}
						});
						DBHelper dbhelper = new DBHelper(activity);
						db = dbhelper.getWritableDatabase();
						//ヘルパーへ設定
						MyH.setDb(db);
						return;
					} catch (IOException e) {
						handler.post(new Runnable() {
							public void run() {
								//プログレス削除
								waitDialog.dismiss();
								waitDialog = null;
								Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
							}
						});
						DBHelper dbhelper = new DBHelper(activity);
						db = dbhelper.getWritableDatabase();
						//ヘルパーへ設定
						MyH.setDb(db);
						return;
					} catch (Exception e) {
						handler.post(new Runnable() {
							public void run() {
								//プログレス削除
								waitDialog.dismiss();
								waitDialog = null;
								Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
							}
						});
						DBHelper dbhelper = new DBHelper(activity);
						db = dbhelper.getWritableDatabase();
						//ヘルパーへ設定
						MyH.setDb(db);
						return;
					} finally {
						// Closes the FTP session on every path, ignoring IOExceptions.
						if (ftpCli != null) {
							try {
								ftpCli.logout();
								ftpCli.disconnect();

							} catch (IOException e) {
							}
						}
					}
					//送信結果
					final Boolean blnupdateok = blnupdateed;
					//プログレス削除
					handler.post(new Runnable() {
						public void run() {
							//プログレス削除
							waitDialog.dismiss();
							waitDialog = null;
							// Success is judged only by storeFile's result for the backup file.
							if(blnupdateok){
								Toast.makeText(activity, "バックアップ送信が正常に完了しました。", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(activity, "バックアップ送信が異常終了しました。", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
		}
	}
}
