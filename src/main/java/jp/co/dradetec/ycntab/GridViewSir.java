/*
 * Builds a grid of items from local stock for one product group, with each cell showing the
 * remaining quantity and today's ordered quantity. onResume and update both call reload. reload
 * runs one SQL query over the stock table joined with the item, size and rank masters and with
 * totals of sales, host orders and purchases. It then derives each item's remaining count and
 * fills the list that GAdapter renders. Each cell's add button passes its item to the shared
 * InputSir, and its list button opens ListViewSir.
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

public class GridViewSir extends Activity {

	private List<ItemSir> items;
	private SQLiteDatabase db;
	/**
	 * Static reference to the most recently created screen of this class; onCreate sets it.
	 */
	public static GridViewSir instance = null;
	private String group;
	private GAdapter ga;
	/**
	 * Index of the last cell whose add or list button was pressed, written by the click handlers
	 * in GAdapter.
	 */
	public int pos;
	private InputSir inpsir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.gridview_urim);
		// The InputSir comes from MyH and is given this activity as context here, and again on
		// each add click.
		inpsir = MyH.getInputSir();
		inpsir.setContext(this);
		Intent intent = getIntent();
		// The group name selects which items are listed; reload calls equals on it, so the intent
		// must carry this extra.
		group = intent.getStringExtra("group");

		items = new ArrayList<ItemSir>();

		db = MyH.getDb();

		ga = new GAdapter(this, R.layout.gridview_item, items);
		GridView gv = (GridView)findViewById(R.id.gridView1);
		gv.setAdapter(ga);

		// 画面の向きを取得
        if( getOrientation() == Configuration.ORIENTATION_LANDSCAPE ) {
            // Four columns in landscape and three in portrait; any other orientation keeps the
            // layout's own column count.
            gv.setNumColumns(4);
        } else if( getOrientation() == Configuration.ORIENTATION_PORTRAIT ) {
        	gv.setNumColumns(3);
        }

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on every resume also refreshes the grid after ListViewSir or the input dialog
		// returns.
		reload();

	}

	//再読み込み
	public void reload() {

		// Zero-padded so that the text equals the stored dyuri values that the today's-orders
		// subquery compares against.
		String ymd = String.format("%04d-%02d-%02d",MyH.year,MyH.month,MyH.day);	//yyyy-MM-dd形式


		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty staff code leaves the staff filters open, so the LIKE prefixes match every row
		// and no t.cdtant condition is added.
		String cdtant = p.getString("cdtant", "");
		//SQL文字列に埋め込むため引用符をエスケープ
		cdtant = cdtant.replace("'", "''");

		items.clear();

		Cursor c;
		StringBuilder sb = new StringBuilder();

		// Both branches build the same joins. The all-staff branch also adds al, the per-item
		// stock held under other staff codes.
		if( !MyH.zanall ) {		//自分の在庫のみ
			sb.append("select t.cdhin,h.nmhin,h.cdsiz,s.nmsiz,h.cdrnk,r.nmrnk,sum(t.suryo)+sum(t.suryoj) as suryo,");
			sb.append("u.suuri,uz.suuriz,sr.susir,srz.susirz,k.sutyu,j.suurij,h.irisu ");

			sb.append("from mtnat t ");
			sb.append("left join mhin h on t.cdhin=h.cdhin ");		//品物マスター
			sb.append("left join msiz s on h.cdsiz=s.cdsiz ");		//サイズマスター
			sb.append("left join mrnk r on h.cdrnk=r.cdrnk ");		//ランクマスター
			//売上集計(在庫引落以外)
			sb.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as suuri from turi ");
			// Prefix match on the staff code column, so rows whose ybchr1 starts with this code
			// are counted.
			sb.append("where ybchr1 like '" + cdtant + "%' ");
			sb.append("group by cdhin ");
			sb.append(") u on u.cdhin=t.cdhin ");
			//売上集計(在庫引落含む)
			sb.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as suuriz from turi ");
			// Rows with sendzai=0 are sales not yet reflected in stock, and reload subtracts these
			// from the stock figure.
			sb.append("where sendzai=0 and ybchr1 like '" + cdtant + "%' ");
			sb.append("group by cdhin");
			sb.append(") uz on uz.cdhin=t.cdhin ");
			//注文の売上集計
			sb.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as suurij from turij ");
			sb.append("where uriid=0 and ybchr1 like '" + cdtant + "%' ");
			sb.append("group by cdhin");
			sb.append(") j on j.cdhin=t.cdhin ");
			//仕入集計
			sb.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as susir from tsrt ");
			sb.append("where ybchr1 like '" + cdtant + "%' ");
			sb.append("group by cdhin ");
			sb.append(") sr on sr.cdhin=t.cdhin ");
			//仕入集計(在庫入庫含む)
			sb.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as susirz from tsrt ");
			sb.append("where sendzai=0 and ybchr1 like '" + cdtant + "%' ");
			sb.append("group by cdhin");
			sb.append(") srz on srz.cdhin=t.cdhin ");
			//注文集計(本日分)
			sb.append("left join (select cdhin,sum(suryo) as sutyu from turij ");
			sb.append("where dyuri='" + ymd + "' and ybchr1 like '" + cdtant + "%' ");
			sb.append("group by cdhin");
			sb.append(") k on k.cdhin=t.cdhin ");
			// The literal group label selects items whose group name is null or empty; any other
			// label must match nmgrp exactly.
			if( group.equals("グループ") ) {
				sb.append("where (h.nmgrp is null or h.nmgrp=\"\") ");
			} else {
				sb.append("where h.nmgrp='" + group.replace("'", "''") + "' ");
			}
			// Limits the stock rows t to the current staff member's own code.
			if( !cdtant.isEmpty()) {
				sb.append(" and t.cdtant='" + cdtant + "' ");
			}
			sb.append("group by t.cdhin");
		} else {		//全員の在庫
			sb.append("select t.cdhin,h.nmhin,h.cdsiz,s.nmsiz,h.cdrnk,r.nmrnk,");
			// total() yields 0.0 where sum() would yield null. al holds one row per item, so it is
			// added once (0 when missing), not once per mtnat row of the item.
			sb.append("total(t.suryo)+total(t.suryoj)+ifnull(al.suryo,0) as suryo,");		//自分の在庫と他人でほかんしている在庫を合算
			sb.append("u.suuri,uz.suuriz,sr.susir,srz.susirz,k.sutyu,j.suurij,h.irisu ");

			sb.append("from mtnat t ");
			sb.append("left join mhin h on t.cdhin=h.cdhin ");		//品物マスター
			sb.append("left join msiz s on h.cdsiz=s.cdsiz ");		//サイズマスター
			sb.append("left join mrnk r on h.cdrnk=r.cdrnk ");		//ランクマスター
			//売上集計(在庫引落以外)
			sb.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as suuri from turi ");
			sb.append("where ybchr1 like '" + cdtant + "%' ");
			sb.append("group by cdhin ");
			sb.append(") u on u.cdhin=t.cdhin ");
			//売上集計(在庫引落含む)
			sb.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as suuriz from turi ");
			sb.append("where sendzai=0 and ybchr1 like '" + cdtant + "%' ");
			sb.append("group by cdhin");
			sb.append(") uz on uz.cdhin=t.cdhin ");
			//注文の売上集計
			sb.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as suurij from turij ");
			sb.append("where uriid=0 and ybchr1 like '" + cdtant + "%' ");
			sb.append("group by cdhin");
			sb.append(") j on j.cdhin=t.cdhin ");
			//仕入集計
			sb.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as susir from tsrt ");
			sb.append("where ybchr1 like '" + cdtant + "%' ");
			sb.append("group by cdhin ");
			sb.append(") sr on sr.cdhin=t.cdhin ");
			//仕入集計(在庫入庫含む)
			sb.append("left join (select cdhin,cdsiz,cdrnk,sum(suryo) as susirz from tsrt ");
			sb.append("where sendzai=0 and ybchr1 like '" + cdtant + "%' ");
			sb.append("group by cdhin");
			sb.append(") srz on srz.cdhin=t.cdhin ");
			//注文集計(本日分)
			sb.append("left join (select cdhin,sum(suryo) as sutyu from turij ");
			sb.append("where dyuri='" + ymd + "' and ybchr1 like '" + cdtant + "%' ");
			sb.append("group by cdhin");
			sb.append(") k on k.cdhin=t.cdhin ");
			//自分の担当でない在庫(他の人と保管している品物をプラスする
			sb.append("left join (select cdhin,sum(suryo) as suryo from mtnat ");
			// Stock held under other staff codes, added per item only when all staff stock is
			// shown.
			// 担当者コードが空なら t が全員の在庫を数えるので、ここは何も足さない
			sb.append("where cdtant<>'" + cdtant + "' " + (cdtant.isEmpty() ? "and 0 " : ""));
			sb.append("group by cdhin) al on al.cdhin=t.cdhin ");
			if( group.equals("グループ") ) {
				sb.append("where (h.nmgrp is null or h.nmgrp=\"\") ");
			} else {
				sb.append("where h.nmgrp='" + group.replace("'", "''") + "' ");
			}
			if( !cdtant.isEmpty()) {
				sb.append(" and t.cdtant='" + cdtant + "' ");
			}
			sb.append("group by t.cdhin");
		}

		String cdhin;
		String nmhin;
		String cdsiz;
		String nmsiz;
		String cdrnk;
		String nmrnk;
		double zan;
		double sir;
		double tyu;
		double urij;
		String iri;
		int pos;

		// One result row per item code, because the outer query groups by t.cdhin.
		c = db.rawQuery(sb.toString(), null);
		if( c.getCount() > 0 ) {
			while( c.moveToNext() ) {
				// Every column is reset per row. A blank name " " stays as a marker for items
				// missing from the item master.
				cdhin = "";
				nmhin = " ";
				cdsiz = "";
				nmsiz = " ";
				cdrnk = "";
				nmrnk = " ";
				zan = 0;
				sir = 0;
				tyu = 0;
				iri = "";
				pos = MyH.getCol(c,"cdhin");
				if( !c.isNull(pos) ) {
					cdhin = c.getString(pos);
				}
				pos = MyH.getCol(c,"nmhin");
				if( !c.isNull(pos) ) {
					nmhin = c.getString(pos);
				}
				pos = MyH.getCol(c,"cdsiz");
				if( !c.isNull(pos) ) {
					cdsiz = c.getString(pos);
				}
				pos = MyH.getCol(c,"nmsiz");
				if( !c.isNull(pos) ) {
					nmsiz = c.getString(pos);
				}
				pos = MyH.getCol(c,"cdrnk");
				if( !c.isNull(pos) ) {
					cdrnk = c.getString(pos);
				}
				pos = MyH.getCol(c,"nmrnk");
				if( !c.isNull(pos) ) {
					nmrnk = c.getString(pos);
				}
				pos = MyH.getCol(c,"cdrnk");
				if( !c.isNull(pos) ) {
					cdrnk = c.getString(pos);
				}
				// Remaining stock equals stock minus unsold orders minus unsent sales plus unsent
				// purchases. Example: 12 in stock, 3 open orders, 4 unsent sales and 5 unsent
				// purchases give 12-3-4+5 = 10.
				pos = MyH.getCol(c,"suryo");
				if( !c.isNull(pos) ) {
					zan = c.getDouble(pos);
				}
				pos = MyH.getCol(c,"suurij");
				if( !c.isNull(pos) ) {
					urij = c.getDouble(pos);
					zan -= urij;
				}
				pos = MyH.getCol(c,"suuri");
				if( !c.isNull(pos) ) {
					c.getDouble(pos);
				}
				pos = MyH.getCol(c,"suuriz");
				if( !c.isNull(pos) ) {
					zan -= c.getDouble(pos);
				}
				// Total purchases for the item. A nonzero value turns the cell's background orange
				// in getView.
				pos = MyH.getCol(c,"susir");
				if( !c.isNull(pos) ) {				//仕入注文中
					sir = c.getDouble(pos);
				}
				pos = MyH.getCol(c,"susirz");
				if( !c.isNull(pos) ) {
					zan += c.getDouble(pos);
				}
				pos = MyH.getCol(c,"sutyu");
				if( !c.isNull(pos) ) {
					tyu = c.getDouble(pos);
				}
				pos = MyH.getCol(c,"irisu");
				if( !c.isNull(pos) ) {
					iri = c.getString(pos);
				}
				// Rows with no item-master name are dropped, so only items known to the master
				// appear.
				if( !nmhin.equals(" ")) {
					ItemSir itemsir = new ItemSir(cdhin,nmhin,cdsiz,nmsiz,cdrnk,nmrnk,zan,sir);
					itemsir.SetTyu(tyu);
					itemsir.SetIri(iri);
					items.add(itemsir);
				}

			}
		}
		c.close();

		// The adapter wraps the same list object that was cleared and refilled, so a change notice
		// is enough to redraw the grid.
		ga.notifyDataSetChanged();

	}

    // 画面の向きを取得するメソッド
    public int getOrientation()  {
        Configuration config = getResources().getConfiguration();
        return config.orientation;
    }


	/**
	 * Intentionally empty, because onResume reloads the grid when ListViewSir returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Public entry point that re-runs the query and redraws the grid.
	 */
	public void update() {
		reload();
	}


	/**
	 * Caches a cell's child views in the cell's tag, so recycled cells skip repeated findViewById
	 * calls.
	 */
	static class ViewHolder {
		LinearLayout l_layout;
		TextView tv_nmhin;
		TextView tv_nmsize;
		TextView tv_nmrnk;
		TextView tv_nmiri;
		TextView tv_zan;
		TextView tv_tyumon;
		Button bt_add;
		Button bt_list;
	}


	/**
	 * Renders each item as a cell with its name, size, rank, pack count, remaining stock and
	 * today's orders, plus add and list buttons.
	 */
	public class GAdapter extends ArrayAdapter<ItemSir> {
		private Context mycontext;
		private int resourceId;				//gridview_item.xml を割あてる

		public GAdapter( Context context , int textViewResourceId , List<ItemSir> objects ) {
			super( context , textViewResourceId , objects );

			mycontext = context;
			resourceId = textViewResourceId;

			//DispayMetrice set
			String strdpi = PreferenceManager.getDefaultSharedPreferences(mycontext).getString("dpi", "");
			// A saved dpi preference overwrites the density in the resources' display metrics,
			// which changes how dp sizes are scaled for this context.
			if( !strdpi.equals("")) {
				android.util.DisplayMetrics dm = mycontext.getResources().getDisplayMetrics();
				dm.density = Float.valueOf(strdpi);
			}
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder vh;
			// Listeners are attached only when a cell is first inflated. Recycled cells keep them,
			// so the position travels in the button tags instead.
			if( v == null) {
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate( resourceId, null);

				LinearLayout ll = (LinearLayout)v.findViewById(R.id.l_layout);

				TextView nmhin = (TextView)v.findViewById(R.id.tv_nmhin);
				TextView nmsize = (TextView)v.findViewById(R.id.tv_size);
				TextView nmrnk = (TextView)v.findViewById(R.id.tv_rnk);
				TextView nmiri = (TextView)v.findViewById(R.id.tv_iri);
				TextView zan = (TextView)v.findViewById(R.id.tv_zan);
				TextView tyu = (TextView)v.findViewById(R.id.tv_tyumon);
				Button add = (Button)v.findViewById(R.id.bt_add);
				add.setTag(position);
				add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						//ボタン連打防止
						v.setEnabled(false);
						// Re-enables the button after 1000 ms, so repeated taps within a second
						// are ignored.
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run() {
								v.setEnabled(true);
							}
						} , 1000);

						// Reads the position from the tag, which getView updates on each bind, so
						// a recycled cell acts on its current item.
						int pos = (int)v.getTag();
						GridViewSir.this.pos = pos;							//どのリストをクリックしたかを親で管理
						inpsir.setContext(GridViewSir.this);
						inpsir.InputSir(getItem(pos));
						Toast.makeText(mycontext, "新規:" + getItem(pos).GetNmHin(), Toast.LENGTH_LONG).show();
					}
				});

				Button list = (Button)v.findViewById(R.id.bt_list);
				list.setTag(position);
				list.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						//ボタン連打防止
						v.setEnabled(false);
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run() {
								v.setEnabled(true);
							}
						} , 1000);

						int pos = (int)v.getTag();
						GridViewSir.this.pos = pos;							//どのリストをクリックしたかを親で管理

						Intent intent = new Intent(GridViewSir.this,ListViewSir.class);
						// Sends the ItemSir itself as an extra, so ItemSir must be serializable or
						// parcelable for putExtra.
						intent.putExtra("item", getItem(pos));
						startActivityForResult(intent, 0);

