/*
 * Builds a tab screen with one tab per distinct group name from the mtnat/mhin join. Each tab runs
 * GridViewSir with that name passed as the "group" extra. onCreate applies an optional stored
 * density, puts the global date from MyH in the action bar title, and registers a new InputSir
 * with MyH so the menu handlers can reuse it. Menu actions open input dialogs through that shared
 * InputSir, switch the MyH.zanall display mode, or change the global date and reload the grid.
 * update() appends tabs for rows flagged kbadd=1 and then resets the flag, and TabTexts() restyles
 * the tab labels after each tab change or addition.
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
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

public class SirMainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	/**
	 * Created in onCreate and read by TabTexts() and update(), so both need onCreate to have run
	 * first.
	 */
	private TabHost tabHost;
	/**
	 * Database handle from MyH, used for the group queries and the kbadd reset.
	 */
	private SQLiteDatabase db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String strdpi = pref.getString("dpi", "");
        // An empty stored value leaves the density unchanged; a non-empty one is parsed as a
        // float, so a non-numeric value throws NumberFormatException.
        if (!strdpi.equals("")) {
        	// dpi設定
        	DisplayMetrics dm = MyH.getMetrics(this);
        	dm.density = Float.valueOf(strdpi) ;
        }
		
		setContentView(R.layout.activity_sirmain);

        ActionBar ab = getActionBar();
        ab.setTitle(String.format("仕入入力 (%d年%d月%d日)", MyH.year,MyH.month,MyH.day));

        // Registering the InputSir here makes it available through MyH.getInputSir() to
        // onOptionsItemSelected.
        InputSir inpsir = new InputSir();
        inpsir.setContext(this);
        MyH.setInputSir(inpsir);
		
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		// Prepares the host before any tab is added below.
		tabHost.setup();
		
		db = MyH.getDb();

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		String _cdtant = pref.getString("cdtant","");

		StringBuilder sql = new StringBuilder();
		String[] args = null;
		sql.append("select h.nmgrp from mtnat t left join mhin h on t.cdhin=h.cdhin where h.nmhin is not null");
		// With no stored cdtant the filter is dropped and groups from every row are listed;
		// otherwise only rows with that cdtant count.
		if (!_cdtant.isEmpty()) {
			sql.append(" and t.cdtant=?");
			args = new String[] { _cdtant };
		}
		// Grouping yields one row per distinct group name, hence one tab each; rows with no
		// matching mhin are excluded by the nmhin not-null test.
		sql.append(" group by h.nmgrp");
		
		Cursor c = db.rawQuery(sql.toString(), args);

		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				int pos = MyH.getCol(c, "nmgrp");
				String nmgrp;
				// A null or empty group name gets the fixed label, which then serves as both tab
				// tag and title.
				if (c.getString(pos) != null &&
						c.getString(pos).length() > 0) {
					nmgrp = c.getString(pos);
				} else {
					nmgrp = "グループ";
				}

				TabSpec tab = tabHost.newTabSpec(nmgrp);
				tab.setIndicator(nmgrp);

				Intent intent = new Intent(this, GridViewSir.class);
				// GridViewSir learns which group to show from this extra.
				intent.putExtra("group", nmgrp);

				tab.setContent(intent);
				tabHost.addTab(tab);
			}
		}
		c.close();

		tabHost.setOnTabChangedListener(this);

		// The listener was attached after the tabs were added, so the first styling is done here.
		TabTexts();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_sirmain, menu);
		MenuItem item = menu.findItem(R.id.menu_zanmode);
		// The title names the mode a tap switches to: while zanall is true it offers 担在庫,
		// otherwise 全在庫.
		if (MyH.zanall) {
			item.setTitle("担在庫");
		} else {
			item.setTitle("全在庫");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		InputSir inpsir;
		switch (item.getItemId()) {
		case R.id.menu_zansu:	// 残数管理
			inpsir = MyH.getInputSir();
			inpsir.setContext(this);
			inpsir.ZansuList(null);
			break;
		case R.id.menu_add:		// 追加
			inpsir = MyH.getInputSir();
			inpsir.setContext(this);
			inpsir.InputSir(null);
			break;
		case R.id.menu_ref:		// 更新
			// Skipped while MyH.reffg is set.
			if (!MyH.reffg) MyH.zanref(this);
			break;
		case R.id.menu_zanmode: // 残数表示
			// The current title decides the new mode, so the title and MyH.zanall have to stay in
			// step as onCreateOptionsMenu sets them.
			if (item.getTitle().equals("全在庫")) {
				MyH.zanall = true;
				item.setTitle("担在庫");
			} else {
				MyH.zanall = false;
				item.setTitle("全在庫");
			}
			// update() reloads the grid when a tab content view exists, which shows the new mode.
			update();
			break;
		case R.id.menu_day:		// 日付変更
			final SelectDay s = new SelectDay(this);
			s.year = MyH.year;
			s.month = MyH.month-1;
			s.day = MyH.day; 
			s.setOnSelectedListener(new SelectDay.OnSelectedListener() {

				@Override
				public void OnSelectted() {
					ActionBar ab = getActionBar();
					ab.setTitle(String.format("仕入入力 (%d年%d月%d日)", s.year,s.month,s.day));

					// グローバルの日付を更新
					MyH.year = s.year;
					MyH.month = s.month;
					MyH.day = s.day;
					
					// Reloads through the static GridViewSir.instance reference so the grid picks
					// up the new global date.
					GridViewSir.instance.reload();

				}
			});
			s.Show();
			break;
		case R.id.menu_home:	// 戻る
			finish();
			break;
		default:
			break;
		}

		// Returning false lets normal menu processing continue.
		return false;
	}


	@Override
	public void onTabChanged(String tabId) {
		TabTexts();

	}

	/**
	 * @return the orientation
	 */
	public int getOrientation() {
	    Configuration config = getResources().getConfiguration();
	    return config.orientation;
	}

	/**
	 * Highlights the current tab's label in blue at size 30 and the others in black at size 25.
	 * Each label is found by its position in the indicator: child 2 of a RelativeLayout, child 1
	 * of a LinearLayout.
	 */
	private void TabTexts() {
		int indx = tabHost.getCurrentTab();

	    for(int i = 0;i < tabHost.getTabWidget().getChildCount(); i++)
	    {
	    	TextView textView = null;
	    	if (tabHost.getTabWidget().getChildAt(i).getClass() == RelativeLayout.class) {
	            textView = (TextView)((RelativeLayout)tabHost.getTabWidget().getChildAt(i)).getChildAt(2);
	    	} else if (tabHost.getTabWidget().getChildAt(i).getClass() == LinearLayout.class) {
	            textView = (TextView)((LinearLayout)tabHost.getTabWidget().getChildAt(i)).getChildAt(1);
	    	}
	    	if (indx == i) {
	            textView.setTextColor(Color.parseColor("#0000ff"));
	    		textView.setTextSize(30);           
	    	} else {
	            textView.setTextColor(Color.parseColor("#000000"));
	    		textView.setTextSize(25);           
	    	}
	    }

	}
	
	/**
	 * Adds a tab for each group flagged with kbadd=1 that no tab shows yet, then clears every
	 * flag and reloads the grid.
	 */
	public void update() {
		boolean addtab;
		// タブを追加
		StringBuilder sql = new StringBuilder();
		// Flagged rows are not grouped, so one group can appear several times; the label check
		// below stops duplicate tabs.
		Cursor c = db.rawQuery("select h.nmgrp,h.nmhin from mtnat t left join mhin h on t.cdhin=h.cdhin where kbadd=1", null);

		while (c.moveToNext()) {
			int pos = MyH.getCol(c, "nmgrp");
			String nmgrp;
			if (c.getString(pos) != null &&
					c.getString(pos).length() > 0) {
				nmgrp = c.getString(pos);
			} else {
				nmgrp = "グループ";
			}

			addtab = true;
		    // Compares each indicator's label, found as in TabTexts(), with the group name.
		    for(int i = 0;i < tabHost.getTabWidget().getChildCount(); i++)
		    {
		    	TextView tv = null;
		    	if (tabHost.getTabWidget().getChildAt(i).getClass() == RelativeLayout.class) {
		            tv = (TextView)((RelativeLayout)tabHost.getTabWidget().getChildAt(i)).getChildAt(2);
		    	} else if (tabHost.getTabWidget().getChildAt(i).getClass() == LinearLayout.class) {
		            tv = (TextView)((LinearLayout)tabHost.getTabWidget().getChildAt(i)).getChildAt(1);
		    	}
		    	if (tv.getText().toString().equals(nmgrp)) {
		    		addtab = false;
		    		break;
		    	}
		    }
		    if (addtab) {
				TabSpec tab = tabHost.newTabSpec(nmgrp);
				tab.setIndicator(nmgrp);

				Intent intent = new Intent(this, GridViewSir.class);
				intent.putExtra("group", nmgrp);

				tab.setContent(intent);
				tabHost.addTab(tab);

				TabTexts();
		    }
		}
		c.close();

		// Clearing every flag in one transaction stops the same rows from being added again on the
		// next update().
		sql.append("update mtnat set kbadd=0");

		db.beginTransaction();
		db.execSQL(sql.toString());
		db.setTransactionSuccessful();
		db.endTransaction();

		// The grid is reloaded only when a tab content view exists.
		if ( tabHost.getCurrentView() != null ) {
			GridViewSir.instance.reload();
		}

	}

}
