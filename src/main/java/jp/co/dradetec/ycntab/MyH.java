/*
 * Shared static state and helpers for the activities: the current code and date fields, the three
 * input screen objects, the open SQLite database and two flags, plus number formatting for text
 * fields. zancal and zanref run FTP exchanges on new threads, using server settings from the
 * default shared preferences. zancal uploads rows as CSV under a .tmp name, renames it to .zai and
 * polls the listing. zanref uploads a .ref file, waits for a matching .upd file, merges it into
 * the database and then refreshes the calling activity. Errors become toasts posted through a
 * Handler built on the calling thread, and setDb must run before zanref.
 */
package jp.co.dradetec.ycntab;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class MyH {

	public static String Code;
	public static int year;
	public static int month;
	public static int day;

	private static InputUri minpuri;
	private static InputSir minpsir;
	private static InputTna minptna;

	public static boolean reffg = false;
	public static boolean zanall = false;

	/**
	 * All callers share one database, and zanref also writes to it from its worker thread.
	 */
	static SQLiteDatabase mdb;

	private static DisplayMetrics dm = null;

	public static DisplayMetrics getMetrics(Activity ac) {
		dm = ac.getResources().getDisplayMetrics();
		return dm;
	}

	public static int getCol(Cursor c, String name) {
		return c.getColumnIndex(name);
	}

	public static InputUri getInputUri() {
		return MyH.minpuri;
	}

	/**
	 * loadSizRnk is called right after storing, so passing null throws NullPointerException; the
	 * same holds for the other two setters.
	 */
	public static void setInputUri(InputUri inpuri) {
		MyH.minpuri = inpuri;
		MyH.minpuri.loadSizRnk();
	}

	public static InputSir getInputSir() {
		return MyH.minpsir;
	}

	public static void setInputSir(InputSir inpsir) {
		MyH.minpsir = inpsir;
		MyH.minpsir.loadSizRnk();
	}

	public static InputTna getInputTna() {
		return MyH.minptna;
	}

	public static void setInputTna(InputTna inptna) {
		MyH.minptna = inptna;
		MyH.minptna.loadSizRnk();
	}

	public static SQLiteDatabase getDb() {
		return mdb;
	}

	public static void setDb(SQLiteDatabase db) {
		mdb = db;
	}

	/**
	 * A lone "-" reads as empty; otherwise grouping commas are removed, so "1,234.5" becomes
	 * "1234.5".
	 */
	public static String getText(EditText ed) {
		if (ed.getText().toString().equals("-")) {
			return "";
		} else {
			return ed.getText().toString().replace(",", "");
		}
	}

	public static void setText(EditText ed, String txt) {
		// Only text made of digits, minus, dot and comma is reformatted, and not when it starts or
		// ends with a dot or is a lone "-". For example, "1234567.891" is shown as "1,234,567.89",
		// rounded to two decimals.
		if (txt.matches("^[\\-.,0-9]+$") && !txt.startsWith(".")
				&& !txt.endsWith(".") && (!txt.equals("-"))){
			DecimalFormat df = new DecimalFormat("###,###,##0.##");
			ed.setText(df.format(Double.valueOf(txt.replace(",", ""))));
		}else{
			ed.setText(txt);
		}
	}

	public static String getText(TextView ed) {
		return ed.getText().toString().replace(",", "");
	}

	public static void setText(TextView ed, String txt) {
		if (txt.matches("^[\\-.,0-9]+$") && !txt.startsWith(".")
				&& !txt.endsWith(".") && (!txt.equals("-"))){
			// Unlike the EditText version, this pattern has no forced integer digit, so "0.5" is
			// shown as ".5".
			DecimalFormat df = new DecimalFormat("###,###,###.##");
			ed.setText(df.format(Double.valueOf(txt.replace(",", ""))));
		}else{
			ed.setText(txt);
		}
	}

	/**
	 * The text is written as is, so codes such as "00123" keep their leading zeros, which Double
	 * parsing would drop.
	 */
	public static void setTextCD(EditText ed, String txt) {
		ed.setText(txt);
	}

	/** 残データ作成 **/
	public static Thread zancal(
			final List<HashMap<String, Object>> list, final Context context) {

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		final String ip = p.getString("ip", "");
		// This parse runs on the calling thread, so a port setting that is not an integer throws
		// here and no thread is started.
		final int port = Integer.valueOf(p.getString("port", "0"));

		final String user = p.getString("user", "");
		final String password = p.getString("password", "");

		// The Handler is tied to the caller's Looper, so the caller needs one, such as the UI
		// thread.
		final Handler handler = new Handler();

		final Context _context = context;

		Thread t = new Thread(new Runnable() {
			public void run() {
				FTPClient ftpCli = new FTPClient();
				OutputStream out = null;
				try {
					ftpCli.connect(ip, port);
					int reply = ftpCli.getReplyCode();
					if (!FTPReply.isPositiveCompletion(reply)) {
						throw new Exception("FTP\u63a5\u7d9a\u30a8\u30e9\u30fc Code=" + ftpCli.getReplyCode());
					}
					if (!ftpCli.login(user, password)) {
						throw new Exception("FTP\u8a8d\u8a3c\u30a8\u30e9\u30fc Code=" + ftpCli.getReplyCode());
					}

					ftpCli.setFileType(FTP.BINARY_FILE_TYPE);

					final SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					// The name is the local address text plus a timestamp to the millisecond, so
					// repeated calls get distinct names.
					final String filename = ftpCli.getLocalAddress().toString()
							+ df.format(new Date()) + ".tmp";
					out = ftpCli.storeFileStream(filename);

					for (HashMap<String, Object> datarow : list) {
						// Each row becomes "tan,cdhin,mode,su" plus CRLF; a missing key shows as
						// "null" through string concatenation.
						String csv = datarow.get("tan") + "," +
								datarow.get("cdhin") + "," +
								datarow.get("mode") + "," +
								datarow.get("su") + "\r\n";
						out.write(csv.getBytes());
					}
					out.flush();
					out.close();

					// FTPファイル送信完了確認
					ftpCli.getReply();
					// getReply has already read the transfer reply, so clearing out stops the
					// finally block from waiting for it a second time.
					out = null;

					while(true){
						// The rename is retried every 200 ms; only a permanent negative reply
						// aborts, so any other failure keeps the loop going.
						if(ftpCli.rename(filename, filename.replace(".tmp", ".zai"))){
							break;
						}
						//拒否された場合はエラー
						if (FTPReply.isNegativePermanent(ftpCli.getReplyCode())) {
							throw new Exception("FTPリネームエラー Code=" + ftpCli.getReplyCode());
						}
						Thread.sleep(200L);
					}
					// Polls every 200 ms until the .tmp name is no longer in the server listing.
					while(true){
						String[] fileList = ftpCli.listNames();
						if (!Arrays.asList(fileList).contains(filename)){
							break;
						}
						Thread.sleep(200L);
					}

				} catch (SocketException e) {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(_context, e.toString(), Toast.LENGTH_LONG).show();
						}
					});
				} catch (IOException e) {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(_context, e.toString(), Toast.LENGTH_LONG).show();
						}
					});
				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(_context, e.toString(), Toast.LENGTH_LONG).show();
						}
					});
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (Exception e) {
						}
					}
					if (ftpCli != null) {
						try {
							//送信完了を確認していない場合だけ応答を待つ
							if (out != null) ftpCli.completePendingCommand();
							ftpCli.logout();
							ftpCli.disconnect();
						} catch (Exception e) {
						}
					}
				}
			}
		});
		t.start();
		// The thread is returned already started, so callers can join it or check whether it is
		// still running.
		return t;
	}

	/** 参照処理 **/
	public static Thread zanref(final Context context) {

		// Set on the calling thread and cleared only in the worker's finally block, so it stays
		// true for the whole exchange, even when the exchange fails.
		reffg = true;

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		final String ip = p.getString("ip", "");
		final int port = Integer.valueOf(p.getString("port", "0"));

		final String user = p.getString("user", "");
		final String password = p.getString("password", "");

		final Handler handler = new Handler();

		final Context _context = context;

		Thread t = new Thread(new Runnable() {
			public void run() {
				FTPClient ftpCli = new FTPClient();
				OutputStream out = null;
				InputStream in = null;
				try {
					ftpCli.connect(ip, port);
					int reply = ftpCli.getReplyCode();
					if (!FTPReply.isPositiveCompletion(reply)) {
						throw new Exception("FTP\u63a5\u7d9a\u30a8\u30e9\u30fc Code=" + ftpCli.getReplyCode());
					}
					if(!ftpCli.login(user, password)) {
						throw new Exception("FTP\u8a8d\u8a3c\u30a8\u30e9\u30fc Code=" + ftpCli.getReplyCode());
					}

					ftpCli.setFileType(FTP.BINARY_FILE_TYPE);

					SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					// Slashes from the address text are removed here before the name is built.
					String filename = ftpCli.getLocalAddress().toString().replace("/", "")
							+ df.format(new Date()) + ".ref";
					out = ftpCli.storeFileStream(filename);
					// The body is three placeholder bytes; the file name alone identifies the
					// request.
					out.write("dmy".getBytes());
					out.flush();
					out.close();

					// FTPファイル送信完了確認
					ftpCli.getReply();
					out = null;

					// Neither polling loop has a timeout: the thread waits for the .ref file to
					// disappear and then for the .upd file to appear.
					while(true){
						String[] fileList = ftpCli.listNames();
						if (!Arrays.asList(fileList).contains(filename)){
							break;
						}
						Thread.sleep(200L);
					}

					while(true){
						String[] fileList = ftpCli.listNames();
						if (Arrays.asList(fileList).contains(filename.replace(".ref", ".upd"))){
							break;
						}
						Thread.sleep(200L);
					}

					in = ftpCli.retrieveFileStream(filename.replace(".ref", ".upd"));
					if( in != null)
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(in));
						// Fields are cdtant, cdhin, suryo, kntan and kin in that order, so
						// "T1,H9,5,20,100" sets quantity 5 for item H9 and person T1.
						for (String lin = reader.readLine(); lin != null; lin = reader.readLine()) {
							final String[] cols = lin.split(",");
							ContentValues cv = new ContentValues();
							Cursor c = mdb.rawQuery("select * from mtnat " +
									" where cdhin=?" +
									" and cdtant=?", new String[] { cols[1], cols[0] });
							boolean exists = c.getCount() > 0;
							c.close();
							// An existing cdhin/cdtant row has its three values overwritten; a new
							// row is inserted with kbadd set to 1.
							if (exists) {
								cv.put("suryo", cols[2]);
								cv.put("kntan", cols[3]);
								cv.put("kin", cols[4]);
								mdb.update("mtnat", cv,
										"cdhin=?" +
										" and cdtant=?", new String[] { cols[1], cols[0] });
							} else {
								cv.put("cdtant", cols[0]);
								cv.put("cdhin", cols[1]);
								cv.put("suryo", cols[2]);
								cv.put("kntan", cols[3]);
								cv.put("kin", cols[4]);
								cv.put("kbadd", 1);
								mdb.insert("mtnat", null, cv);
							}
							// The values are cleared so that only sendzai is written. This runs
							// for every line, but only the first pass finds rows with sendzai=0,
							// and an empty file never reaches it.
							cv.clear();
							cv.put("sendzai", 1);
							mdb.update("turi", cv, "sendzai=0", null);
							mdb.update("tsrt", cv, "sendzai=0", null);
						}
						in.close();
						// FTPファイル受信完了確認
						ftpCli.completePendingCommand();
					}
					// The .upd file is deleted even when retrieveFileStream returned null.
					ftpCli.deleteFile(filename.replace(".ref", ".upd"));

					handler.post(new Runnable() {
						public void run() {
							// The context's class name decides which update() to call; any other
							// context is not refreshed.
							if (_context.getClass().getName().equals
									("jp.co.dradetec.ycntab.UriMainActivity")) {
								((UriMainActivity) _context).update();
							} else if (_context.getClass().getName().equals
									("jp.co.dradetec.ycntab.SirMainActivity")) {
								((SirMainActivity) _context).update();
							}
						}
					});

				} catch (SocketException e) {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(_context, e.toString(), Toast.LENGTH_LONG).show();
						}
					});
				} catch (IOException e) {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(_context, e.toString(), Toast.LENGTH_LONG).show();
						}
					});
				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(_context, e.toString(), Toast.LENGTH_LONG).show();
						}
					});
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (Exception e) {
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (Exception e) {
						}
					}
					if (ftpCli != null) {
						try {
							//送信完了を確認していない場合だけ応答を待つ
							if (out != null) ftpCli.completePendingCommand();
							ftpCli.logout();
							ftpCli.disconnect();
						} catch (Exception e) {
						}
					}
					reffg = false;
				}
			}
		});
		t.start();
		return t;
	}
}
