/*
 * Exercises the market price screen: narrowing its product list by initial-letter buttons and
 * spinners, entering a price with the on-screen keys and registering it into mtan. The asserts
 * rest on the seeded data: three products, one under bt_ta and one in kind index 2. rows() reads
 * the adapter count, so it counts the filtered rows.
 */
package jp.co.dradetec.ycntab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SobTest {

	private SobMainActivity open() {
		MainActivity main = Fixture.main();
		Fixture.click(main.getWindow().getDecorView(), R.id.bt_sob);
		return Fixture.start(main, SobMainActivity.class);
	}

	private static int rows(SobMainActivity sob) {
		return ((ListView) sob.findViewById(R.id.listView1)).getAdapter().getCount();
	}

	private static void kind(SobMainActivity sob, int pos) {
		((Spinner) sob.findViewById(R.id.spinner4)).setSelection(pos);
		Fixture.idle();
	}

	@Test
	public void filterPriceAndCheck() {
		SobMainActivity sob = open();
		View root = sob.getWindow().getDecorView();
		assertEquals("相場単価入力", sob.getActionBar().getTitle());
		assertEquals(3, rows(sob));
		Fixture.click(root, R.id.bt_ta);
		assertEquals(1, rows(sob));
		Fixture.click(root, R.id.bt_all);
		kind(sob, 2);
		assertEquals(1, rows(sob));
		// 種別を選んだまま品名を選んでも、品名の一覧は増えない
		Spinner names = sob.findViewById(R.id.spinner2);
		names.setSelection(1);
		Fixture.idle();
		// Names stay at two entries, all plus the one product of the chosen kind, after a name is
		// picked.
		assertEquals(2, names.getCount());
		kind(sob, 0);
		assertEquals(3, rows(sob));

		// トマトの単価をキーで入れ、確認を付けて登録
		Fixture.click(root, R.id.bt_ta);
		// どこにもフォーカスが無いときのキーは何もしない
		Fixture.click(root, R.id.bt_1);
		// getChildAt(0) is the first laid-out row, tomato under the bt_ta filter; its check box
		// and et_tnk are used directly.
		View row = ((ListView) sob.findViewById(R.id.listView1)).getChildAt(0);
		((CheckBox) row.findViewById(R.id.check)).performClick();
		View tnk = row.findViewById(R.id.et_tnk);
		tnk.requestFocus();
		// Both the view focus and the activity's current focus through the shadow are set before
		// the keys are pressed.
		shadowOf(sob).setCurrentFocus(tnk);
		Fixture.click(root, R.id.bt_1);
		Fixture.click(root, R.id.bt_2);
		Fixture.click(root, R.id.bt_0);
		Fixture.click(root, R.id.bt_trk);
		assertEquals("登録処理が完了しました", Fixture.toast());
		// The keys 1, 2, 0 give tank 120; ybchr1 and ybchr2 come back padded to 10 characters.
		assertEquals("120.0|1         |1         ",
				Fixture.one("select tank||'|'||ybchr1||'|'||ybchr2 from mtan where cdhin='000001' and cdtnt='01'"));
		// 頭文字を替えてから登録しても、前の頭文字で入れた単価が登録される
		Fixture.click(root, R.id.bt_5);
		Fixture.click(root, R.id.bt_ka);
		Fixture.click(root, R.id.bt_trk);
		// The 5 is appended to the 120 already in the field, giving 1205, and it is stored for
		// tomato even though bt_ka was pressed before bt_trk. The cdtnt 02 price reads 300.
		assertEquals("1205.0", Fixture.one("select tank||'' from mtan where cdhin='000001' and cdtnt='01'"));
		assertEquals("300.0", Fixture.one("select tank||'' from mtan where cdtnt='02'"));

		Fixture.click(root, R.id.bt_all);
		// The first menu_kaku narrows the list to 2 rows, and a second press brings back all 3.
		Fixture.menu(sob, R.id.menu_kaku);
		assertEquals(2, rows(sob));
		Fixture.menu(sob, R.id.menu_kaku);
		assertEquals(3, rows(sob));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscape() {
		assertEquals(3, rows(open()));
	}
}
