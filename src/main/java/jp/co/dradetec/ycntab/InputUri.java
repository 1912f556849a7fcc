/*
 * Drives sales (turi) entry through Android dialogs. InputUri builds the keypad entry dialog,
 * Search fills one shared list with products or customers, getNmTok and getNmHin resolve typed
 * codes, and chkError validates them before Tork inserts or updates a turi row. update() then
 * refreshes the opening screen. PrintOut turns the day's sales for the entered customer into a CSV
 * slip and uploads it over FTP on a background thread. Size, rank and the shown product code live
 * in the tags of tv_size, tv_rnk and tv_hin, so every lookup writes both text and tag. setContext
 * and loadSizRnk must run before any dialog opens.
 */
package jp.co.dradetec.ycntab;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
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
import android.widget.Toast;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 売上(turi)の入力・変更・削除・検索・残数・伝票印刷のダイアログ
 */
public class InputUri {

	/**
	 * One handler, built with this instance, serves as the click, focus-change and item-click
	 * listener for every dialog built here.
	 */
	private OnEvent onevent = new OnEvent(this);
	private Context mcontext;
	/**
	 * The current entry dialog. The lookup, check, save and print methods all find their views
	 * through it, so they need InputUri to have run.
	 */
	public Dialog input;
	private Dialog search;
	/**
	 * Code and name maps with a blank entry first. getRank scans them to turn a rank code into its
	 * label.
	 */
	private ArrayList<HashMap<String, Object>> rnks;
	/**
	 * Same layout as rnks, for sizes; getSize scans it.
	 */
	private ArrayList<HashMap<String, Object>> sizs;
	/** searchad が同じリストを持つので、作り直さずに中身を入れ替える */
	private ArrayList<HashMap<String, Object>> searchs = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter searchad;
	/** 最後に押された頭文字（フィルター変更時に使う） */
	private String save_kana = "";
	/** 変更中の行のid、新規は-1 */
	private int id;

	/**
	 * Database handle taken once when the object is constructed.
	 */
	private SQLiteDatabase db = MyH.getDb();

	/**
	 * Needed before any dialog, preference read or update() call.
	 */
	public void setContext(Context context) {
		mcontext = context;
	}

	/**
	 * サイズ・ランクをロード
	 */
	public void loadSizRnk() {
		// 0番目は空の項目
		sizs = new ArrayList<HashMap<String, Object>>();
		// Index 0 is the blank entry. Unlike the names from msiz, which are stored as read, it
		// shows a space; getSize later casts every name to String.
		HashMap<String, Object> siz = new HashMap<String, Object>();
		siz.put("cdsiz", "");
		siz.put("nmsiz", " ");
		sizs.add(siz);
		Cursor c = db.rawQuery("select * from msiz",null);
		while(c.moveToNext()) {
			HashMap<String, Object> siz1 = new HashMap<String, Object>();
			siz1.put("cdsiz", c.getString(MyH.getCol(c, "cdsiz")));
			siz1.put("nmsiz", c.getString(MyH.getCol(c, "nmsiz")));
			sizs.add(siz1);
		}
		c.close();

		// Ranks follow the same layout: a blank entry first, then every mrnk row.
		rnks = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> rnk = new HashMap<String, Object>();
		rnk.put("cdrnk", "");
		rnk.put("nmrnk", " ");
		rnks.add(rnk);
		c = db.rawQuery("select * from mrnk",null);
		while(c.moveToNext()) {
			HashMap<String, Object> rnk1 = new HashMap<String, Object>();
			rnk1.put("cdrnk", c.getString(MyH.getCol(c, "cdrnk")));
			rnk1.put("nmrnk", c.getString(MyH.getCol(c, "nmrnk")));
			rnks.add(rnk1);
		}
		c.close();
	}

