/*
 * Shows a price-entry list for the staff code stored in preferences under cdtant. load builds the
 * list from mtan joined to mhin, msiz and mrnk, and the user can narrow it by the first character
 * of h.kkana, by name, by size, by kind, and optionally to rows with tank above zero. An on-screen
 * keypad edits the focused row's EditText and the row map behind it, and marks that row as
 * updated. Each load first copies flagged edits into mtan.ybnum1 and then rebuilds the list, where
 * a nonzero ybnum1 takes the place of tank, so edits survive a change of filter. The register
 * button writes flagged rows and any remaining ybnum1 values into tank, and onStop zeroes ybnum1
 * again. The fields list, save_kana, filterfg and isKakunin are shared by load, the listeners and
 * CustomAdapter.
 */
package jp.co.dradetec.ycntab;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SobMainActivity extends Activity {

	/**
	 * Rows of the list view, refilled in place by load. Each map holds the keys CustomAdapter
	 * binds, plus update: 1 once the keypad, C, backspace or checkbox has changed the row, and 0
	 * after a reload.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private CustomAdapter adapter;
	private SQLiteDatabase db;
	private ListView listview;
	private SimpleAdapter filterad1;
	private SimpleAdapter filterad2;
	/**
	 * When true, load keeps the name and size spinner lists as they are and applies their
	 * selections as query conditions. The name and size spinner listeners set it only around their
	 * own load call.
	 */
	private Boolean filterfg=false;
	/**
	 * The in-list of quoted initials last passed to load, reused by the menu and spinner reloads.
	 * An empty string means no initial condition.
	 */
	private String save_kana="";
	/**
	 * Toggled by the menu item. When true, load adds t.tank>0, so only rows with a stored tank
	 * above zero are listed.
	 */
	private Boolean isKakunin=false;
	/**
	 * Backing lists of the name (spinner2) and size (spinner3) adapters. load clears and refills
	 * these same objects, so the adapters built in Init stay attached to them.
	 */
	public ArrayList<HashMap<String, Object>> filters1;
	public ArrayList<HashMap<String, Object>> filters2;

	/**
	 * Set in onCreate. The keypad listeners use it for getCurrentFocus, and the register button
	 * uses it as the Toast context.
	 */
	public static SobMainActivity instance=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

        // 設定から密度を取得
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty or missing dpi setting leaves the density unchanged. Any other text goes
        // through Float.valueOf, which throws NumberFormatException if it is not a number.
        String  strdpi = preferences.getString("dpi","");
        if (!strdpi.equals("")) {
        	MyH.getMetrics(this).density = Float.valueOf(strdpi);
        }

		setContentView(R.layout.activity_sobmainy);
		// The landscape layout is set first as the default, so an orientation that is neither
		// landscape nor portrait keeps it. Both layouts must hold every view id Init looks up,
		// because Init calls methods on each result.
		if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			// 横画面のレイアウト
			setContentView(R.layout.activity_sobmainy);
		}else if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			// 縦画面のレイアウト
			setContentView(R.layout.activity_sobmaint);
		}

        ActionBar actionBar = getActionBar();
        actionBar.setTitle("相場単価入力");	// タイトル設定

        Init();

	}

    /*
     * 画面の向きを取得
     */
    public int getOrientation() {
        Configuration config = getResources().getConfiguration();
        return config.orientation;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_sobmain, menu);
		return true;
	}
	
    /*
     * メニュー押下処理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()) {
          case R.id.menu_kaku:
        	  {
	        	  // The item's title holds its state: 単価確認 switches into confirm mode and 単価確認中
	        	  // switches back. Both branches reload with the last initial filter, so the
	        	  // t.tank>0 condition takes effect at once.
	        	  if(item.getTitle().equals("単価確認")){
	        		  item.setTitle("単価確認中");
	        		  isKakunin=true;
	        		  load(save_kana);
	        	  }else{
	        		  item.setTitle("単価確認");
	        		  isKakunin=false;
	        		  load(save_kana);
	        	  }
	           break;
        	  }
          case R.id.menu_home:
        	  finish();
              break;
       }
       // Returns false for every item, including the two handled here.
       return false;
    }

	/**
	 * onStop時に予約単価をクリアする
	 */
	@Override
	public void onStop() {
		super.onStop();
        // DBへ予約単価をクリアする！
        ContentValues values = new ContentValues();
        values.put("ybnum1", 0);
        // Zeroes every nonzero ybnum1 in mtan whatever its cdtnt, so edits that load saved but
        // register never wrote are dropped once the activity stops.
        db.update("mtan", values , "ybnum1<>0",null);
	}

    /**
     * 初期処理
     */
	private void Init() {
		final LinearLayout suji = (LinearLayout)findViewById(R.id.ll_suji);
		final LinearLayout katakana = (LinearLayout)findViewById(R.id.ll_katakana);
		final LinearLayout eigo = (LinearLayout)findViewById(R.id.ll_eigo);
		// The katakana key panel is shown first, matching spinner1's initial selection of id 0.
		katakana.setVisibility(View.VISIBLE);
		eigo.setVisibility(View.GONE);
		suji.setVisibility(View.GONE);

		// キー種別コンボボックス
		// スピナーに表示するデータの準備
		ArrayList<HashMap<String, Object>> selects = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> select = new HashMap<String, Object>();
		select.put("id",0);
		select.put("name","ア");selects.add(select);
		HashMap<String, Object> select1 = new HashMap<String, Object>();
		select1.put("id",1);
		select1.put("name","Ａ");selects.add(select1);
		HashMap<String, Object> select2 = new HashMap<String, Object>();
		select2.put("id",2);
		select2.put("name","１");selects.add(select2);
		// アダプターに1つ目のスピナーのデータ及び表示レイアウトを設定
		SimpleAdapter spinnerAdapter = new SimpleAdapter(this, selects,
				R.layout.spinnerb,
				new String[] { "name" },
				new int[] { android.R.id.text1 });
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdownb);

		Spinner sp = (Spinner)findViewById(R.id.spinner1);
		sp.setAdapter(spinnerAdapter);
		sp.setSelection(0);
        sp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				// 1つ目のスピナーの選択を取得
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(pos);

				// 選択に対応したキーを表示
				int sp_id = (Integer) item.get("id");
				// The id picks one of the three key panels. The other two get GONE, so they take
				// no space in the layout.
				switch (sp_id) {
				case 0:
					katakana.setVisibility(View.VISIBLE);
					eigo.setVisibility(View.GONE);
					suji.setVisibility(View.GONE);
					break;
				case 1:
					katakana.setVisibility(View.GONE);
					eigo.setVisibility(View.VISIBLE);
					suji.setVisibility(View.GONE);
					break;
				case 2:
					katakana.setVisibility(View.GONE);
					eigo.setVisibility(View.GONE);
					suji.setVisibility(View.VISIBLE);
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {			}
		});

		listview = (ListView) findViewById(R.id.listView1);
		// CustomAdapter reads from and to by index 0 to 6, so these two arrays must keep the same
		// order and length.
		adapter = new CustomAdapter(this, list,R.layout.activity_sobitem,
				new String[] {"cdhin", "nmhin","size", "rank","iri","chk","tnk" },
				new int[] { R.id.tv_cdhin, R.id.tv_nmhin,R.id.tv_nmsiz,R.id.tv_nmrnk,R.id.tv_iri,R.id.check,R.id.et_tnk });
		listview.setAdapter(adapter);
		listview.setScrollingCacheEnabled(false);
		// 品名コンボボックス

		// スピナーに表示するデータの準備
		Spinner sp2 = (Spinner)findViewById(R.id.spinner2);
		// Starts empty. load adds すべて and then the distinct names found in the query result.
		filters1 = new ArrayList<HashMap<String, Object>>();

		// アダプターに2つ目のスピナーのデータ及び表示レイアウトを設定
		filterad1 = new SimpleAdapter(this, filters1,
				R.layout.spinnerb,
				new String[] { "name" },
				new int[] { android.R.id.text1 });
		filterad1.setDropDownViewResource(R.layout.spinner_dropdownb);
		sp2.setAdapter(filterad1);
		sp2.setSelection(0);
        sp2.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				// The first selection event after the adapter is set only tags the spinner and
				// reselects position 0, so the automatic initial selection does not reload. Later
				// picks reload with filterfg on, which keeps the spinner's own list unchanged
				// under the user's choice.
				if(parent.getTag()==null){
					parent.setTag(true);
					parent.setSelection(0);
				}else{
					filterfg=true;
					load(save_kana);
					filterfg=false;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {			}
		});

		// サイズコンボボックス
		// スピナーに表示するデータの準備
		Spinner sp3 = (Spinner)findViewById(R.id.spinner3);
		filters2 = new ArrayList<HashMap<String, Object>>();

		// アダプターに3つ目のスピナーのデータ及び表示レイアウトを設定
		filterad2 = new SimpleAdapter(this, filters2,
				R.layout.spinnerb,
				new String[] { "name" },
				new int[] { android.R.id.text1 });
		filterad2.setDropDownViewResource(R.layout.spinner_dropdownb);
		sp3.setAdapter(filterad2);
		sp3.setSelection(0);
        sp3.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				// Same first-event handling as the name spinner. The chosen entry's id (a cdsiz)
				// becomes the size condition in load.
				if(parent.getTag()==null){
					parent.setTag(true);
					parent.setSelection(0);
				}else{
					filterfg=true;
					load(save_kana);
					filterfg=false;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {			}
		});

		// 種別コンボボックス
		// スピナーに表示するデータの準備
		Spinner sp4 = (Spinner)findViewById(R.id.spinner4);
		ArrayList<HashMap<String, Object>> filters4 = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> filter4 = new HashMap<String, Object>();
		// value is the h.kbsyo code that load compares. "0" (すべて) adds no condition.
		filter4.put("name","すべて");filter4.put("value", "0");filters4.add(filter4);
		HashMap<String, Object> filter41 = new HashMap<String, Object>();
		filter41.put("name", "野菜");filter41.put("value", "1");filters4.add(filter41);
		HashMap<String, Object> filter42 = new HashMap<String, Object>();
		filter42.put("name", "果物");filter42.put("value", "2");filters4.add(filter42);
		HashMap<String, Object> filter43 = new HashMap<String, Object>();
		filter43.put("name", "漬物");filter43.put("value", "3");filters4.add(filter43);
		HashMap<String, Object> filter44 = new HashMap<String, Object>();
		filter44.put("name", "その他");filter44.put("value", "4");filters4.add(filter44);

		// アダプターに4つ目のスピナーのデータ及び表示レイアウトを設定
		SimpleAdapter filterad4 = new SimpleAdapter(this, filters4,
				R.layout.spinnerb,
				new String[] { "name" },
				new int[] { android.R.id.text1 });
		filterad4.setDropDownViewResource(R.layout.spinner_dropdownb);
		sp4.setAdapter(filterad4);
		sp4.setSelection(0);
        sp4.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				if(parent.getTag()==null){
					parent.setTag(true);
					parent.setSelection(0);
				}else{
					// Unlike the name and size spinners, this leaves filterfg false so load
					// rebuilds the name and size lists. The kind condition itself is applied
					// in load, on h.kbsyo.
					filterfg=false;
					load(save_kana);
					filterfg=false;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {			}
		});


		// DB取得
		db = MyH.getDb();
		// First fill with no initial condition. Because filterfg is false, this call also builds
		// the name and size lists.
		load(save_kana);

		// Groups thousands and keeps up to two decimals: 12345 shows as 12,345 and 1234.5 as
		// 1,234.5.
		final DecimalFormat df = new DecimalFormat("###,###,##0.##");
        // 設定読み込み
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once here and captured by the register button. load reads the same setting again on
        // each call.
        final String cdtant = pref.getString("cdtant", "");

        // 0ボタン押下処理
		Button bt = (Button) findViewById(R.id.bt_0);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The exact-class test only accepts a plain EditText, not a subclass; with no
				// focus the key does nothing. The focused EditText's tag is its list position,
				// set in getView.
				if(instance.getCurrentFocus()!=null && instance.getCurrentFocus().getClass() == EditText.class){
					EditText ed = (EditText) instance.getCurrentFocus();
					if(ed!=null){
						// Worked example: with 1,234 shown, the commas are removed and 0 is
						// appended, giving 12340. The row's tnk becomes the string 12340 with
						// update 1, and the field shows 12,340. An empty field gives 0, which this
						// handler shows as 0, although getView would show it blank.
						int position = (Integer)ed.getTag();
						String txt=ed.getText().toString().replace(",", "");
						txt+="0";
						// リストビューの実データも更新
						HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position);
						item.put("tnk", txt);
						item.put("update", 1);
						ed.setText(df.format(Double.valueOf(txt.replace(",", ""))));
					}
				}
			}
		});
		// 1ボタン押下処理
		Button bt1 = (Button) findViewById(R.id.bt_1);
		// Keys 1 to 9 work exactly like the 0 key; they differ only in the digit appended.
		bt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(instance.getCurrentFocus()!=null && instance.getCurrentFocus().getClass() == EditText.class){
					EditText ed = (EditText) instance.getCurrentFocus();
					if(ed!=null){
						int position = (Integer)ed.getTag();
						String txt=ed.getText().toString().replace(",", "");
						txt+="1";
						// リストビューの実データも更新
						HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position);
						item.put("tnk", txt);
						item.put("update", 1);
						ed.setText(df.format(Double.valueOf(txt.replace(",", ""))));
					}
				}
			}
		});
		// 2ボタン押下処理
		Button bt2= (Button) findViewById(R.id.bt_2);
		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(instance.getCurrentFocus()!=null && instance.getCurrentFocus().getClass() == EditText.class){
					EditText ed = (EditText) instance.getCurrentFocus();
					if(ed!=null){
						int position = (Integer)ed.getTag();
						String txt=ed.getText().toString().replace(",", "");
						txt+="2";
						// リストビューの実データも更新
						HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position);
						item.put("tnk", txt);
						item.put("update", 1);
						ed.setText(df.format(Double.valueOf(txt.replace(",", ""))));
					}
				}
			}
		});
		// 3ボタン押下処理
		Button bt3= (Button) findViewById(R.id.bt_3);
		bt3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(instance.getCurrentFocus()!=null && instance.getCurrentFocus().getClass() == EditText.class){
					EditText ed = (EditText) instance.getCurrentFocus();
					if(ed!=null){
						int position = (Integer)ed.getTag();
						String txt=ed.getText().toString().replace(",", "");
						txt+="3";
						// リストビューの実データも更新
						HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position);
						item.put("tnk", txt);
						item.put("update", 1);
						ed.setText(df.format(Double.valueOf(txt.replace(",", ""))));
					}
				}
			}
		});
		// 4ボタン押下処理
		Button bt4= (Button) findViewById(R.id.bt_4);
		bt4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(instance.getCurrentFocus()!=null && instance.getCurrentFocus().getClass() == EditText.class){
					EditText ed = (EditText) instance.getCurrentFocus();
					if(ed!=null){
						int position = (Integer)ed.getTag();
						String txt=ed.getText().toString().replace(",", "");
						txt+="4";
						// リストビューの実データも更新
						HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position);
						item.put("tnk", txt);
						item.put("update", 1);
						ed.setText(df.format(Double.valueOf(txt.replace(",", ""))));
					}
				}
			}
		});
		// 5ボタン押下処理
		Button bt5= (Button) findViewById(R.id.bt_5);
		bt5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(instance.getCurrentFocus()!=null && instance.getCurrentFocus().getClass() == EditText.class){
					EditText ed = (EditText) instance.getCurrentFocus();
					if(ed!=null){
						int position = (Integer)ed.getTag();
						String txt=ed.getText().toString().replace(",", "");
						txt+="5";
						// リストビューの実データも更新
						HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position);
						item.put("tnk", txt);
						item.put("update", 1);
						ed.setText(df.format(Double.valueOf(txt.replace(",", ""))));
					}
				}
			}
		});
		// 6ボタン押下処理
		Button bt6= (Button) findViewById(R.id.bt_6);
		bt6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(instance.getCurrentFocus()!=null && instance.getCurrentFocus().getClass() == EditText.class){
					EditText ed = (EditText) instance.getCurrentFocus();
					if(ed!=null){
						int position = (Integer)ed.getTag();
						String txt=ed.getText().toString().replace(",", "");
						txt+="6";
						// リストビューの実データも更新
						HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position);
						item.put("tnk", txt);
						item.put("update", 1);
						ed.setText(df.format(Double.valueOf(txt.replace(",", ""))));
					}
				}
			}
		});
		// 7ボタン押下処理
		Button bt7= (Button) findViewById(R.id.bt_7);
		bt7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(instance.getCurrentFocus()!=null && instance.getCurrentFocus().getClass() == EditText.class){
					EditText ed = (EditText) instance.getCurrentFocus();
					if(ed!=null){
						int position = (Integer)ed.getTag();
						String txt=ed.getText().toString().replace(",", "");
						txt+="7";
						// リストビューの実データも更新
						HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position);
						item.put("tnk", txt);
						item.put("update", 1);
						ed.setText(df.format(Double.valueOf(txt.replace(",", ""))));
					}
				}
			}
		});
		// 8ボタン押下処理
		Button bt8= (Button) findViewById(R.id.bt_8);
		bt8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(instance.getCurrentFocus()!=null && instance.getCurrentFocus().getClass() == EditText.class){
					EditText ed = (EditText) instance.getCurrentFocus();
					if(ed!=null){
						int position = (Integer)ed.getTag();
						String txt=ed.getText().toString().replace(",", "");
						txt+="8";
						// リストビューの実データも更新
						HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position);
						item.put("tnk", txt);
						item.put("update", 1);
						ed.setText(df.format(Double.valueOf(txt.replace(",", ""))));
					}
				}
			}
		});
		// 9ボタン押下処理
		Button bt9= (Button) findViewById(R.id.bt_9);
		bt9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(instance.getCurrentFocus()!=null && instance.getCurrentFocus().getClass() == EditText.class){
					EditText ed = (EditText) instance.getCurrentFocus();
					if(ed!=null){
						int position = (Integer)ed.getTag();
						String txt=ed.getText().toString().replace(",", "");
						txt+="9";
						// リストビューの実データも更新
						HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position);
						item.put("tnk", txt);
						item.put("update", 1);
						ed.setText(df.format(Double.valueOf(txt.replace(",", ""))));
					}
				}
			}
		});
		// ・ボタン押下処理
		Button bt10= (Button) findViewById(R.id.bt_p);
		bt10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		// Cボタン押下処理
		Button bt11= (Button) findViewById(R.id.bt_c);
		bt11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(instance.getCurrentFocus()!=null && instance.getCurrentFocus().getClass() == EditText.class){
					EditText ed = (EditText) instance.getCurrentFocus();
					if(ed!=null){
						int position = (Integer)ed.getTag();
						// リストビューの実データも更新
						HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position);
						// Stores the Double 0.0 rather than a string. getView formats either kind
						// through toString, and 0.0 shows as a blank field.
						item.put("tnk", 0.0);
						item.put("update", 1);
						ed.setText(null);
					}
				}
			}
		});
		// 1文字削除ボタン押下処理
		Button bt12= (Button) findViewById(R.id.bt_bak);
		bt12.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(instance.getCurrentFocus()!=null && instance.getCurrentFocus().getClass() == EditText.class){
					EditText ed = (EditText) instance.getCurrentFocus();
					if(ed!=null){
						int position = (Integer)ed.getTag();
						// Unlike the digit keys, this text keeps its commas. Example: 12,345 loses
						// its last character to become 12,34, which is stored in tnk with the
						// comma and shown as 1,234 once the commas are stripped for formatting. A
						// single digit leaves an empty string, which becomes 0, is stored as 0 and
						// is shown blank.
						String txt=ed.getText().toString();
						if( txt.length() > 0 ){
							txt = txt.substring( 0, txt.length()-1 );
							if(txt.isEmpty()){txt="0";}
							// リストビューの実データも更新
							HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position);
							item.put("tnk", txt);
							item.put("update", 1);
							txt=df.format(Double.valueOf(txt.replace(",", "")));
							if(txt.equals("0")){txt="";}
							ed.setText(txt);
						}
					}
				}
			}
		});
		// エンターボタン押下処理
		Button bt13= (Button) findViewById(R.id.bt_ent);
		bt13.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the focused row and its text but changes neither the field nor the row
				// map.
				if(instance.getCurrentFocus()!=null && instance.getCurrentFocus().getClass() == EditText.class){
					EditText ed = (EditText) instance.getCurrentFocus();
					if(ed!=null){
						int position = (Integer)ed.getTag();
						String txt=ed.getText().toString();

					}
				}
			}
		});

		// 01ボタン押下処理
		Button bt14= (Button) findViewById(R.id.bt_01);
		bt14.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});


		// 02ボタン押下処理
		Button bt15= (Button) findViewById(R.id.bt_02);
		bt15.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		// 登録ボタン押下処理
		Button bt16= (Button) findViewById(R.id.bt_trk);
		bt16.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Rows in the current list are written here. Edits held in ybnum1 for rows
				// filtered out of the list are written after this loop. Registration clears
				// ybnum1 so the row no longer overrides tank on reload.
				for( HashMap<String, Object> item : list){
					// load puts update 0 into every row it adds, so the value here is 0 or 1.
					int fg = (Integer)item.get("update");
					if(fg==1){
						ContentValues values = new ContentValues();
						// tnk may be a keypad string with commas or a Double read from the
						// database, so it goes through toString and the commas are stripped before
						// writing.
						values.put("tank", item.get("tnk").toString().replace(",", ""));
						// 相場単価更新処理
						values.put("ybnum1", "0");
						// ybchr1 and ybchr2 are written as a flag padded with spaces, and the set
						// and blank forms have the same width. load reads ybchr2 back only by
						// checking whether it starts with 1.
						values.put("ybchr1", "1         ");
						if(item.get("chk").toString().equals("1")){
							values.put("ybchr2", "1         ");
						}else{
							values.put("ybchr2", "          ");
						}
						// 相場単価を反映
						db.update("mtan", values , "cdhin=? and cdtnt=?",
								new String[] { String.valueOf(item.get("cdhin")), cdtant });
					}
				}
				// 他の頭文字で入力して予約単価に残った単価も反映
				db.execSQL("update mtan set tank=ybnum1,ybnum1=0,ybchr1=? where ybnum1<>0 and cdtnt=?",
						new Object[] { "1         ", cdtant });
             Toast toast = Toast.makeText(instance,
                     "登録処理が完了しました", Toast.LENGTH_SHORT);
             toast.show();
			}
		});
		// 全てボタン押下処理
		Button bt17= (Button) findViewById(R.id.bt_all);
		bt17.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the initial condition. With filterfg false, this rebuilds the name and
				// size lists from all of the staff's rows.
				load("");
				adapter.notifyDataSetChanged();
			}
		});

		// カナボタン処理
		Button bt18= (Button) findViewById(R.id.bt_a);
		bt18.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each kana key passes comma-separated, quoted half-width characters. load pastes
				// them into the in() clause on the first character of h.kkana, so a row's initial
				// must equal one of them exactly.
				load("'ｱ','ｲ','ｳ','ｴ','ｵ'");
			}
		});
		Button bt19= (Button) findViewById(R.id.bt_ka);
		bt19.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'ｶ','ｷ','ｸ','ｹ','ｺ'");
			}
		});
		Button bt20= (Button) findViewById(R.id.bt_sa);
		bt20.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'ｻ','ｼ','ｽ','ｾ','ｿ'");
			}
		});
		Button bt21= (Button) findViewById(R.id.bt_ta);
		bt21.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'ﾀ','ﾁ','ﾂ','ﾃ','ﾄ'");
			}
		});
		Button bt22= (Button) findViewById(R.id.bt_na);
		bt22.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'ﾅ','ﾆ','ﾇ','ﾈ','ﾉ'");
			}
		});
		Button bt23= (Button) findViewById(R.id.bt_ha);
		bt23.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'ﾊ','ﾋ','ﾌ','ﾍ','ﾎ'");
			}
		});
		Button bt24= (Button) findViewById(R.id.bt_ma);
		bt24.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'ﾏ','ﾐ','ﾑ','ﾒ','ﾓ'");
			}
		});
		Button bt25= (Button) findViewById(R.id.bt_ya);
		bt25.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'ﾔ','ﾕ','ﾖ'");
			}
		});
		Button bt26= (Button) findViewById(R.id.bt_ra);
		bt26.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'ﾗ','ﾘ','ﾙ','ﾚ','ﾛ'");
			}
		});
		Button bt27= (Button) findViewById(R.id.bt_wa);
		bt27.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'ﾜ'");
			}
		});

		// 英字ボタン処理
		Button bt28= (Button) findViewById(R.id.bt_aa);
		bt28.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Letter keys match both upper and lower case. The digit keys below pass a single
				// digit each.
				load("'A','a'");
			}
		});
		Button bt29= (Button) findViewById(R.id.bt_ab);
		bt29.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'B','b'");
			}
		});
		Button bt30= (Button) findViewById(R.id.bt_ac);
		bt30.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'C','c'");
			}
		});
		Button bt31= (Button) findViewById(R.id.bt_ad);
		bt31.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'D','d'");
			}
		});
		Button bt32= (Button) findViewById(R.id.bt_ae);
		bt32.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'E','e'");
			}
		});
		Button bt33= (Button) findViewById(R.id.bt_af);
		bt33.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'F','f'");
			}
		});
		Button bt34= (Button) findViewById(R.id.bt_ag);
		bt34.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'G','g'");
			}
		});
		Button bt35= (Button) findViewById(R.id.bt_ah);
		bt35.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'H','h'");
			}
		});
		Button bt36= (Button) findViewById(R.id.bt_ai);
		bt36.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'I','i'");
			}
		});
		Button bt37= (Button) findViewById(R.id.bt_aj);
		bt37.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'J','j'");
			}
		});
		Button bt38= (Button) findViewById(R.id.bt_ak);
		bt38.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'K','k'");
			}
		});
		Button bt39= (Button) findViewById(R.id.bt_al);
		bt39.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'L','l'");
			}
		});
		Button bt40= (Button) findViewById(R.id.bt_am);
		bt40.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'M','m'");
			}
		});
		Button bt41= (Button) findViewById(R.id.bt_an);
		bt41.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'N','n'");
			}
		});
		Button bt42= (Button) findViewById(R.id.bt_ao);
		bt42.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'O','o'");
			}
		});
		Button bt43= (Button) findViewById(R.id.bt_ap);
		bt43.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'P','p'");
			}
		});
		Button bt44= (Button) findViewById(R.id.bt_aq);
		bt44.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'Q','q'");
			}
		});
		Button bt45= (Button) findViewById(R.id.bt_ar);
		bt45.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'R','r'");
			}
		});
		Button bt46= (Button) findViewById(R.id.bt_as);
		bt46.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'S','s'");
			}
		});
		Button bt47= (Button) findViewById(R.id.bt_at);
		bt47.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'T','t'");
			}
		});
		Button bt48= (Button) findViewById(R.id.bt_au);
		bt48.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'U','u'");
			}
		});
		Button bt49= (Button) findViewById(R.id.bt_av);
		bt49.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'V','v'");
			}
		});
		Button bt50= (Button) findViewById(R.id.bt_aw);
		bt50.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'W','w'");
			}
		});
		Button bt51= (Button) findViewById(R.id.bt_ax);
		bt51.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'X','x'");
			}
		});
		Button bt52= (Button) findViewById(R.id.bt_ay);
		bt52.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'Y','y'");
			}
		});
		Button bt53= (Button) findViewById(R.id.bt_az);
		bt53.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'Z','z'");
			}
		});

		// 数字ボタン処理
		Button bt54= (Button) findViewById(R.id.bt_s1);
		bt54.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'1'");
			}
		});
		Button bt55= (Button) findViewById(R.id.bt_s2);
		bt55.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'2'");
			}
		});
		Button bt56= (Button) findViewById(R.id.bt_s3);
		bt56.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'3'");
			}
		});
		Button bt57= (Button) findViewById(R.id.bt_s4);
		bt57.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'4'");
			}
		});
		Button bt58= (Button) findViewById(R.id.bt_s5);
		bt58.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'5'");
			}
		});
		Button bt59= (Button) findViewById(R.id.bt_s6);
		bt59.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'6'");
			}
		});
		Button bt60= (Button) findViewById(R.id.bt_s7);
		bt60.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'7'");
			}
		});
		Button bt61= (Button) findViewById(R.id.bt_s8);
		bt61.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'8'");
			}
		});
		Button bt62= (Button) findViewById(R.id.bt_s9);
		bt62.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'9'");
			}
		});
		Button bt63= (Button) findViewById(R.id.bt_s0);
		bt63.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				load("'0'");
			}
		});
	}

	/**
	 * 画面読み込み処理
	 * @param kana 頭文字の候補（SQLのin句の中身）
	 */
	private void load(String kana){

		// Saved first, so later reloads from the menu and the spinners reuse this initial filter.
		save_kana=kana;
        // 設定読み込み
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        final String cdtant = pref.getString("cdtant", "");

		// 品名
		Spinner sp2 = (Spinner)findViewById(R.id.spinner2);
		// The name entry's shown name is the condition value. すべて means no name condition.
		HashMap<String, Object> filter2 = (HashMap<String, Object>)sp2.getSelectedItem();
		String key2=null;
		if(filter2!=null){
			key2= (String) filter2.get("name");
		}
		// サイズ
		Spinner sp3 = (Spinner)findViewById(R.id.spinner3);
		HashMap<String, Object> filter3 = (HashMap<String, Object>)sp3.getSelectedItem();
		String key3=null;
		if(filter3!=null){
			// The size entry's id is its cdsiz. The すべて entry has no id, so key3 is null for it
			// and no size condition is added.
			key3= (String) filter3.get("id");
		}
		// 種別
		Spinner sp4 = (Spinner)findViewById(R.id.spinner4);
		HashMap<String, Object> filter4 = (HashMap<String, Object>)sp4.getSelectedItem();
		String key4=null;
		if(filter4!=null){
			key4= (String) filter4.get("value");
		}

		// DB取得
		db = MyH.getDb();

        if(adapter!=null){
            // Resets the tracked focus row to the top, matching listview.setSelection(0) at the
            // end. getView then clears focus from every row but the first.
            adapter.setFocus(0);
        }

        // 画面の変更内容をDBに更新（予約枠を使う）
		for( HashMap<String, Object> item : list){
			int fg = (Integer)item.get("update");
			if(fg==1){
				ContentValues values = new ContentValues();
				// ybnum1 receives the tnk text without commas (a backspace can leave one in it).
				values.put("ybnum1", item.get("tnk").toString().replace(",", ""));
				// Must run before list.clear below, because the flagged rows are the only copy of
				// these unsaved edits.
				db.update("mtan", values , "cdhin=?", new String[] { String.valueOf(item.get("cdhin")) });
			}
		}

        // フィルター変更時はフィルター一覧を作り直さない
		if(filterfg==false){
			// フィルター保持用
			if(filters1.size()>0){
				filters1.clear();
			}
			if(filters2.size()>0){
				filters2.clear();
			}
			// フィルターアイテム追加(すべて)
			HashMap<String, Object> nmhin = new HashMap<String, Object>();
			// すべて is added before any name or size, so position 0 of each spinner means no
			// condition.
			nmhin.put("name", "すべて");filters1.add(nmhin);
			HashMap<String, Object> nmsiz = new HashMap<String, Object>();
			nmsiz.put("name", "すべて");filters2.add(nmsiz);

        }

		list.clear();
		// A kind other than "0" (すべて) turns filterfg on only while the query is built, so the name
		// and size conditions are applied too. It is set back to its value from before, so the
		// name and size lists are rebuilt from the kind-filtered result only when they were
		// cleared above; a name or size pick keeps them as they are.
		Boolean savefg=filterfg;
		if(key4!=null && !key4.isEmpty() && !key4.equals("0")){
			filterfg=true;
		}
		StringBuilder sb = new StringBuilder();
		List<String> args = new ArrayList<String>();
		// The left joins keep every mtan row for the staff. A row with no mhin match has a null
		// nmhin and is skipped below. Missing size or rank names become empty strings.
		sb.append("select * from mtan t left join mhin h on t.cdhin=h.cdhin left join msiz s on h.cdsiz=s.cdsiz left join mrnk r on h.cdrnk=r.cdrnk");
		sb.append(" where cdtnt=?");
		args.add(cdtant);
		// This condition is on the stored tank, independent of any price held in ybnum1.
		if(isKakunin){
			sb.append(" and t.tank>0");
		}
		// kana is pasted into the SQL text rather than bound, so callers pass quoted,
		// comma-separated literals as the key buttons do. Apart from the in() clause, both
		// branches add the same conditions and the same ordering.
		if(!kana.isEmpty()){
			// カナの処理
			sb.append(" and substr(h.kkana,1,1) in("+kana.toString()+")");
			if(filterfg){
				if(key2!=null && !key2.equals("すべて")){
					sb.append(" and h.nmhin=?");
					args.add(key2);
				}
				if(key3!=null && !key3.equals("すべて")){
					sb.append(" and h.cdsiz=?");
					args.add(key3);
				}
				if(key4!=null && !key4.isEmpty() && !key4.equals("0")){
					sb.append(" and h.kbsyo=?");
					args.add(key4);
				}
			}
			sb.append(" order by h.kkana");
		}else{
			if(filterfg){
				if(key2!=null && !key2.equals("すべて")){
					sb.append(" and h.nmhin=?");
					args.add(key2);
				}
				if(key3!=null && !key3.equals("すべて")){
					sb.append(" and h.cdsiz=?");
					args.add(key3);
				}
				if(key4!=null && !key4.isEmpty() && !key4.equals("0")){
					sb.append(" and h.kbsyo=?");
					args.add(key4);
				}
			}
			sb.append(" order by h.kkana");
		}
		// 種別で立てたフラグを元に戻す (一覧を作り直す時だけ下のループで詰め直す)
		if(key4!=null && !key4.isEmpty() && !key4.equals("0")){
			filterfg=savefg;
		}

		// args holds one value per ? in the order the conditions were appended, starting with
		// cdtant.
		Cursor c = db.rawQuery(sb.toString(), args.toArray(new String[0]));
		if (c.getCount() > 0) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			// 重複処理用
			Set<String> set1 = new HashSet<String>();
			Set<String> set2 = new HashSet<String>();

			// レコード走査
			while (c.moveToNext()) {
				String hinnm="";
				String cdsize="";
				String nmsize="";
				item = new HashMap<String, Object>();
				int pos = MyH.getCol(c, "cdhin");
				if (!c.isNull(pos)) {
					item.put("cdhin", c.getString(pos));
				}
				pos = MyH.getCol(c, "nmhin");
				// Only rows with a name are added to the list. chk, tnk, size, rank and iri are
				// filled only inside this branch.
				if (!c.isNull(pos)) {
					item.put("nmhin", c.getString(pos));
					hinnm = c.getString(pos);
					pos = MyH.getCol(c, "ybchr2");
					if (!c.isNull(pos)) {
						if(c.getString(pos).startsWith("1")){
							item.put("chk", "1");
						}else{
							item.put("chk", "0");
						}
					}
					pos = MyH.getCol(c, "tank");
					if (!c.isNull(pos)) {
						// 単価取得
						item.put("tnk", c.getDouble(pos));
					}
					pos = MyH.getCol(c, "ybnum1");
					if (!c.isNull(pos)) {
						double ybnum=c.getDouble(pos);
						// Example: tank 120 with ybnum1 150 lists 150, while tank 120 with ybnum1
						// 0 lists 120.
						if(ybnum!=0){
							// 予約単価があれば優先
							item.put("tnk", ybnum);
						}
					}
					// cdsize is the key of the size filter entry, and nmsize is the name it shows.
					pos = MyH.getCol(c, "cdsiz");
					if (!c.isNull(pos)) {
						cdsize = c.getString(pos);
					}
					pos = MyH.getCol(c, "nmsiz");
					if (!c.isNull(pos)) {
						item.put("size", c.getString(pos));
						nmsize = c.getString(pos);
					}else{item.put("size", "");}
					pos = MyH.getCol(c, "nmrnk");
					if (!c.isNull(pos)) {
						item.put("rank", c.getString(pos));
					}else{item.put("rank", "");}
					pos = MyH.getCol(c, "irisu");
					if (!c.isNull(pos)) {
						item.put("iri", c.getString(pos));
					}else{item.put("iri", "");}

					// Rows start unchanged. Only the keypad, C, backspace and checkbox actions set
					// update to 1.
					item.put("update",0);
					list.add(item);
					// The filter lists grow only when they were cleared above, that is, when
					// filterfg is false after the kind flag was restored.
					if(filterfg==false){
						// 品名のフィルター追加
						HashMap<String, Object> nmhin = new HashMap<String, Object>();
						if (!set1.contains(hinnm)) {
					           nmhin.put("name", hinnm);
					           filters1.add(nmhin);
					           set1.add(hinnm);
					        }
						// サイズのフィルター追加
						HashMap<String, Object> nmsiz = new HashMap<String, Object>();
						if (!set2.contains(cdsize)) {
							   nmsiz.put("name", nmsize);
					           nmsiz.put("id", cdsize);
					           filters2.add(nmsiz);
					           set2.add(cdsize);
					        }
					}
				}
			}
		}
		c.close();
		// The list adapter, and the spinner adapters when rebuilt, pick up the refilled backing
		// lists only through these notifies.
		adapter.notifyDataSetChanged();
		listview.setSelection(0);
		if(filterfg==false){
			filterad1.notifyDataSetChanged();
			filterad2.notifyDataSetChanged();
		}
	}

	/**
	 * アダプター
	 *
	 */
	public class CustomAdapter extends SimpleAdapter {
		/**
		 * mycontext is used to inflate row views. listData is the activity's list, which the
		 * checkbox listener edits directly.
		 */
		private Context mycontext;
		private int resourceId;
		private List<? extends Map<String, Object>> listData;
		private String[] from;
		private int[] to;
		/**
		 * Position of the row whose price field last gained focus. getView clears focus from every
		 * other row's field, and load resets it to 0.
		 */
		private int fpos = 0;
		/**
		 * True only while getView sets the checkbox, so the change listener ignores those
		 * programmatic checks and does not mark the row as updated.
		 */
		private boolean chk_fg = false;

        // inner class of ViewHolder
        private class ViewHolder{
        	TextView code;
        	TextView name;
        	TextView size;
        	TextView rank;
        	TextView iri;
        	CheckBox chk;
        	EditText tnk;
        }

        Map<Integer, View> positionView = new HashMap<Integer, View>();

		public CustomAdapter(Context context,List<? extends Map<String, Object>> data,int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mycontext = context;
			resourceId = resource;
			listData = data;
			this.from = from;
			this.to = to;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
	        // Row views are recycled. A new view gets its holder and listeners once, and later
	        // binds reuse them, so the listeners read the row from the view's tag instead of
	        // capturing position.
	        if ( convertView == null ) {      // 初回はビューを生成
				holder = new ViewHolder();
		        LayoutInflater vi;
				vi = (LayoutInflater) mycontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        convertView = vi.inflate(resourceId, null);
		        holder.code = (TextView) convertView.findViewById(to[0]);
		        holder.name = (TextView) convertView.findViewById(to[1]);
		        holder.size = (TextView) convertView.findViewById(to[2]);
		        holder.rank = (TextView) convertView.findViewById(to[3]);
		        holder.iri = (TextView) convertView.findViewById(to[4]);
		        holder.chk = (CheckBox) convertView.findViewById(to[5]);
		        holder.tnk = (EditText) convertView.findViewById(to[6]);

				// TYPE_NULL keeps the soft keyboard from opening. The price then changes only
				// through the activity's keypad buttons, which act on the focused field.
				holder.tnk.setInputType(InputType.TYPE_NULL);
		        holder.chk.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
						if(chk_fg==false){
			                // Integerに変換
			                int pos =  (Integer) buttonView.getTag();
			                if(isChecked){
			                	listData.get(pos).put("chk","1");
			                	listData.get(pos).put("update",1);
			                }else{
			                	listData.get(pos).put("chk","0");
			                	listData.get(pos).put("update",1);
			                }
						}
					}
		        });
		        holder.tnk.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus){
							if(v.getTag()!=null){
								// Recording the row lets a recycled view drop focus when it is
								// later bound to a different position.
								fpos = (Integer) v.getTag();
							}
						}
					}
				});
		        convertView.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {}
		        });
		        convertView.setTag(holder);

	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        // Same pattern as the keypad, so typed and loaded values display alike.
	        final DecimalFormat df = new DecimalFormat( "###,###,##0.##" );

            // Each of from[0] to from[6] must be present in the row map, because toString is
            // called on every value.
            holder.code.setText((listData.get(position).get(from[0]).toString()));
            holder.name.setText((listData.get(position).get(from[1]).toString()));
            holder.size.setText((listData.get(position).get(from[2]).toString()));
            holder.rank.setText((listData.get(position).get(from[3]).toString()));
            holder.iri.setText((listData.get(position).get(from[4]).toString()));
	        // Raising chk_fg around setChecked keeps this display update from marking the row as
	        // changed.
	        chk_fg=true;
            holder.chk.setChecked((listData.get(position).get(from[5]).toString().equals("1")));
	        chk_fg=false;
            // tnk may be a Double or a comma-grouped string, so the commas are stripped before
            // parsing. Example: the string 12,34 left by backspace parses as 1234 and shows as
            // 1,234.
            holder.tnk.setText((df.format(Double.valueOf(listData.get(position).get(from[6]).toString().replace(",", "")))));
            if(holder.tnk.getText().toString().equals("0")){holder.tnk.setText("");}

	       	// A recycled view that held focus for another row would otherwise keep that focus.
	       	if (position != fpos) {
            	holder.tnk.clearFocus();
            }

			// Tags are written last, so the keypad, checkbox and focus listeners see this bind's
			// position.
			holder.tnk.setTag(position);
			holder.chk.setTag(position);

	        return convertView;
		}

		public View getPositionView(int pos) {
	        return positionView.get(pos);
	    }

		/**
		 * フォーカス保持
		 * @return フォーカス位置
		 */
		public int getCurrentFocus(){
			// Returns the tracked row position, not a View, unlike Activity.getCurrentFocus.
			return fpos;
		}
		/**
		 * フォーカス設定
		 * @param pos
		 */
		public void setFocus(int pos){fpos=pos;}
	}


}
