/*
 * Prepares the common starting state for the screen tests and the helpers that drive them: main()
 * sets staff 01, opens the main menu and fills the masters, start() and group() open further
 * screens, and one() and toast() read results. Every action helper ends by running the main
 * looper, so posted work finishes before the caller asserts.
 */
package jp.co.dradetec.ycntab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** テスト共通: 担当者01でメインメニューを開き、受信済みのマスターを用意する */
final class Fixture {

	/**
	 * Ten spaces, used for the last two mtan columns of every unit-price row.
	 */
	private static final String BLANK = "          ";

	static MainActivity main() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString("cdtant", "01").commit();
		// Both flags are static on MyH, so they are set back here rather than left to a new
		// activity; HostTest waits on reffg.
		MyH.zanall = false;
		MyH.reffg = false;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Staff 01 gets stock 100, 50 and 30 for the three items and staff 02 gets 20 tomatoes,
		// the numbers the grid tests start from.
		SQLiteDatabase db = MyH.getDb();
		exec(db, "insert into msiz values(?,?)", "001", "L", "002", "M");
		exec(db, "insert into mrnk values(?,?)", "001", "秀", "002", "優");
		exec(db, "insert into mhin(cdhin,nmhin,kkana,nmgrp,cdsiz,cdrnk,irisu,kbsyo) values(?,?,?,?,?,?,?,?)",
				"000001", "トマト", "ﾄﾏﾄ", "野菜", "001", "001", "10", "1",
				"000002", "キャベツ", "ｷｬﾍﾞﾂ", "野菜", "002", "002", "8", "1",
				"000003", "りんご", "ﾘﾝｺﾞ", "果物", "001", "001", "20", "2");
		exec(db, "insert into mtok(cdtok,nohojo,nmtok,kkana) values(?,?,?,?)",
				"0001", "01", "山田商店", "ﾔﾏﾀﾞ", "0002", "00", "加藤青果", "ｶﾄｳ");
		exec(db, "insert into msir(cdsir,nmsir1,nmsirk) values(?,?,?)",
				"0001", "青木農園", "ｱｵｷ", "0002", "佐藤農園", "ｻﾄｳ");
		exec(db, "insert into mtnat(cdtant,cdhin,suryo,suryoj,kntan,kbadd) values(?,?,?,?,?,?)",
				"01", "000001", "100", "0", "100", "0", "01", "000002", "50", "0", "80", "0",
				"01", "000003", "30", "0", "60", "0", "02", "000001", "20", "0", "100", "0");
		exec(db, "insert into mtan values(?,?,?,?,?,?,?)",
				"000001", "01", "0", "150", "0", BLANK, BLANK, "000002", "01", "200", "120", "0", BLANK, BLANK,
				"000003", "01", "0", "80", "0", BLANK, BLANK, "000001", "02", "300", "90", "0", BLANK, BLANK);
		return main;
	}

	/** 列数ごとに区切って何行も入れる */
	private static void exec(SQLiteDatabase db, String sql, String... values) {
		// Counts the '?' placeholders to find the column count n, then inserts values in slices of
		// n; for example, two placeholders with four values give two rows. values.length must be a
		// multiple of n or arraycopy throws.
		int n = sql.length() - sql.replace("?", "").length();
		for (int i = 0; i < values.length; i += n) {
			Object[] row = new Object[n];
			System.arraycopy(values, i, row, 0, n);
			db.execSQL(sql, row);
		}
	}

	/** from が最後に開いた画面を、その Intent のまま起動する */
	static <T extends Activity> T start(Activity from, Class<T> cls) {
		// Takes and removes the last Intent the activity started, checks that it targets cls, and
		// reuses it so its extras reach the new screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** タブと同じく "group" を渡してグリッドを開く */
	static <T extends Activity> T group(String group, Class<T> grid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), grid).putExtra("group", group);
		return Robolectric.buildActivity(grid, intent).setup().get();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	static void keys(Dialog d, String digits) {
		int[] ids = { R.id.bt_0, R.id.bt_1, R.id.bt_2, R.id.bt_3, R.id.bt_4, R.id.bt_5, R.id.bt_6,
				R.id.bt_7, R.id.bt_8, R.id.bt_9 };
		for (char ch : digits.toCharArray()) {
			// Each character must be a digit, because its offset from '0' picks the key from ids.
			d.findViewById(ids[ch - '0']).performClick();
		}
		idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 画面ごとに同じメニューを使い回す (表題で状態を持つ項目のため) */
	static void menu(Activity a, int id) {
		RoboMenu m = menus.get(a);
		if (m == null) {
			m = new RoboMenu(a);
			a.onCreateOptionsMenu(m);
			menus.put(a, m);
		}
		a.onOptionsItemSelected(m.findItem(id));
		idle();
	}

	/**
	 * Weak keys let the menus of finished activities be dropped without clearing the map between
	 * tests.
	 */
	private static final Map<Activity, RoboMenu> menus = new WeakHashMap<Activity, RoboMenu>();

	static SQLiteDatabase db() {
		return MyH.getDb();
	}

	static String one(String sql, String... args) {
		Cursor c = MyH.getDb().rawQuery(sql, args);
		try {
			// Returns the first column of the first row, or null when the query has no rows; the
			// cursor is closed either way.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
