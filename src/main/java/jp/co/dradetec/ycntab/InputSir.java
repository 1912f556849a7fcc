/*
 * Drives purchase (tsrt) entry through Android dialogs. InputSir builds the keypad entry dialog,
 * Search fills one shared result list with products or suppliers, chkError validates the fields,
 * and Tork inserts or updates the row inside a transaction. After a save, update() refreshes
 * whichever screen opened the dialog. Clicks, focus changes and list picks all go to one OnEvent,
 * which reaches the dialogs through the "this", "next", "input" and "type" keys held in view tags.
 * The field id chooses between insert, update and delete. setContext and loadSizRnk must run
 * before InputSir or Search, and the lookup and check methods need input to exist.
 */
package jp.co.dradetec.ycntab;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 仕入(tsrt)の入力・変更・削除・検索・残数表示のダイアログ
 */
public class InputSir {

	/**
	 * One handler, built with this instance, is attached as the click, focus-change and item-click
	 * listener in the entry, search, error and remaining-stock dialogs.
	 */
	private OnEvent onevent = new OnEvent(this);
	/**
	 * Used for every Dialog, preference read and resource lookup. update() also inspects its class
	 * to pick the screen to refresh, so setContext must be called before any dialog is opened.
	 */
	private Context mcontext;
	/**
	 * The current entry dialog. Every findViewById in the lookup, check and save methods goes
	 * through it, so those methods only work after InputSir has created it. Each InputSir call
	 * replaces it with a new Dialog.
	 */
	public Dialog input;
	/**
	 * Rank choices behind sp_rnk. Index 0 is always the blank entry added by loadSizRnk, so
	 * spinner position 0 means no rank.
	 */
	private ArrayList<HashMap<String, Object>> rnks;
	/**
	 * Size choices behind sp_size and behind the size filter in Search. The filter copy starts at
	 * index 1 to leave out the blank entry.
	 */
	private ArrayList<HashMap<String, Object>> sizs;
	/**
	 * 検索リスト (searchad がこのリストを持つので作り直さない)
	 */
	private ArrayList<HashMap<String, Object>> searchs = new ArrayList<HashMap<String, Object>>();
	/**
	 * Recreated by Search for each search dialog, with the column keys of the chosen type. getHin
	 * and getSir call notifyDataSetChanged on it, so Search must have run before either of them.
	 */
	private SimpleAdapter searchad;
	/**
	 * 検索ダイアログ (商品検索の品名・サイズの絞込みに使う)
	 */
	private Dialog search;
	/**
	 * 最後に押した検索キー
	 */
	private String save_kana = "";
	/**
	 * 変更中の行のid、新規は-1
	 */
	private int id;

	/**
	 * Database handle taken once when the object is constructed and used for all queries and
	 * writes in this class.
	 */
	private SQLiteDatabase db = MyH.getDb();

	/**
	 * Needed before any method that opens a dialog or reads preferences. loadSizRnk only touches
	 * the database.
	 */
	public void setContext(Context context) {
		mcontext = context;
	}

	/**
	 * サイズ・ランクをロード
	 */
	public void loadSizRnk() {
		// 先頭は空白 (サイズなし)
		sizs = new ArrayList<HashMap<String, Object>>();
		// The blank first row lets the spinner show no size. Its blank code is what Tork turns
		// into a SQL null for cdsiz.
		HashMap<String, Object> siz = new HashMap<String, Object>();
		siz.put("cdsiz", "");
		siz.put("nmsiz", " ");
		sizs.add(siz);
		Cursor c = db.rawQuery("select * from msiz",null);
		while(c.moveToNext()) {
			HashMap<String, Object> siz1 = new HashMap<String, Object>();
			siz1.put("cdsiz", c.getString(MyH.getCol(c, "cdsiz")));
			// An empty name is shown as a single space, the same placeholder the blank row uses.
			siz1.put("nmsiz", c.getString(MyH.getCol(c, "nmsiz")).isEmpty()?" ":c.getString(MyH.getCol(c, "nmsiz")));
			sizs.add(siz1);
		}
		c.close();

		// 先頭は空白 (ランクなし)
		rnks = new ArrayList<HashMap<String, Object>>();
		// Rank list built the same way: a blank row first, then every mrnk row, with empty names
		// shown as a space.
		HashMap<String, Object> rnk = new HashMap<String, Object>();
		rnk.put("cdrnk", "");
		rnk.put("nmrnk", " ");
		rnks.add(rnk);
		c = db.rawQuery("select * from mrnk",null);
		while(c.moveToNext()) {
			HashMap<String, Object> rnk1 = new HashMap<String, Object>();
			rnk1.put("cdrnk", c.getString(MyH.getCol(c, "cdrnk")));
			rnk1.put("nmrnk", c.getString(MyH.getCol(c, "nmrnk")).isEmpty()?" ":c.getString(MyH.getCol(c, "nmrnk")));
			rnks.add(rnk1);
		}
		c.close();
	}

	/**
	 * 残数一覧 (null:担当の全商品、map:その商品)
	 */
	public void ZansuList(HashMap<String, Object> map) {
		// Lists remaining quantities for products held by the staff code stored under "cdtant" in
		// the default preferences. A null map lists every such product; a map restricts the list
		// to its "cdhin".
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mcontext);
		String cdtant = p.getString("cdtant","");
		DecimalFormat df = new DecimalFormat("###,###,##0.##");

