/*
 * Shows a tabbed screen with one tab per product group, where each tab hosts a GridViewUri
 * activity for that group. The groups come from joining mtnat to mhin in the database held by MyH.
 * MyH also holds the state the screen and its menu share: the selected date, the all-stock flag
 * and the InputUri helper. onCreate must run first, because update and TabTexts rely on the
 * tabHost and db it sets. update adds tabs for rows flagged kbadd=1, clears that flag and reloads
 * the grid.
 */
package jp.co.dradetec.ycntab;

import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

public class UriMainActivity extends TabActivity  implements TabHost.OnTabChangeListener {

	/**
	 * Set in onCreate, so it points at the most recently created instance of this screen.
	 */
	public static UriMainActivity instance = null;
	private TabHost tabHost;
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		// 画面の密度をセット
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty value keeps the device density. The parse happens before the try block, so a
		// non-numeric value is not turned into a toast.
		String strdpi = prefs.getString("dpi", "");
		if (strdpi.equals("") == false) {
			MyH.getMetrics(this).density = Float.valueOf(strdpi).floatValue();
		}

		setContentView(R.layout.activity_urimain);

		try {
			// タイトルバーの内容
			ActionBar ab = getActionBar();
			ab.setTitle(String.format("売上入力 (%d年%d月%d日)", MyH.year, MyH.month, MyH.day));

			// Stored in MyH so the menu handlers later fetch this same object and rebind it to
			// this activity.
			InputUri inpuri =  new InputUri();
			inpuri.setContext(this);
			MyH.setInputUri(inpuri);

			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			tabHost.setup();

			db = MyH.getDb();

			// タブ作成
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			String cdtant = pref.getString("cdtant", "");

			StringBuilder sql = new StringBuilder();
			String[] args = null;
			// The left join gives a null group for mtnat rows with no matching mhin item, and the
			// group by leaves one row per distinct group.
			sql.append("select h.nmgrp from mtnat t left join mhin h on t.cdhin=h.cdhin");
			// With no cdtant set, no filter is added and the tabs cover every mtnat row.
			if (cdtant.isEmpty() == false) {
				sql.append(" where t.cdtant=?");
				args = new String[] { cdtant };
			}
			sql.append(" group by h.nmgrp");

			Cursor c = db.rawQuery(sql.toString(), args);
			if (c.getCount() > 0) {
				while(c.moveToNext()) {
					// ｸﾞﾙｰﾌﾟがNullの場合「ｸﾞﾙｰﾌﾟ」とする
					int pos = MyH.getCol(c,"nmgrp");
					String nmgrp;
					if (c.getString(pos) != null && c.getString(pos).length() > 0) {
						nmgrp = c.getString(pos);
					} else {
						nmgrp = "グループ";
					}

					TabHost.TabSpec tab = tabHost.newTabSpec(nmgrp);
					tab.setIndicator(nmgrp);
					// Each tab runs its own GridViewUri, which receives the group name in the
					// "group" extra.
					Intent intent = new Intent(this, GridViewUri.class);
					intent.putExtra("group", nmgrp);
					tab.setContent(intent);
					tabHost.addTab(tab);
				}
			}
			c.close();

			tabHost.setOnTabChangedListener(this);
			TabTexts();

		} catch (Exception e) {
			// Any failure while building the tabs is only shown as a toast, so tabs added before
			// the error stay on screen.
			Toast.makeText(this, e.getMessage(),Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_urimain, menu);

		// The title shows the mode a tap switches to, not the current one.
		MenuItem item = menu.findItem(R.id.menu_zanmode);
		if (MyH.zanall)
			item.setTitle("担在庫");
		else
			item.setTitle("全在庫");


		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		InputUri inpuri;
		Intent intent;

		switch (item.getItemId()) {
		case R.id.menu_zansu:
			inpuri =  MyH.getInputUri();
			inpuri.setContext(this);
			inpuri.ZansuList(null);
			break;
		case R.id.menu_add:
			inpuri =  MyH.getInputUri();
			inpuri.setContext(this);
			inpuri.InputUri(null);
			break;
		case R.id.menu_ref:
			// 在庫更新
			if (MyH.reffg == false)
				MyH.zanref(this);
			break;
		case R.id.menu_zanmode:
			// The item's title is the only state check here: a tap flips MyH.zanall and the title,
			// then update adds any new group tabs and reloads the grid.
			if (item.getTitle().equals("全在庫")) {
				MyH.zanall = true;
				item.setTitle("担在庫");
			} else {
				MyH.zanall = false;
				item.setTitle("全在庫");
			}
			update();
			break;
		case R.id.menu_day:
			final SelectDay s = new SelectDay(this);

			s.year = MyH.year;
			// SelectDay is given a zero-based month, so MyH.month 5 is passed as 4.
			s.month = MyH.month - 1;
			s.day = MyH.day;
			s.setOnSelectedListener(new SelectDay.OnSelectedListener() {

				@Override
				public void OnSelectted() {
					// タイトルバーの内容
					ActionBar ab = getActionBar();
					ab.setTitle(String.format("売上入力 (%d年%d月%d日)", s.year, s.month, s.day));

					MyH.year = s.year;
					MyH.month = s.month;
					MyH.day = s.day;

					// Reloads through the static GridViewUri.instance, so the new date takes
					// effect without rebuilding the tabs.
					GridViewUri.instance.reload();
				}
			});

			s.Show();

			break;

		case R.id.menu_home:
			finish();
			break;

		case R.id.menu_tok:
			intent = new Intent(this,ListViewTok.class);
			startActivityForResult(intent, 0);
			break;
		}

		// Returns false for every item, including the ones handled above.
		return false;
	}