Toast.makeText(mycontext, "一覧:" + getItem(pos).GetNmSize(), Toast.LENGTH_LONG).show();

					}
				});

				vh = new ViewHolder();
				vh.l_layout = ll;
				vh.tv_nmhin = nmhin;
				vh.tv_nmsize = nmsize;
				vh.tv_nmrnk = nmrnk;
				vh.tv_nmiri = nmiri;
				vh.tv_zan = zan;
				vh.tv_tyumon = tyu;
				vh.bt_add = add;
				vh.bt_list = list;

				v.setTag(vh);
			} else {
				vh = (ViewHolder)v.getTag();
			}

			// An orange background marks items that have any purchase quantity.
			if( getItem(position).GetSir() != 0 ) {				//仕入あり
				vh.l_layout.setBackgroundResource(R.drawable.gridview_org_bk);
			} else {
				vh.l_layout.setBackgroundResource(R.drawable.gridview_bk);
			}

			vh.tv_nmhin.setText(getItem(position).GetNmHin());
			vh.tv_nmsize.setText(getItem(position).GetNmSize());
			vh.tv_nmrnk.setText(getItem(position).GetNmRnk());
			vh.tv_nmiri.setText(getItem(position).GetIri());
			MyH.setText(vh.tv_zan,Double.toString(getItem(position).GetZan()));
			MyH.setText(vh.tv_tyumon,Double.toString(getItem(position).GetTyu()));
			// Shows nothing instead of a zero count when the text set above reads exactly "0".
			if( vh.tv_tyumon.getText().equals("0") ) {
				vh.tv_tyumon.setText("");
			}
			// Re-tags both buttons on every bind, because a recycled cell may now show a different
			// position than when its listeners were attached.
			vh.bt_add.setTag(position);
			vh.bt_list.setTag(position);

			return v;

		}

	}


}
