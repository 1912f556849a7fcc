/*
 * Lists every ttnat row joined with its mhin, msiz and mrnk names and shows the row count plus
 * totals of suryo and kin. The screen and row layouts are chosen by orientation. Each row becomes
 * a map of display strings whose keys match the SimpleAdapter's from-array, plus an integer "id".
 * onCreate registers a new InputTna with MyH; the add menu and row taps open it, and a tap passes
 * the tapped row's map. update() rebuilds the same list and totals in place and notifies the
 * adapter, so the items list and adapter created in onCreate must already exist.
 */
package jp.co.dradetec.ycntab;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class TnaMainActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Backing list of the adapter; update() clears and refills this same object so
	 * notifyDataSetChanged sees the change.
	 */
	private ArrayList<HashMap<String, Object>> items;
	private SimpleAdapter adapter;
	private SQLiteDatabase db;
	/**
	 * The same InputTna instance that is registered in MyH.
	 */
	private InputTna inptna;
	/**
	 * Set to the tapped row's position in onItemClick.
	 */
	private int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウトを設定
		if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.activity_tnalisty);
		} else if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.activity_tnalistt);
		}
		
		ActionBar ab = getActionBar();
		ab.setTitle("棚卸入力");

		MyH.setInputTna(new InputTna());
		inptna = MyH.getInputTna();

		// Groups digits by thousands and keeps at most two decimals: 1234567.891 formats as
		// 1,234,567.89 and 0 as 0.
		DecimalFormat df = new DecimalFormat("###,###,##0.##");
		TextView tv_cnt = (TextView)findViewById(R.id.tv_cnt);
		TextView tv_tsu = (TextView)findViewById(R.id.tv_tsu);
		TextView tv_ttl = (TextView)findViewById(R.id.tv_ttl);
		int cnt = 0;
		double tsu = 0;
		double ttl = 0;

		db = MyH.getDb();
		items = new ArrayList<HashMap<String, Object>>();


		StringBuilder sql = new StringBuilder();
		sql.append("select t.*,h.nmhin,s.nmsiz,r.nmrnk from ttnat t ");
		sql.append("left join mhin h on t.cdhin=h.cdhin ");
		sql.append("left join msiz s on t.cdsiz=s.cdsiz ");
		sql.append("left join mrnk r on t.cdrnk=r.cdrnk");
		Cursor c = db.rawQuery(sql.toString(), null);
		
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				HashMap<String, Object> item = new HashMap<String, Object>();

				
				item.put("cdhin", c.getString(MyH.getCol(c, "cdhin")));
				item.put("nmhin", c.getString(MyH.getCol(c, "nmhin")));
				// Nullable columns become empty strings so the list shows blanks; cdhin and nmhin
				// are stored as read.
				if (c.isNull(MyH.getCol(c, "cdsiz"))) {
					item.put("cdsiz", "");
				} else {
					item.put("cdsiz", c.getString(MyH.getCol(c, "cdsiz")));
				}
				if (c.isNull(MyH.getCol(c, "nmsiz"))) {
					item.put("nmsiz", "");
				} else {
					item.put("nmsiz", c.getString(MyH.getCol(c, "nmsiz")));
				}
				if (c.isNull(MyH.getCol(c, "cdrnk"))) {
					item.put("cdrnk", "");
				} else {
					item.put("cdrnk", c.getString(MyH.getCol(c, "cdrnk")));
				}
				if (c.isNull(MyH.getCol(c, "nmrnk"))) {
					item.put("nmrnk", "");
				} else {
					item.put("nmrnk", c.getString(MyH.getCol(c, "nmrnk")));
				}
				// Amounts are stored already formatted, so the map holds display text, not
				// numbers.
				item.put("su", df.format(c.getDouble(MyH.getCol(c, "suryo"))));
				item.put("tnk", df.format(c.getDouble(MyH.getCol(c, "kntan"))));
				item.put("kn", df.format(c.getDouble(MyH.getCol(c, "kin"))));
				if (c.isNull(MyH.getCol(c, "nmteki"))) {
					item.put("teki", "");
				} else {
					item.put("teki", c.getString(MyH.getCol(c, "nmteki")));
				}
				// Kept as an int for InputTna; the adapter mapping gives it no view.
				item.put("id", c.getInt(MyH.getCol(c, "id")));
				items.add(item);
				
				cnt++;
				// Totals add the raw doubles, not the formatted strings: suryo 1000, 250.5 and
				// 0.125 give tsu 1250.625, shown as 1,250.62.
				tsu += c.getDouble(MyH.getCol(c, "suryo"));
				ttl += c.getDouble(MyH.getCol(c, "kin"));
				
			}
		}
		c.close();

		tv_cnt.setText(df.format(cnt));
		tv_tsu.setText(df.format(tsu));
		tv_ttl.setText(df.format(ttl));
		
		// Both row layouts bind the same ten keys to the same view ids; only the layout resource
		// differs.
		if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			adapter = new SimpleAdapter(this, items,
					R.layout.activity_tnaitemy,
					new String[] { "cdhin", "nmhin", "cdsiz", "nmsiz", "cdrnk",
							"nmrnk", "su", "tnk", "kn", "teki" },
					new int[] { R.id.tv_cdhin, R.id.tv_nmhin, R.id.tv_cdsiz, R.id.tv_nmsiz, 
							R.id.tv_cdrnk, R.id.tv_nmrnk, R.id.tv_su, R.id.tv_tnk, R.id.tv_kn, R.id.tv_teki });
		} else if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			adapter = new SimpleAdapter(this, items,
					R.layout.activity_tnaitemt,
					new String[] { "cdhin", "nmhin", "cdsiz", "nmsiz", "cdrnk",
							"nmrnk", "su", "tnk", "kn", "teki" },
					new int[] { R.id.tv_cdhin, R.id.tv_nmhin, R.id.tv_cdsiz, R.id.tv_nmsiz, 
							R.id.tv_cdrnk, R.id.tv_nmrnk, R.id.tv_su, R.id.tv_tnk, R.id.tv_kn, R.id.tv_teki  });
		}

		final ListView litview = (ListView) findViewById(R.id.listView1);
		litview.setAdapter(adapter);

		// Row taps go to onItemClick below.
		litview.setOnItemClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_tnamain, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_add:	// 追加
			// The context is set on each use because the InputTna instance is held in MyH rather
			// than in this activity.
			inptna.setContext(this);
			inptna.InputTna();
			break;
		case R.id.menu_back:	// 戻る
			finish();
			break;
		default:
			break;
		}

		// Returning false lets normal menu processing continue.
		return false;
	}
	
	/**
	 * @return the orientation
	 */
	public int getOrientation() {
	    Configuration config = getResources().getConfiguration();
	    return config.orientation;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		inptna.setContext(this);
		// Passes the row's own map, which holds the formatted strings and the int id built in
		// onCreate or update().
		inptna.InputTna((HashMap) parent.getItemAtPosition(position));
		pos = position;

	}


	/**
	 * Repeats onCreate's query and mapping. The two copies must stay identical, or a refreshed
	 * list will differ from the first one shown.
	 */
	public void update() {
		DecimalFormat df = new DecimalFormat("###,###,##0.##");
		TextView tv_cnt = (TextView)findViewById(R.id.tv_cnt);
		TextView tv_tsu = (TextView)findViewById(R.id.tv_tsu);
		TextView tv_ttl = (TextView)findViewById(R.id.tv_ttl);
		int cnt = 0;
		double tsu = 0;
		double ttl = 0;

		// Clears the list rather than replacing it, because the adapter holds this exact object.
		items.clear();

		// Fetches the handle from MyH again before querying.
		db = MyH.getDb();

		StringBuilder sql = new StringBuilder();
		sql.append("select t.*,h.nmhin,s.nmsiz,r.nmrnk from ttnat t ");
		sql.append("left join mhin h on t.cdhin=h.cdhin ");
		sql.append("left join msiz s on t.cdsiz=s.cdsiz ");
		sql.append("left join mrnk r on t.cdrnk=r.cdrnk");
		Cursor c = db.rawQuery(sql.toString(), null);
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				HashMap<String, Object> item = new HashMap<String, Object>();

				
				item.put("cdhin", c.getString(MyH.getCol(c, "cdhin")));
				item.put("nmhin", c.getString(MyH.getCol(c, "nmhin")));
				if (c.isNull(MyH.getCol(c, "cdsiz"))) {
					item.put("cdsiz", "");
				} else {
					item.put("cdsiz", c.getString(MyH.getCol(c, "cdsiz")));
				}
				if (c.isNull(MyH.getCol(c, "nmsiz"))) {
					item.put("nmsiz", "");
				} else {
					item.put("nmsiz", c.getString(MyH.getCol(c, "nmsiz")));
				}
				if (c.isNull(MyH.getCol(c, "cdrnk"))) {
					item.put("cdrnk", "");
				} else {
					item.put("cdrnk", c.getString(MyH.getCol(c, "cdrnk")));
				}
				if (c.isNull(MyH.getCol(c, "nmrnk"))) {
					item.put("nmrnk", "");
				} else {
					item.put("nmrnk", c.getString(MyH.getCol(c, "nmrnk")));
				}
				item.put("su", df.format(c.getDouble(MyH.getCol(c, "suryo"))));
				item.put("tnk", df.format(c.getDouble(MyH.getCol(c, "kntan"))));
				item.put("kn", df.format(c.getDouble(MyH.getCol(c, "kin"))));
				if (c.isNull(MyH.getCol(c, "nmteki"))) {
					item.put("teki", "");
				} else {
					item.put("teki", c.getString(MyH.getCol(c, "nmteki")));
				}
				item.put("id", c.getInt(MyH.getCol(c, "id")));
				items.add(item);
				
				cnt++;
				tsu += c.getDouble(MyH.getCol(c, "suryo"));
				ttl += c.getDouble(MyH.getCol(c, "kin"));

			}
		}
		c.close();

		tv_cnt.setText(df.format(cnt));
		tv_tsu.setText(df.format(tsu));
		tv_ttl.setText(df.format(ttl));

		// The list rows refresh only after this notification; the totals above were set directly.
		adapter.notifyDataSetChanged();
	}

}
