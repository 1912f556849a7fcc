/*
 * Shows one row per customer for the day in MyH.year/month/day and the current staff code, with
 * summed sales and gross profit, plus a count and grand totals. onCreate does all the work once.
 * It applies the saved density, runs one grouped SQL query over turi, fills the in-memory list of
 * maps and binds it through a SimpleAdapter. There is no refresh path after that. The options menu
 * only offers going back.
 */
package jp.co.dradetec.ycntab;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 得意先別売上（選択日・担当者の turi を得意先ごとに集計、粗利は mtan.stanka）
 */
public class ListViewTok extends Activity {

	/**
	 * Adapter rows, each a map keyed tok, nmtok, kn and ara, matching the view ids bound below.
	 */
	private ArrayList<HashMap<String, Object>> items;
	private SimpleAdapter adapter;
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 表示サイズ設定
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(this);
		String strdpi=preferences.getString("dpi","");
		// An empty "dpi" keeps the device density. Any other value is parsed with Float.valueOf
		// and written into the metrics from MyH.getMetrics, so a non-numeric value throws here.
		if (!strdpi.equals("")){
			MyH.getMetrics(this).density=Float.valueOf(strdpi);
		}

		setContentView(R.layout.activity_toklistt);
		getActionBar().setTitle("得意先別売上");

		// Groups thousands and keeps at most two decimals, e.g. 1234.5 becomes "1,234.5" and 3
		// becomes "3".
		DecimalFormat df=new DecimalFormat("###,###,##0.##");

		// 担当者コード
		String cdtant=preferences.getString("cdtant","");

		TextView tv_cnt=(TextView)findViewById(R.id.tv_cnt);
		TextView tv_ttl=(TextView)findViewById(R.id.tv_ttl);
		TextView ttlara=(TextView)findViewById(R.id.ttlara);
		int cnt=0;
		double ttl=0;
		double ara=0;

		// リスト定義
		items=new ArrayList<HashMap<String,Object>>();

		// リスト作成
		db=MyH.getDb();

		// Zero-pads to yyyy-MM-dd (month 3 becomes "03") so the text compares equal to dyuri.
		String ymd=String.format("%04d-%02d-%02d",
				MyH.year,MyH.month,MyH.day);

		StringBuilder sql=new StringBuilder();
		sql.append("select u.cdtok,u.nohjo,t.nmtok,sum(u.knuri) as kn,");
		// Gross profit per line is knuri minus cost × suryo, and a line with no mtan match counts
		// cost as 0. Example: knuri 1000, stanka 80, suryo 10 gives 200.
		sql.append("sum(u.knuri-ifnull(tan.stanka,0)*u.suryo) as ara from turi u ");
		sql.append("left join mtok t on u.cdtok=t.cdtok and u.nohjo=t.nohojo ");
		sql.append("left join mtan tan on u.cdhin=tan.cdhin and tan.cdtnt=? ");
		sql.append("where ");
		sql.append("u.dyuri=?");
		// ybchr1 must start with the staff code; with an empty code the pattern is just '%'.
		sql.append(" and u.ybchr1 like ? || '%'");
		sql.append(" group by u.cdtok,u.nohjo");
		sql.append(" order by u.cdtok,u.nohjo");

		// Parameters bind in order: staff code for tan.cdtnt, the date, then the staff code as the
		// ybchr1 prefix.
		Cursor c=db.rawQuery(sql.toString(),new String[]{cdtant,ymd,cdtant});
		if (c.getCount()>0){
			while (c.moveToNext()){
				HashMap<String,Object> map=new HashMap<String, Object>();
				map.put("tok",c.getString(MyH.getCol(c,"cdtok"))+"-"+c.getString(MyH.getCol(c,"nohjo")));
				map.put("nmtok",c.getString(MyH.getCol(c,"nmtok")));
				map.put("kn",df.format(c.getDouble(MyH.getCol(c,"kn"))));
				map.put("ara",df.format(c.getDouble(MyH.getCol(c,"ara"))));
				items.add(map);

				// cnt counts customer groups, not sales lines, and the totals add the raw doubles
				// before any formatting.
				++cnt;
				ttl+=c.getDouble(MyH.getCol(c,"kn"));
				ara+=c.getDouble(MyH.getCol(c,"ara"));
			}
		}
		c.close();

		tv_cnt.setText(df.format(cnt));
		tv_ttl.setText(df.format(ttl));
		ttlara.setText(df.format(ara));

		// ビューとの関連づけ
		adapter=new SimpleAdapter(this,items,R.layout.activity_tokitemt,
				new String[]{"tok","nmtok","kn","ara"},
				new int[]{R.id.tv_cdtok,R.id.tv_nmtok,R.id.tv_kn,R.id.tv_ara});

		ListView litview=(ListView)findViewById(R.id.listView1);
		litview.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_toklist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_back:	// 戻る
			finish();
			break;
		default:
			break;
		}
		return false;
	}
}