		// 残数 = 在庫 - 注文(未売上) - 未送信の売上 + 未送信の仕入 (GridViewSir と同じ)
		StringBuilder sql = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		// zan adds both quantity columns of mtnat per product. The three subqueries bring in
		// unsent sales, unsent purchases and open orders per product, counting only rows whose
		// ybchr1 starts with the staff code. These are combined with zan in Java below.
		sql.append("select t.cdhin,h.nmhin,s.nmsiz,r.nmrnk,sum(t.suryo)+sum(t.suryoj) as zan,u.suuri,sr.susir,j.suurij from mtnat t ");
		sql.append("left join mhin h on t.cdhin=h.cdhin ");
		sql.append("left join msiz s on h.cdsiz=s.cdsiz ");
		sql.append("left join mrnk r on h.cdrnk=r.cdrnk ");
		// Placeholders are bound in the order they appear, so each args.add follows its own
		// append: three prefix matches on ybchr1, then t.cdtant, then the optional product code.
		sql.append("left join (select cdhin,sum(suryo) as suuri from turi where sendzai=0 and ybchr1 like ? || '%' group by cdhin) u on u.cdhin=t.cdhin ");
		args.add(cdtant);
		sql.append("left join (select cdhin,sum(suryo) as susir from tsrt where sendzai=0 and ybchr1 like ? || '%' group by cdhin) sr on sr.cdhin=t.cdhin ");
		args.add(cdtant);
		sql.append("left join (select cdhin,sum(suryo) as suurij from turij where uriid=0 and ybchr1 like ? || '%' group by cdhin) j on j.cdhin=t.cdhin ");
		args.add(cdtant);
		// Products that have no mhin row are dropped here, because the left join leaves nmhin null
		// for them.
		sql.append("where h.nmhin is not null and t.cdtant=?");
		args.add(cdtant);
		// 在庫・売上・仕入は品番ごとに集計しているので品番で絞る
		if(map!=null) {
			sql.append(" and t.cdhin=?");
			// The map must contain "cdhin". A missing key fails when toString is called on it.
			args.add(map.get("cdhin").toString());
		}
		sql.append(" group by t.cdhin order by t.cdhin");

		ArrayList<HashMap<String, Object>> zans = new ArrayList<HashMap<String, Object>>();
		Cursor c = db.rawQuery(sql.toString(), args.toArray(new String[0]));
		while(c.moveToNext()) {
			HashMap<String, Object> zan = new HashMap<String, Object>();
			zan.put("cdhin", c.getString(MyH.getCol(c, "cdhin")));
			zan.put("nmhin", c.getString(MyH.getCol(c, "nmhin")));
			zan.put("nmsiz", c.getString(MyH.getCol(c, "nmsiz")));
			zan.put("nmrnk", c.getString(MyH.getCol(c, "nmrnk")));
			// Example: mtnat total 10, unsent sales 3, unsent purchases 5 and open orders 2 give
			// 10 - 3 + 5 - 2 = 10. The pattern groups thousands and keeps up to two decimals, so
			// 1234.5 shows as 1,234.5.
			zan.put("zan", df.format(c.getDouble(MyH.getCol(c, "zan"))-c.getDouble(MyH.getCol(c, "suuri"))
					+c.getDouble(MyH.getCol(c, "susir"))-c.getDouble(MyH.getCol(c, "suurij"))));
			zans.add(zan);
		}
		c.close();