	/**
	 * 残数一覧
	 * @param hin null：担当者の全商品、それ以外："cdhin"の商品
	 */
	public void ZansuList(HashMap<String, Object> hin) {
		// The staff code limits both the mtnat rows and the unsent rows counted from the other
		// tables.
		String cdtant = PreferenceManager.getDefaultSharedPreferences(mcontext).getString("cdtant","");
		DecimalFormat df = new DecimalFormat("###,###,##0.##");

		// 残数＝在庫－注文中(turij uriid=0)－未送信の売上＋未送信の仕入（GridViewUri.reloadと同じ）
		StringBuilder sql = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		sql.append("select t.cdhin,h.nmhin,s.nmsiz,r.nmrnk,");
		// total() returns 0.0 when all inputs are null, and ifnull turns a missing subquery row
		// into 0, so the whole figure is computed in SQL. Example: suryo 10 and suryoj 2, with 3
		// on order, 4 unsent sales and 5 unsent purchases, give 12 - 3 - 4 + 5 = 10.
		sql.append("total(t.suryo)+total(t.suryoj)-ifnull(j.suurij,0)-ifnull(uz.suuriz,0)+ifnull(srz.susirz,0) as zan from mtnat t ");
		sql.append("left join mhin h on t.cdhin=h.cdhin ");
		sql.append("left join msiz s on h.cdsiz=s.cdsiz ");
		sql.append("left join mrnk r on h.cdrnk=r.cdrnk ");
		// The three subqueries and the where clause each take cdtant, which is why it is added
		// four times below, ahead of the optional product code.
		sql.append("left join (select cdhin,sum(suryo) as suurij from turij where uriid=0 and ybchr1 like ? || '%' group by cdhin) j on j.cdhin=t.cdhin ");
		sql.append("left join (select cdhin,sum(suryo) as suuriz from turi where sendzai=0 and ybchr1 like ? || '%' group by cdhin) uz on uz.cdhin=t.cdhin ");
		sql.append("left join (select cdhin,sum(suryo) as susirz from tsrt where sendzai=0 and ybchr1 like ? || '%' group by cdhin) srz on srz.cdhin=t.cdhin ");
		// No filter on h.nmhin is applied, so products without an mhin row are still listed, with
		// null names.
		sql.append("where t.cdtant=?");
		args.add(cdtant);
		args.add(cdtant);
		args.add(cdtant);
		args.add(cdtant);
		if(hin!=null) {
			sql.append(" and t.cdhin=?");
			// hin must contain "cdhin", or toString fails.
			args.add(hin.get("cdhin").toString());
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
			// Grouped thousands with up to two decimals, so 1234.5 shows as 1,234.5.
			zan.put("zan", df.format(c.getDouble(MyH.getCol(c, "zan"))));
			zans.add(zan);
		}
		c.close();

		final Dialog zansu = new Dialog(mcontext);
		zansu.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The portrait item layout is the default; landscape replaces both the list and the item
		// layout.
		int item = R.layout.activity_zansuitemt;
		if(getOrientation()==Configuration.ORIENTATION_LANDSCAPE) {
			zansu.setContentView(R.layout.activity_zansulisty);
			item = R.layout.activity_zansuitemy;
		} else {
			zansu.setContentView(R.layout.activity_zansulistt);
		}
		SimpleAdapter ad = new SimpleAdapter(mcontext,zans,item,
				new String[]{"cdhin","nmhin","nmsiz","nmrnk","zan"},
				new int[]{R.id.tv_cdhin,R.id.tv_nmhin,R.id.tv_nmsiz,R.id.tv_nmrnk,R.id.tv_zan});
		ListView listview = (ListView) zansu.findViewById(R.id.listView1);
		listview.setAdapter(ad);
		// The close button carries its dialog under "this", in the same tag format as the other
		// dialogs.
		Button bt = (Button) zansu.findViewById(R.id.button2);
		bt.setOnClickListener(onevent);
		HashMap<String,Object> tag = new HashMap<String,Object>();
		tag.put("this", zansu);
		bt.setTag(tag);
		zansu.show();
	}

	/**
	 * 得意先名を取得する
	 * @param code 得意先コード－補助（0000-00）
	 */
	public boolean getNmTok(String code) {
		// The code is typed as customer code and branch joined by "-". Example: "1234-01" looks up
		// cdtok 1234 with nohojo 01, and "1234" alone looks up an empty branch.
		boolean ret = false;
		TextView tv = (TextView) input.findViewById(R.id.tv_nmtok);
		tv.setText(null);
		String[] splits = code.split("-");
		// A value made only of dashes, such as "--", splits to an empty array and is reported as
		// not found.
		if(splits.length>0) {
			Cursor c = db.rawQuery("select nmtok from mtok where cdtok=? and nohojo=?",
					new String[]{splits[0], splits.length>1?splits[1]:""});
			if(c.moveToFirst()) {
				tv.setText(c.getString(MyH.getCol(c, "nmtok")));
				ret = true;
			}
			c.close();
		}
		return ret;
	}

	/**
	 * 商品情報を取得する
	 * @param tnk true：単価も表示する、false：商品が変わった時だけ単価を表示する
	 */
	public boolean getNmHin(String code, boolean tnk) {
		// One query fetches the product together with this staff member's unit price from mtan,
		// then fills the name, size, rank and pack labels.
		boolean ret = false;
		String cdtant = PreferenceManager.getDefaultSharedPreferences(mcontext).getString("cdtant","");
		TextView tv = (TextView) input.findViewById(R.id.tv_hin);
		TextView tviri = (TextView) input.findViewById(R.id.tv_iri);
		EditText edtnk = (EditText) input.findViewById(R.id.et_tnk);
		// 表示中の商品コードは tv_hin のタグに持つ
		boolean chg = !code.equals(tv.getTag());
		// The left join keeps the product even when this staff member has no price row for it.
		Cursor c = db.rawQuery("select h.*,t.tank from mhin h left join mtan t on h.cdhin=t.cdhin and t.cdtnt=? where h.cdhin=?",
				new String[]{cdtant, code});
		if(c.moveToFirst()) {
			tv.setText(c.getString(MyH.getCol(c, "nmhin")));
			// The tag records the code now shown, so the next call can tell whether the product
			// changed.
			tv.setTag(code);
			getSize(c.getString(MyH.getCol(c, "cdsiz")));
			getRank(c.getString(MyH.getCol(c, "cdrnk")));
			tviri.setText(c.getString(MyH.getCol(c, "irisu")));
			if(tnk || chg) {
				// 担当者の単価が0なら空欄
				double tank = c.getDouble(MyH.getCol(c, "tank"));
				// A stored price of 0 leaves the field empty rather than showing 0.
				if(tank!=0) {
					MyH.setText(edtnk, String.valueOf(tank));
				} else {
					edtnk.setText("");
				}
			}
			ret = true;
		} else {
			// Not found: the product labels and tags are cleared, and getSize(null) and
			// getRank(null) clear size and rank because no entry equals null. The unit price field
			// is left as it was.
			tv.setText(null);
			tv.setTag(null);
			getSize(null);
			getRank(null);
			tviri.setText(null);
		}
		c.close();
		return ret;
	}

