/*
 * Drives the purchase entry flow: open() goes from the main menu to the purchase tabs and builds
 * the 野菜 grid apart from them, and each test enters, edits or looks up purchases through the entry
 * dialog's keypad and buttons. Results are read back from the tsrt table and from the remaining
 * count on the grid, the list or the remaining-stock dialog. today is formatted like the stored
 * purchase date, so rows inserted directly fall on the screen's day.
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
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputSirTest {

	private SirMainActivity sir;
	private GridViewSir grid;
	private String today;

	@Before
	public void open() {
		MainActivity main = Fixture.main();
		Fixture.click(main.getWindow().getDecorView(), R.id.bt_sir);
		sir = Fixture.start(main, SirMainActivity.class);
		grid = Fixture.group("野菜", GridViewSir.class);
		today = String.format("%04d-%02d-%02d", MyH.year, MyH.month, MyH.day);
	}

	/** グリッドのセル (0:トマト) */
	private View cell(int pos) {
		GridView gv = grid.findViewById(R.id.gridView1);
		// Builds a new view for the position on each call, so it shows the data after the latest
		// change.
		return gv.getAdapter().getView(pos, null, gv);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return text(d.findViewById(id));
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static void press(Dialog d, int id) {
		Fixture.click(d.getWindow().getDecorView(), id);
	}

	/** 一覧ダイアログの行 */
	private static Map<?, ?> row(Dialog d, int pos) {
		// Rows of the list adapters are maps; tests read keys such as zan, nmhin and msg.
		return (Map<?, ?>) ((ListView) d.findViewById(R.id.listView1)).getAdapter().getItem(pos);
	}

	@Test
	public void addFromCell() {
		Fixture.click(cell(0), R.id.bt_add);
		Dialog d = Fixture.dialog();
		assertEquals("000001", text(d, R.id.et_hin));
		// Opening from a cell fills the item code and case quantity from the master.
		assertEquals("10", text(d, R.id.et_iri));
		// 仕入先を打って Enter: 4桁にして名前を出し、数量へ
		Fixture.keys(d, "1");
		press(d, R.id.bt_ent);
		assertEquals("0001", text(d, R.id.et_sir));
		assertEquals("青木農園", text(d, R.id.tv_sir));
		Fixture.keys(d, "5");
		// Enter moves on from quantity to price, so the next digits become the unit price.
		press(d, R.id.bt_ent);
		Fixture.keys(d, "200");
		press(d, R.id.bt_teki);
		Dialog teki = Fixture.dialog();
		((TextView) teki.findViewById(R.id.editText1)).setText("朝取り");
		press(teki, R.id.button1);
		press(d, R.id.bt_trk);
		assertFalse(d.isShowing());
		// knuri is quantity times price, 5 × 200 = 1000, and sendzai 0 marks the row as unsent.
		assertEquals(today + "|01|0|0001|000001|トマト|001|001|5.0|200.0|1000.0|朝取り",
				Fixture.one("select dysrt||'|'||ybchr1||'|'||sendzai||'|'||cdsir||'|'||cdhin||'|'||nmhin||'|'||cdsiz||'|'||cdrnk"
						+ "||'|'||suryo||'|'||kntan||'|'||knuri||'|'||nmteki from tsrt"));
		// グリッドの残数 100 + 5
		assertEquals("105", text(cell(0).findViewById(R.id.tv_zan)));
	}

	@Test
	public void editAndDeleteFromList() {
		Fixture.db().execSQL("insert into tsrt(dysrt,cdhin,nmhin,cdsiz,cdrnk,cdsir,suryo,kntan,knuri,nmteki,ybchr1,sendzai)"
				+ " values(?,'000001','トマト','001','001','0002',3,100,300,'',?,0)", new Object[] { today, "01" });
		// The row was inserted directly, so the grid needs reload to see it.
		grid.reload();
		Fixture.click(cell(0), R.id.bt_list);
		ListViewSir list = Fixture.start(grid, ListViewSir.class);
		ListView lv = list.findViewById(R.id.listView1);
		assertEquals("300", text(list, R.id.tv_ttl));

		lv.performItemClick(null, 0, 0);
		Dialog d = Fixture.dialog();
		assertEquals("0002", text(d, R.id.et_sir));
		assertEquals("佐藤農園", text(d, R.id.tv_sir));
		d.findViewById(R.id.et_su).requestFocus();
		// Clears the focused quantity before typing the new value.
		press(d, R.id.bt_c);
		Fixture.keys(d, "4");
		press(d, R.id.bt_trk);
		// Still one row, now 4 × 100 = 400, with the supplier unchanged.
		assertEquals("1|4.0|400.0|0002", Fixture.one("select count(*)||'|'||suryo||'|'||knuri||'|'||cdsir from tsrt"));
		assertEquals("4", text(list, R.id.tv_tsu));
		assertEquals("400", text(list, R.id.tv_ttl));
		// Stock 100 plus the edited purchase of 4.
		assertEquals("104", text(list, R.id.tv_zan));

		lv.performItemClick(null, 0, 0);
		d = Fixture.dialog();
		press(d, R.id.bt_del);
		// Deleting needs a second confirmation in a separate dialog.
		press(Fixture.dialog(), R.id.button1);
		assertFalse(d.isShowing());
		assertEquals("0", Fixture.one("select count(*) from tsrt"));
		assertEquals("0", text(list, R.id.tv_cnt));
	}

	/** 変更の後に 連続 ON で入れた仕入は、変更した行を上書きせず新しい行になる */
	@Test
	public void continuousAfterEditAddsRow() {
		Fixture.db().execSQL("insert into tsrt(dysrt,cdhin,nmhin,cdsiz,cdrnk,cdsir,suryo,kntan,knuri,nmteki,ybchr1,sendzai)"
				+ " values(?,'000001','トマト','001','001','0002',3,100,300,'',?,0)", new Object[] { today, "01" });
		Fixture.click(cell(0), R.id.bt_list);
		ListViewSir list = Fixture.start(grid, ListViewSir.class);
		((ListView) list.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		Dialog d = Fixture.dialog();
		// Turns on continuous entry, which keeps the dialog open after each registration.
		press(d, R.id.toggleButton1);
		for (String su : new String[] { "4", "6" }) {
			d.findViewById(R.id.et_su).requestFocus();
			press(d, R.id.bt_c);
			Fixture.keys(d, su);
			press(d, R.id.bt_trk);
		}
		assertTrue(d.isShowing());
		// The first save updated the edited row to 4 and the second added a new row of 6, in id
		// order.
		assertEquals("4.0,6.0", Fixture.one("select group_concat(suryo) from (select suryo from tsrt order by id)"));
	}

	@Test
	public void menuAddBySearch() {
		Fixture.menu(sir, R.id.menu_add);
		Dialog d = Fixture.dialog();
		press(d, R.id.bt_sir);
		Dialog search = Fixture.dialog();
		// Filters suppliers by kana row; only one fixture supplier matches.
		press(search, R.id.bt_a);
		ListView hits = search.findViewById(R.id.listView1);
		assertEquals(1, hits.getAdapter().getCount());
		hits.performItemClick(null, 0, 0);
		Fixture.idle();
		assertFalse(search.isShowing());
		assertEquals("0001", text(d, R.id.et_sir));
		assertEquals("青木農園", text(d, R.id.tv_sir));
		assertTrue(d.findViewById(R.id.et_hin).hasFocus());

		// 商品は頭文字カとサイズ M で絞り込む
		press(d, R.id.bt_hin);
		search = Fixture.dialog();
		press(search, R.id.bt_ka);
		((Spinner) search.findViewById(R.id.spinner3)).setSelection(2);
		Fixture.idle();
		hits = search.findViewById(R.id.listView1);
		// Of the items in the カ row, only cabbage has size M.
		assertEquals(1, hits.getAdapter().getCount());
		hits.performItemClick(null, 0, 0);
		Fixture.idle();
		assertEquals("キャベツ", text(d, R.id.tv_hin));
		assertEquals("002", text(d, R.id.et_size));
		// Picking the item copies its size, rank and case quantity from the master.
		assertEquals("8", text(d, R.id.et_iri));
		d.findViewById(R.id.et_su).requestFocus();
		Fixture.keys(d, "2");
		press(d, R.id.bt_trk);
		assertEquals("0001|000002|002|002|2.0", Fixture.one("select cdsir||'|'||cdhin||'|'||cdsiz||'|'||cdrnk||'|'||suryo from tsrt"));
		// メニューからの追加でもグリッドの残数が変わる
		assertEquals("52", text(cell(1).findViewById(R.id.tv_zan)));
	}

	@Test
	public void remainingList() {
		Fixture.db().execSQL("insert into turij(dyuri,cdhin,suryo,uriid,ybchr1) values(?,'000001',2,0,'01')", new Object[] { today });
		Fixture.db().execSQL("insert into turi(cdhin,suryo,ybchr1,sendzai) values('000001',3,'01',0)");
		// The purchase with sendzai 1 is left out of the remaining count.
		Fixture.db().execSQL("insert into tsrt(cdhin,suryo,ybchr1,sendzai) values('000001',4,'01',0),('000001',50,'01',1)");
		Fixture.menu(sir, R.id.menu_zansu);
		Dialog d = Fixture.dialog();
		// One row for each of the three items with staff-01 stock.
		assertEquals(3, ((ListView) d.findViewById(R.id.listView1)).getAdapter().getCount());
		// 100 - 注文2 - 売上3 + 仕入4
		assertEquals("99", row(d, 0).get("zan"));
		// Cabbage has no movements, so its remaining count is its stock of 50.
		assertEquals("50", row(d, 1).get("zan"));
		press(d, R.id.button2);

		Fixture.click(cell(0), R.id.bt_list);
		ListViewSir list = Fixture.start(grid, ListViewSir.class);
		Fixture.menu(list, R.id.menu_zansu);
		d = Fixture.dialog();
		// From the list screen, the dialog shows only the list's item.
		assertEquals(1, ((ListView) d.findViewById(R.id.listView1)).getAdapter().getCount());
		assertEquals("トマト", row(d, 0).get("nmhin"));
		assertEquals("99", row(d, 0).get("zan"));
	}

	@Test
	public void emptyEntryIsRefused() {
		Fixture.menu(sir, R.id.menu_add);
		Dialog d = Fixture.dialog();
		press(d, R.id.bt_trk);
		Dialog error = Fixture.dialog();
		// Every missing field is reported at once, in the order supplier, item, quantity.
		assertEquals(3, ((ListView) error.findViewById(R.id.listView1)).getAdapter().getCount());
		assertEquals("仕入先が不適切です。", row(error, 0).get("msg"));
		assertEquals("商品が不適切です。", row(error, 1).get("msg"));
		assertEquals("数量が不適切です。", row(error, 2).get("msg"));
		assertTrue(d.isShowing());
		// Nothing is saved, and the entry dialog stays open for correction.
		assertEquals("0", Fixture.one("select count(*) from tsrt"));
	}
}