		final Dialog zansu = new Dialog(mcontext);
		zansu.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SimpleAdapter ad;
		// Landscape uses the y layouts and portrait the t layouts. Both bind the same five keys to
		// the same view ids.
		if(getOrientation()==Configuration.ORIENTATION_LANDSCAPE) {
			zansu.setContentView(R.layout.activity_zansulisty);
			ad = new SimpleAdapter(mcontext,zans,R.layout.activity_zansuitemy,new String[]{"cdhin","nmhin","nmsiz","nmrnk","zan"},
					new int[]{R.id.tv_cdhin,R.id.tv_nmhin,R.id.tv_nmsiz,R.id.tv_nmrnk,R.id.tv_zan});
		} else {
			zansu.setContentView(R.layout.activity_zansulistt);
			ad = new SimpleAdapter(mcontext,zans,R.layout.activity_zansuitemt,new String[]{"cdhin","nmhin","nmsiz","nmrnk","zan"},
					new int[]{R.id.tv_cdhin,R.id.tv_nmhin,R.id.tv_nmsiz,R.id.tv_nmrnk,R.id.tv_zan});
		}
		ListView listview = (ListView)zansu.findViewById(R.id.listView1);
		listview.setAdapter(ad);
		// The close button carries its own dialog under "this" in the shared tag format used by
		// every dialog here.
		Button bt = (Button) zansu.findViewById(R.id.button2);
		bt.setOnClickListener(onevent);
		HashMap<String,Object> tag = new HashMap<String,Object>();
		tag.put("this", zansu);
		bt.setTag(tag);
		zansu.show();
	}

	/**
	 * 仕入先名を取得する
	 */
	public boolean getNmSir(String code) {
		// Returns true only when code is non-empty and msir has a row with that cdsir; nmsir1 is
		// then shown in tv_sir.
		boolean ret = false;
		TextView tv = (TextView) input.findViewById(R.id.tv_sir);
		// Cleared first, so an empty or unknown code never leaves the previous supplier's name on
		// screen.
		tv.setText(null);
		if(!code.isEmpty()) {
			Cursor c = db.rawQuery("select nmsir1 from msir where cdsir=?",new String[]{code});
			if(c.moveToNext()) {
				tv.setText(c.getString(0));
				ret = true;
			}
			c.close();
		}
		return ret;
	}

	/**
	 * 商品名を取得する
	 */
	public boolean getNmHin(String code) {
		// Same pattern as getNmSir against mhin. tv_hin is cleared, then filled with nmhin when
		// the code exists. The result tells chkError whether the product code is valid.
		boolean ret = false;
		TextView tv = (TextView) input.findViewById(R.id.tv_hin);
		tv.setText(null);
		if(!code.isEmpty()) {
			Cursor c = db.rawQuery("select nmhin from mhin where cdhin=?",new String[]{code});
			if(c.moveToNext()) {
				tv.setText(c.getString(0));
				ret = true;
			}
			c.close();
		}
		return ret;
	}

	/**
	 * 検索キーの頭文字 (1文字ずつ)、該当なしは空
	 */
	private String[] getKey(String kana) {
		// Maps the label of the pressed search key to the first characters to match. A kana row
		// label returns that row's kana one per element, a letter returns its upper and lower
		// case, and a digit returns itself. Kana rows are checked first, then A to Z, then the
		// digits, and the first match wins.
		String[][] kanas = {{"ア","ｱｲｳｴｵ"},{"カ","ｶｷｸｹｺ"},{"サ","ｻｼｽｾｿ"},
				{"タ","ﾀﾁﾂﾃﾄ"},{"ナ","ﾅﾆﾇﾈﾉ"},{"ハ","ﾊﾋﾌﾍﾎ"},
				{"マ","ﾏﾐﾑﾒﾓ"},{"ヤ","ﾔﾕﾖ"},{"ラ","ﾗﾘﾙﾚﾛ"},{"ワ","ﾜ"}};
		for(String[] k : kanas) {
			if(kana.contains(k[0])) {
				// split("") yields one string per character, so the カ row gives a five-element
				// array.
				return k[1].split("");
			}
		}
		// 英字は大文字・小文字とも
		for(char a='A' ; a<='Z' ; a++) {
			// Only upper-case letters are looked for in the label. The lower-case form is added so
			// that readings starting with either case match.
			if(kana.indexOf(a)>=0) {
				return new String[]{String.valueOf(a), String.valueOf(Character.toLowerCase(a))};
			}
		}
		for(char n : "1234567890".toCharArray()) {
			if(kana.indexOf(n)>=0) {
				return new String[]{String.valueOf(n)};
			}
		}
		// Any label that matches nothing, such as the "" passed when Search opens, returns an
		// empty array, and the caller then applies no initial filter.
		return new String[0];
	}

	/**
	 * 商品リストを取得する (検索ダイアログの品名・サイズで絞込み)
	 */
	public void getHin(String kana) {
		// Remembered so the name and size filter spinners can re-run the search with the same
		// initial when their selection changes.
		save_kana = kana;
		String[] s = getKey(kana);
		// Cleared in place rather than replaced, because searchad was built on this same list
		// object.
		searchs.clear();
		StringBuilder sql = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		// "where 1=1" lets every later condition be appended with a leading "and".
		sql.append("select * from mhin where 1=1");
		// 頭文字1文字ごとに ? を1つ
		if(s.length>0) {
			// Example: the カ key gives five characters, so the clause becomes substr(kkana,1,1)
			// in(?,?,?,?,?) and the five characters are bound in that order.
			sql.append(" and substr(kkana,1,1) in("+TextUtils.join(",", Collections.nCopies(s.length, "?"))+")");
			Collections.addAll(args, s);
		}
		@SuppressWarnings("unchecked")
		HashMap<String,Object> f2 = (HashMap<String, Object>) ((Spinner) search.findViewById(R.id.spinner2)).getSelectedItem();
		// Position 0 of the name spinner is the すべて entry, which adds no condition; any other
		// entry must match nmhin exactly.
		if(f2!=null && !f2.get("name").equals("すべて")) {
			sql.append(" and nmhin=?");
			args.add(f2.get("name").toString());
		}
		// すべては "id" を持たない
		@SuppressWarnings("unchecked")
		HashMap<String,Object> f3 = (HashMap<String, Object>) ((Spinner) search.findViewById(R.id.spinner3)).getSelectedItem();
		// A chosen size must match mhin.cdsiz exactly. The blank size row is never offered here,
		// because Search copies sizs starting at index 1.
		if(f3!=null && f3.get("id")!=null) {
			sql.append(" and cdsiz=?");
			args.add(f3.get("id").toString());
		}
		sql.append(" order by cdhin");
		// The order of args matches the placeholders: initials first, then name, then size.
		Cursor c = db.rawQuery(sql.toString(),args.toArray(new String[0]));
		while(c.moveToNext()) {
			HashMap<String, Object> hin = new HashMap<String, Object>();
			hin.put("cdhin", c.getString(MyH.getCol(c, "cdhin")));
			hin.put("nmhin", c.getString(MyH.getCol(c, "nmhin")));
			hin.put("cdsiz", c.getString(MyH.getCol(c, "cdsiz")));
			hin.put("cdrnk", c.getString(MyH.getCol(c, "cdrnk")));
			hin.put("irisu", c.getString(MyH.getCol(c, "irisu")));
			searchs.add(hin);
		}
		c.close();
		// Tells the list bound to searchad to redraw from the refilled list.
		searchad.notifyDataSetChanged();
	}

	/**
	 * 仕入先リストを取得する
	 */
	public void getSir(String kana) {
		// Same initial matching as getHin, but on the first character of nmsirk and with no extra
		// filters. The key array itself is passed as the bind arguments; when it is empty the
		// query has no placeholders, so the two stay consistent.
		String[] s = getKey(kana);
		searchs.clear();
		String sql;
		if(s.length>0) {
			sql = "select * from msir where substr(nmsirk,1,1) in("+TextUtils.join(",", Collections.nCopies(s.length, "?"))+") order by cdsir";
		} else {
			sql = "select * from msir order by cdsir";
		}
		Cursor c = db.rawQuery(sql,s);
		while(c.moveToNext()) {
			HashMap<String, Object> sir = new HashMap<String, Object>();
			sir.put("cdsir", c.getString(MyH.getCol(c, "cdsir")));
			// Stored under "nmsir" because that is the key the supplier search adapter binds to
			// textView2.
			sir.put("nmsir", c.getString(MyH.getCol(c, "nmsir1")));
			searchs.add(sir);
		}
		c.close();
		searchad.notifyDataSetChanged();
	}

	/**
	 * サイズを選択する
	 */
	public void getSize(String cd) {
		// Selects the sizs row whose cdsiz equals cd; the spinner's listener then copies that code
		// into et_size. When nothing matches, including a null cd (equals(null) is false),
		// position 0 is selected and et_size is emptied.
		Spinner sp = (Spinner) input.findViewById(R.id.sp_size);
		for(int i=0 ; i<sizs.size() ; i++) {
			if(sizs.get(i).get("cdsiz").toString().equals(cd)) {
				sp.setSelection(i);
				return;
			}
		}
		sp.setSelection(0);
		EditText et = (EditText) input.findViewById(R.id.et_size);
		et.setText("");
	}

	/**
	 * ランクを選択する
	 */
	public void getRank(String cd) {
		// Same as getSize for ranks: a matching rnks row is selected, otherwise the blank row is
		// selected and et_rnk is emptied.
		Spinner sp = (Spinner) input.findViewById(R.id.sp_rnk);
		for(int i=0 ; i<rnks.size() ; i++) {
			if(rnks.get(i).get("cdrnk").toString().equals(cd)) {
				sp.setSelection(i);
				return;
			}
		}
		sp.setSelection(0);
		EditText et = (EditText) input.findViewById(R.id.et_rnk);
		et.setText("");
	}

	/**
	 * 金額を再計算する
	 */
	public void cal(String tnk, String su) {
		// The amount is unit price times quantity in BigDecimal, so decimal input multiplies
		// exactly: 1.1 × 3 gives 3.3 with no binary rounding. Either field empty clears the
		// amount. Text that is not a number makes the BigDecimal constructor throw
		// NumberFormatException.
		TextView tv = (TextView) input.findViewById(R.id.tv_kn);
		if(tnk.isEmpty()||su.isEmpty()) {
			tv.setText(null);
		} else {
			BigDecimal k = new BigDecimal(tnk).multiply(new BigDecimal(su));
			MyH.setText(tv, k.toString());
		}
	}

	/**
	 * エラーチェック
	 * @return エラー：true
	 */
	public boolean chkError() {
		// Collects one message per failed field and shows them all in one error dialog. Supplier
		// and product are checked by lookup, which also refreshes their name labels. An empty unit
		// price is not an error and is set to 0; an empty quantity is an error.
		EditText edsir = (EditText) input.findViewById(R.id.et_sir);
		EditText edhin = (EditText) input.findViewById(R.id.et_hin);
		EditText edtnk = (EditText) input.findViewById(R.id.et_tnk);
		EditText edsu = (EditText) input.findViewById(R.id.et_su);

		ArrayList<HashMap<String, Object>> errors = new ArrayList<HashMap<String, Object>>();
		if(!getNmSir(edsir.getText().toString())) {
			HashMap<String, Object> e = new HashMap<String, Object>();
			e.put("msg", "仕入先が不適切です。");
			errors.add(e);
		}
		if(!getNmHin(edhin.getText().toString())) {
			HashMap<String, Object> e = new HashMap<String, Object>();
			e.put("msg", "商品が不適切です。");
			errors.add(e);
		}
		// 単価なしは0
		if(edtnk.getText().toString().isEmpty()) {
			edtnk.setText("0");
		}
		if(edsu.getText().toString().isEmpty()) {
			HashMap<String, Object> e = new HashMap<String, Object>();
			e.put("msg", "数量が不適切です。");
			errors.add(e);
		}

		// Recomputed even when there are errors, using the possibly defaulted price, so tv_kn
		// matches what Tork would save.
		cal(MyH.getText(edtnk),MyH.getText(edsu));

		// The return value is true exactly when this dialog has been shown.
		if(errors.size()>0) {
			final Dialog errordlg = new Dialog(mcontext);
			errordlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			errordlg.setContentView(R.layout.error);
			SimpleAdapter ad = new SimpleAdapter(mcontext,errors,R.layout.error_item,new String[]{"msg"},new int[]{R.id.textView1});
			ListView listview = (ListView)errordlg.findViewById(R.id.listView1);
			listview.setAdapter(ad);
			Button bt = (Button) errordlg.findViewById(R.id.button2);
			bt.setOnClickListener(onevent);
			HashMap<String,Object> tag = new HashMap<String,Object>();
			tag.put("this", errordlg);
			bt.setTag(tag);
			errordlg.show();
		}
		return errors.size()>0;
	}

	/**
	 * クリア (仕入先・商品は残す)
	 */
	public void Clear() {
		// 次は新規
		id = -1;
		((EditText) input.findViewById(R.id.et_su)).setText(null);
		((EditText) input.findViewById(R.id.et_tnk)).setText(null);
		((TextView) input.findViewById(R.id.tv_kn)).setText(null);
		((Button) input.findViewById(R.id.bt_teki)).setText(null);
		// Focus returns to the supplier field, the first in the Enter order, while the supplier
		// and product codes stay in place for the next line.
		input.findViewById(R.id.et_sir).requestFocus();
	}

	/**
	 * 登録
	 */
	public void Tork() {
		// Writes one tsrt row from the entry dialog. ybchr1 receives the staff code, the same
		// column that ZansuList matches by prefix.
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mcontext);
		String cdtant = p.getString("cdtant","");

		EditText edsir = (EditText) input.findViewById(R.id.et_sir);
		EditText edhin = (EditText) input.findViewById(R.id.et_hin);
		TextView tvhin = (TextView) input.findViewById(R.id.tv_hin);
		// getSelectedItem returns a HashMap from sizs or rnks, because both spinners use
		// SimpleAdapters over those lists.
		@SuppressWarnings("unchecked")
		HashMap<String,Object> siz = (HashMap<String, Object>) ((Spinner) input.findViewById(R.id.sp_size)).getSelectedItem();
		@SuppressWarnings("unchecked")
		HashMap<String,Object> rnk = (HashMap<String, Object>) ((Spinner) input.findViewById(R.id.sp_rnk)).getSelectedItem();
		EditText edsu = (EditText) input.findViewById(R.id.et_su);
		EditText edtnk = (EditText) input.findViewById(R.id.et_tnk);
		TextView tvkn = (TextView) input.findViewById(R.id.tv_kn);
		Button btteki = (Button) input.findViewById(R.id.bt_teki);

		// 空白のサイズ・ランクはnull、最後は新規なら仕入日・変更ならid
		Object[] args = {
				edsir.getText().toString(),
				edhin.getText().toString(),
				tvhin.getText().toString(),
				siz.get("cdsiz").toString().isEmpty()?null:siz.get("cdsiz").toString(),
				rnk.get("cdrnk").toString().isEmpty()?null:rnk.get("cdrnk").toString(),
				Double.valueOf(MyH.getText(edsu)),
				Double.valueOf(MyH.getText(edtnk)),
				Double.valueOf(MyH.getText(tvkn)),
				btteki.getText().toString(),
				cdtant,
				id==-1?String.format("%04d-%02d-%02d", MyH.year, MyH.month, MyH.day):id};

		// One args array serves both statements. For an insert its last value is the date
		// formatted as %04d-%02d-%02d from MyH.year, month and day, going into dysrt; for an
		// update it is the row id for "where id=?", and dysrt and sendzai keep their values.
		// chkError must pass first: it guarantees a quantity and fills an empty price with 0,
		// since Double.valueOf throws on an empty string.
		db.beginTransaction();
		if(id==-1) {
			// New rows start with sendzai=0, which is what makes them count as unsent purchases in
			// ZansuList.
			db.execSQL("insert into tsrt(cdsir,cdhin,nmhin,cdsiz,cdrnk,suryo,kntan,knuri,nmteki,ybchr1,dysrt,sendzai) "
					+ "values(?,?,?,?,?,?,?,?,?,?,?,0)", args);
		} else {
			db.execSQL("update tsrt set cdsir=?,cdhin=?,nmhin=?,cdsiz=?,cdrnk=?,suryo=?,kntan=?,knuri=?,nmteki=?,ybchr1=? "
					+ "where id=?", args);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		// Refreshes the screen that opened the dialog so it shows the saved row.
		update();
	}

	/**
	 * 削除
	 */
	public void delete() {
		// Only a row loaded by the edit overload, with id other than -1, can be deleted; for a new
		// entry nothing happens. The delete itself runs only from the confirm button of the
		// kakunin dialog.
		if(id!=-1) {
			final Dialog msg = new Dialog(mcontext);
			msg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			msg.setContentView(R.layout.kakunin);
			Button bt = (Button) msg.findViewById(R.id.button1);
			bt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					db.beginTransaction();
					// id is read when the button is pressed, not when the confirmation dialog was
					// built.
					db.execSQL("delete from tsrt where id=?",new Object[]{id});
					db.setTransactionSuccessful();
					db.endTransaction();
					update();
					msg.dismiss();
					// The entry dialog closes as well, since it now refers to a deleted row.
					input.dismiss();
				}
			});
			Button bt1 = (Button) msg.findViewById(R.id.button2);
			bt1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					msg.dismiss();
				}
			});
			msg.show();
		}
	}

	/**
	 * 開いている画面を更新
	 */
	private void update() {
		// The refresh is chosen by the exact class name of mcontext; any other context refreshes
		// nothing.
		if(mcontext.getClass().getName().equals("jp.co.dradetec.ycntab.ListViewSir")) {
			((ListViewSir)mcontext).update();
		} else if(mcontext.getClass().getName().equals("jp.co.dradetec.ycntab.GridViewSir")) {
			((GridViewSir)mcontext).reload();
		} else if(mcontext.getClass().getName().equals("jp.co.dradetec.ycntab.SirMainActivity")) {
			// メニューの追加は表示中のタブのグリッドを更新
			GridViewSir.instance.reload();
		}
	}

	/**
	 * 画面の向きを取得
	 */
	private int getOrientation() {
		Configuration config = mcontext.getResources().getConfiguration();
		return config.orientation;
	}

	/**
	 * 新規入力 (item:商品、メニューからはnull)
	 */
	public void InputSir(ItemSir item) {
		// Every new entry starts as an insert; the edit overload sets id afterwards.
		id = -1;
		input = new Dialog(mcontext);
		input.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(getOrientation()==Configuration.ORIENTATION_LANDSCAPE) {
			input.setContentView(R.layout.activity_sirinputy);
		} else {
			input.setContentView(R.layout.activity_sirinputt);
		}
		// Every keypad button gets this same tag map, holding the entry dialog under "this".
		HashMap<String,Object> tag = new HashMap<String,Object>();
		tag.put("this", input);
		// Each id must exist in both orientation layouts, otherwise findViewById returns null and
		// setOnClickListener fails.
		int[] bts = {R.id.button2, R.id.bt_sir, R.id.bt_hin, R.id.bt_p, R.id.bt_c, R.id.bt_bak, R.id.bt_ent,
				R.id.bt_del, R.id.bt_01, R.id.bt_02, R.id.bt_trk, R.id.bt_0, R.id.bt_1, R.id.bt_2, R.id.bt_3,
				R.id.bt_4, R.id.bt_5, R.id.bt_6, R.id.bt_7, R.id.bt_8, R.id.bt_9};
		for(int b : bts) {
			Button bt = (Button) input.findViewById(b);
			bt.setOnClickListener(onevent);
			bt.setTag(tag);
		}
		// The remark button opens its own small editor and copies the text back only on OK. The
		// text on the button is what Tork stores as nmteki.
		Button btteki = (Button) input.findViewById(R.id.bt_teki);
		btteki.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Button teki = (Button) v;
				final Dialog d = new Dialog(mcontext);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.tekiyo);
				final EditText ed = (EditText) d.findViewById(R.id.editText1);
				ed.setText(teki.getText());
				// Places the cursor after the existing text.
				ed.setSelection(ed.length());
				Button bt = (Button) d.findViewById(R.id.button1);
				bt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						teki.setText(ed.getText());
						d.dismiss();
					}
				});
				Button bt1 = (Button) d.findViewById(R.id.button2);
				bt1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						d.dismiss();
					}
				});
				d.show();
			}
		});

		// Both spinners are backed directly by sizs and rnks, so loadSizRnk must have run first.
		SimpleAdapter adsiz = new SimpleAdapter(mcontext,sizs,R.layout.spinner,new String[]{"nmsiz"}, new int[]{android.R.id.text1});
		adsiz.setDropDownViewResource(R.layout.spinner_dropdown);
		Spinner spsiz = (Spinner) input.findViewById(R.id.sp_size);
		spsiz.setAdapter(adsiz);
		// Picking a size writes its code into et_size, keeping the code field and the spinner in
		// step. The blank row writes an empty code.
		spsiz.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				((EditText) input.findViewById(R.id.et_size)).setText(item.get("cdsiz").toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		SimpleAdapter adrnk = new SimpleAdapter(mcontext,rnks,R.layout.spinner,new String[]{"nmrnk"},new int[]{android.R.id.text1});
		adrnk.setDropDownViewResource(R.layout.spinner_dropdown);
		Spinner sprnk = (Spinner) input.findViewById(R.id.sp_rnk);
		sprnk.setAdapter(adrnk);
		// Mirrors the size spinner: the chosen rank's code is written into et_rnk.
		sprnk.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				((EditText) input.findViewById(R.id.et_rnk)).setText(item.get("cdrnk").toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		EditText edsir = (EditText) input.findViewById(R.id.et_sir);
		EditText edhin = (EditText) input.findViewById(R.id.et_hin);
		EditText edsize = (EditText) input.findViewById(R.id.et_size);
		EditText edrnk = (EditText) input.findViewById(R.id.et_rnk);
		EditText ediri = (EditText) input.findViewById(R.id.et_iri);
		EditText edsu = (EditText) input.findViewById(R.id.et_su);
		EditText edtnk = (EditText) input.findViewById(R.id.et_tnk);

		// 商品から開いたときは商品を入れておく
		if(item!=null) {
			// Opening from a product pre-fills its code, name, size, rank and pack quantity, so
			// the entry starts from that product.
			edhin.setText(item.GetCdHin());
			getNmHin(item.GetCdHin());
			edsize.setText(item.GetCdSize());
			getSize(item.GetCdSize());
			edrnk.setText(item.GetCdRnk());
			getRank(item.GetCdRnk());
			ediri.setText(item.GetIri());
		}

		// Enter の移動順：仕入先→品番→サイズ→ランク→入数→数量→単価→仕入先
		// (商品が決まっていれば仕入先の次は数量)
		EditText[] eds = {edsir, edhin, edsize, edrnk, ediri, edsu, edtnk};
		for(int i=0 ; i<eds.length ; i++) {
			// キーパッドで入力するのでソフトキーボードは出さない
			eds[i].setInputType(InputType.TYPE_NULL);
			eds[i].setOnFocusChangeListener(onevent);
			HashMap<String,Object> tag1 = new HashMap<String,Object>();
			tag1.put("this", input);
			// Each field's tag holds the dialog and the field that Enter moves to. Example: for
			// i=6 (edtnk), (6+1)%7 = 0, so Enter on the price returns to edsir. With a product
			// given, the supplier's next field is edsu, skipping the pre-filled fields.
			tag1.put("next", (i==0 && item!=null)?edsu:eds[(i+1)%eds.length]);
			eds[i].setTag(tag1);
		}

		edsir.requestFocus();
		input.show();
	}

	/**
	 * 変更入力 (ListViewSir の行)
	 */
	public void InputSir(ItemSir item, HashMap<String, Object> map) {
		// Builds a fresh entry dialog first, then switches to update mode by taking the row id.
		// map must hold an Integer under "id", or the cast fails.
		InputSir(item);
		id = (Integer) map.get("id");

		EditText edsir = (EditText) input.findViewById(R.id.et_sir);
		edsir.setText((String) map.get("cdsir"));
		// Each lookup after a setText refreshes the supplier name and the size and rank spinners
		// from the row's codes.
		getNmSir(edsir.getText().toString());
		((EditText) input.findViewById(R.id.et_size)).setText((String) map.get("cdsiz"));
		getSize((String) map.get("cdsiz"));
		((EditText) input.findViewById(R.id.et_rnk)).setText((String) map.get("cdrnk"));
		getRank((String) map.get("cdrnk"));
		((EditText) input.findViewById(R.id.et_iri)).setText((String) map.get("irisu"));
		// Quantity, price and amount are taken from the row with toString and passed through
		// MyH.setText.
		MyH.setText((EditText) input.findViewById(R.id.et_su), map.get("su").toString());
		MyH.setText((EditText) input.findViewById(R.id.et_tnk), map.get("tnk").toString());
		MyH.setText((TextView) input.findViewById(R.id.tv_kn), map.get("kn").toString());
		((Button) input.findViewById(R.id.bt_teki)).setText((String) map.get("teki"));
	}

	/**
	 * 検索 (0:商品、1:仕入先)
	 */
	public void Search(int type) {
		// Builds a new search dialog on each call. Type 0 searches products with name and size
		// filters; any other value searches suppliers and hides the filter spinners.
		search = new Dialog(mcontext);
		search.requestWindowFeature(Window.FEATURE_NO_TITLE);
		search.setContentView(R.layout.search);
		final LinearLayout katakana = (LinearLayout) search.findViewById(R.id.ll_katakana);
		final LinearLayout eigo = (LinearLayout) search.findViewById(R.id.ll_eigo);
		final LinearLayout suji = (LinearLayout) search.findViewById(R.id.ll_suji);
		// The kana key panel shows first, matching position 0 of the key-type spinner.
		katakana.setVisibility(View.VISIBLE);
		eigo.setVisibility(View.GONE);
		suji.setVisibility(View.GONE);

		// Every key button and the result list share this tag. "input" and "this" hold the two
		// dialogs, and "type" tells which list is being searched.
		HashMap<String,Object> tag = new HashMap<String,Object>();
		tag.put("input", input);
		tag.put("this", search);
		tag.put("type", type);

		// キーの切替 (カナ・英字・数字)
		ArrayList<HashMap<String,Object>> selects = new ArrayList<HashMap<String,Object>>();
		String[] names = {"ア","Ａ","１"};
		for(int i=0 ; i<names.length ; i++) {
			HashMap<String,Object> select = new HashMap<String,Object>();
			select.put("id", i);
			select.put("name", names[i]);
			selects.add(select);
		}
		SimpleAdapter adapter = new SimpleAdapter(mcontext,selects,R.layout.spinnerb,new String[]{"name"},new int[]{android.R.id.text1});
		adapter.setDropDownViewResource(R.layout.spinner_dropdownb);
		Spinner sp = (Spinner)search.findViewById(R.id.spinner1);
		sp.setAdapter(adapter);
		sp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
				// Exactly one key panel is visible at a time. Positions 0, 1 and 2 map to kana,
				// letters and digits in the order of names.
				katakana.setVisibility(pos==0?View.VISIBLE:View.GONE);
				eigo.setVisibility(pos==1?View.VISIBLE:View.GONE);
				suji.setVisibility(pos==2?View.VISIBLE:View.GONE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		int[] bts = {R.id.button2, R.id.bt_all,
				R.id.bt_a, R.id.bt_ka, R.id.bt_sa, R.id.bt_ta, R.id.bt_na, R.id.bt_ha, R.id.bt_ma, R.id.bt_ya, R.id.bt_ra, R.id.bt_wa,
				R.id.bt_aa, R.id.bt_ab, R.id.bt_ac, R.id.bt_ad, R.id.bt_ae, R.id.bt_af, R.id.bt_ag, R.id.bt_ah, R.id.bt_ai,
				R.id.bt_aj, R.id.bt_ak, R.id.bt_al, R.id.bt_am, R.id.bt_an, R.id.bt_ao, R.id.bt_ap, R.id.bt_aq, R.id.bt_ar,
				R.id.bt_as, R.id.bt_at, R.id.bt_au, R.id.bt_av, R.id.bt_aw, R.id.bt_ax, R.id.bt_ay, R.id.bt_az,
				R.id.bt_s0, R.id.bt_s1, R.id.bt_s2, R.id.bt_s3, R.id.bt_s4, R.id.bt_s5, R.id.bt_s6, R.id.bt_s7, R.id.bt_s8, R.id.bt_s9};
		for(int b : bts) {
			Button bt = (Button) search.findViewById(b);
			bt.setOnClickListener(onevent);
			bt.setTag(tag);
		}

		Spinner sp2 = (Spinner)search.findViewById(R.id.spinner2);
		Spinner sp3 = (Spinner)search.findViewById(R.id.spinner3);
		if(type==0) {
			// 品名 (すべて＋品名) とサイズ (すべて＋サイズ) の絞込み
			ArrayList<HashMap<String,Object>> filters1 = new ArrayList<HashMap<String,Object>>();
			HashMap<String,Object> nmhin = new HashMap<String,Object>();
			nmhin.put("name", "すべて");
			filters1.add(nmhin);
			// Distinct product names, ordered by the smallest product code that uses each name.
			Cursor c = db.rawQuery("select nmhin from mhin where nmhin is not null group by nmhin order by min(cdhin)",null);
			while(c.moveToNext()) {
				HashMap<String,Object> f = new HashMap<String,Object>();
				f.put("name", c.getString(0));
				filters1.add(f);
			}
			c.close();
			ArrayList<HashMap<String,Object>> filters2 = new ArrayList<HashMap<String,Object>>();
			HashMap<String,Object> nmsiz = new HashMap<String,Object>();
			nmsiz.put("name", "すべて");
			filters2.add(nmsiz);
			// Starts at 1 to skip the blank size row. Each entry keeps its size code under "id"
			// for getHin.
			for(int i=1 ; i<sizs.size() ; i++) {
				HashMap<String,Object> f = new HashMap<String,Object>();
				f.put("name", sizs.get(i).get("nmsiz"));
				f.put("id", sizs.get(i).get("cdsiz"));
				filters2.add(f);
			}
			// Changing either filter re-runs getHin with the last pressed key, so the initial and
			// the filters combine.
			OnItemSelectedListener filter = new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
					getHin(save_kana);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			};
			SimpleAdapter ad2 = new SimpleAdapter(mcontext,filters1,R.layout.spinnerb,new String[]{"name"},new int[]{android.R.id.text1});
			ad2.setDropDownViewResource(R.layout.spinner_dropdownb);
			sp2.setAdapter(ad2);
			sp2.setOnItemSelectedListener(filter);
			SimpleAdapter ad3 = new SimpleAdapter(mcontext,filters2,R.layout.spinnerb,new String[]{"name"},new int[]{android.R.id.text1});
			ad3.setDropDownViewResource(R.layout.spinner_dropdownb);
			sp3.setAdapter(ad3);
			sp3.setOnItemSelectedListener(filter);

			// searchad is created before getHin, because getHin calls notifyDataSetChanged on it.
			searchad = new SimpleAdapter(mcontext,searchs,R.layout.search_item,
					new String[]{"cdhin","nmhin"}, new int[]{R.id.textView1,R.id.textView2});
			// An empty key loads the unfiltered product list when the dialog opens.
			getHin("");
		} else {
			sp2.setVisibility(View.GONE);
			sp3.setVisibility(View.GONE);
			// Supplier rows are bound through the "cdsir" and "nmsir" keys that getSir fills.
			searchad = new SimpleAdapter(mcontext,searchs,R.layout.search_item,
					new String[]{"cdsir","nmsir"}, new int[]{R.id.textView1,R.id.textView2});
			getSir("");
		}
		ListView listview = (ListView)search.findViewById(R.id.listView1);
		listview.setAdapter(searchad);
		// The result list gets the same tag, with OnEvent as its item-click listener.
		listview.setTag(tag);
		listview.setOnItemClickListener(onevent);
		search.show();
	}
}
