/*
 * Drives the sales entry screen end to end under Robolectric. Each test opens the main menu and
 * moves to the vegetable tab of the sales grid. It then works the entry dialog through its keypad
 * buttons, search dialogs and list screen. Results are checked on the widgets and directly in the
 * turi table through Fixture.one, so a change to either the screen or the stored columns shows up
 * here. open() must run first, because cell(), add() and the menu calls use the uri and grid
 * fields it sets. The print tests also point the app's host preferences at a local ShopHost or at
 * a closed port.
 */
package jp.co.dradetec.ycntab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import hoststub.ShopHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 売上入力ダイアログ (InputUri) */
@RunWith(RobolectricTestRunner.class)
public class InputUriTest {

	/**
	 * Set by open() and used as the target of the options-menu calls (menu_add, menu_zansu).
	 */
	private UriMainActivity uri;
	private GridViewUri grid;

	/** メインメニュー→売上入力→野菜のタブ */
	private void open() {
		MainActivity main = Fixture.main();
		Fixture.click(main.getWindow().getDecorView(), R.id.bt_uri);
		uri = Fixture.start(main, UriMainActivity.class);
		grid = Fixture.group("野菜", GridViewUri.class);
	}

	/** グリッドの pos 番目の品物の「新規」 */
	private View cell(int pos) {
		// Builds the cell from the adapter with no convertView, so every call reflects the
		// adapter's current data, such as the remaining count after a sale.
		GridView gv = grid.findViewById(R.id.gridView1);
		return gv.getAdapter().getView(pos, null, gv);
	}

	private Dialog add(int pos) {
		// Clicks the cell's bt_add and returns the dialog Fixture.dialog gives after idling, which
		// the tests treat as the entry dialog.
		cell(pos).findViewById(R.id.bt_add).performClick();
		Fixture.idle();
		return Fixture.dialog();
	}