	/**
	 * 頭文字の候補（1文字ずつ）を取得する
	 */
	private String[] getKana(String kana) {
		// 先に一致したものを使う（カナ、英字、数字の順）
		String[][] keys = {{"ア","ｱｲｳｴｵ"},{"カ","ｶｷｸｹｺ"},{"サ","ｻｼｽｾｿ"},
				{"タ","ﾀﾁﾂﾃﾄ"},{"ナ","ﾅﾆﾇﾈﾉ"},{"ハ","ﾊﾋﾌﾍﾎ"},
				{"マ","ﾏﾐﾑﾒﾓ"},{"ヤ","ﾔﾕﾖ"},{"ラ","ﾗﾘﾙﾚﾛ"},{"ワ","ﾜ"}};
		// Returns the characters to match against the first character of a kana reading: a kana
		// row gives its kana one per element, a letter gives both cases, and a digit gives itself.
		// The first match wins, and no match gives an empty array.
		for(String[] k : keys) {
			if(kana.contains(k[0])) {
				// split("") yields one string per character of the row.
				return k[1].split("");
			}
		}
		for(char ch='A' ; ch<='Z' ; ch++) {
			// Only the upper-case letter is searched for in the label; the lower-case form widens
			// the match.
			if(kana.contains(String.valueOf(ch))) {
				return new String[]{String.valueOf(ch), String.valueOf(Character.toLowerCase(ch))};
			}
		}
		for(char ch : "1234567890".toCharArray()) {
			if(kana.contains(String.valueOf(ch))) {
				return new String[]{String.valueOf(ch)};
			}
		}
		return new String[0];
	}

	/**
	 * 商品リストを取得する
	 */
	public void getHin(String kana) {
		// Kept for the filter spinners' listener, which re-runs this search with the same initial.
		save_kana = kana;
		String cdtant = PreferenceManager.getDefaultSharedPreferences(mcontext).getString("cdtant","");
		// Cleared in place, because searchad holds this same list object.
		searchs.clear();
		StringBuilder sql = new StringBuilder();
		StringBuilder where = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		sql.append("select h.*,s.nmsiz,r.nmrnk,t.tank from mhin h ");
		sql.append("left join msiz s on h.cdsiz=s.cdsiz ");
		sql.append("left join mrnk r on h.cdrnk=r.cdrnk ");
		// The price join's placeholder comes first in the SQL, so cdtant goes into args before any
		// where condition.
		sql.append("left join mtan t on h.cdhin=t.cdhin and t.cdtnt=?");
		args.add(cdtant);
		// 頭文字1文字ごとに ? を1つ
		String[] s = getKana(kana);
		// Example: the サ key gives five characters, producing in(?,?,?,?,?) with the five bound in
		// order after cdtant.
		if(s.length>0) {
			where.append(" and substr(h.kkana,1,1) in("+TextUtils.join(",", Collections.nCopies(s.length, "?"))+")");
			Collections.addAll(args, s);
		}
		// 品名・サイズのフィルター
		@SuppressWarnings("unchecked")
		HashMap<String, Object> nmhin = (HashMap<String, Object>) ((Spinner) search.findViewById(R.id.spinner2)).getSelectedItem();
		// すべて, position 0 of the name spinner, adds no condition; any other entry must match
		// h.nmhin exactly.
		if(nmhin!=null && !nmhin.get("name").equals("すべて")) {
			where.append(" and h.nmhin=?");
			args.add(nmhin.get("name").toString());
		}
		@SuppressWarnings("unchecked")
		HashMap<String, Object> size = (HashMap<String, Object>) ((Spinner) search.findViewById(R.id.spinner3)).getSelectedItem();
		// Size entries carry the size code under "id", which must match h.cdsiz exactly.
		if(size!=null && size.get("id")!=null) {
			where.append(" and h.cdsiz=?");
			args.add(size.get("id").toString());
		}
		if(where.length()>0) {
			// Each condition was appended with a leading " and", so substring(4) removes that
			// first " and" and keeps the following space. For example, " and h.nmhin=?" becomes "
			// where h.nmhin=?".
			sql.append(" where").append(where.substring(4));
		}
		sql.append(" order by h.cdhin");
		Cursor c = db.rawQuery(sql.toString(), args.toArray(new String[0]));
		while(c.moveToNext()) {
			HashMap<String, Object> hin = new HashMap<String, Object>();
			hin.put("cdhin", c.getString(MyH.getCol(c, "cdhin")));
			hin.put("nmhin", c.getString(MyH.getCol(c, "nmhin")));
			hin.put("cdsiz", c.getString(MyH.getCol(c, "cdsiz")));
			hin.put("nmsiz", c.getString(MyH.getCol(c, "nmsiz")));
			hin.put("cdrnk", c.getString(MyH.getCol(c, "cdrnk")));
			hin.put("nmrnk", c.getString(MyH.getCol(c, "nmrnk")));
			hin.put("irisu", c.getString(MyH.getCol(c, "irisu")));
			// Stored as a double from the price join, alongside the display columns of each result
			// row.
			hin.put("tank", c.getDouble(MyH.getCol(c, "tank")));
			searchs.add(hin);
		}
		c.close();
		// Redraws the result list from the refilled searchs.
		searchad.notifyDataSetChanged();
	}

	/**
	 * 得意先リストを取得する
	 */
	public void getTok(String kana) {
		// Matches initials against mtok.kkana. The key array doubles as the bind arguments, which
		// stays consistent because placeholders are added only when it is non-empty.
		searchs.clear();
		String sql = "select * from mtok";
		String[] s = getKana(kana);
		if(s.length>0) {
			sql += " where substr(kkana,1,1) in("+TextUtils.join(",", Collections.nCopies(s.length, "?"))+")";
		}
		Cursor c = db.rawQuery(sql+" order by cdtok,nohojo", s);
		while(c.moveToNext()) {
			HashMap<String, Object> tok = new HashMap<String, Object>();
			// Shows code and branch joined by "-", the same form that getNmTok and Tork split
			// apart again.
			tok.put("cdtok", c.getString(MyH.getCol(c, "cdtok"))+"-"+c.getString(MyH.getCol(c, "nohojo")));
			tok.put("nmtok", c.getString(MyH.getCol(c, "nmtok")));
			searchs.add(tok);
		}
		c.close();
		searchad.notifyDataSetChanged();
	}

