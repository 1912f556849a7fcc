/*
 * Runs the main screen against a local file host from hoststub, started fresh in a temp folder for
 * each test and stopped afterwards, with the connection preferences pointed at it. Receive, send,
 * backup and stock refresh finish off the main thread, so tests poll with waitFor, which keeps
 * running the main looper, and then inspect the files left in folder and the rows in the local
 * database. Failures reach the tests only as toasts, which is why several tests reset ShadowToast
 * before the next action.
 */
package jp.co.dradetec.ycntab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TabHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hoststub.ShopHost;

/** 店舗ホスト (代役) とのやり取り: 受信、送信、バックアップ送信、在庫更新、システム更新 */
@RunWith(RobolectricTestRunner.class)
public class HostTest {

	/** Seting が取る更新ファイル */
	private static final String APK = "FMPad.apk";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The host's root directory: tests place files here for the host to serve and read back the
	 * files it receives.
	 */
	private File folder;
	private ShopHost host;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = Fixture.main();
		folder = tmp.newFolder("host");
		// Port 0 is passed here and prefs() reads the real port back with getPort(), so no test
		// relies on a fixed port.
		host = new ShopHost(folder, 0, "ycn", "secret");
		host.start();
		prefs();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** 受信: ホストの出力が入り、他の担当者の単価と z 品番は落ちる */
	@Test
	public void receive() throws Exception {
		export();
		Fixture.click(main.getWindow().getDecorView(), R.id.bt_rsv);
		waitToast("受信が正常に完了しました。");
		// Only the exported items remain; z00001 belongs to staff 02 and is dropped, while 000010
		// and z00002 for staff 01 stay.
		assertEquals("000010,z00002", Fixture.one("select group_concat(cdhin) from (select cdhin from mhin order by cdhin)"));
		assertEquals("01", Fixture.one("select group_concat(cdtnt) from mtan"));
		// Stock rows are kept for both staff, unlike unit prices, which are cut down to staff 01.
		assertEquals("01:40.0,02:10.0", Fixture.one("select group_concat(cdtant || ':' || suryo) from (select * from mtnat order by cdtant)"));
		assertEquals("S", Fixture.one("select nmsiz from msiz where cdsiz='003'"));
		// The staff code is also left on the host in a file ending .rtan.
		assertEquals("01", read(find(".rtan")));
	}

