/*
 * Shows a grid of products for one group, each cell with name, size, rank, pack quantity,
 * remaining stock and order quantity, built from one SQLite query over stock and transaction
 * tables. onCreate binds GAdapter to the items list, and onResume and update run reload, which
 * rebuilds the SQL, clears and refills items, then notifies the adapter. Each cell's add button
 * hands its ItemUri to the InputUri entry object, and its list button opens ListViewUri with the
 * item. When this activity comes back, onResume reloads the grid.
 */
package jp.co.dradetec.ycntab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class GridViewUri extends Activity{

	/**
	 * Adapter over items; it holds the same list instance, so reload must refill that list rather
	 * than replace it.
	 */
	private GAdapter ga;
	/**
	 * Grid position of the last cell whose add or list button was tapped; both click handlers set
	 * it before they act.
	 */
	public	int		pos;
	private SQLiteDatabase db;
	private List<ItemUri> items;
	/**
	 * Entry helper obtained from MyH rather than created here; it is pointed at this activity on
	 * create and again before each add.
	 */
	private InputUri inpuri;
    /**
     * Group name from the launching Intent's "group" extra; the value "グループ" selects products
     * whose group is null or empty.
     */
    private String  group;
	/**
	 * Last created instance, set in onCreate so code outside this class can reach the live grid.
	 */
	public static GridViewUri instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		instance = this ;

		//画面生成
		setContentView(R.layout.gridview_urim);

	    inpuri = MyH.getInputUri();
	    inpuri.setContext(this);

	    Intent intent = getIntent();
	    group = intent.getStringExtra("group");

		//リストの生成
		items = new ArrayList<ItemUri>();

		//データベースの取得
		db = MyH.getDb() ;
		// The adapter and grid are bound to an empty list here; rows arrive only when onResume
		// calls reload.
		ga = new GAdapter(this,R.layout.gridview_item, items);

		//列数を画面の向きで設定する
		GridView gv = (GridView)findViewById(R.id.gridView1);
		gv.setAdapter(ga);

		// Landscape gets four columns and portrait three; any other orientation value keeps the
		// column count from the layout.
		if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
			gv.setNumColumns(4);
		}else if (getOrientation() == Configuration.ORIENTATION_PORTRAIT){
			gv.setNumColumns(3);
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the counts after returning from ListViewUri or any
		// other screen.
		reload();
	}
	//-----------------------------------------------
	public void reload(){

		// The date is zero-padded to four, two and two digits because it is matched as text
		// against turij.dyuri in the k subquery.
		String	ymd = String.format("%04d-%02d-%02d", MyH.year, MyH.month, MyH.day);
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this); 
		//SQL文字列に埋め込むため引用符をエスケープする
		String 	cdtant = p.getString("cdtant", "").replace("'", "''") ;


		//グリッドの生成
		items.clear();
		// Both branches join mtnat rows t to the product, size, rank and unit price masters and to
		// per-product sums from turi, turij and tsrt whose ybchr1 starts with the staff code; with
		// an empty code, like '%' matches every non-null ybchr1. Grouping by t.cdhin gives one row
		// per product.
		StringBuilder sql = new StringBuilder();
		if (!MyH.zanall){
			// total() yields 0.0 rather than null when every suryo or suryoj is null, so the suryo
			// column is not null for a grouped product.
			sql.append("select tan.stanka,t.cdhin,h.nmhin,h.cdsiz,s.nmsiz,h.cdrnk,r.nmrnk,h.irisu,total(t.suryo)+total(t.suryoj) as suryo,u.suuri,uz.suuriz,sr.susir,srz.susirz,k.sutyu,j.suurij from mtnat t ");
			sql.append("left join mhin h on t.cdhin=h.cdhin ");
			sql.append("left join msiz s on h.cdsiz=s.cdsiz ");
			sql.append("left join mrnk r on h.cdrnk=r.cdrnk ");
			sql.append("left join mtan tan on h.cdhin=tan.cdhin and tan.cdtnt='").append(cdtant).append("' ");
			sql.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as suuri from turi where ybchr1 like '").append(cdtant).append("%' group by cdhin) u on u.cdhin=t.cdhin ");
			sql.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as suuriz from turi where sendzai=0 and ybchr1 like '").append(cdtant).append("%' group by cdhin) uz on uz.cdhin=t.cdhin ");
			sql.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as suurij from turij where uriid=0 and ybchr1 like '").append(cdtant).append("%' group by cdhin) j on j.cdhin=t.cdhin ");
			sql.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as susir from tsrt where ybchr1 like '").append(cdtant).append("%' group by cdhin) sr on sr.cdhin=t.cdhin ");
			sql.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as susirz from tsrt where sendzai=0 and ybchr1 like '").append(cdtant).append("%' group by cdhin) srz on srz.cdhin=t.cdhin ");
			sql.append("left join (select cdhin,sum(suryo) as sutyu from turij where dyuri='"+ymd+"' and ybchr1 like '").append(cdtant).append("%' group by cdhin) k on k.cdhin=t.cdhin ");
			// The group and staff filters are added the same way in both branches; with no staff
			// code, every staff member's stock rows in t are counted.
			if (group.equals("グループ")){
				sql.append("where (h.nmgrp is null or h.nmgrp=\"\") ");
			}else{
				sql.append("where h.nmgrp='").append(group.replace("'", "''")).append("' ");
			}
			if (!cdtant.isEmpty()){
				sql.append(" and t.cdtant='").append(cdtant).append("' ");
			}
			sql.append("group by t.cdhin");
		}else{
			// 他の担当者の在庫 al は品番ごとに1行なので、在庫の行数だけ重ねて足さない
			sql.append("select tan.stanka,t.cdhin,h.nmhin,h.cdsiz,s.nmsiz,h.cdrnk,r.nmrnk,h.irisu,total(t.suryo)+total(t.suryoj)+ifnull(al.suryo,0) as suryo,u.suuri,uz.suuriz,sr.susir,srz.susirz,k.sutyu,j.suurij from mtnat t ");
			sql.append("left join mhin h on t.cdhin=h.cdhin ");
			sql.append("left join msiz s on h.cdsiz=s.cdsiz ");
			sql.append("left join mrnk r on h.cdrnk=r.cdrnk ");
			sql.append("left join mtan tan on h.cdhin=tan.cdhin and tan.cdtnt='").append(cdtant).append("' ");
			sql.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as suuri from turi where ybchr1 like '").append(cdtant).append("%' group by cdhin) u on u.cdhin=t.cdhin ");
			sql.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as suuriz from turi where sendzai=0 and ybchr1 like '").append(cdtant).append("%' group by cdhin) uz on uz.cdhin=t.cdhin ");
			sql.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as suurij from turij where uriid=0 and ybchr1 like '").append(cdtant).append("%' group by cdhin) j on j.cdhin=t.cdhin ");
			sql.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as susir from tsrt where ybchr1 like '").append(cdtant).append("%' group by cdhin) sr on sr.cdhin=t.cdhin ");
			sql.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as susirz from tsrt where sendzai=0 and ybchr1 like '").append(cdtant).append("%' group by cdhin) srz on srz.cdhin=t.cdhin ");
			sql.append("left join (select cdhin,sum(suryo) as sutyu from turij where dyuri='"+ymd+"' and ybchr1 like '").append(cdtant).append("%' group by cdhin) k on k.cdhin=t.cdhin ");
			// 担当者コードが空なら t が全員の在庫を数えるので、al は何も足さない
			sql.append("left join (select cdhin,sum(suryo) as suryo from mtnat where cdtant<>'").append(cdtant).append(cdtant.isEmpty() ? "' and 0" : "'").append(" group by cdhin) al on al.cdhin=t.cdhin ");
			if (group.equals("グループ")){
				sql.append("where (h.nmgrp is null or h.nmgrp=\"\") ");
			}else{
				sql.append("where h.nmgrp='").append(group.replace("'", "''")).append("' ");
			}
			if (!cdtant.isEmpty()){
				sql.append(" and t.cdtant='").append(cdtant).append("' ");
			}
			sql.append("group by t.cdhin");
		}

		//商品を検索
		Cursor c = db.rawQuery(sql.toString(), null); 
		// Each cursor row becomes one ItemUri; null codes stay "", null names stay a single space,
		// and null numbers stay 0.
		if ( c.getCount() > 0 ) {
			while ( c.moveToNext() ) {
				double	zan = 0;
				double	uri = 0;
				double	tyu = 0;
				double	stan = 0;
				String	irisu = "";
				String	hin = "";
				String	size = "";
				String	rnk = "";
				String	hinnm = " ";
				String	sizenm = " ";
				String	rnknm = " ";

				int pos = MyH.getCol(c, "cdhin");
				if ( !c.isNull(pos) ) hin = c.getString(pos);

				pos = MyH.getCol(c, "nmhin");
				if ( !c.isNull(pos) ) hinnm = c.getString(pos);

				pos = MyH.getCol(c, "cdsiz");
				if ( !c.isNull(pos) ) size = c.getString(pos);

				pos = MyH.getCol(c, "nmsiz");
				if ( !c.isNull(pos) ) sizenm = c.getString(pos);

				pos = MyH.getCol(c, "cdrnk");
				if ( !c.isNull(pos) ) rnk = c.getString(pos);

				pos = MyH.getCol(c, "nmrnk");
				if ( !c.isNull(pos) ) rnknm = c.getString(pos);

				pos = MyH.getCol(c, "cdrnk");
				if ( !c.isNull(pos) ) rnk = c.getString(pos);

				//計
				pos = MyH.getCol(c, "suryo");
				// Remaining stock zan starts from the stock total, then suurij and suuriz are
				// subtracted and susirz is added. Example: suryo 10, suurij 2, suuriz 3, susirz 1
				// gives 10 - 2 - 3 + 1 = 6; a null sum leaves zan unchanged.
				if ( !c.isNull(pos) ) zan = c.getDouble(pos);

				//注文中
				pos = MyH.getCol(c, "suurij");
				if ( !c.isNull(pos) ) {
					double urij = c.getDouble(pos);
					zan = zan - urij ;
				}

				//出荷済
				pos = MyH.getCol(c, "suuri");
				// uri keeps the full shipped sum; the adapter uses it only to choose the cell
				// background.
				if ( !c.isNull(pos) ) uri = c.getDouble(pos);

				//出荷前
				pos = MyH.getCol(c, "suuriz");
				if ( !c.isNull(pos) ) {
					double	suuriz = c.getDouble(pos);
					zan = zan - suuriz ;
				}

				//仕入済
				pos = MyH.getCol(c, "susir");
				if ( !c.isNull(pos) ) {
					c.getDouble(pos);
				}

				//仕入前
				pos = MyH.getCol(c, "susirz");
				if ( !c.isNull(pos) ) {
					double	susirz = c.getDouble(pos);
					zan = zan + susirz ;
				}

				//オーダー残
				pos = MyH.getCol(c, "sutyu");
				if ( !c.isNull(pos) ) tyu = c.getDouble(pos);

				//いりすう
				pos = MyH.getCol(c, "irisu");
				if ( !c.isNull(pos) ) irisu = c.getString(pos);

				//単価
				pos = MyH.getCol(c, "stanka");
				if ( !c.isNull(pos) ) stan = c.getDouble(pos);

				//商品リストのリストに追加する
				ItemUri	itemuri = new ItemUri(hin, hinnm, size, sizenm, rnk, rnknm, zan, uri);
				itemuri.SetTyu(tyu);
				itemuri.SetIri(irisu);
				itemuri.SetStan(stan);
				items.add(itemuri);

			}
		}
		// The cursor is closed whether or not any rows were found.
		c.close();
		// The adapter re-reads the items instance it shares, so the grid redraws with the new
		// rows.
		ga.notifyDataSetChanged();
	}
	//-----------------------------------------------
	public int getOrientation() {
		Configuration config = getResources().getConfiguration();
		return config.orientation;
	}
	//-----------------------------------------------
	public void update() {
		reload();
	}
	//-----------------------------------------------
    static class ViewHolder{
    	/**
    	 * Views of one inflated cell, cached on the cell's tag so that recycled cells skip
    	 * findViewById.
    	 */
    	TextView tv_nmhin;
    	TextView tv_nmsize;
    	TextView tv_nmrnk;
    	TextView tv_nmiri;
    	TextView tv_zan;
    	TextView tv_tyumon;
    	Button bt_add;
    	Button bt_list;
		LinearLayout	l_layout;
    }
    //-----------------------------------------------
	public class GAdapter extends ArrayAdapter<ItemUri> {

		/**
		 * Layout inflated for each new cell, taken from the constructor's resource id.
		 */
		private int resourceId;
		private Context	mycontext;

		public GAdapter(Context context, int textViewResourceId, List<ItemUri> objects) {
			super(context, textViewResourceId, objects);
			mycontext = context;

			resourceId = textViewResourceId;

			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mycontext); 
			String strdpi = p.getString("dpi", "");
			// A non-empty "dpi" preference overwrites density on the Resources' DisplayMetrics, so
			// later dp-to-pixel conversions through these resources use it; a non-numeric value
			// makes Float.valueOf throw NumberFormatException.
			if ( !strdpi.equals("") ) {
				DisplayMetrics  dm = mycontext.getResources().getDisplayMetrics();
				dm.density = Float.valueOf(strdpi);
			}
		}

		//--------------------------------------------------------
		//ボタンクリックリスナーの設定
		@Override
		public View getView(int position, View v, ViewGroup parent) {

			ViewHolder viewHolder;

			// A null v means there is no cell to recycle: inflate one, wire both buttons once, and
			// cache its views in a ViewHolder. Recycled cells reuse all of that.
			if (v == null) {

				LayoutInflater inflater =
						(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(resourceId, null);

				LinearLayout ll = (LinearLayout) v.findViewById(R.id.l_layout);

				final TextView nmhin = (TextView) v.findViewById(R.id.tv_nmhin);
				final TextView nmsize = (TextView) v.findViewById(R.id.tv_size);
				final TextView nmrnk = (TextView) v.findViewById(R.id.tv_rnk);
				final TextView nmiri = (TextView) v.findViewById(R.id.tv_iri);
				final TextView zan = (TextView) v.findViewById(R.id.tv_zan);
				final TextView tyu = (TextView) v.findViewById(R.id.tv_tyumon);

		       final Button b = (Button) v.findViewById(R.id.bt_add);
		       // The click handler reads the position from the button's tag at click time, not
		       // from the captured position, because a recycled cell shows another item; the tags
		       // are reset on each bind below.
		       b.setTag(position);
				b.setOnClickListener(new View.OnClickListener() {
			        public void onClick(final View v) {
			        	// The button is disabled for 1000 ms after a tap, so repeated taps do not
			        	// start a second entry or screen.
			        	v.setEnabled(false);
			            new Handler().postDelayed(new Runnable() {
			                public void run() {
			                	v.setEnabled(true);
			                }
			            }, 1000);

		        		int pos = (Integer) v.getTag();
		        		GridViewUri.this.pos = pos;
				        // The InputUri object comes from MyH and is not owned by this activity, so
				        // it is pointed back at this activity before each entry.
				        inpuri.setContext(GridViewUri.this);
				        inpuri.InputUri(getItem(pos));

		        		Toast toast = Toast.makeText(mycontext, "新規:" + getItem(pos).GetNmHin(), Toast.LENGTH_LONG);
		        		toast.show();

			        }
			    });

				//ボタン2（一覧）
				Button list = (Button) v.findViewById(R.id.bt_list);
				list.setTag(position);
				list.setOnClickListener(new View.OnClickListener() {
			        public void onClick(final View v) {
			        	v.setEnabled(false);
			            new Handler().postDelayed(new Runnable() {
			                public void run() {
			                	v.setEnabled(true);
			                }
			            }, 1000);

		        		int pos = (Integer) v.getTag();
		        		GridViewUri.this.pos = pos;

			        	Intent intent = new Intent(GridViewUri.this, ListViewUri.class);
			        	intent.putExtra("item", getItem(pos));
			        	// The item travels as a Serializable extra; the grid is refreshed through
			        	// onResume when this activity comes back.
			        	startActivityForResult(intent, 0);

		        		Toast toast = Toast.makeText(mycontext, "一覧:" + getItem(pos).GetNmSize(), Toast.LENGTH_LONG);
		        		toast.show();

			        }
			    });

				viewHolder = new ViewHolder();
				viewHolder.l_layout = ll ;
				viewHolder.tv_nmhin = nmhin;
				viewHolder.tv_nmsize = nmsize;
				viewHolder.tv_nmrnk = nmrnk;
				viewHolder.tv_nmiri = nmiri;
				viewHolder.tv_zan = zan;
				viewHolder.tv_tyumon = tyu;
				viewHolder.bt_add = b;
				viewHolder.bt_list = list;

				// The holder is stored on the cell view, while each button's own tag keeps the
				// position.
				v.setTag(viewHolder);

			} else {

				viewHolder = (ViewHolder) v.getTag();

			}

			//値のセット
			if ( getItem(position).GetUri() != 0 ){
				viewHolder.l_layout.setBackgroundResource(R.drawable.gridview_org_bk);
			}else{
				viewHolder.l_layout.setBackgroundResource(R.drawable.gridview_bk);
			}
			viewHolder.tv_nmhin.setText(getItem(position).GetNmHin());
			viewHolder.tv_nmsize.setText(getItem(position).GetNmSize());
			viewHolder.tv_nmrnk.setText(getItem(position).GetNmRnk());
			viewHolder.tv_nmiri.setText(getItem(position).GetIri());
			// The remaining and order amounts are passed to MyH.setText as Double.toString text.
			MyH.setText(viewHolder.tv_zan , Double.toString(getItem(position).GetZan()));
			MyH.setText(viewHolder.tv_tyumon , Double.toString(getItem(position).GetTyu()));
			// The order text is cleared when it reads "0", so zero orders show as blank.
			if ( viewHolder.tv_tyumon.getText().equals("0") ){
				viewHolder.tv_tyumon.setText("");
			}

			//ボタンのタグ
			viewHolder.bt_add.setTag(position);
			viewHolder.bt_list.setTag(position);

			return v;
		}

	}

}