	/**
	 * サイズを表示する（コードはタグ）
	 */
	public void getSize(String cd) {
		// Clears the label and tag, then shows the name of the sizs entry whose code equals cd and
		// stores cd in the tag for Tork. An unknown or null code leaves both empty.
		TextView tv = (TextView) input.findViewById(R.id.tv_size);
		tv.setText(null);
		tv.setTag(null);
		for(int i=0 ; i<sizs.size() ; i++) {
			// equals is called on the list's code, so a null cd is a non-match rather than a
			// failure.
			if(sizs.get(i).get("cdsiz").equals(cd)) {
				tv.setText((String) sizs.get(i).get("nmsiz"));
				tv.setTag(cd);
				break;
			}
		}
	}

	/**
	 * ランクを表示する（コードはタグ）
	 */
	public void getRank(String cd) {
		// Same as getSize for ranks: the label shows the matching name, and the tag keeps the code
		// that Tork reads.
		TextView tv = (TextView) input.findViewById(R.id.tv_rnk);
		tv.setText(null);
		tv.setTag(null);
		for(int i=0 ; i<rnks.size() ; i++) {
			if(rnks.get(i).get("cdrnk").equals(cd)) {
				tv.setText((String) rnks.get(i).get("nmrnk"));
				tv.setTag(cd);
				break;
			}
		}
	}

	/**
	 * 金額を再計算する
	 */
	public void cal(String tnk, String su) {
		// The amount is price times quantity in BigDecimal, so 120.5 × 3 gives exactly 361.5.
		// Either field empty clears the amount, and non-numeric text makes the BigDecimal
		// constructor throw.
		TextView tv = (TextView) input.findViewById(R.id.tv_kn);
		if(tnk.isEmpty()||su.isEmpty()) {
			tv.setText(null);
		} else {
			BigDecimal t = new BigDecimal(tnk);
			BigDecimal s = new BigDecimal(su);
			BigDecimal k = t.multiply(s);
			MyH.setText(tv, k.toString());
		}
	}

	/**
	 * エラーチェック
	 * @return エラー：true
	 */
	public boolean chkError() {
		// Empty codes are rejected before any lookup runs. The product lookup passes false, so a
		// price already typed is kept when the product has not changed.
		EditText edtok = (EditText) input.findViewById(R.id.et_tok);
		EditText edhin = (EditText) input.findViewById(R.id.et_hin);
		EditText edtnk = (EditText) input.findViewById(R.id.et_tnk);
		EditText edsu = (EditText) input.findViewById(R.id.et_su);

		ArrayList<HashMap<String, Object>> errors = new ArrayList<HashMap<String, Object>>();
		// error is true exactly when errors holds at least one message.
		boolean error = false;
		if(edtok.getText().toString().isEmpty() || !getNmTok(edtok.getText().toString())) {
			error = true;
			HashMap<String, Object> e = new HashMap<String, Object>();
			e.put("msg", "得意先が不適切です。");
			errors.add(e);
		}
		if(edhin.getText().toString().isEmpty() || !getNmHin(edhin.getText().toString(), false)) {
			error = true;
			HashMap<String, Object> e = new HashMap<String, Object>();
			e.put("msg", "商品が不適切です。");
			errors.add(e);
		}
		// 単価が空なら0
		if(edtnk.getText().toString().isEmpty()) {
			// An empty price becomes 0, not an error, so Tork always has a price to store.
			edtnk.setText("0");
		}
		if(edsu.getText().toString().isEmpty()) {
			error = true;
			HashMap<String, Object> e = new HashMap<String, Object>();
			e.put("msg", "数量が不適切です。");
			errors.add(e);
		}

		// Recomputed from the possibly defaulted price, so tv_kn matches what Tork saves.
		cal(MyH.getText(edtnk),MyH.getText(edsu));

		if(error) {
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
		return error;
	}

	/**
	 * クリア（商品と単価は残す）
	 */
	public void Clear() {
		// Prepares the next slip line by clearing the customer, quantity, amount and remark.
		// Product and price stay, and id returns to -1 so the next Tork inserts.
		EditText edtok = (EditText) input.findViewById(R.id.et_tok);
		TextView tvnmtok = (TextView) input.findViewById(R.id.tv_nmtok);
		EditText edsu = (EditText) input.findViewById(R.id.et_su);
		TextView tvkn = (TextView) input.findViewById(R.id.tv_kn);
		Button btteki = (Button) input.findViewById(R.id.bt_teki);

		// 次は新規
		id = -1;
		edtok.setText(null);
		tvnmtok.setText(null);
		edsu.setText(null);
		tvkn.setText(null);
		btteki.setText(null);
		// Focus goes to the customer field, the first in the Enter order.
		edtok.requestFocus();
	}

	/**
	 * 登録
	 */
	public void Tork() {
		// chkError must pass first. This method reads the size and rank codes from label tags, and
		// it splits the customer field, which fails on a dash-only value.
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mcontext);
		String cdtant = p.getString("cdtant","");
		// The entry date comes from MyH.year, month and day, zero-padded as %04d-%02d-%02d.
		String ymd = String.format("%04d-%02d-%02d", MyH.year, MyH.month, MyH.day);

		EditText edtok = (EditText) input.findViewById(R.id.et_tok);
		EditText edhin = (EditText) input.findViewById(R.id.et_hin);
		TextView tvhin = (TextView) input.findViewById(R.id.tv_hin);
		TextView tvsiz = (TextView) input.findViewById(R.id.tv_size);
		TextView tvrnk = (TextView) input.findViewById(R.id.tv_rnk);
		EditText edtnk = (EditText) input.findViewById(R.id.et_tnk);
		EditText edsu = (EditText) input.findViewById(R.id.et_su);
		TextView tvkn = (TextView) input.findViewById(R.id.tv_kn);
		Button btteki = (Button) input.findViewById(R.id.bt_teki);

		// 得意先コードと補助に分ける（0000-00）
		String[] splits = edtok.getText().toString().split("-");
		ArrayList<Object> args = new ArrayList<Object>();
		args.add(ymd);
		args.add(cdtant);
		args.add(splits[0]);
		args.add(splits.length>1?splits[1]:"");
		args.add(edhin.getText().toString());
		args.add(tvhin.getText().toString());
		// サイズ・ランクのコードはラベルのタグ、空ならnull
		args.add(tvsiz.getTag()==null||tvsiz.getTag().toString().isEmpty()?null:tvsiz.getTag().toString());
		// A missing tag and a blank code both store null, so rows without a size or rank hold SQL
		// null.
		args.add(tvrnk.getTag()==null||tvrnk.getTag().toString().isEmpty()?null:tvrnk.getTag().toString());
		args.add(MyH.getText(edsu));
		args.add(MyH.getText(edtnk));
		args.add(MyH.getText(tvkn));
		args.add(btteki.getText().toString());

		String sql;
		// New rows get the entry date in dyuri and sendzai 0, which is how they count as unsent
		// sales in ZansuList.
		if(id==-1) {
			sql = "insert into turi(dyuri,ybchr1,cdtok,nohjo,cdhin,nmhin,cdsiz,cdrnk,suryo,kntan,knuri,nmteki,sendzai) "
					+ "values(?,?,?,?,?,?,?,?,?,?,?,?,0)";
		} else {
			// 変更は計上日と在庫送信区分を残す (送信済みの数量を二重に数えない)
			args.remove(0);
			// Removing index 0 drops the date, so ybchr1 becomes the first bound value and the
			// appended id fills "where id=?". Eleven column values plus the id match the twelve
			// placeholders.
			sql = "update turi set ybchr1=?,cdtok=?,nohjo=?,cdhin=?,nmhin=?,cdsiz=?,cdrnk=?,"
					+ "suryo=?,kntan=?,knuri=?,nmteki=? where id=?";
			args.add(id);
		}
		db.beginTransaction();
		// The insert and the update both run as a single statement inside the transaction.
		db.execSQL(sql, args.toArray());
		db.setTransactionSuccessful();
		db.endTransaction();
		// Refreshes the screen that opened the dialog.
		update();
	}

