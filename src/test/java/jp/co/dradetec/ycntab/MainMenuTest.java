/*
 * Covers the main menu and the screens it opens: the button captions, the settings screen with its
 * shortcut broadcast and return, and the input screens in landscape. Each test starts from
 * Fixture.main() and checks results through widgets, action bar titles and the broadcasts
 * Robolectric records.
 */
package jp.co.dradetec.ycntab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void menuOpensSettingsAndQuits() {
		MainActivity main = Fixture.main();
		int[] ids = { R.id.bt_uri, R.id.bt_sir, R.id.bt_tna, R.id.bt_sob, R.id.bt_rsv, R.id.bt_snd, R.id.bt_fin };
		String[] labels = { "売上入力", "仕入入力", "棚卸入力", "相場単価入力", "受信", "送信", "終了" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(labels[i], ((Button) main.findViewById(ids[i])).getText().toString());
		}
		Fixture.menu(main, R.id.menu_settings);
		Seting seting = Fixture.start(main, Seting.class);
		assertEquals("設定", seting.getActionBar().getTitle());
		ListView prefs = seting.findViewById(android.R.id.list);
		assertEquals(9, prefs.getAdapter().getCount());

		Fixture.click(seting.getWindow().getDecorView(), R.id.bt_shortcut);
		// Takes the first broadcast the application sent. It must be the launcher's
		// INSTALL_SHORTCUT intent, carrying an intent whose component is MainActivity.
		Intent sc = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sc.getAction());
		assertEquals(MainActivity.class.getName(),
				((Intent) sc.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		Fixture.menu(seting, R.id.seting_menu_main);
		assertTrue(seting.isFinishing());

		Fixture.click(main.getWindow().getDecorView(), R.id.bt_fin);
		assertTrue(main.isFinishing());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeScreens() {
		MainActivity main = Fixture.main();
		Fixture.click(main.getWindow().getDecorView(), R.id.bt_tna);
		TnaMainActivity tna = Fixture.start(main, TnaMainActivity.class);
		assertEquals("棚卸入力", tna.getActionBar().getTitle());
		Fixture.menu(tna, R.id.menu_add);
		// The stocktaking add dialog must open with the product field already focused.
		assertTrue(Fixture.dialog().findViewById(R.id.et_hin).hasFocus());
		landscapeInput(main, R.id.bt_sir, SirMainActivity.class, R.id.et_sir);
		landscapeInput(main, R.id.bt_uri, UriMainActivity.class, R.id.et_tok);
	}

	/** 入力ダイアログと残数一覧も横向きのレイアウトで開く */
	private static void landscapeInput(MainActivity main, int button, Class<? extends Activity> cls, int field) {
		Fixture.click(main.getWindow().getDecorView(), button);
		Activity tabs = Fixture.start(main, cls);
		Fixture.menu(tabs, R.id.menu_add);
		assertNotNull(Fixture.dialog().findViewById(field));
		Fixture.menu(tabs, R.id.menu_zansu);
		assertEquals(3, ((ListView) Fixture.dialog().findViewById(R.id.listView1)).getAdapter().getCount());
	}
}
