/*
 * Covers the sales and purchase tab screens opened from the main menu. Each test seeds today's
 * movements with moves(), opens the tab host through screen(), then builds a 野菜 grid separately
 * with Fixture.group and checks its first cell. allStock() and dayAndHome() run in that order on
 * the same pair: allStock switches the all-stock mode back off at the end, and dayAndHome finishes
 * the tab screen.
 */
package jp.co.dradetec.ycntab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 売上・仕入の画面: タブ、日付、残数の式、全在庫 */
@RunWith(RobolectricTestRunner.class)
public class GridTest {

	/** 注文5・未送信の売上10・未送信の仕入7・送信済みの売上4 (数えない) */
	private static void moves() {
		// Uses the date held in MyH, in the same yyyy-MM-dd form the rows store, so these rows
		// fall on the screen's current day.
		String ymd = String.format("%04d-%02d-%02d", MyH.year, MyH.month, MyH.day);
		Fixture.db().execSQL("insert into turij values(?,'000001','001','001',5,0,'01')", new Object[] { ymd });
		Fixture.db().execSQL("insert into turi(dyuri,cdhin,suryo,ybchr1,sendzai) values(?,'000001',10,'01',0)", new Object[] { ymd });
		Fixture.db().execSQL("insert into turi(dyuri,cdhin,suryo,ybchr1,sendzai) values(?,'000001',4,'01',1)", new Object[] { ymd });
		Fixture.db().execSQL("insert into tsrt(dysrt,cdhin,suryo,ybchr1,sendzai) values(?,'000001',7,'01',0)", new Object[] { ymd });
	}

	/** グリッドの先頭 (トマト) のセルに出ている値 */
	private static String cell(Activity grid, int id) {
		GridView gv = grid.findViewById(R.id.gridView1);
		// Asks the adapter for a fresh view of position 0 each time, so the value reflects the
		// data after any reload.
		return ((TextView) gv.getAdapter().getView(0, null, gv).findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T screen(int button, Class<T> cls, String title) {
		MainActivity main = Fixture.main();
		moves();
		Fixture.click(main.getWindow().getDecorView(), button);
		T tabs = Fixture.start(main, cls);
		assertEquals(String.format(title + " (%d年%d月%d日)", MyH.year, MyH.month, MyH.day), tabs.getActionBar().getTitle());
		TabHost host = tabs.findViewById(android.R.id.tabhost);
		// Tabs follow the nmgrp values of the fixture items, 野菜 and 果物.
		assertNotNull(shadowOf(host).getSpecByTag("野菜"));
		assertNotNull(shadowOf(host).getSpecByTag("果物"));
		assertNull(shadowOf(host).getSpecByTag("グループ"));
		return tabs;
	}

	/** 日付を選ぶと表題とグリッドの注文数が変わり、戻るで閉じる */
	private static void dayAndHome(Activity tabs, Activity grid, String title) {
		Fixture.db().execSQL("insert into turij values('2026-01-05','000001','001','001',3,1,'01')");
		Fixture.menu(tabs, R.id.menu_day);
		Dialog d = Fixture.dialog();
		((DatePicker) d.findViewById(R.id.datepicker)).updateDate(2026, 0, 5);
		Fixture.click(d.getWindow().getDecorView(), R.id.button1);
		assertEquals(title + " (2026年1月5日)", tabs.getActionBar().getTitle());
		// Only the order row inserted for the picked day is counted, so the cell changes from 5 to
		// 3.
		assertEquals("3", cell(grid, R.id.tv_tyumon));
		Fixture.menu(tabs, R.id.menu_home);
		assertTrue(tabs.isFinishing());
	}

	/** 全在庫の切替: 印の付いた新しいグループはどれもタブになり、他の担当者の在庫は品ごとに一度だけ足す
	 *  (同じ品の在庫が2行でも、担当者コードが空で全員の在庫を数えるときも) */
	private static void allStock(Activity tabs, Activity grid, Runnable reload) {
		Fixture.db().execSQL("insert into mhin(cdhin,nmhin,nmgrp) values('000004','しめじ','きのこ'),('000005','大豆','豆')");
		Fixture.db().execSQL("insert into mtnat(cdtant,cdhin,suryo,kbadd) values('01','000004',1,1),('01','000005',1,1)");
		Fixture.menu(tabs, R.id.menu_zanmode);
		TabHost host = tabs.findViewById(android.R.id.tabhost);
		assertNotNull(shadowOf(host).getSpecByTag("きのこ"));
		assertNotNull(shadowOf(host).getSpecByTag("豆"));
		// ホストの TabHost はタブの画面を持たないので、タブが行う再読込みをここで呼ぶ
		reload.run();
		// Own remaining 92 plus the 20 held by staff 02 for the same item gives 112.
		assertEquals("112", cell(grid, R.id.tv_zan));
		Fixture.db().execSQL("insert into mtnat(cdtant,cdhin,cdsiz,suryo) values('01','000001','002',1)");
		reload.run();
		// The extra stock row of 1 for the same item raises the total to 113.
		assertEquals("113", cell(grid, R.id.tv_zan));
		PreferenceManager.getDefaultSharedPreferences(grid).edit().putString("cdtant", "").commit();
		reload.run();
		// With an empty staff code the total stays 113, so no stock is counted twice.
		assertEquals("113", cell(grid, R.id.tv_zan));
		// Toggles the mode back off, so the following steps see only the staff's own stock.
		Fixture.menu(tabs, R.id.menu_zanmode);
	}

	@Test
	public void salesGrid() {
		UriMainActivity tabs = screen(R.id.bt_uri, UriMainActivity.class, "売上入力");
		GridViewUri grid = Fixture.group("野菜", GridViewUri.class);
		// The 野菜 group holds two fixture items, tomato and cabbage.
		assertEquals(2, ((GridView) grid.findViewById(R.id.gridView1)).getAdapter().getCount());
		assertEquals("トマト", cell(grid, R.id.tv_nmhin));
		// Stock 100, minus order 5 and unsent sale 10, plus unsent purchase 7, gives 92; the sent
		// sale of 4 is left out.
		assertEquals("92", cell(grid, R.id.tv_zan));
		assertEquals("5", cell(grid, R.id.tv_tyumon));
		allStock(tabs, grid, grid::reload);
		dayAndHome(tabs, grid, "売上入力");
	}

	@Test
	public void purchaseGrid() {
		SirMainActivity tabs = screen(R.id.bt_sir, SirMainActivity.class, "仕入入力");
		GridViewSir grid = Fixture.group("野菜", GridViewSir.class);
		// The purchase grid uses the same remaining formula as the sales grid.
		assertEquals("92", cell(grid, R.id.tv_zan));
		allStock(tabs, grid, grid::reload);
		dayAndHome(tabs, grid, "仕入入力");
	}
}