	/**
	 * 削除
	 */
	public void delete() {
		// Only a row loaded by the edit overload can be deleted, and only after the kakunin
		// confirmation.
		if(id!=-1) {
			final Dialog msg = new Dialog(mcontext);
			msg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			msg.setContentView(R.layout.kakunin);
			Button bt = (Button) msg.findViewById(R.id.button1);
			bt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					db.beginTransaction();
					// id is read when the confirm button is pressed.
					db.execSQL("delete from turi where id=?", new Object[]{id});
					db.setTransactionSuccessful();
					db.endTransaction();
					update();
					msg.dismiss();
					// The entry dialog closes too, since its row no longer exists.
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
	 * 伝票印刷（ホストへ伝票ファイルを送る）
	 * @param fg true：クリア、false：閉じる
	 */
	public void PrintOut(boolean fg) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mcontext);
		final String ip = p.getString("ip", "");
		// The port is stored as text; a non-numeric value makes Integer.valueOf throw before
		// anything is sent.
		final int port = Integer.valueOf(p.getString("port", "0"));
		final String user = p.getString("user", "");
		final String password = p.getString("password", "");
		String cdtant = p.getString("cdtant", "");
		String ymd = String.format("%04d-%02d-%02d", MyH.year, MyH.month, MyH.day);
		// Created on the calling thread, so the worker can post error toasts back to that thread's
		// looper.
		final Handler handler = new Handler();
		// Copied into a final local for use inside the anonymous worker.
		final Context _context = mcontext;

		EditText edtok = (EditText) input.findViewById(R.id.et_tok);
		TextView tvnmtok = (TextView) input.findViewById(R.id.tv_nmtok);
		String[] splits = edtok.getText().toString().split("-");

		// 伝票：1行目は日付,担当者,得意先,得意先名、以降は選択日のこの得意先の売上
		DecimalFormat df = new DecimalFormat("0.##");
		final StringBuilder csv = new StringBuilder();
		// The header line uses the customer field exactly as typed, code and branch with their
		// dash, plus the name shown in tv_nmtok.
		csv.append(ymd+","+cdtant+","+edtok.getText()+","+tvnmtok.getText()+"\r\n");
		StringBuilder sql = new StringBuilder();
		sql.append("select u.cdhin,ifnull(u.nmhin,'') as nmhin,ifnull(s.nmsiz,'') as nmsiz,ifnull(r.nmrnk,'') as nmrnk,");
		sql.append("u.suryo,u.kntan,u.knuri,ifnull(u.nmteki,'') as nmteki from turi u ");
		sql.append("left join msiz s on u.cdsiz=s.cdsiz ");
		sql.append("left join mrnk r on u.cdrnk=r.cdrnk ");
		// Selects the rows for the current date, customer code, branch and staff prefix, in entry
		// order. ifnull turns missing text into empty CSV fields.
		sql.append("where u.dyuri=? and u.cdtok=? and u.nohjo=? and u.ybchr1 like ? || '%' order by u.id");
		Cursor c = db.rawQuery(sql.toString(), new String[]{ymd, splits[0], splits.length>1?splits[1]:"", cdtant});
		while(c.moveToNext()) {
			csv.append(c.getString(MyH.getCol(c, "cdhin"))+","+
					c.getString(MyH.getCol(c, "nmhin"))+","+
					c.getString(MyH.getCol(c, "nmsiz"))+","+
					c.getString(MyH.getCol(c, "nmrnk"))+","+
					df.format(c.getDouble(MyH.getCol(c, "suryo")))+","+
					df.format(c.getDouble(MyH.getCol(c, "kntan")))+","+
					df.format(c.getDouble(MyH.getCol(c, "knuri")))+","+
					c.getString(MyH.getCol(c, "nmteki"))+"\r\n");
		}
		c.close();

		// MyH.zancal と同じ送り方（.tmpで送って.prnに名前を変える）
		new Thread(new Runnable() {
			// The network transfer runs off the calling thread, since Android does not allow
			// network access on the main thread. Any failure ends up in the catch below and is
			// shown only as a toast.
			public void run() {
				FTPClient ftpCli = new FTPClient();
				OutputStream out = null;
				try {
					// Connects and checks the greeting reply before logging in.
					ftpCli.connect(ip, port);
					int reply = ftpCli.getReplyCode();
					if (!FTPReply.isPositiveCompletion(reply)) {
						// Each failed step throws, so every error reaches the single catch that
						// shows a toast.
						throw new Exception("FTP\u63a5\u7d9a\u30a8\u30e9\u30fc Code=" + ftpCli.getReplyCode());
					}
					if (!ftpCli.login(user, password)) {
						throw new Exception("FTP\u8a8d\u8a3c\u30a8\u30e9\u30fc Code=" + ftpCli.getReplyCode());
					}

					// Binary mode sends the CSV bytes unchanged, keeping the CRLF line ends.
					ftpCli.setFileType(FTP.BINARY_FILE_TYPE);

					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					// The name is the local address text with its slashes removed, followed by a
					// millisecond timestamp, so it differs per device address and per moment.
					String filename = ftpCli.getLocalAddress().toString().replace("/", "")
							+ sdf.format(new Date()) + ".tmp";
					out = ftpCli.storeFileStream(filename);
					// Encoded with the platform default charset.
					out.write(csv.toString().getBytes());
					out.flush();
					out.close();

					// FTPファイル送信完了確認
					ftpCli.getReply();

					// The .prn name appears only after the whole .tmp has been written. The rename
					// is retried every 200 ms; only a permanent negative reply stops the loop with
					// an error, so any other refusal keeps it retrying.
					while(true){
						if(ftpCli.rename(filename, filename.replace(".tmp", ".prn"))){
							break;
						}
						//拒否された場合はエラー
						if (FTPReply.isNegativePermanent(ftpCli.getReplyCode())) {
							throw new Exception("FTPリネームエラー Code=" + ftpCli.getReplyCode());
						}
						Thread.sleep(200L);
					}

				} catch (final Exception e) {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(_context, e.toString(), Toast.LENGTH_LONG).show();
						}
					});
				} finally {
					// The stream is closed again and the session is ended whatever happened, with
					// errors from the cleanup ignored.
					if (out != null) {
						try {
							out.close();
						} catch (Exception e) {
						}
					}
					try {
						ftpCli.logout();
						ftpCli.disconnect();
					} catch (Exception e) {
					}
				}
			}
		}).start();

		// Runs as soon as the thread has started, without waiting for the upload. fg true keeps
		// the dialog open for the next customer, and false closes it.
		if(fg) {
			Clear();
		} else {
			input.dismiss();
		}
	}

	/**
	 * 開いている画面を更新
	 */
	private void update() {
		// The refresh is chosen by the exact class name of mcontext; any other context refreshes
		// nothing.
		if(mcontext.getClass().getName().equals("jp.co.dradetec.ycntab.ListViewUri")) {
			((ListViewUri)mcontext).update();
		} else if(mcontext.getClass().getName().equals("jp.co.dradetec.ycntab.GridViewUri")) {
			((GridViewUri)mcontext).reload();
		} else if(mcontext.getClass().getName().equals("jp.co.dradetec.ycntab.UriMainActivity")) {
			((UriMainActivity)mcontext).update();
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
	 * 新規入力
	 * @param item 商品（メニューからはnull）
	 */
	public void InputUri(ItemUri item) {
		// Every new entry starts as an insert; the edit overload sets id afterwards.
		id = -1;
		input = new Dialog(mcontext);
		input.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(getOrientation()==Configuration.ORIENTATION_LANDSCAPE) {
			input.setContentView(R.layout.activity_uriinputy);
		} else {
			input.setContentView(R.layout.activity_uriinputt);
		}
		// ボタンのタグ "this" で入力ダイアログを渡す
		HashMap<String,Object> tag = new HashMap<String,Object>();
		// The keypad buttons share this tag map, holding the entry dialog under "this".
		tag.put("this", input);
		EditText edtok = (EditText) input.findViewById(R.id.et_tok);
		EditText edhin = (EditText) input.findViewById(R.id.et_hin);
		EditText edsu = (EditText) input.findViewById(R.id.et_su);
		EditText edtnk = (EditText) input.findViewById(R.id.et_tnk);
		// ソフトキーボードは出さず、キーパッドで入力する
		for(EditText ed : new EditText[]{edtok, edhin, edsu, edtnk}) {
			ed.setInputType(InputType.TYPE_NULL);
			// The focus listener is attached to the same four fields that receive "next" tags
			// below.
			ed.setOnFocusChangeListener(onevent);
		}
		// Each id must exist in both orientation layouts, or setOnClickListener fails on a null
		// view.
		int[] keys = {R.id.button2, R.id.bt_tok, R.id.bt_hin, R.id.bt_p, R.id.bt_c, R.id.bt_bak,
				R.id.bt_ent, R.id.bt_del, R.id.bt_01, R.id.bt_02, R.id.bt_trk,
				R.id.bt_0, R.id.bt_1, R.id.bt_2, R.id.bt_3, R.id.bt_4,
				R.id.bt_5, R.id.bt_6, R.id.bt_7, R.id.bt_8, R.id.bt_9};
		for(int key : keys) {
			Button bt = (Button) input.findViewById(key);
			bt.setOnClickListener(onevent);
			bt.setTag(tag);
		}
		// The remark button opens its own editor and copies the text back only on OK. The button's
		// text is what Tork saves as nmteki.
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
				// Places the cursor before the last character, or at 0 for empty text, so the
				// index never goes negative.
				ed.setSelection((ed.length()-1)<0?0:ed.length()-1);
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

		// "next" でフォーカスが回る：得意先→商品→数量→単価→得意先
		EditText[] order = {edtok, edhin, edsu, edtnk};
		for(int i=0 ; i<order.length ; i++) {
			HashMap<String,Object> tag1 = new HashMap<String,Object>();
			tag1.put("this", input);
			// Example: index 3 (edtnk) gets (3+1)%4 = 0, so Enter on the price returns to the
			// customer field.
			tag1.put("next", order[(i+1)%order.length]);
			order[i].setTag(tag1);
		}

		// 商品から開いた時は商品・サイズ・ランク・入数・単価を表示
		if(item!=null) {
			// true fills the unit price from mtan even when the dialog showed no product before.
			edhin.setText(item.GetCdHin());
			getNmHin(item.GetCdHin(), true);
		}

		// Focus starts on the customer, the first field in the Enter order.
		edtok.requestFocus();
		input.show();
	}

	/**
	 * 変更入力
	 */
	public void InputUri(ItemUri item, HashMap<String, Object> uri) {
		// uri（ListViewUriの行）のキー：
		// "id"(Integer), "cdtok", "nohjo", "nmtok", "cdhin", "nmhin", "cdsiz", "nmsiz",
		// "cdrnk", "nmrnk", "irisu", "su", "tnk", "kn", "teki"（数値は表示用の文字列）
		InputUri(null);
		// The row's values are written straight into the fields and tags below, with no database
		// lookups. Taking id makes Tork update this row and enables delete. uri must hold an
		// Integer under "id".
		id = (Integer) uri.get("id");

		EditText edtok = (EditText) input.findViewById(R.id.et_tok);
		TextView tvnmtok = (TextView) input.findViewById(R.id.tv_nmtok);
		EditText edhin = (EditText) input.findViewById(R.id.et_hin);
		TextView tvhin = (TextView) input.findViewById(R.id.tv_hin);
		TextView tvsiz = (TextView) input.findViewById(R.id.tv_size);
		TextView tvrnk = (TextView) input.findViewById(R.id.tv_rnk);
		TextView tviri = (TextView) input.findViewById(R.id.tv_iri);
		EditText edsu = (EditText) input.findViewById(R.id.et_su);
		EditText edtnk = (EditText) input.findViewById(R.id.et_tnk);
		TextView tvkn = (TextView) input.findViewById(R.id.tv_kn);
		Button btteki = (Button) input.findViewById(R.id.bt_teki);

		// Rebuilds the "code-branch" form that getNmTok and Tork expect.
		edtok.setText(uri.get("cdtok")+"-"+uri.get("nohjo"));
		tvnmtok.setText((String) uri.get("nmtok"));
		edhin.setText((String) uri.get("cdhin"));
		tvhin.setText((String) uri.get("nmhin"));
		// Setting tv_hin's tag to the row's product makes a later getNmHin with the same code
		// count as unchanged, so the saved price is kept.
		tvhin.setTag(uri.get("cdhin"));
		tvsiz.setText((String) uri.get("nmsiz"));
		// The size and rank codes go into the label tags, which is where Tork reads them.
		tvsiz.setTag(uri.get("cdsiz"));
		tvrnk.setText((String) uri.get("nmrnk"));
		tvrnk.setTag(uri.get("cdrnk"));
		tviri.setText((String) uri.get("irisu"));
		// Optional values are copied only when present, so missing ones leave the fields blank.
		if(uri.get("su")!=null) {
			MyH.setText(edsu, (String) uri.get("su"));
		}
		if(uri.get("tnk")!=null) {
			MyH.setText(edtnk, (String) uri.get("tnk"));
		}
		if(uri.get("kn")!=null) {
			MyH.setText(tvkn, (String) uri.get("kn"));
		}
		if(uri.get("teki")!=null) {
			btteki.setText((String) uri.get("teki"));
		}
	}

	/**
	 * 検索
	 * @param type 0：商品、1：得意先
	 */
	public void Search(int type) {
		// Builds a new search dialog on each call. Type 0 searches products with name and size
		// filters; any other value searches customers and hides the filters.
		search = new Dialog(mcontext);
		search.requestWindowFeature(Window.FEATURE_NO_TITLE);
		search.setContentView(R.layout.search);
		final LinearLayout katakana = (LinearLayout) search.findViewById(R.id.ll_katakana);
		final LinearLayout eigo = (LinearLayout) search.findViewById(R.id.ll_eigo);
		final LinearLayout suji = (LinearLayout) search.findViewById(R.id.ll_suji);
		// The kana panel shows first, matching position 0 of the key-type spinner.
		katakana.setVisibility(View.VISIBLE);
		eigo.setVisibility(View.GONE);
		suji.setVisibility(View.GONE);

		HashMap<String,Object> tag = new HashMap<String,Object>();
		// Every key button and the result list share this tag. "input" and "this" hold the two
		// dialogs, and "type" selects the list.
		tag.put("input", input);
		tag.put("this", search);
		tag.put("type", type);

		// カナ・英字・数字の切り替え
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
				// Exactly one key panel is visible at a time, in the order kana, letters, digits.
				katakana.setVisibility(pos==0?View.VISIBLE:View.GONE);
				eigo.setVisibility(pos==1?View.VISIBLE:View.GONE);
				suji.setVisibility(pos==2?View.VISIBLE:View.GONE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		int[] keys = {R.id.button2, R.id.bt_all,
				R.id.bt_a, R.id.bt_ka, R.id.bt_sa, R.id.bt_ta, R.id.bt_na,
				R.id.bt_ha, R.id.bt_ma, R.id.bt_ya, R.id.bt_ra, R.id.bt_wa,
				R.id.bt_aa, R.id.bt_ab, R.id.bt_ac, R.id.bt_ad, R.id.bt_ae, R.id.bt_af, R.id.bt_ag,
				R.id.bt_ah, R.id.bt_ai, R.id.bt_aj, R.id.bt_ak, R.id.bt_al, R.id.bt_am, R.id.bt_an,
				R.id.bt_ao, R.id.bt_ap, R.id.bt_aq, R.id.bt_ar, R.id.bt_as, R.id.bt_at, R.id.bt_au,
				R.id.bt_av, R.id.bt_aw, R.id.bt_ax, R.id.bt_ay, R.id.bt_az,
				R.id.bt_s0, R.id.bt_s1, R.id.bt_s2, R.id.bt_s3, R.id.bt_s4,
				R.id.bt_s5, R.id.bt_s6, R.id.bt_s7, R.id.bt_s8, R.id.bt_s9};
		for(int key : keys) {
			Button bt = (Button) search.findViewById(key);
			bt.setOnClickListener(onevent);
			bt.setTag(tag);
		}

		Spinner sp2 = (Spinner)search.findViewById(R.id.spinner2);
		Spinner sp3 = (Spinner)search.findViewById(R.id.spinner3);
		if(type==0) {
			// 品名・サイズのフィルター（0番目は「すべて」）
			ArrayList<HashMap<String,Object>> filters1 = new ArrayList<HashMap<String,Object>>();
			ArrayList<HashMap<String,Object>> filters2 = new ArrayList<HashMap<String,Object>>();
			HashMap<String,Object> nmhin = new HashMap<String,Object>();
			nmhin.put("name", "すべて");
			filters1.add(nmhin);
			HashMap<String,Object> nmsiz = new HashMap<String,Object>();
			nmsiz.put("name", "すべて");
			filters2.add(nmsiz);
			// Distinct names, ordered by the smallest kana reading among the products that share
			// each name.
			Cursor c = db.rawQuery("select nmhin from mhin where nmhin is not null group by nmhin order by min(kkana)", null);
			while(c.moveToNext()) {
				HashMap<String,Object> filter = new HashMap<String,Object>();
				filter.put("name", c.getString(0));
				filters1.add(filter);
			}
			c.close();
			// Only sizes used by some product are offered. A code with no msiz row shows as a
			// space but still filters by that code.
			c = db.rawQuery("select h.cdsiz,s.nmsiz from mhin h left join msiz s on h.cdsiz=s.cdsiz where h.cdsiz is not null group by h.cdsiz order by h.cdsiz", null);
			while(c.moveToNext()) {
				HashMap<String,Object> filter = new HashMap<String,Object>();
				filter.put("name", c.isNull(1)?" ":c.getString(1));
				filter.put("id", c.getString(0));
				filters2.add(filter);
			}
			c.close();
			SimpleAdapter filterad1 = new SimpleAdapter(mcontext,filters1,R.layout.spinnerb,new String[]{"name"},new int[]{android.R.id.text1});
			filterad1.setDropDownViewResource(R.layout.spinner_dropdownb);
			sp2.setAdapter(filterad1);
			SimpleAdapter filterad2 = new SimpleAdapter(mcontext,filters2,R.layout.spinnerb,new String[]{"name"},new int[]{android.R.id.text1});
			filterad2.setDropDownViewResource(R.layout.spinner_dropdownb);
			sp3.setAdapter(filterad2);
			// 前回選んだフィルター（OnEvent が bt_hin のタグに残す）
			@SuppressWarnings("unchecked")
			HashMap<String,Object> info = (HashMap<String,Object>) input.findViewById(R.id.bt_hin).getTag();
			// Restores positions saved earlier. Both keys must be present together, since "sp3" is
			// unboxed without a check. The positions are set before the listener is attached, and
			// getHin below reads them.
			if(info.get("sp2")!=null) {
				sp2.setSelection((Integer) info.get("sp2"));
				sp3.setSelection((Integer) info.get("sp3"));
			}
			OnItemSelectedListener filter = new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
					// Any filter change re-runs the search with the last pressed key.
					getHin(save_kana);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			};
			sp2.setOnItemSelectedListener(filter);
			sp3.setOnItemSelectedListener(filter);

			// searchad must exist before getHin, which calls notifyDataSetChanged on it.
			searchad = new SimpleAdapter(mcontext,searchs,R.layout.search_item,
					new String[]{"cdhin","nmhin"}, new int[]{R.id.textView1,R.id.textView2});
			// An empty key loads the list with only the restored filters applied.
			getHin("");
		} else {
			sp2.setVisibility(View.GONE);
			sp3.setVisibility(View.GONE);
			// Customer rows are bound through the "cdtok" and "nmtok" keys that getTok fills.
			searchad = new SimpleAdapter(mcontext,searchs,R.layout.search_item,
					new String[]{"cdtok","nmtok"}, new int[]{R.id.textView1,R.id.textView2});
			getTok("");
		}
		ListView listview = (ListView)search.findViewById(R.id.listView1);
		listview.setAdapter(searchad);
		// The result list carries the same tag, with OnEvent as its item-click listener.
		listview.setTag(tag);
		listview.setOnItemClickListener(onevent);
		search.show();
	}
}
