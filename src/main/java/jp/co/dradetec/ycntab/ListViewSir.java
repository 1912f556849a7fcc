/*
 * Shows the rows of table tsrt, under the title 仕入一覧, for the product in the ItemSir passed by
 * intent, on the date in MyH's year, month and day, and only where ybchr1 starts with the stored
 * staff code. onCreate runs the query, turns each row into a map in the shared items list, binds
 * that list through a SimpleAdapter and shows the row count, quantity total and amount total. The
 * options menu and row taps pass work to the shared InputSir helper, each time first setting this
 * activity as its context. update() reruns the same query into the same list, recomputes the
 * remaining quantity and then notifies the adapter.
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

public class ListViewSir extends Activity implements AdapterView.OnItemClickListener {
	
	private InputSir inpsir;
	/**
	 * The same list instance backs the adapter, so update() clears and refills it instead of
	 * replacing it; a new list would leave the adapter showing old rows.
	 */
	private ArrayList<HashMap<String, Object>> items;
	private SimpleAdapter adapter;
	/**
	 * Supplies the product code used by every query, and its remaining quantity is overwritten by
	 * update().
	 */
	private ItemSir item;
	private SQLiteDatabase db;
	private int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// 表示サイズ設定
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(this);
        String strdpi=preferences.getString("dpi","");
        if (!strdpi.equals("")){
            // Applied before setContentView so that the layout is inflated at the chosen density;
            // a stored value that is not a number makes Float.valueOf throw.
            MyH.getMetrics(this).density=Float.valueOf(strdpi);
        }
		
		setContentView(R.layout.activity_sirlistt);
		getActionBar().setTitle("仕入一覧");
		
		inpsir=MyH.getInputSir();
		
		// If the intent carries no "item" extra, this is null and the header setup below throws.
		item=(ItemSir)getIntent().getSerializableExtra("item");
		
		// Groups thousands and keeps at most two decimals, so 1234567.891 shows as "1,234,567.89"
		// and 0 shows as "0".
		DecimalFormat df=new DecimalFormat("###,###,##0.##");
		
		// 担当者コード
		SharedPreferences spref=PreferenceManager.getDefaultSharedPreferences(this);
		// With the default empty code, the like pattern becomes just '%', which matches every
		// non-null ybchr1.
		String cdtant=spref.getString("cdtant","");
		
		// ヘッダー
		TextView tv_hin=(TextView)findViewById(R.id.tv_hin);
		tv_hin.setText(item.GetNmHin());
		TextView tv_zan=(TextView)findViewById(R.id.tv_zan);
		tv_zan.setText(df.format(item.GetZan()));
		
		TextView tv_cnt=(TextView)findViewById(R.id.tv_cnt);
		TextView tv_tsu=(TextView)findViewById(R.id.tv_tsu);
		TextView tv_ttl=(TextView)findViewById(R.id.tv_ttl);
		int cnt=0;
		double tsu=0;
		double ttl=0;
		
		// リスト定義
		items = new ArrayList<HashMap<String,Object>>();
		
		// リスト作成
		db=MyH.getDb();
		
		// Zero-pads month and day, so month 3 and day 7 give "-03-07"; dysrt is compared as text
		// and must have the same padding.
		String ymd=String.format("%04d-%02d-%02d",
				MyH.year,MyH.month,MyH.day);
		
		StringBuilder sql=new StringBuilder();
		// Left joins keep each tsrt row even when a master lookup finds nothing; the looked-up
		// names are then null.
		sql.append("select s.*,t.nmsir1,sz.nmsiz,rk.nmrnk,h.irisu from tsrt s ");
		sql.append("left join mhin h on s.cdhin=h.cdhin ");
		sql.append("left join msir t on s.cdsir=t.cdsir ");
		sql.append("left join msiz sz on s.cdsiz=sz.cdsiz ");
		sql.append("left join mrnk rk on s.cdrnk=rk.cdrnk ");
		sql.append("where ");
		sql.append("s.cdhin=? and ");
		sql.append("s.dysrt=?");
		sql.append(" and s.ybchr1 like ? || '%'");
		
		Cursor c=db.rawQuery(sql.toString(),new String[]{String.valueOf(item.GetCdHin()),ymd,cdtant});
		if (c.getCount()>0){
			while (c.moveToNext()){
				// This local map hides the item field inside the loop.
				HashMap<String,Object> item=new HashMap<String, Object>();
				item.put("cdsir",c.getString(MyH.getCol(c,"cdsir")));
				item.put("nmsir1",c.getString(MyH.getCol(c,"nmsir1")));
				// The quantity is stored as formatted text with commas, and onItemClick strips the
				// commas to read it back as a number.
				item.put("su",df.format(c.getDouble(MyH.getCol(c,"suryo"))));
				item.put("tnk",df.format(c.getDouble(MyH.getCol(c,"kntan"))));
				item.put("kn",df.format(c.getDouble(MyH.getCol(c,"knuri"))));
				item.put("teki",c.getString(MyH.getCol(c,"nmteki")));
				// The id is not bound to any view, but it travels inside the row map that
				// onItemClick passes to InputSir.
				item.put("id",c.getInt(MyH.getCol(c,"id")));
				item.put("cdsiz",c.getString(MyH.getCol(c,"cdsiz")));
				item.put("nmsiz",c.getString(MyH.getCol(c,"nmsiz")));
				item.put("cdrnk",c.getString(MyH.getCol(c,"cdrnk")));
				item.put("nmrnk",c.getString(MyH.getCol(c,"nmrnk")));
				item.put("irisu",c.getString(MyH.getCol(c,"irisu")));
				items.add(item);
				
				++cnt;
				// The totals add the raw doubles, not the rounded text, so they can differ from
				// the sum of the displayed values.
				tsu+=c.getDouble(MyH.getCol(c,"suryo"));
				ttl+=c.getDouble(MyH.getCol(c,"knuri"));
			}
		}
		c.close();
		
		tv_cnt.setText(df.format(cnt));
		tv_tsu.setText(df.format(tsu));
		tv_ttl.setText(df.format(ttl));
		
		// ビューとの関連づけ
		this.adapter=new SimpleAdapter(this,items,R.layout.activity_siritemt,
				new String[]{"cdsir","nmsir1","cdsiz","nmsiz","cdrnk","nmrnk","su","tnk","kn","teki","irisu"},
				new int[]{R.id.tv_cdsir,R.id.tv_nmsir,R.id.tv_cdsiz,R.id.tv_nmsiz,R.id.tv_cdrnk,R.id.tv_nmrnk,
						  R.id.tv_su,R.id.tv_tnk,
						  R.id.tv_kn,R.id.tv_teki,R.id.tv_iri});
		
		ListView litview=(ListView)findViewById(R.id.listView1);
		litview.setAdapter(adapter);
		litview.setOnItemClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_sirlist, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always returns false, even for handled items.
		switch (item.getItemId()) {
		case R.id.menu_zansu:
			// InputSir comes from MyH and is shared, so it is pointed at this activity before each
			// use.
			inpsir.setContext(this);
			
			// 引数渡し
			HashMap<String,Object> sir=new HashMap<String, Object>();
			sir.put("cdhin",this.item.GetCdHin());
			sir.put("cdsiz",this.item.GetCdSize());
			sir.put("cdrnk",this.item.GetCdRnk());
			
			inpsir.ZansuList(sir);
			break;
		case R.id.menu_add:
			inpsir.setContext(this);
			inpsir.InputSir(this.item);
			break;
		case R.id.menu_back:
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent,View view,int position,long id){
		final ListView lv=(ListView)parent;
		// The list is disabled so that a second tap cannot open another input while one is
		// showing; the dismiss listener below turns it back on.
		lv.setEnabled(false);

		inpsir.setContext(this);

		@SuppressWarnings("unchecked")
		HashMap<String,Object> list=(HashMap<String,Object>)parent.getItemAtPosition(position);
		
		// The commas from the formatted quantity are removed before parsing, e.g. "1,234.5"
		// becomes 1234.5.
		item.SetSir(Double.valueOf(list.get("su").toString().replace(",", "")));
		
		inpsir.InputSir(item,list);
		
		pos=position;

		// Registered after InputSir(item,list), on whatever input holds at that point.
		inpsir.input.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface view){lv.setEnabled(true);}
		});

	}
	
	/**
	 * Refreshes the screen in place with the same query and filters as onCreate, then also
	 * recalculates the remaining quantity.
	 */
	public void update(){
		// 画面更新
		DecimalFormat df=new DecimalFormat("###,###,##0.##");
		
		// 担当者コード
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String cdtant=preferences.getString("cdtant", "");
        
        // ヘッダー
  		TextView tv_hin=(TextView)findViewById(R.id.tv_hin);
  		tv_hin.setText(item.GetNmHin());
  		// Fetched here but filled in only after the remaining quantity below has been computed.
  		TextView tv_zan=(TextView)findViewById(R.id.tv_zan);
  		
  		TextView tv_cnt=(TextView)findViewById(R.id.tv_cnt);
  		TextView tv_tsu=(TextView)findViewById(R.id.tv_tsu);
  		TextView tv_ttl=(TextView)findViewById(R.id.tv_ttl);
  		int cnt=0;
  		double tsu=0;
  		double ttl=0;
		
		items.clear();

		// リスト作成
		db=MyH.getDb();
		
		String ymd=String.format("%04d-%02d-%02d",
				MyH.year,MyH.month,MyH.day);
		
		StringBuilder sql = new StringBuilder();
		sql.append("select s.*,t.nmsir1,sz.nmsiz,rk.nmrnk,h.irisu from tsrt s ");
		sql.append("left join mhin h on s.cdhin=h.cdhin ");
		sql.append("left join msir t on s.cdsir=t.cdsir ");
		sql.append("left join msiz sz on s.cdsiz=sz.cdsiz ");
		sql.append("left join mrnk rk on s.cdrnk=rk.cdrnk ");
		sql.append("where ");
		sql.append("s.cdhin=? and ");
		sql.append("s.dysrt=?");
		sql.append(" and s.ybchr1 like ? || '%'");
		
		Cursor c = db.rawQuery(sql.toString(),new String[]{String.valueOf(item.GetCdHin()),ymd,cdtant});
		if (c.getCount()>0){
			while (c.moveToNext()){
				HashMap<String,Object> item=new HashMap<String, Object>();
				item.put("cdsir",c.getString(MyH.getCol(c,"cdsir")));
				item.put("nmsir1",c.getString(MyH.getCol(c,"nmsir1")));
				item.put("su",df.format(c.getDouble(MyH.getCol(c,"suryo"))));
				item.put("tnk",df.format(c.getDouble(MyH.getCol(c,"kntan"))));
				item.put("kn",df.format(c.getDouble(MyH.getCol(c,"knuri"))));
				item.put("teki",c.getString(MyH.getCol(c,"nmteki")));
				item.put("id",c.getInt(MyH.getCol(c,"id")));
				item.put("cdsiz",c.getString(MyH.getCol(c,"cdsiz")));
				item.put("nmsiz",c.getString(MyH.getCol(c,"nmsiz")));
				item.put("cdrnk",c.getString(MyH.getCol(c,"cdrnk")));
				item.put("nmrnk",c.getString(MyH.getCol(c,"nmrnk")));
				item.put("irisu",c.getString(MyH.getCol(c,"irisu")));
				items.add(item);

				++cnt;
				tsu+=c.getDouble(MyH.getCol(c,"suryo"));
				ttl+=c.getDouble(MyH.getCol(c,"knuri"));
			}
		}
		c.close();
		
		tv_cnt.setText(df.format(cnt));
		tv_tsu.setText(df.format(tsu));
		tv_ttl.setText(df.format(ttl));
		
		// 残数の計算
		sql.setLength(0);
		// Remaining quantity = zan - suuri + susir - suurij, so 100 - 30 + 10 - 5 gives 75; each
		// subquery groups by cdhin only, and a NULL column reads as 0 from getDouble.
		sql.append("select sum(t.suryo)+sum(t.suryoj) as zan, u.suuri, s.susir,j.suurij from mtnat t ");
		sql.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as suuri from turi where sendzai=0 and ybchr1 like ? || '%' group by cdhin ) u on u.cdhin=t.cdhin ");
		sql.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as susir from tsrt where sendzai=0 and ybchr1 like ? || '%' group by cdhin ) s on s.cdhin=t.cdhin ");
		sql.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as suurij from turij where uriid=0 and ybchr1 like ? || '%' group by cdhin) j on j.cdhin=t.cdhin ");
		sql.append("where t.cdhin=? ");
		sql.append(" and t.cdtant=?");
		sql.append(" group by t.cdhin");
		
		// Parameters follow placeholder order: three staff-code prefixes for the subqueries, then
		// the product code, then the staff code for mtnat.
		c=db.rawQuery(sql.toString(), new String[]{cdtant,cdtant,cdtant,String.valueOf(item.GetCdHin()),cdtant});
		// When mtnat has no row for this product and staff code, the item keeps its previous
		// remaining quantity.
		if (c.getCount()>0){
			c.moveToNext();
			item.SetZan(c.getDouble(0)-c.getDouble(1)+c.getDouble(2)-c.getDouble(3));
		}
		c.close();
		
		tv_zan.setText(df.format(item.GetZan()));
		
		// Tells the list view that items was refilled so it redraws the rows.
		adapter.notifyDataSetChanged();
	}
}