	/** 未送信データがあれば警告: キャンセルは何もせず、実行は在庫差分 (.zai) を送ってから受信する */
	@Test
	public void receiveWithUnsentRows() throws Exception {
		export();
		// Written with CRLF, while the check below expects the updated file to end in a plain LF.
		write(ShopHost.STOCK, "01,000001,100,100,10000\r\n");
		Fixture.db().execSQL("insert into turi(cdhin,suryo,ybchr1,sendzai) values(?,?,?,0)", new Object[] { "000001", 5, "01" });
		Fixture.db().execSQL("insert into tsrt(cdhin,suryo,ybchr1,sendzai) values(?,?,?,0)", new Object[] { "000001", 2, "01" });

		Fixture.click(main.getWindow().getDecorView(), R.id.bt_rsv);
		AlertDialog d = (AlertDialog) Fixture.dialog();
		assertEquals("[警告] 送信データが存在します", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Fixture.idle();
		assertEquals("1", Fixture.one("select count(*) from turi"));
		// After cancel nothing reached the host, so only LocalData.db and the stock file are
		// there.
		assertEquals(2, folder.list().length);

		Fixture.click(main.getWindow().getDecorView(), R.id.bt_rsv);
		d = (AlertDialog) Fixture.dialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("受信が正常に完了しました。");
		// Stock 100, minus the unsent sale of 5, plus the unsent purchase of 2, gives 97; the
		// other fields are unchanged.
		waitFor(() -> read(new File(folder, ShopHost.STOCK)).equals("01,000001,97,100,10000\n"));
		assertEquals("0", Fixture.one("select count(*) from turi"));
		// 在庫差分を送った接続も切れる
		waitFor(() -> host.getConnections() == 0);
	}

	/** 送信: DB (.snd) と担当者 (.stan) がホストへ届き、入力データは空、単価の登録区分は戻る */
	@Test
	public void send() throws Exception {
		SQLiteDatabase db = Fixture.db();
		db.execSQL("insert into turi(cdhin,suryo,ybchr1,sendzai) values(?,?,?,0)", new Object[] { "000001", 5, "01" });
		db.execSQL("insert into tsrt(cdhin,suryo,ybchr1,sendzai) values(?,?,?,0)", new Object[] { "000002", 3, "01" });
		db.execSQL("insert into ttnat(cdtant,cdhin,suryo) values(?,?,?)", new Object[] { "01", "000003", 7 });
		db.execSQL("update mtan set ybchr1=? where cdhin=?", new Object[] { "1         ", "000002" });

		Fixture.click(main.getWindow().getDecorView(), R.id.bt_snd);
		waitToast("送信が正常に完了しました。");
		SQLiteDatabase snd = SQLiteDatabase.openDatabase(find(".snd").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Each input table in the sent database holds the row inserted above, and the flagged unit
		// price still shows 1.
		assertEquals("000001 000002 000003 1", one(snd, "select (select cdhin from turi) || ' ' || (select cdhin from tsrt)"
				+ " || ' ' || (select cdhin from ttnat) || ' ' || (select trim(ybchr1) from mtan where cdhin='000002')"));
		snd.close();
		assertEquals("01", read(find(".stan")));
		assertEquals("0 0 0", Fixture.one("select (select count(*) from turi) || ' ' || (select count(*) from tsrt) || ' ' || (select count(*) from ttnat)"));
		// The local copy keeps no unit price with a non-blank ybchr1 after sending.
		assertEquals("0", Fixture.one("select count(*) from mtan where ybchr1<>'          '"));
		SQLiteDatabase zen = SQLiteDatabase.openDatabase(main.getDatabasePath("LocalDatazen.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The sent sales rows are also kept in LocalDatazen.db.
		assertEquals("000001", one(zen, "select cdhin from turi"));
		zen.close();
	}

	/** バックアップ送信: LocalDatazen.db がそのまま .backupsnd で届く */
	@Test
	public void backupSend() throws Exception {
		byte[] zen = "zen-backup".getBytes(StandardCharsets.UTF_8);
		// Writes known bytes so the file on the host can be compared byte for byte.
		Files.write(main.getDatabasePath("LocalDatazen.db").toPath(), zen);
		Fixture.menu(main, R.id.menu_restor);
		waitToast("バックアップ送信が正常に完了しました。");
		assertArrayEquals(zen, Files.readAllBytes(find(".backupsnd").toPath()));
		assertEquals("01", read(find(".stan")));
	}

	/** 在庫更新 (売上・仕入の画面): ホストの在庫で mtnat を更新し、送信済の印を付け、新しいグループのタブを足して kbadd を戻す */
	@Test
	public void refreshStock() throws Exception {
		Fixture.db().execSQL("insert into mhin(cdhin,nmhin,nmgrp) values(?,?,?)", new Object[] { "000004", "しめじ", "きのこ" });
		Fixture.db().execSQL("insert into turi(cdhin,suryo,ybchr1,sendzai) values(?,?,?,0)", new Object[] { "000001", 5, "01" });
		Fixture.db().execSQL("insert into tsrt(cdhin,suryo,ybchr1,sendzai) values(?,?,?,0)", new Object[] { "000001", 3, "01" });
		// Two staff-01 lines: the first changes stock, price and amount of an existing item, and
		// the second brings 000004, whose group きのこ has no tab yet.
		write(ShopHost.STOCK, "01,000001,120,110,13200\r\n01,000004,5,50,250\r\n");
		Fixture.click(main.getWindow().getDecorView(), R.id.bt_uri);
		UriMainActivity uri = Fixture.start(main, UriMainActivity.class);
		ref(uri);
		assertNotNull(shadowOf((TabHost) uri.findViewById(android.R.id.tabhost)).getSpecByTag("きのこ"));
		assertEquals("1", Fixture.one("select count(*) from mtnat where cdtant='01' and cdhin='000001' and suryo=120 and kntan=110 and kin=13200"));
		assertEquals("0", Fixture.one("select kbadd from mtnat where cdtant='01' and cdhin='000004' and suryo=5"));
		// Both unsent rows are marked as sent after the refresh.
		assertEquals("1 1", Fixture.one("select (select sendzai from turi) || ' ' || (select sendzai from tsrt)"));

		// The second round uses the purchase screen and 000005, an item absent from mhin, which
		// still gets a stock row with kbadd 0.
		write(ShopHost.STOCK, "01,000001,130,110,14300\r\n01,000005,7,50,350\r\n");
		Fixture.click(main.getWindow().getDecorView(), R.id.bt_sir);
		SirMainActivity sir = Fixture.start(main, SirMainActivity.class);
		ref(sir);
		assertEquals("1", Fixture.one("select count(*) from mtnat where cdtant='01' and cdhin='000001' and suryo=130"));
		assertEquals("0", Fixture.one("select kbadd from mtnat where cdtant='01' and cdhin='000005'"));

		// 認証エラーは知らせて終わり、次の在庫更新を受け付ける
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("password", "wrong").commit();
		// ref waits for MyH.reffg to clear, so this also shows the flag is released after the
		// failure.
		ref(sir);
		assertEquals("java.lang.Exception: FTP認証エラー Code=530", Fixture.toast());
	}

	/** 受信の失敗 (認証エラー、ホスト停止) の後も DB は開いていて、売上の画面がグリッドを読める */
	@Test
	public void failedReceiveReopensDatabase() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("password", "wrong").commit();
		Fixture.click(main.getWindow().getDecorView(), R.id.bt_rsv);
		waitToast("java.lang.Exception: FTP認証エラー Code=530");
		// The database must reopen after the failed receive; waitFor fails the test if it is still
		// closed after 20 seconds.
		waitFor(() -> Fixture.db().isOpen());
		// ホストが止まっていても同じ
		ShadowToast.reset();
		host.stop();
		Fixture.click(main.getWindow().getDecorView(), R.id.bt_rsv);
		waitFor(() -> Fixture.toast() != null);
		assertTrue(Fixture.toast().startsWith("java.net.ConnectException"));
		waitFor(() -> Fixture.db().isOpen());
		Fixture.click(main.getWindow().getDecorView(), R.id.bt_uri);
		Fixture.start(main, UriMainActivity.class);
		// Two 野菜 items in the grid show that the fixture masters survived both failed receives.
		GridView grid = Fixture.group("野菜", GridViewUri.class).findViewById(R.id.gridView1);
		assertEquals(2, grid.getAdapter().getCount());
	}

	/** 送信の拒否 (書込権限のないホスト): 送信・バックアップ送信とも知らせて終わり、入力データは残る */
	@Test
	public void refusedSend() throws Exception {
		host.stop();
		// A new host listens on a new port, so prefs() must run again.
		host = new ShopHost(folder, 0, "ycn", "secret");
		host.writable = false;
		host.start();
		prefs();
		Fixture.db().execSQL("insert into turi(cdhin,suryo,ybchr1,sendzai) values(?,?,?,0)", new Object[] { "000001", 5, "01" });
		Fixture.click(main.getWindow().getDecorView(), R.id.bt_snd);
		waitToast("java.lang.Exception: FTPリネームエラー Code=553");
		waitFor(() -> Fixture.db().isOpen());
		assertEquals("1", Fixture.one("select count(*) from turi"));
		ShadowToast.reset();
		Fixture.menu(main, R.id.menu_restor);
		waitToast("java.lang.Exception: FTPリネームエラー Code=553");
		// Neither refused upload leaves a file on the host.
		assertEquals(0, folder.list().length);
	}

	/** システム更新: 設定の更新サーバー (ポート21) とアカウントで更新ファイルを取り、それを指すインストールの Intent を出す。ファイルがなければ知らせるだけ */
	@Test
	public void systemUpdate() throws Exception {
		File bin = new File(tmp.newFolder("update"), "YCN_MEI/bin");
		bin.mkdirs();
		byte[] apk = "placeholder apk".getBytes(StandardCharsets.UTF_8);
		// The host root is two levels above bin, so the update file is served under YCN_MEI/bin.
		ShopHost update = new ShopHost(bin.getParentFile().getParentFile(), 21, "upd", "updpass");
		update.start();
		try {
			PreferenceManager.getDefaultSharedPreferences(main).edit().putString("update_ip", "127.0.0.1")
					.putString("update_user", "upd").putString("update_password", "updpass").commit();
			Fixture.menu(main, R.id.menu_settings);
			Seting seting = Fixture.start(main, Seting.class);
			Fixture.click(seting.getWindow().getDecorView(), R.id.bt_update);
			// First press, before the file exists: only an error toast and no install Intent.
			waitToast("java.lang.Exception: Failed retrieveFile()550");
			assertNull(shadowOf(seting).peekNextStartedActivity());
			Files.write(new File(bin, APK).toPath(), apk);
			Fixture.click(seting.getWindow().getDecorView(), R.id.bt_update);
			waitFor(() -> shadowOf(seting).peekNextStartedActivity() != null);
			Intent intent = shadowOf(seting).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			// The download is saved in the app's files directory, and the Intent points at that
			// copy.
			assertEquals(Uri.fromFile(seting.getFileStreamPath(APK)), intent.getData());
			assertEquals("application/vnd.android.package-archive", intent.getType());
			assertArrayEquals(apk, Files.readAllBytes(seting.getFileStreamPath(APK).toPath()));
		} finally {
			update.stop();
		}
	}

	/** 接続先の設定が欠けていれば、受信・送信・バックアップ送信とも案内だけで何も送らない */
	@Test
	public void missingSettings() throws Exception {
		String[][] checks = { { "ip", "Ftpサーバーの\uff29\uff30アドレスを入力してください" },
				{ "port", "Ftpサーバーのポート№を入力してください" }, { "user", "Ftpサーバーのユーザーを入力してください" },
				{ "password", "Ftpサーバーのパスワードを入力してください" } };
		for (String[] check : checks) {
			prefs();
			PreferenceManager.getDefaultSharedPreferences(main).edit().remove(check[0]).commit();
			// job 0 is receive, job 1 is send, and job 2 is backup send from the menu.
			for (int job = 0; job < 3; job++) {
				ShadowToast.reset();
				if (job == 2) {
					Fixture.menu(main, R.id.menu_restor);
				} else {
					Fixture.click(main.getWindow().getDecorView(), job == 0 ? R.id.bt_rsv : R.id.bt_snd);
				}
				// Asserted right after the action without polling, so the message must appear
				// before any background work; the failing key and job form the assertion message.
				assertEquals(check[0] + " " + job, check[1], Fixture.toast());
			}
		}
		// Gives any stray background transfer time to write before checking that the folder stays
		// empty.
		Thread.sleep(300);
		assertEquals(0, folder.list().length);
		assertTrue(Fixture.db().isOpen());
	}

	/** 接続先を代役ホストにする */
	private void prefs() {
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("ip", "127.0.0.1")
				.putString("port", String.valueOf(host.getPort())).putString("user", "ycn")
				.putString("password", "secret").commit();
	}

	/** ホストの LocalData.db: 担当01と02のマスター、在庫、単価、他担当の z 品番 */
	private void export() {
		SQLiteDatabase h = SQLiteDatabase.openOrCreateDatabase(new File(folder, "LocalData.db"), null);
		// Creates the app's own schema in the host file, so the received tables match the local
		// ones.
		new DBHelper(main).onCreate(h);
		h.execSQL("insert into msiz values(?,?)", new Object[] { "003", "S" });
		h.execSQL("insert into mhin(cdhin,nmhin,cdtant,nmgrp) values(?,?,?,?),(?,?,?,?),(?,?,?,?)", new Object[] {
				"000010", "ナス", "01", "野菜", "z00001", "特注", "02", "野菜", "z00002", "別注", "01", "野菜" });
		h.execSQL("insert into mtnat(cdtant,cdhin,suryo,kntan) values(?,?,?,?),(?,?,?,?)", new Object[] {
				"01", "000010", 40, 90, "02", "000010", 10, 90 });
		h.execSQL("insert into mtan(cdhin,cdtnt,tank,stanka) values(?,?,?,?),(?,?,?,?)", new Object[] {
				"000010", "01", 100, 90, "000010", "02", 110, 90 });
		h.close();
	}

	/** 在庫更新を選び、終わるまで待つ */
	private static void ref(Activity screen) throws Exception {
		Fixture.menu(screen, R.id.menu_ref);
		waitFor(() -> !MyH.reffg);
	}

	/** 画面スレッドを回しながら、期限まで条件を待つ */
	private static void waitFor(BooleanSupplier done) throws Exception {
		// Polls every 50 ms for up to 20 seconds, running the main looper each time so posted
		// callbacks and toasts are delivered.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Fixture.idle();
			Thread.sleep(50);
		}
		// One last idle and check, so a timeout ends in an assertion failure instead of a silent
		// return.
		Fixture.idle();
		assertTrue(done.getAsBoolean());
	}

	private static void waitToast(String text) throws Exception {
		waitFor(() -> Fixture.toast() != null);
		assertEquals(text, Fixture.toast());
	}

	private File find(String ext) {
		File[] f = folder.listFiles((dir, name) -> name.endsWith(ext));
		// Exactly one file with the suffix must exist; the suffix doubles as the failure message.
		assertEquals(ext, 1, f.length);
		return f[0];
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any read failure gives an empty string, so waitFor keeps polling while the file is
			// missing or incomplete.
			return "";
		}
	}

	private static String one(SQLiteDatabase db, String sql) {
		// Returns the first column of the first row as a string.
		return android.database.DatabaseUtils.stringForQuery(db, sql, null);
	}
}
