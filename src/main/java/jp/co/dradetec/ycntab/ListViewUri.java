/*
 * Lists the day's sales lines for one item, passed in the Intent as an ItemUri, with customer,
 * size, rank, amount and gross profit, plus a count and totals, and shows the item's remaining
 * quantity. list() rebuilds the items list in place and notifies the adapter created in onCreate.
 * update() calls list() and then recomputes the remaining quantity from four tables. Adding,
 * editing and the remaining-quantity list go through the InputUri from MyH.getInputUri(), and
 * every menu or click path first points it at this activity with setContext.
 */
package jp.co.dradetec.ycntab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

/**
 * 売上一覧（品物ごと、選択日・担当者の turi と得意先名、粗利）
 */
public class ListViewUri extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * InputUri used for every add, edit and remaining-quantity action; obtained once in onCreate.
	 */
	private InputUri inpuri;
	private ArrayList<HashMap<String, Object>> items;
	private SimpleAdapter adapter;
	/**
	 * The item being shown. Its code, name, unit cost and remaining quantity drive the queries,
	 * the header and the profit figures.
	 */
	private ItemUri item;
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 表示サイズ設定
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(this);
		String strdpi=preferences.getString("dpi","");
		if (!strdpi.equals("")){
			MyH.getMetrics(this).density=Float.valueOf(strdpi);
		}

		setContentView(R.layout.activity_urilistt);
		getActionBar().setTitle("売上一覧");

		inpuri=MyH.getInputUri();

		// The starting Intent must carry a serialized ItemUri under "item"; without it the header
		// lines below throw on null.
		item=(ItemUri)getIntent().getSerializableExtra("item");

		// ヘッダー
		TextView tv_hin=(TextView)findViewById(R.id.tv_hin);
		tv_hin.setText(item.GetNmHin());
		TextView tv_zan=(TextView)findViewById(R.id.tv_zan);
		tv_zan.setText(new DecimalFormat("###,###,##0.##").format(item.GetZan()));

		// リスト定義
		items=new ArrayList<HashMap<String,Object>>();

		// ビューとの関連づけ
		this.adapter=new SimpleAdapter(this,items,R.layout.activity_uriitemt,
				new String[]{"tok","nmtok","nmsiz","nmrnk","irisu","su","tnk","kn","teki","ara"},
				new int[]{R.id.tv_cdtok,R.id.tv_nmtok,R.id.tv_nmsiz,R.id.tv_nmrnk,R.id.tv_iri,
						  R.id.tv_su,R.id.tv_tnk,R.id.tv_kn,R.id.tv_teki,R.id.tv_ara});

		// The adapter is attached before list() runs, because list() ends with
		// adapter.notifyDataSetChanged().
		ListView litview=(ListView)findViewById(R.id.listView1);
		litview.setAdapter(adapter);
		litview.setOnItemClickListener(this);

		// リスト作成
		list();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_urilist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_zansu:	// 残数
			inpuri.setContext(this);

			// 引数渡し
			HashMap<String,Object> uri=new HashMap<String, Object>();
			// this.item is needed because the MenuItem parameter shadows the field. ZansuList gets
			// the item's code, size and rank.
			uri.put("cdhin",this.item.GetCdHin());
			uri.put("cdsiz",this.item.GetCdSize());
			uri.put("cdrnk",this.item.GetCdRnk());

			inpuri.ZansuList(uri);
			break;
		case R.id.menu_add:	// 追加
			inpuri.setContext(this);
			// Adding passes only the item, while a row tap also passes the row map.
			inpuri.InputUri(this.item);
			break;
		case R.id.menu_back:	// 戻る
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent,View view,int position,long id){
		// The list stays disabled until the dialog is dismissed, so a second tap cannot open
		// another input over the first.
		final ListView lv=(ListView)parent;
		// 入力中は一覧を無効にする（閉じたら戻す）
		lv.setEnabled(false);

		inpuri.setContext(this);

		// The row map also carries unbound keys (id, codes, nmhin), so InputUri gets the full
		// record of the tapped line.
		@SuppressWarnings("unchecked")
		HashMap<String,Object> list=(HashMap<String,Object>)parent.getItemAtPosition(position);

		inpuri.InputUri(item,list);

		// inpuri.input is read after InputUri(item, list) returns, so the listener is attached to
		// whatever dialog that call left there.
		inpuri.input.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface view){lv.setEnabled(true);}
		});

	}

	/**
	 * 画面更新（一覧、合計、残数）
	 */
	public void update(){
		DecimalFormat df=new DecimalFormat("###,###,##0.##");

		// 担当者コード
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(this);
		String cdtant=preferences.getString("cdtant","");

		// Rows and totals are refreshed first; the remaining quantity below comes from a separate
		// query.
		list();

		// 残数の計算
		StringBuilder sql=new StringBuilder();
		// Remaining = stock (suryo+suryoj) − unsent sales + unsent purchases − turij rows with
		// uriid=0. Each subquery groups by cdhin only, so all sizes and ranks are lumped together.
		// Example: 100 − 30 + 10 − 5 gives 75.
		sql.append("select sum(t.suryo)+sum(t.suryoj) as zan, u.suuri, s.susir,j.suurij from mtnat t ");
		sql.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as suuri from turi where sendzai=0 and ybchr1 like ? || '%' group by cdhin ) u on u.cdhin=t.cdhin ");
		sql.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as susir from tsrt where sendzai=0 and ybchr1 like ? || '%' group by cdhin ) s on s.cdhin=t.cdhin ");
		sql.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as suurij from turij where uriid=0 and ybchr1 like ? || '%' group by cdhin) j on j.cdhin=t.cdhin ");
		sql.append("where t.cdhin=? ");
		sql.append(" and t.cdtant=?");
		sql.append(" group by t.cdhin");

		// Three staff-code prefixes go to the subqueries, then the item code and the exact staff
		// code filter mtnat.
		Cursor c=db.rawQuery(sql.toString(),new String[]{cdtant,cdtant,cdtant,item.GetCdHin(),cdtant});
		// If mtnat has no row for this item and staff, the item's stored remaining quantity is
		// kept unchanged.
		if (c.getCount()>0){
			c.moveToNext();
			// 在庫 − 未送信売上 + 未送信仕入 − 受注
			item.SetZan(c.getDouble(0)-c.getDouble(1)+c.getDouble(2)-c.getDouble(3));
		}
		c.close();

		TextView tv_zan=(TextView)findViewById(R.id.tv_zan);
		tv_zan.setText(df.format(item.GetZan()));
	}

	/**
	 * 一覧と合計を作り直す
	 */
	private void list(){
		DecimalFormat df=new DecimalFormat("###,###,##0.##");

		// 担当者コード
		SharedPreferences spref=PreferenceManager.getDefaultSharedPreferences(this);
		String cdtant=spref.getString("cdtant","");

		TextView tv_cnt=(TextView)findViewById(R.id.tv_cnt);
		TextView tv_tsu=(TextView)findViewById(R.id.tv_tsu);
		TextView tv_ttl=(TextView)findViewById(R.id.tv_ttl);
		TextView ttlara=(TextView)findViewById(R.id.ttlara);
		int cnt=0;
		double tsu=0;
		double ttl=0;
		double ara=0;

		// Cleared in place rather than replaced because the adapter holds this same list object.
		items.clear();

		db=MyH.getDb();

		String ymd=String.format("%04d-%02d-%02d",
				MyH.year,MyH.month,MyH.day);

		StringBuilder sql=new StringBuilder();
		sql.append("select u.*,t.nmtok,sz.nmsiz,rk.nmrnk,h.irisu from turi u ");
		sql.append("left join mhin h on u.cdhin=h.cdhin ");
		sql.append("left join mtok t on u.cdtok=t.cdtok and u.nohjo=t.nohojo ");
		sql.append("left join msiz sz on u.cdsiz=sz.cdsiz ");
		sql.append("left join mrnk rk on u.cdrnk=rk.cdrnk ");
		sql.append("where ");
		sql.append("u.cdhin=? and ");
		sql.append("u.dyuri=?");
		sql.append(" and u.ybchr1 like ? || '%'");

		// Unlike the per-customer view, rows here are individual sales lines for one item and
		// date, not groups.
		Cursor c=db.rawQuery(sql.toString(),new String[]{item.GetCdHin(),ymd,cdtant});
		if (c.getCount()>0){
			while (c.moveToNext()){
				double su=c.getDouble(MyH.getCol(c,"suryo"));
				double kn=c.getDouble(MyH.getCol(c,"knuri"));
				// 粗利 = 金額 − 原価単価 × 数量
				double arari=kn-item.GetStan()*su;

				// Profit uses the item's single unit cost for every line. Example: kn 1200, unit
				// cost 100, su 10 gives 200.
				HashMap<String,Object> map=new HashMap<String, Object>();
				map.put("id",c.getInt(MyH.getCol(c,"id")));
				map.put("cdtok",c.getString(MyH.getCol(c,"cdtok")));
				map.put("nohjo",c.getString(MyH.getCol(c,"nohjo")));
				map.put("tok",c.getString(MyH.getCol(c,"cdtok"))+"-"+c.getString(MyH.getCol(c,"nohjo")));
				map.put("nmtok",c.getString(MyH.getCol(c,"nmtok")));
				map.put("cdhin",c.getString(MyH.getCol(c,"cdhin")));
				map.put("nmhin",item.GetNmHin());
				map.put("cdsiz",c.getString(MyH.getCol(c,"cdsiz")));
				map.put("nmsiz",c.getString(MyH.getCol(c,"nmsiz")));
				map.put("cdrnk",c.getString(MyH.getCol(c,"cdrnk")));
				map.put("nmrnk",c.getString(MyH.getCol(c,"nmrnk")));
				map.put("irisu",c.getString(MyH.getCol(c,"irisu")));
				map.put("su",df.format(su));
				map.put("tnk",df.format(c.getDouble(MyH.getCol(c,"kntan"))));
				map.put("kn",df.format(kn));
				map.put("teki",c.getString(MyH.getCol(c,"nmteki")));
				map.put("ara",df.format(arari));
				items.add(map);

				++cnt;
				tsu+=su;
				ttl+=kn;
				ara+=arari;
			}
		}
		c.close();

		// Totals are line count, summed quantity, summed amount and summed profit, formatted like
		// the rows.
		tv_cnt.setText(df.format(cnt));
		tv_tsu.setText(df.format(tsu));
		tv_ttl.setText(df.format(ttl));
		ttlara.setText(df.format(ara));

		// Makes the ListView redraw from the refilled items.
		adapter.notifyDataSetChanged();
	}
}
