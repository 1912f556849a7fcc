/*
 * Tests the stocktaking screen: adding, editing and deleting ttnat rows through the entry dialog,
 * continuous entry after an edit, the empty-quantity check and the product search. open() runs
 * before every test and seeds one cabbage row of 3 at 80 (amount 240) for cdtant 01. Every count
 * and total below starts from that row.
 */
package jp.co.dradetec.ycntab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TnaTest {

	private TnaMainActivity tna;

	@Before
	public void open() {
		MainActivity main = Fixture.main();
		Fixture.db().execSQL("insert into ttnat(cdtant,cdhin,cdsiz,cdrnk,suryo,kin,kntan,nmteki) values('01','000002','002','002',3,240,80,'')");
		Fixture.click(main.getWindow().getDecorView(), R.id.bt_tna);
		tna = Fixture.start(main, TnaMainActivity.class);
	}

	private String text(int id) {
		return ((TextView) tna.findViewById(id)).getText().toString();
	}

	private ListView list() {
		return tna.findViewById(R.id.listView1);
	}

	/** 数量・単価をキーで入れて登録する */
	private void enter(Dialog d, String su, String tnk) {
		// Each field is focused and cleared with bt_c first, so the typed digits replace its value
		// instead of being appended.
		d.findViewById(R.id.et_su).requestFocus();
		Fixture.click(d.getWindow().getDecorView(), R.id.bt_c);
		Fixture.keys(d, su);
		d.findViewById(R.id.et_tnk).requestFocus();
		Fixture.click(d.getWindow().getDecorView(), R.id.bt_c);
		Fixture.keys(d, tnk);
		Fixture.click(d.getWindow().getDecorView(), R.id.bt_trk);
	}

	@Test
	public void listAddEditDelete() {
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("1", text(R.id.tv_cnt));
		assertEquals("240", text(R.id.tv_ttl));

		// 追加: 品番をキーで入れて Enter
		Fixture.menu(tna, R.id.menu_add);
		Dialog d = Fixture.dialog();
		// Key 1 and Enter expand the product number to 000001.
		Fixture.keys(d, "1");
		Fixture.click(d.getWindow().getDecorView(), R.id.bt_ent);
		assertEquals("000001", ((EditText) d.findViewById(R.id.et_hin)).getText().toString());
		enter(d, "5", "100");
		assertFalse(d.isShowing());
		// kin is 5 × 100 = 500 with cdtant 01. Totals become 2 rows, quantity 3 + 5 = 8 and amount
		// 240 + 500 = 740.
		assertEquals("5.0|500.0|100.0|01", Fixture.one("select suryo||'|'||kin||'|'||kntan||'|'||cdtant from ttnat where cdhin='000001'"));
		assertEquals("2", text(R.id.tv_cnt));
		assertEquals("8", text(R.id.tv_tsu));
		assertEquals("740", text(R.id.tv_ttl));

		// 変更
		list().performItemClick(null, 0, 0);
		// Position 0 is the seeded cabbage row. After the edit its amount is 7 × 80 = 560, so the
		// total becomes 560 + 500 = 1,060.
		d = Fixture.dialog();
		assertEquals("000002", ((EditText) d.findViewById(R.id.et_hin)).getText().toString());
		enter(d, "7", "80");
		assertEquals("7.0|560.0", Fixture.one("select suryo||'|'||kin from ttnat where cdhin='000002'"));
		assertEquals("1,060", text(R.id.tv_ttl));

		// 削除は確認の後
		list().performItemClick(null, 0, 0);
		d = Fixture.dialog();
		Fixture.click(d.getWindow().getDecorView(), R.id.bt_del);
		Dialog kakunin = Fixture.dialog();
		Fixture.click(kakunin.getWindow().getDecorView(), R.id.button1);
		// assertNull means the query finds no ttnat row left for 000002.
		assertNull(Fixture.one("select id from ttnat where cdhin='000002'"));
		assertEquals("1", text(R.id.tv_cnt));
	}

	/** 変更の後に 連続 ON で入れた棚卸は、変更した行を上書きせず新しい行になる */
	@Test
	public void continuousAfterEditAddsRow() {
		// The first enter overwrites the seeded row (3 becomes 7) and the second adds a new row
		// with 9, so ordering by id gives 7.0,9.0.
		list().performItemClick(null, 0, 0);
		Dialog d = Fixture.dialog();
		Fixture.click(d.getWindow().getDecorView(), R.id.toggleButton1);
		enter(d, "7", "80");
		enter(d, "9", "80");
		assertTrue(d.isShowing());
		assertEquals("7.0,9.0", Fixture.one("select group_concat(suryo) from (select suryo from ttnat order by id)"));
	}

	@Test
	public void emptyQuantityIsRefused() {
		Fixture.menu(tna, R.id.menu_add);
		Dialog d = Fixture.dialog();
		// With the product set but no quantity, only the quantity error appears, and ttnat keeps
		// just the seeded row.
		Fixture.keys(d, "1");
		Fixture.click(d.getWindow().getDecorView(), R.id.bt_ent);
		Fixture.click(d.getWindow().getDecorView(), R.id.bt_trk);
		ListView errors = Fixture.dialog().findViewById(R.id.listView1);
		assertEquals(1, errors.getAdapter().getCount());
		assertEquals("数量が不適切です。", ((java.util.Map<?, ?>) errors.getAdapter().getItem(0)).get("msg"));
		assertEquals("1", Fixture.one("select count(*) from ttnat"));
	}

	@Test
	public void searchPicksProduct() {
		Fixture.menu(tna, R.id.menu_add);
		Dialog d = Fixture.dialog();
		Fixture.click(d.getWindow().getDecorView(), R.id.bt_hin);
		Dialog search = Fixture.dialog();
		// bt_ta leaves one hit, tomato. Picking it closes the search, fills the product name and
		// moves focus to et_rnk.
		Fixture.click(search.getWindow().getDecorView(), R.id.bt_ta);
		ListView hits = search.findViewById(R.id.listView1);
		assertEquals(1, hits.getAdapter().getCount());
		hits.performItemClick(null, 0, 0);
		Fixture.idle();
		assertFalse(search.isShowing());
		assertEquals("トマト", ((TextView) d.findViewById(R.id.tv_hin)).getText().toString());
		assertTrue(d.findViewById(R.id.et_rnk).hasFocus());
		enter(d, "2", "90");
		assertEquals("2.0|01", Fixture.one("select suryo||'|'||cdtant from ttnat where cdhin='000001'"));
	}
}
