/*
 * Checks the per-product sales list and the per-customer totals screen against a fixed set of
 * sales. open() seeds five turi rows, of which only the three dated today with ybchr1 01 are
 * expected on screen. The row from 2000-01-01 and the one under 02 must be left out of every count
 * and total. Amounts are shown with thousands separators, and the gross profit follows the unit
 * costs given in the test comments.
 */
package jp.co.dradetec.ycntab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 売上一覧 (ListViewUri) と得意先別売上 (ListViewTok) */
@RunWith(RobolectricTestRunner.class)
public class ListViewUriTest {

	private UriMainActivity uri;

	/** メインメニュー→売上入力。担当01の今日の売上3件と、別の日・別の担当の売上 */
	private void open() {
		MainActivity main = Fixture.main();
		String t = String.format("%04d-%02d-%02d", MyH.year, MyH.month, MyH.day);
		Fixture.db().execSQL("insert into turi(dyuri,ybchr1,sendzai,cdtok,nohjo,cdhin,nmhin,cdsiz,cdrnk,suryo,kntan,knuri,nmteki) values"
				+ "(?,'01',0,'0001','01','000001','トマト','001','001',5,200,1000,'朝'),"
				+ "(?,'01',0,'0002','00','000001','トマト','001','001',3,250,750,''),"
				+ "(?,'01',0,'0001','01','000002','キャベツ','002','002',2,300,600,''),"
				+ "('2000-01-01','01',0,'0001','01','000001','トマト','001','001',7,200,1400,''),"
				+ "(?,'02',0,'0002','00','000001','トマト','001','001',9,300,2700,'')", new Object[] { t, t, t, t });
		Fixture.click(main.getWindow().getDecorView(), R.id.bt_uri);
		uri = Fixture.start(main, UriMainActivity.class);
	}

	/** 野菜のタブでトマトの「一覧」 */
	private ListViewUri tomato() {
		GridViewUri grid = Fixture.group("野菜", GridViewUri.class);
		GridView gv = grid.findViewById(R.id.gridView1);
		// Grid position 0 is tomato; its bt_list opens the ListViewUri that Fixture.start returns
		// below.
		gv.getAdapter().getView(0, null, gv).findViewById(R.id.bt_list).performClick();
		Fixture.idle();
		return Fixture.start(grid, ListViewUri.class);
	}

	private static String text(Activity a, int... ids) {
		return text(a.getWindow().getDecorView(), ids);
	}

	/** ids の表示を | でつなぐ */
	private static String text(View v, int... ids) {
		// Puts | only between values, so an empty TextView still keeps its place; an empty remark
		// before the profit gives ||.
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(s.length() > 0 ? "|" : "").append(((TextView) v.findViewById(id)).getText());
		}
		return s.toString();
	}

	private static String row(ListView lv, int pos, int... ids) {
		return text(lv.getAdapter().getView(pos, null, lv), ids);
	}

	@Test
	public void listsSalesOfProduct() {
		open();
		ListViewUri list = tomato();
		assertEquals("トマト|85", text(list, R.id.tv_hin, R.id.tv_zan));
		ListView lv = list.findViewById(R.id.listView1);
		assertEquals(2, lv.getAdapter().getCount());
		int[] cols = { R.id.tv_cdtok, R.id.tv_nmtok, R.id.tv_nmsiz, R.id.tv_nmrnk, R.id.tv_iri,
				R.id.tv_su, R.id.tv_tnk, R.id.tv_kn, R.id.tv_teki, R.id.tv_ara };
		// 粗利 = 金額 − 原価 150 × 数量
		assertEquals("0001-01|山田商店|L|秀|10|5|200|1,000|朝|250", row(lv, 0, cols));
		assertEquals("0002-00|加藤青果|L|秀|10|3|250|750||300", row(lv, 1, cols));
		assertEquals("2|8|1,750|550", text(list, R.id.tv_cnt, R.id.tv_tsu, R.id.tv_ttl, R.id.ttlara));

		// 残数はこの商品だけ、追加はこの商品で開く
		Fixture.menu(list, R.id.menu_zansu);
		ListView zans = Fixture.dialog().findViewById(R.id.listView1);
		// The remaining list opened from this screen holds only tomato, at 85.
		assertEquals(1, zans.getAdapter().getCount());
		assertEquals("000001|85", row(zans, 0, R.id.tv_cdhin, R.id.tv_zan));
		Fixture.menu(list, R.id.menu_add);
		assertEquals("000001|トマト", text(Fixture.dialog().getWindow().getDecorView(), R.id.et_hin, R.id.tv_hin));
	}

	@Test
	public void editShowsInTotals() {
		open();
		ListViewUri list = tomato();
		ListView lv = list.findViewById(R.id.listView1);
		// While the edit dialog is open the list is disabled, and it is enabled again after
		// registering.
		lv.performItemClick(null, 0, 0);
		Fixture.idle();
		Dialog d = Fixture.dialog();
		assertFalse(lv.isEnabled());
		// 得意先→品番→数量を 6 に
		for (int id : new int[] { R.id.bt_ent, R.id.bt_ent, R.id.bt_c }) {
			Fixture.click(d.getWindow().getDecorView(), id);
		}
		// bt_c cleared the quantity, so the typed 6 replaces the 5 instead of being appended.
		Fixture.keys(d, "6");
		Fixture.click(d.getWindow().getDecorView(), R.id.bt_trk);
		assertFalse(d.isShowing());
		assertTrue(lv.isEnabled());
		// The remark 朝 marks the edited row, the only one that has it.
		assertEquals("6.0|200.0|1200.0|朝", Fixture.one("select suryo||'|'||kntan||'|'||knuri||'|'||nmteki from turi where nmteki='朝'"));
		// The new amount is 6 × 200 = 1,200 with profit 1,200 − 900 = 300. Totals become quantity
		// 9, amount 1,950 and profit 600, and the remaining count falls by one, from 85 to 84.
		assertEquals("6|1,200|300", row(lv, 0, R.id.tv_su, R.id.tv_kn, R.id.tv_ara));
		assertEquals("2|9|1,950|600", text(list, R.id.tv_cnt, R.id.tv_tsu, R.id.tv_ttl, R.id.ttlara));
		assertEquals("84", text(list, R.id.tv_zan));
	}

	@Test
	public void listsSalesByCustomer() {
		open();
		Fixture.menu(uri, R.id.menu_tok);
		ListViewTok tok = Fixture.start(uri, ListViewTok.class);
		ListView lv = tok.findViewById(R.id.listView1);
		assertEquals(2, lv.getAdapter().getCount());
		int[] cols = { R.id.tv_cdtok, R.id.tv_nmtok, R.id.tv_kn, R.id.tv_ara };
		// 山田商店: トマト 1000−150×5 ＋ キャベツ 600−120×2
		assertEquals("0001-01|山田商店|1,600|610", row(lv, 0, cols));
		assertEquals("0002-00|加藤青果|750|300", row(lv, 1, cols));
		// Totals add both customers: 1,600 + 750 = 2,350 and 610 + 300 = 910.
		assertEquals("2|2,350|910", text(tok, R.id.tv_cnt, R.id.tv_ttl, R.id.ttlara));
		Fixture.menu(tok, R.id.menu_back);
		assertTrue(tok.isFinishing());
	}
}