	/**
	 * Clicks each id in order and runs Fixture.idle after every click, so a later key sees the
	 * effect of the earlier one, as Enter does after a digit.
	 */
	private static void press(Dialog d, int... ids) {
		for (int id : ids) {
			d.findViewById(id).performClick();
			Fixture.idle();
		}
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** 得意先 1-1 をキーパッドで入れて Enter (品番へ) */
	private static void tok11(Dialog d) {
		// After keys 1, p, 1, Enter the tests expect et_tok to read 0001-01 and the stored row to
		// hold cdtok 0001 and nohjo 01.
		press(d, R.id.bt_1, R.id.bt_p, R.id.bt_1, R.id.bt_ent);
	}

	private static String row() {
		// Joins the turi columns with | in a fixed order, so one string compare checks a whole
		// row; the tests call it only when turi is expected to hold one row.
		return Fixture.one("select dyuri||'|'||ybchr1||'|'||sendzai||'|'||cdtok||'|'||nohjo||'|'||cdhin||'|'||nmhin"
				+ "||'|'||cdsiz||'|'||cdrnk||'|'||suryo||'|'||kntan||'|'||knuri||'|'||nmteki from turi");
	}

	private static String today() {
		// Zero-pads year, month and day to 4, 2 and 2 digits, the yyyy-MM-dd form the tests store
		// in dyuri and dysrt and expect on the slip.
		return String.format("%04d-%02d-%02d", MyH.year, MyH.month, MyH.day);
	}

	/** 検索ダイアログの i 番目の行を押す */
	private static void pick(Dialog s, int i) {
		ListView lv = s.findViewById(R.id.listView1);
		// Passes the row view, its position and an id equal to the position to performItemClick,
		// which hands all three to the list's click listener.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		Fixture.idle();
	}

	private static int rows(Dialog s) {
		return ((ListView) s.findViewById(R.id.listView1)).getAdapter().getCount();
	}

	private static void select(Dialog s, int id, int pos) {
		((Spinner) s.findViewById(id)).setSelection(pos);
		Fixture.idle();
	}

	private static void host(int port) {
		// Writes ip, port, user and password into the default preferences. The user ycn and
		// password pw match the ShopHost in printSendsSlip. commit() writes synchronously, so the
		// values are in place before the print is pressed.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("ip", "127.0.0.1").putString("port", String.valueOf(port))
				.putString("user", "ycn").putString("password", "pw").commit();
	}

	/**
	 * Cabbage is grid position 1. Its remaining count starts at 50, and the dialog opens with
	 * 000002, size M (tag 002), rank 優 (tag 002), 8 per case and unit price 200. Selling 3 stores
	 * knuri 3 × 200 = 600 and lowers the count to 50 − 3 = 47.
	 */
	@Test
	public void addFromGridCell() {
		open();
		assertEquals("50", ((TextView) cell(1).findViewById(R.id.tv_zan)).getText().toString());
		Dialog d = add(1);
		assertEquals("000002", text(d, R.id.et_hin));
		assertEquals("キャベツ", text(d, R.id.tv_hin));
		assertEquals("M", text(d, R.id.tv_size));
		assertEquals("002", d.findViewById(R.id.tv_size).getTag());
		assertEquals("優", text(d, R.id.tv_rnk));
		assertEquals("002", d.findViewById(R.id.tv_rnk).getTag());
		assertEquals("8", text(d, R.id.tv_iri));
		assertEquals("200", text(d, R.id.et_tnk));

		tok11(d);
		assertEquals("0001-01", text(d, R.id.et_tok));
		assertEquals("山田商店", text(d, R.id.tv_nmtok));
		// The Enter in tok11 moves on to the product field and this Enter moves on to quantity, so
		// the typed 3 lands there; bt_trk then registers and closes the dialog.
		press(d, R.id.bt_ent);
		Fixture.keys(d, "3");
		press(d, R.id.bt_trk);
		assertFalse(d.isShowing());
		// In row() order: today, ybchr1 01, sendzai 0, cdtok 0001, nohjo 01, the product fields
		// from the dialog, suryo 3.0, kntan 200.0, knuri 600.0 and an empty nmteki.
		assertEquals(today() + "|01|0|0001|01|000002|キャベツ|002|002|3.0|200.0|600.0|", row());
		// cell(1) is rebuilt here, so the 47 proves the grid's data changed after registering.
		assertEquals("47", ((TextView) cell(1).findViewById(R.id.tv_zan)).getText().toString());
	}

	/**
	 * The customer search with bt_ya leaves one row, 0001-01 山田商店, and picking it closes the
	 * search and fills the entry dialog. Typing 2 and Enter then expands the product number to
	 * 000002 and loads its details.
	 */
	@Test
	public void searchPicksCustomerAndProduct() {
		open();
		Fixture.menu(uri, R.id.menu_add);
		Dialog d = Fixture.dialog();
		press(d, R.id.bt_tok);
		Dialog s = Fixture.dialog();
		press(s, R.id.bt_ya);
		assertEquals(1, rows(s));
		pick(s, 0);
		assertFalse(s.isShowing());
		assertEquals("0001-01", text(d, R.id.et_tok));
		assertEquals("山田商店", text(d, R.id.tv_nmtok));

		// 品番を打って Enter: 品名・サイズ・ランク・入数・単価
		press(d, R.id.bt_2, R.id.bt_ent);
		assertEquals("000002", text(d, R.id.et_hin));
		assertEquals("キャベツ", text(d, R.id.tv_hin));
		assertEquals("M", text(d, R.id.tv_size));
		assertEquals("8", text(d, R.id.tv_iri));
		assertEquals("200", text(d, R.id.et_tnk));

		press(d, R.id.bt_hin);
		s = Fixture.dialog();
		// The product search starts with 3 rows. Name index 1 (トマト) leaves 1; name back to all
		// with size index 1 (L) leaves 2; bt_ta then narrows those to 1.
		assertEquals(3, rows(s));
		select(s, R.id.spinner2, 1);	// すべて, トマト, ...
		assertEquals(1, rows(s));
		select(s, R.id.spinner2, 0);
		select(s, R.id.spinner3, 1);	// すべて, L, M
		assertEquals(2, rows(s));
		press(s, R.id.bt_ta);
		assertEquals(1, rows(s));
		pick(s, 0);
		assertEquals("000001", text(d, R.id.et_hin));
		assertEquals("トマト", text(d, R.id.tv_hin));
		assertEquals("L", text(d, R.id.tv_size));
		assertEquals("001", d.findViewById(R.id.tv_rnk).getTag());
		assertEquals("10", text(d, R.id.tv_iri));
		assertEquals("", text(d, R.id.et_tnk));	// 単価 0
		// 次の検索は前回のフィルターで開く
		press(d, R.id.bt_hin);
		assertEquals(1, ((Spinner) Fixture.dialog().findViewById(R.id.spinner3)).getSelectedItemPosition());
	}

	@Test
	public void errorsWriteNothing() {
		open();
		Fixture.menu(uri, R.id.menu_add);
		Dialog d = Fixture.dialog();
		// Keys 9, Enter, 9, Enter, then bt_trk. The unknown customer 9, the unknown product 9 and
		// the empty quantity give three messages in that order. The entry dialog stays open and
		// turi stays empty.
		press(d, R.id.bt_9, R.id.bt_ent, R.id.bt_9, R.id.bt_ent, R.id.bt_trk);
		// The error list is the newest dialog, and each item is a map whose msg key holds the
		// message.
		Adapter errors = ((ListView) Fixture.dialog().findViewById(R.id.listView1)).getAdapter();
		assertEquals(3, errors.getCount());
		assertEquals("得意先が不適切です。", ((Map<?, ?>) errors.getItem(0)).get("msg"));
		assertEquals("商品が不適切です。", ((Map<?, ?>) errors.getItem(1)).get("msg"));
		assertEquals("数量が不適切です。", ((Map<?, ?>) errors.getItem(2)).get("msg"));
		assertTrue(d.isShowing());
		assertEquals("0", Fixture.one("select count(*) from turi"));
	}

	@Test
	public void remainingList() {
		open();
		String t = today();
		// Seeds today's tomato rows in turij, turi (sendzai 0 and 1) and tsrt; the remaining count
		// of 89 asserted below is checked against these rows.
		Fixture.db().execSQL("insert into turij(dyuri,cdhin,suryo,uriid,ybchr1) values(?,'000001',5,0,'01'),(?,'000001',9,1,'01')",
				new Object[] { t, t });
		Fixture.db().execSQL("insert into turi(dyuri,cdhin,suryo,ybchr1,sendzai) values(?,'000001',10,'01',0),(?,'000001',7,'01',1)",
				new Object[] { t, t });
		Fixture.db().execSQL("insert into tsrt(dysrt,cdhin,suryo,ybchr1,sendzai) values(?,'000001',4,'01',0)", new Object[] { t });
		Fixture.menu(uri, R.id.menu_zansu);
		Adapter zans = ((ListView) Fixture.dialog().findViewById(R.id.listView1)).getAdapter();
		// The remaining list holds three rows, with tomato first at 89.
		assertEquals(3, zans.getCount());
		Map<?, ?> z = (Map<?, ?>) zans.getItem(0);
		assertEquals("000001|トマト|L|秀|89", z.get("cdhin") + "|" + z.get("nmhin") + "|" + z.get("nmsiz") + "|" + z.get("nmrnk") + "|" + z.get("zan"));
		// reload() runs before cell(0) is read, so the cell is built after the seeded rows were
		// inserted.
		grid.reload();
		assertEquals("89", ((TextView) cell(0).findViewById(R.id.tv_zan)).getText().toString());
	}

	@Test
	public void printSendsSlip() throws Exception {
		File folder = Files.createTempDirectory("host").toFile();
		// Port 0 lets ShopHost take a free port, read back through getPort(); the user and
		// password match those host() stores.
		ShopHost shop = new ShopHost(folder, 0, "ycn", "pw");
		shop.start();
		try {
			open();
			host(shop.getPort());
			// 同じ日・同じ得意先の売上だけが伝票に載る
			Fixture.db().execSQL("insert into turi(dyuri,ybchr1,sendzai,cdtok,nohjo,cdhin,nmhin,cdsiz,cdrnk,suryo,kntan,knuri,nmteki) values"
					+ "(?,'01',0,'0001','01','000001','トマト','001','001',2,150,300,'朝'),"
					+ "(?,'01',0,'0002','00','000001','トマト','001','001',1,150,150,''),"
					+ "('2000-01-01','01',0,'0001','01','000001','トマト','001','001',1,150,150,'')", new Object[] { today(), today() });
			// Of the three seeded rows, only the first shares today's date and customer 0001-01.
			// The slip therefore holds the header, that tomato line (2 × 150 = 300, remark 朝) and
			// the new cabbage line (3 × 200 = 600).
			Dialog d = add(1);
			tok11(d);
			press(d, R.id.bt_ent);
			Fixture.keys(d, "3");
			// bt_02 registers the sale and closes the dialog; the slip arrives in the folder
			// later, so the loop below waits for it.
			press(d, R.id.bt_02);
			assertFalse(d.isShowing());
			File[] slip = {};
			// Polls the host folder every 100 ms for at most 100 tries (about 10 seconds) until a
			// .prn file appears.
			for (int i = 0; i < 100 && slip.length == 0; i++) {
				Thread.sleep(100);
				slip = folder.listFiles((dir, name) -> name.endsWith(".prn"));
			}
			assertEquals(1, slip.length);
			List<String> lines = Files.readAllLines(slip[0].toPath(), StandardCharsets.UTF_8);
			// The header has the date, ybchr1, customer code and name. Each sale line has code,
			// name, size, rank, quantity, unit price, amount and remark.
			assertEquals(Arrays.asList(today() + ",01,0001-01,山田商店", "000001,トマト,L,秀,2,150,300,朝",
					"000002,キャベツ,M,優,3,200,600,"), lines);
		} finally {
			// Stopped in finally, so a failing assertion does not leave the server listening.
			shop.stop();
		}
	}

	@Test
	public void printFailureToastsAndClears() throws Exception {
		int port;
		// Opens a socket on a free port and closes it at once, leaving a port nothing listens on,
		// so the print connection is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		open();
		host(port);
		Dialog d = add(1);
		// toggleButton1 turns on continuous entry, so the dialog is expected to stay open after
		// bt_02.
		press(d, R.id.toggleButton1);
		tok11(d);
		press(d, R.id.bt_ent);
		Fixture.keys(d, "3");
		press(d, R.id.bt_02);
		// The sale is stored in turi even though the print fails afterwards.
		assertEquals("1", Fixture.one("select count(*) from turi"));
		// 連続: 得意先・数量を消し、商品と単価は残す
		assertTrue(d.isShowing());
		assertEquals("", text(d, R.id.et_tok));
		assertEquals("", text(d, R.id.et_su));
		assertEquals("000002", text(d, R.id.et_hin));
		assertEquals("200", text(d, R.id.et_tnk));
		// Waits about 10 seconds at most, running Fixture.idle each turn, for the toast to mention
		// ConnectException. String.valueOf turns a toast that is still null into the text "null"
		// instead of throwing.
		for (int i = 0; i < 100 && !String.valueOf(Fixture.toast()).contains("ConnectException"); i++) {
			Thread.sleep(100);
			Fixture.idle();
		}
		assertTrue(Fixture.toast(), Fixture.toast().contains("ConnectException"));
	}

	@Test
	public void openAndDeleteFromList() {
		open();
		// Seeds one cabbage sale for 0001-01 with remark 朝, so the cabbage list has exactly one
		// row to open and delete.
		Fixture.db().execSQL("insert into turi(dyuri,ybchr1,sendzai,cdtok,nohjo,cdhin,nmhin,cdsiz,cdrnk,suryo,kntan,knuri,nmteki)"
				+ " values(?,'01',1,'0001','01','000002','キャベツ','002','002',2,180,360,'朝')", new Object[] { today() });
		cell(1).findViewById(R.id.bt_list).performClick();
		ListViewUri list = Fixture.start(grid, ListViewUri.class);
		ListView lv = list.findViewById(R.id.listView1);
		// The item click carries a null view and position 0, enough to open the edit dialog for
		// the first row.
		lv.performItemClick(null, 0, 0);
		Fixture.idle();
		Dialog d = Fixture.dialog();
		assertEquals("0001-01", text(d, R.id.et_tok));
		assertEquals("山田商店", text(d, R.id.tv_nmtok));
		assertEquals("M", text(d, R.id.tv_size));
		assertEquals("朝", text(d, R.id.bt_teki));
		press(d, R.id.bt_del);
		// button1 of the confirmation dialog confirms the delete. The row leaves turi and the list
		// that is still open shows no rows.
		press(Fixture.dialog(), R.id.button1);
		assertFalse(d.isShowing());
		assertEquals("0", Fixture.one("select count(*) from turi"));
		assertEquals(0, lv.getAdapter().getCount());
	}
}