	@Override
	public void onTabChanged(String arg0) {
		TabTexts();

	}

	public int getOrientation() {
		Configuration config = getResources().getConfiguration();
		// Returns one of the Configuration.ORIENTATION_* constants.
		return config.orientation;
	}

	/**
	 * Finds each tab's indicator text by layout type: child 2 of a RelativeLayout, child 1 of a
	 * LinearLayout. With three tabs and tab 1 selected, tab 1 becomes blue at size 30 and tabs 0
	 * and 2 black at size 25.
	 */
	private void TabTexts() {
		TextView tv;
		int indx = tabHost.getCurrentTab();

		for (int i=0; i<tabHost.getTabWidget().getChildCount(); i++) {
			tv = null;
			if(tabHost.getTabWidget().getChildAt(i).getClass() == RelativeLayout.class) {
				tv = (TextView)((RelativeLayout)tabHost.getTabWidget().getChildAt(i)).getChildAt(2);

			} else {
				if(tabHost.getTabWidget().getChildAt(i).getClass() == LinearLayout.class) {
					tv = (TextView)((LinearLayout)tabHost.getTabWidget().getChildAt(i)).getChildAt(1);

				}
			}

			if (indx == i) {
				tv.setTextColor(Color.parseColor("#0000ff"));
				tv.setTextSize(30);
			}
			else {
				tv.setTextColor(Color.parseColor("#000000"));
				tv.setTextSize(25);
			}

		}
	}

	/**
	 * 更新を行う
	 */
	public void update() {
		boolean addtab;

		// 追加更新が有るかチェック
		Cursor c = db.rawQuery("select h.nmgrp from mtnat t left join mhin h on t.cdhin=h.cdhin where kbadd=1", null);
		while (c.moveToNext()) {
			// ｸﾞﾙｰﾌﾟの確認
			int pos = MyH.getCol(c,"nmgrp");
			String nmgrp;
			if (c.getString(pos) != null && c.getString(pos).length() > 0) {
				nmgrp = c.getString(pos);
			} else {
				nmgrp = "グループ";
			}
			addtab = true;
			for (int i=0; i<tabHost.getTabWidget().getChildCount(); i++) {
				TextView tv = null;
				if(tabHost.getTabWidget().getChildAt(i).getClass() == RelativeLayout.class) {
					tv = (TextView)((RelativeLayout)tabHost.getTabWidget().getChildAt(i)).getChildAt(2);

				} else {
					if(tabHost.getTabWidget().getChildAt(i).getClass() == LinearLayout.class) {
						tv = (TextView)((LinearLayout)tabHost.getTabWidget().getChildAt(i)).getChildAt(1);
					}
				}

				// Tabs are matched by their indicator text, so an existing group with the same
				// name is not added twice.
				if (tv.getText().toString().equals(nmgrp)) {
					// 同じｸﾞﾙｰﾌﾟ名があるので追加しない
					addtab = false;
					break;
				}
			}
			if (addtab) {
				// ｸﾞﾙｰﾌﾟの追加
				TabHost.TabSpec tab = tabHost.newTabSpec(nmgrp);
				tab.setIndicator(nmgrp);
				Intent intent = new Intent(this, GridViewUri.class);
				intent.putExtra("group", nmgrp);
				tab.setContent(intent);
				tabHost.addTab(tab);
				// Restyles all tabs so the new one gets the unselected look.
				TabTexts();
			}

		}
		c.close();

		// 更新済にマークを付ける
		StringBuilder sql = new StringBuilder();
		// Clears kbadd on every row, so each flagged group is looked at only once, by the next
		// call to update.
		sql.append("update mtnat set kbadd=0");

		db.beginTransaction();
		db.execSQL(sql.toString());
		db.setTransactionSuccessful();
		db.endTransaction();

		// 画面更新
		if (tabHost.getCurrentView() != null) {
			GridViewUri.instance.reload();
		}

	}


}
