/*
 * Drives a modal entry form for rows of the ttnat table: loadSizRnk fills the size and rank lists
 * from msiz and mrnk, then one of the two InputTna overloads builds the form dialog and wires most
 * of its keypad buttons, text fields and lists to onevent through tag maps that carry the owning
 * dialog. Tork writes the form as an insert when id is -1 or as an update of row id otherwise, and
 * delete removes that row after a confirmation; both then ask the host activity to refresh through
 * update. chkError, cal and getNmHin validate and recompute form values, while Search opens a
 * product picker whose list is backed by searchs and refilled by getHin. setContext must run
 * first, loadSizRnk before either InputTna, and Search(0) before any other getHin call, because
 * each later step reads fields the earlier one sets.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class InputTna {

	/**
	 * Single listener reused for clicks, focus changes and list item clicks across every dialog
	 * built here; it tells the dialogs apart through each view's tag map, whose "this" entry holds
	 * the dialog the view belongs to.
	 */
	private OnEvent onevent = new OnEvent(this);
	private Context mcontext;
	private Dialog input;
	/**
	 * Spinner data for ranks and sizes, rebuilt by loadSizRnk; index 0 is always a blank entry
	 * with an empty code, so position 0 means no rank or size chosen.
	 */
	private ArrayList<HashMap<String, Object>> rnks;
	private ArrayList<HashMap<String, Object>> sizs;
	/**
	 * Backing list of the search adapter; getHin clears and refills this same instance so the
	 * adapter built over it in Search keeps seeing the current rows.
	 */
	private ArrayList<HashMap<String, Object>> searchs = new ArrayList<HashMap<String, Object>>();
	/**
	 * Created only by Search when type is 0; getHin calls notifyDataSetChanged on it, so it must
	 * exist before getHin runs.
	 */
	private SimpleAdapter searchad;
	private ItemSir item;
	/**
	 * Row id of the ttnat record being edited, or -1 when the form will insert a new row; Tork and
	 * delete branch on it.
	 */
	private int id;

	private SQLiteDatabase db = MyH.getDb();

	/**
	 * Must be set before any other call, since every Dialog, SimpleAdapter and the preference
	 * lookup are built from it and update() checks its class.
	 */
	public void setContext(Context context) {
		mcontext = context;
	}
	
	/**
	 * サイズ・ランクをロード
	 */
	public void loadSizRnk() {
        // The blank first entry keeps index 0 free for "no size"; its empty code is what Tork
        // turns into SQL null and what getSize falls back to.
        sizs = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> siz = new HashMap<String, Object>();
        siz.put("cdsiz", "");
        siz.put("nmsiz", " ");
        sizs.add(siz);
		// Rows come back in whatever order the database returns, with no ORDER BY, and are
		// appended after the blank entry.
		Cursor c = db.rawQuery("select * from msiz",null);
		if(c.getCount()>0) {
			while(c.moveToNext()) {
		        HashMap<String, Object> siz1 = new HashMap<String, Object>();
		        siz1.put("cdsiz", c.getString(MyH.getCol(c, "cdsiz")));
		        // An empty name is replaced with a single space, the same text the blank entry
		        // uses, so every entry shows the same non-empty text form.
		        siz1.put("nmsiz", c.getString(MyH.getCol(c, "nmsiz")).isEmpty()?" ":c.getString(MyH.getCol(c, "nmsiz")));
		        sizs.add(siz1);
			}
		}
		c.close();
	
        // Same build as the size list above, over mrnk with the cdrnk and nmrnk keys.
        rnks = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> rnk = new HashMap<String, Object>();
        rnk.put("cdrnk", "");
        rnk.put("nmrnk", " ");
        rnks.add(rnk);
		c = db.rawQuery("select * from mrnk",null);
		if(c.getCount()>0) {
			while(c.moveToNext()) {
		        HashMap<String, Object> rnk1 = new HashMap<String, Object>();
		        rnk1.put("cdrnk", c.getString(MyH.getCol(c, "cdrnk")));
		        rnk1.put("nmrnk", c.getString(MyH.getCol(c, "nmrnk")).isEmpty()?" ":c.getString(MyH.getCol(c, "nmrnk")));
		        rnks.add(rnk1);
			}
		}
		c.close();
	}

	/**
	 * 商品情報を取得する
	 */
	public boolean getNmHin(String code) {
		// Looks up the product name for code and writes it into the form's tv_hin label; returns
		// false and clears the label when code is empty or no mhin row has that cdhin, so chkError
		// can treat the result as validity.
		boolean ret = true;
		TextView tv = (TextView) input.findViewById(R.id.tv_hin);
		if(code.isEmpty()) {
			tv.setText(null);
			ret = false;
		} else {
			// The code is passed as a bind argument rather than pasted into the SQL text.
			Cursor c = db.rawQuery("select nmhin from mhin where cdhin=?",new String[]{code});
			if(c.getCount()>0) {
				// If several rows share the code, each one overwrites the label and the last row
				// returned wins.
				while(c.moveToNext()) {
					tv.setText(c.getString(MyH.getCol(c, "nmhin")));
				}
			} else {
				tv.setText(null);
				ret = false;
			}
			c.close();
		}
		return ret;
	}

	/**
	 * 商品リストを取得する
	 */
	public void getHin(String kana) {
		// Builds an SQL IN list of the single characters a product's kkana may start with. The
		// branches are tested in order and the first hit wins, so kana "A1" matches "A" before
		// "1"; a katakana row head yields the half-width kana of that row.
		StringBuilder s = new StringBuilder();
		if(kana.contains("ア")) {
			s.append("'ｱ','ｲ','ｳ','ｴ','ｵ'");
		} else if(kana.contains("カ")) {
			s.append("'ｶ','ｷ','ｸ','ｹ','ｺ'");
		} else if(kana.contains("サ")) {
			s.append("'ｻ','ｼ','ｽ','ｾ','ｿ'");
		} else if(kana.contains("タ")) {
			s.append("'ﾀ','ﾁ','ﾂ','ﾃ','ﾄ'");
		} else if(kana.contains("ナ")) {
			s.append("'ﾅ','ﾆ','ﾇ','ﾈ','ﾉ'");
		} else if(kana.contains("ハ")) {
			s.append("'ﾊ','ﾋ','ﾌ','ﾍ','ﾎ'");
		} else if(kana.contains("マ")) {
			s.append("'ﾏ','ﾐ','ﾑ','ﾒ','ﾓ'");
		} else if(kana.contains("ヤ")) {
			s.append("'ﾔ','ﾕ','ﾖ'");
		} else if(kana.contains("ラ")) {
			s.append("'ﾗ','ﾘ','ﾙ','ﾚ','ﾛ'");
		} else if(kana.contains("ワ")) {
			s.append("'ﾜ'");
		} else if(kana.contains("A")) {
			s.append("'A','a'");
		} else if(kana.contains("B")) {
			s.append("'B','b'");
		} else if(kana.contains("C")) {
			s.append("'C','c'");
		} else if(kana.contains("D")) {
			s.append("'D','d'");
		} else if(kana.contains("E")) {
			s.append("'E','e'");
		} else if(kana.contains("F")) {
			s.append("'F','f'");
		} else if(kana.contains("G")) {
			s.append("'G','g'");
		} else if(kana.contains("H")) {
			s.append("'H','h'");
		} else if(kana.contains("I")) {
			s.append("'I','i'");
		} else if(kana.contains("J")) {
			s.append("'J','j'");
		} else if(kana.contains("K")) {
			s.append("'K','k'");
		} else if(kana.contains("L")) {
			s.append("'L','l'");
		} else if(kana.contains("M")) {
			s.append("'M','m'");
		} else if(kana.contains("N")) {
			s.append("'N','n'");
		} else if(kana.contains("O")) {
			s.append("'O','o'");
		} else if(kana.contains("P")) {
			s.append("'P','p'");
		} else if(kana.contains("Q")) {
			s.append("'Q','q'");
		} else if(kana.contains("R")) {
			s.append("'R','r'");
		} else if(kana.contains("S")) {
			s.append("'S','s'");
		} else if(kana.contains("T")) {
			s.append("'T','t'");
		} else if(kana.contains("U")) {
			s.append("'U','u'");
		} else if(kana.contains("V")) {
			s.append("'V','v'");
		} else if(kana.contains("W")) {
			s.append("'W','w'");
		} else if(kana.contains("X")) {
			s.append("'X','x'");
		} else if(kana.contains("Y")) {
			s.append("'Y','y'");
		} else if(kana.contains("Z")) {
			s.append("'Z','z'");
		} else if(kana.contains("1")) {
			s.append("'1'");
		} else if(kana.contains("2")) {
			s.append("'2'");
		} else if(kana.contains("3")) {
			s.append("'3'");
		} else if(kana.contains("4")) {
			s.append("'4'");
		} else if(kana.contains("5")) {
			s.append("'5'");
		} else if(kana.contains("6")) {
			s.append("'6'");
		} else if(kana.contains("7")) {
			s.append("'7'");
		} else if(kana.contains("8")) {
			s.append("'8'");
		} else if(kana.contains("9")) {
			s.append("'9'");
		} else if(kana.contains("0")) {
			s.append("'0'");
		}
		// Clearing in place rather than assigning a new list keeps searchad bound to this same
		// list object.
		if(searchs.size()>0) {
			searchs.clear();
		}
		String sql;
		// Example: kana "カ" gives "where substr(kkana,1,1) in('ｶ','ｷ','ｸ','ｹ','ｺ') order by
		// cdhin"; with no match every mhin row is listed, still ordered by cdhin.
		if(s.length()>0) {
			sql = "select * from mhin where substr(kkana,1,1) in("+s.toString()+") order by cdhin";
		} else {
			sql = "select * from mhin order by cdhin";
		}
		Cursor c = db.rawQuery(sql,null);
		if(c.getCount()>0) {
			while(c.moveToNext()) {
				HashMap<String, Object> hin = new HashMap<String, Object>();
				hin.put("cdhin", c.getString(MyH.getCol(c, "cdhin")));
				hin.put("nmhin", c.getString(MyH.getCol(c, "nmhin")));
				searchs.add(hin);
			}
		}
		c.close();
		// Redraws the product list from the refilled searchs; searchad must already exist, which
		// Search(0) ensures.
		searchad.notifyDataSetChanged();
	}

	/**
	 * サイズを選択する
	 */
	public void getSize(String cd) {
		// Selects the size entry whose code equals cd, taking the first match. With no match it
		// picks the blank entry at index 0 and empties et_size. Example: cd "" matches the blank
		// entry at index 0, so fg becomes true and et_size is left as is.
		boolean fg = false;
		Spinner sp = (Spinner) input.findViewById(R.id.sp_size);
		for(int i=0 ; i<sizs.size() ; i++) {
			if(sizs.get(i).get("cdsiz").toString().equals(cd)) {
				sp.setSelection(i);
				fg = true;
				break;
			}
		}
		// Reached only when no entry's code equals cd, so the spinner and its code field are both
		// reset to "no size".
		if(!fg) {
			sp.setSelection(0);
			EditText et = (EditText) input.findViewById(R.id.et_size);
			et.setText("");
		}
	}

	/**
	 * ランクを選択する
	 */
	public void getRank(String cd) {
		// Rank counterpart of getSize, over rnks, sp_rnk and et_rnk with the same first-match and
		// fall-back-to-blank rules.
		boolean fg = false;
		Spinner sp = (Spinner) input.findViewById(R.id.sp_rnk);
		for(int i=0 ; i<rnks.size() ; i++) {
			if(rnks.get(i).get("cdrnk").toString().equals(cd)) {
				sp.setSelection(i);
				fg = true;
				break;
			}
		}
		if(!fg) {
			sp.setSelection(0);
			EditText et = (EditText) input.findViewById(R.id.et_rnk);
			et.setText("");
		}
	}

	/**
	 * 金額を再計算する
	 */
	public void cal(String tnk, String su) {
		TextView tv = (TextView) input.findViewById(R.id.tv_kn);
		// Either value empty clears the amount instead of computing it.
		if(tnk.isEmpty()||su.isEmpty()) {
			tv.setText(null);
		} else {
			// The amount is an exact BigDecimal product, so the scales add: "120.5" times "3"
			// gives "361.5", and "1.50" times "2" gives "3.00". Text that is not a number makes
			// the BigDecimal constructor throw NumberFormatException.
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
		// Validates the form and returns true when any check fails. Each failure adds one message
		// map to errors, and all messages are shown together in one dialog; the method also
		// changes the form, filling an empty price and recomputing the amount.
		EditText edhin = (EditText) input.findViewById(R.id.et_hin);
		Spinner spinner = (Spinner) input.findViewById(R.id.sp_size);
		Spinner spinner1 = (Spinner) input.findViewById(R.id.sp_rnk);
		EditText edtnk = (EditText) input.findViewById(R.id.et_tnk);
		EditText edsu = (EditText) input.findViewById(R.id.et_su);

        ArrayList<HashMap<String, Object>> errors = new ArrayList<HashMap<String, Object>>();
        boolean error = false;
		if(edhin.getText().toString().isEmpty()) {
			error = true;
            HashMap<String, Object> e = new HashMap<String, Object>();
            e.put("msg", "商品が不適切です。");
            errors.add(e);
		} else {
			// getNmHin both checks that the code exists in mhin and refreshes the product name
			// label as a side effect.
			if(!getNmHin(edhin.getText().toString())) {
				error = true;
	            HashMap<String, Object> e = new HashMap<String, Object>();
	            e.put("msg", "商品が不適切です。");
	            errors.add(e);
			}
		}
		// An empty unit price is not an error: it is set to "0" so the amount and the later SQL
		// always have a number to use.
		if(edtnk.getText().toString().isEmpty()) {
			edtnk.setText("0");
		}
		// An empty quantity is the only other check; its message is added after any product
		// message, so the list keeps that order.
		if(edsu.getText().toString().isEmpty()) {
			error = true;
            HashMap<String, Object> e = new HashMap<String, Object>();
            e.put("msg", "数量が不適切です。");
            errors.add(e);
		}
		
		// Runs whether or not a check failed, so the amount always reflects the price and quantity
		// the form now holds.
		cal(MyH.getText(edtnk),MyH.getText(edsu));

		// The error dialog's close button goes to onevent with this dialog under "this" in its
		// tag; the method returns as soon as the dialog is shown, without waiting for it to close.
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
	 * クリア
	 */
	public void Clear() {
		// Resets the form for the next new entry: id goes back to -1, price, quantity, amount and
		// memo text are emptied, and focus returns to the product field.
		EditText edhin = (EditText) input.findViewById(R.id.et_hin);
		TextView view = (TextView) input.findViewById(R.id.tv_hin);
		Spinner spinner = (Spinner) input.findViewById(R.id.sp_size);
		Spinner spinner1 = (Spinner) input.findViewById(R.id.sp_rnk);
		EditText edtnk = (EditText) input.findViewById(R.id.et_tnk);
		EditText edsu = (EditText) input.findViewById(R.id.et_su);
		TextView tvkn = (TextView) input.findViewById(R.id.tv_kn);
		Button btteki = (Button) input.findViewById(R.id.bt_teki);

		// 次は新規
		id = -1;
		// The product code, its name label and the size and rank selections are left unchanged, so
		// the next entry starts from the same product.
		edtnk.setText(null);
		edsu.setText(null);
		tvkn.setText(null);
		btteki.setText(null);
		edhin.requestFocus();
	}
	
	/**
	 * 登録
	 */
	public void Tork() {
		// The operator code is read from the default shared preferences under "cdtant", and is ""
		// when that key was never stored.
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mcontext);
		String cdtant = p.getString("cdtant","");
		// Today's date is written in yyyy-MM-dd form, for example 2-digit month and day such as
		// "2020-01-05" style, on inserts only; updates leave the stored date as it was.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date();
		
		
		EditText edhin = (EditText) input.findViewById(R.id.et_hin);
		TextView view = (TextView) input.findViewById(R.id.tv_hin);
		Spinner spsiz = (Spinner) input.findViewById(R.id.sp_size);
		@SuppressWarnings("unchecked")
		HashMap<String,Object> siz = (HashMap<String, Object>)spsiz.getSelectedItem();
		Spinner sprnk = (Spinner) input.findViewById(R.id.sp_rnk);
		@SuppressWarnings("unchecked")
		HashMap<String,Object> rnk = (HashMap<String, Object>)sprnk.getSelectedItem();
		EditText et = (EditText) input.findViewById(R.id.et_sir);
		EditText edtnk = (EditText) input.findViewById(R.id.et_tnk);
		EditText edsu = (EditText) input.findViewById(R.id.et_su);
		TextView tvkn = (TextView) input.findViewById(R.id.tv_kn);
		Button btteki = (Button) input.findViewById(R.id.bt_teki);
		
		// Each "?" appended to sql must be followed by its args.add in the same order, because
		// execSQL binds args to the placeholders by position; a branch that adds one without the
		// other shifts every later value.
		StringBuilder sql = new StringBuilder();
		// 文字列の値はバインド引数で渡す
		ArrayList<Object> args = new ArrayList<Object>();

		// The insert lists values by position, so their order must match the column order of
		// ttnat: null, date, null, null, operator, product, size, rank, quantity, null, amount,
		// null, unit price, memo, null.
		if(id==-1) {
			sql.append("insert into ttnat values(");
			sql.append("null,");
			sql.append("'"+sdf.format(new Date())+"',");
			sql.append("null,");
			sql.append("null,");
			sql.append("?,");
			args.add(cdtant);
			sql.append("?,");
			args.add(edhin.getText().toString());
			// An empty size code, which is the blank entry at index 0, is stored as SQL null and
			// adds no bind argument; a code such as "M" adds "?," and "M" to args.
			if(siz.get("cdsiz").toString().isEmpty()) {
				sql.append("null,");
			} else {
				sql.append("?,");
				args.add(siz.get("cdsiz").toString());
			}
			if(rnk.get("cdrnk").toString().isEmpty()) {
				sql.append("null,");
			} else {
				sql.append("?,");
				args.add(rnk.get("cdrnk").toString());
			}
			// Quantity, amount and unit price go into the SQL text as literals rather than bind
			// arguments, so those fields are expected to hold plain numeric text as chkError and
			// cal leave them.
			sql.append(MyH.getText(edsu)+",");
			sql.append("null,");
			sql.append(MyH.getText(tvkn)+",");
			sql.append("null,");
			sql.append(MyH.getText(edtnk)+",");
			// An empty memo is stored as an empty string literal, not null, and adds no bind
			// argument.
			if(btteki.getText().toString().isEmpty()) {
				sql.append("'',");
			} else {
				sql.append("?,");
				args.add(btteki.getText().toString());
			}
			sql.append("null");
			sql.append(")");
			// The single statement runs inside a transaction that is marked successful before it
			// ends, so it commits.
			db.beginTransaction();
			db.execSQL(sql.toString(), args.toArray());
			db.setTransactionSuccessful();
			db.endTransaction();
		} else {
			// The update sets the same fields by column name, leaving the date and the columns the
			// insert writes as null untouched; empty size or rank codes again become null.
			sql.append("update ttnat set ");
			sql.append("cdtant=?,");
			args.add(cdtant);
			sql.append("cdhin=?,");
			args.add(edhin.getText().toString());
			if(siz.get("cdsiz").toString().isEmpty()) {
				sql.append("cdsiz=null,");
			} else {
				sql.append("cdsiz=?,");
				args.add(siz.get("cdsiz").toString());
			}
			if(rnk.get("cdrnk").toString().isEmpty()) {
				sql.append("cdrnk=null,");
			} else {
				sql.append("cdrnk=?,");
				args.add(rnk.get("cdrnk").toString());
			}
			sql.append("suryo="+MyH.getText(edsu)+",");
			sql.append("kntan="+MyH.getText(edtnk)+",");
			sql.append("kin="+MyH.getText(tvkn)+",");
			if(btteki.getText().toString().isEmpty()) {
				sql.append("nmteki='' ");
			} else {
				sql.append("nmteki=? ");
				args.add(btteki.getText().toString());
			}
			// Only the row whose id equals the one loaded by InputTna(tna) is changed.
			sql.append("where id="+id);
			db.beginTransaction();
			db.execSQL(sql.toString(), args.toArray());
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		// Runs after either branch so the host list shows the saved row.
		update();
	}

	/**
	 * 削除
	 */
	public void delete() {
		// Does nothing for a new, unsaved entry, since there is no row to remove.
		if(id!=-1) {
	    	final Dialog msg = new Dialog(mcontext);
	    	msg.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	msg.setContentView(R.layout.kakunin);
	    	Button bt = (Button) msg.findViewById(R.id.button1);
	    	bt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// id is read when the confirm button is pressed, so it is the record the form
					// holds at that moment.
					int i = id;
					db.beginTransaction();
					db.execSQL("delete from ttnat where id="+i);
					db.setTransactionSuccessful();
					db.endTransaction();
					update();
					msg.dismiss();
					// Closing the entry form as well means the removed record is no longer shown
					// for editing.
					input.dismiss();
				}
			});
	    	Button bt1 = (Button) msg.findViewById(R.id.button2);
	    	bt1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancelling only closes the confirmation; the entry form and its record stay
					// as they were.
					msg.dismiss();
				}
			});
	    	msg.show();
		}
	}

	/**
	 * TNAリストを更新
	 */
	public void update() {
		// The class name is compared exactly, so only a TnaMainActivity context itself, and not a
		// subclass, gets its list refreshed.
		if(mcontext.getClass().getName().equals("jp.co.dradetec.ycntab.TnaMainActivity")) {
			((TnaMainActivity)mcontext).update();
		}
	}

	/**
	 * 画面の向きを取得
	 */
	public int getOrientation() {
		// Returns the current Configuration orientation constant, which InputTna compares with the
		// landscape and portrait values.
		Configuration config = mcontext.getResources().getConfiguration();
		return config.orientation;
	}

	/**
	 * 新規入力
	 */
	public void InputTna() {
		// Builds and shows the form for a new record; id is -1 so Tork inserts. sizs and rnks must
		// already be loaded by loadSizRnk, as the spinner adapters below wrap them.
		id = -1;
	    input = new Dialog(mcontext);
	    input.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Landscape and portrait each get their own layout; for any other orientation value no
	    // content view is set.
	    if(getOrientation()==Configuration.ORIENTATION_LANDSCAPE) {
	    	input.setContentView(R.layout.activity_tnainputy);
	    } else if(getOrientation()==Configuration.ORIENTATION_PORTRAIT) {
	    	input.setContentView(R.layout.activity_tnainputt);
	    }
		// One tag map, holding the form dialog under "this", is shared by all the keypad and
		// action buttons so onevent can reach the form from any of them.
		HashMap<String,Object> tag = new HashMap<String,Object>();
		tag.put("this", input);
		EditText edhin = (EditText) input.findViewById(R.id.et_hin);
		// TYPE_NULL keeps the system soft keyboard from editing these five fields; their text is
		// entered through the form's own buttons, which go to onevent, and focus changes also go
		// to onevent.
		edhin.setInputType(InputType.TYPE_NULL);
		edhin.setOnFocusChangeListener(onevent);
		EditText edtnk = (EditText) input.findViewById(R.id.et_tnk);
		edtnk.setInputType(InputType.TYPE_NULL);
		edtnk.setOnFocusChangeListener(onevent);
		EditText edsu = (EditText) input.findViewById(R.id.et_su);
		edsu.setInputType(InputType.TYPE_NULL);
		edsu.setOnFocusChangeListener(onevent);
		EditText edsize = (EditText) input.findViewById(R.id.et_size);
		edsize.setInputType(InputType.TYPE_NULL);
		edsize.setOnFocusChangeListener(onevent);
		EditText edrnk = (EditText) input.findViewById(R.id.et_rnk);
		edrnk.setInputType(InputType.TYPE_NULL);
		edrnk.setOnFocusChangeListener(onevent);

		Button bt = (Button) input.findViewById(R.id.button2);
		bt.setOnClickListener(onevent);
		bt.setTag(tag);
		Button bthin = (Button) input.findViewById(R.id.bt_hin);
		bthin.setOnClickListener(onevent);
		bthin.setTag(tag);
		Button bt1 = (Button) input.findViewById(R.id.bt_teki);
		// The memo button opens a small editor prefilled with the button's current text; only its
		// OK button copies the edited text back onto the memo button, so cancelling leaves the
		// memo unchanged.
		bt1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Button teki = (Button) v;
				final Dialog d = new Dialog(mcontext);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.tekiyo);
				final EditText ed = (EditText) d.findViewById(R.id.editText1);
				ed.setText(teki.getText());
				// The cursor goes just before the last character: "abc" places it at 2, and an
				// empty text places it at 0 instead of -1.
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
		
		Button bt2 = (Button) input.findViewById(R.id.bt_p);
		bt2.setOnClickListener(onevent);
		bt2.setTag(tag);
		Button bt3 = (Button) input.findViewById(R.id.bt_c);
		bt3.setOnClickListener(onevent);
		bt3.setTag(tag);
		Button bt4 = (Button) input.findViewById(R.id.bt_bak);
		bt4.setOnClickListener(onevent);
		bt4.setTag(tag);
		Button bt5 = (Button) input.findViewById(R.id.bt_ent);
		bt5.setOnClickListener(onevent);
		bt5.setTag(tag);
		Button bt6 = (Button) input.findViewById(R.id.bt_del);
		bt6.setOnClickListener(onevent);
		bt6.setTag(tag);
		Button bt7 = (Button) input.findViewById(R.id.bt_01);
		bt7.setOnClickListener(onevent);
		bt7.setTag(tag);
		Button bt8 = (Button) input.findViewById(R.id.bt_02);
		bt8.setOnClickListener(onevent);
		bt8.setTag(tag);
		Button bt9 = (Button) input.findViewById(R.id.bt_trk);
		bt9.setOnClickListener(onevent);
		bt9.setTag(tag);
		Button bt10 = (Button) input.findViewById(R.id.bt_0);
		bt10.setOnClickListener(onevent);
		bt10.setTag(tag);
		Button bt11 = (Button) input.findViewById(R.id.bt_1);
		bt11.setOnClickListener(onevent);
		bt11.setTag(tag);
		Button bt12 = (Button) input.findViewById(R.id.bt_2);
		bt12.setOnClickListener(onevent);
		bt12.setTag(tag);
		Button bt13 = (Button) input.findViewById(R.id.bt_3);
		bt13.setOnClickListener(onevent);
		bt13.setTag(tag);
		Button bt14 = (Button) input.findViewById(R.id.bt_4);
		bt14.setOnClickListener(onevent);
		bt14.setTag(tag);
		Button bt15 = (Button) input.findViewById(R.id.bt_5);
		bt15.setOnClickListener(onevent);
		bt15.setTag(tag);
		Button bt16 = (Button) input.findViewById(R.id.bt_6);
		bt16.setOnClickListener(onevent);
		bt16.setTag(tag);
		Button bt17 = (Button) input.findViewById(R.id.bt_7);
		bt17.setOnClickListener(onevent);
		bt17.setTag(tag);
		Button bt18 = (Button) input.findViewById(R.id.bt_8);
		bt18.setOnClickListener(onevent);
		bt18.setTag(tag);
		Button bt19 = (Button) input.findViewById(R.id.bt_9);
		bt19.setOnClickListener(onevent);
		bt19.setTag(tag);
		
		// The spinners show the names while each entry map still carries its code; selecting an
		// entry copies that code into the matching text field.
		SimpleAdapter adsiz = new SimpleAdapter(mcontext,sizs,R.layout.spinner,new String[]{"nmsiz"}, new int[]{android.R.id.text1});
		adsiz.setDropDownViewResource(R.layout.spinner_dropdown);
		Spinner spsiz = (Spinner) input.findViewById(R.id.sp_size);
		spsiz.setAdapter(adsiz);
		spsiz.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				EditText size = (EditText) input.findViewById(R.id.et_size);
				// A null code is written as an empty string, so et_size always holds text.
				size.setText(item.get("cdsiz")==null?"":item.get("cdsiz").toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		SimpleAdapter adrnk = new SimpleAdapter(mcontext,rnks,R.layout.spinner,new String[]{"nmrnk"},new int[]{android.R.id.text1});
		adrnk.setDropDownViewResource(R.layout.spinner_dropdown);
		Spinner sprnk = (Spinner) input.findViewById(R.id.sp_rnk);
		sprnk.setAdapter(adrnk);
		sprnk.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				EditText size = (EditText) input.findViewById(R.id.et_rnk);
				size.setText(item.get("cdrnk")==null?"":item.get("cdrnk").toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Each field's tag names the field to move to next, forming the cycle product, rank, size,
		// quantity, unit price and back to product; onevent reads "next" to move focus.
		HashMap<String,Object> tag1 = new HashMap<String,Object>();
		tag1.put("this", input);
		tag1.put("next", edrnk);
		edhin.setTag(tag1);
		
		HashMap<String,Object> tag2 = new HashMap<String,Object>();
		tag2.put("this", input);
		tag2.put("next", edsize);
		edrnk.setTag(tag2);
		
		HashMap<String,Object> tag3 = new HashMap<String,Object>();
		tag3.put("this", input);
		tag3.put("next", edsu);
		edsize.setTag(tag3);
		
		HashMap<String,Object> tag4 = new HashMap<String,Object>();
		tag4.put("this", input);
		tag4.put("next", edtnk);
		edsu.setTag(tag4);
		
		HashMap<String,Object> tag5 = new HashMap<String,Object>();
		tag5.put("this", input);
		tag5.put("next", edhin);
		edtnk.setTag(tag5);
		
		// Focus starts on the product field before the dialog appears.
		edhin.requestFocus();
		input.show();
	}

	/**
	 * 変更入力
	 */
	public void InputTna(HashMap<String, Object> tna) {
		// Builds the same form as InputTna() but loads an existing record, so Tork updates and
		// delete can remove it. The map must hold "id" as an Integer and non-null "cdhin", "cdsiz"
		// and "cdrnk" entries, which are read with casts and toString.
		id = (Integer) tna.get("id");
	    input = new Dialog(mcontext);
	    input.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    if(getOrientation()==Configuration.ORIENTATION_LANDSCAPE) {
	    	input.setContentView(R.layout.activity_tnainputy);
	    } else if(getOrientation()==Configuration.ORIENTATION_PORTRAIT) {
	    	input.setContentView(R.layout.activity_tnainputt);
	    }
		HashMap<String,Object> tag = new HashMap<String,Object>();
		tag.put("this", input);
		EditText edhin = (EditText) input.findViewById(R.id.et_hin);
		edhin.setInputType(InputType.TYPE_NULL);
		edhin.setOnFocusChangeListener(onevent);
		EditText edtnk = (EditText) input.findViewById(R.id.et_tnk);
		edtnk.setInputType(InputType.TYPE_NULL);
		edtnk.setOnFocusChangeListener(onevent);
		EditText edsu = (EditText) input.findViewById(R.id.et_su);
		edsu.setInputType(InputType.TYPE_NULL);
		edsu.setOnFocusChangeListener(onevent);
		EditText edsize = (EditText) input.findViewById(R.id.et_size);
		edsize.setInputType(InputType.TYPE_NULL);
		edsize.setOnFocusChangeListener(onevent);
		EditText edrnk = (EditText) input.findViewById(R.id.et_rnk);
		edrnk.setInputType(InputType.TYPE_NULL);
		edrnk.setOnFocusChangeListener(onevent);

		// Kept here so the stored amount can be put back into the form further down.
		TextView tvkn = (TextView) input.findViewById(R.id.tv_kn);
		Button bt = (Button) input.findViewById(R.id.button2);
		bt.setOnClickListener(onevent);
		bt.setTag(tag);
		Button bthin = (Button) input.findViewById(R.id.bt_hin);
		bthin.setOnClickListener(onevent);
		bthin.setTag(tag);
		Button btteki = (Button) input.findViewById(R.id.bt_teki);
		// Same memo editor as in the new-record form.
		btteki.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Button teki = (Button) v;
				final Dialog d = new Dialog(mcontext);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.tekiyo);
				final EditText ed = (EditText) d.findViewById(R.id.editText1);
				ed.setText(teki.getText());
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

		Button bt1 = (Button) input.findViewById(R.id.bt_p);
		bt1.setOnClickListener(onevent);
		bt1.setTag(tag);
		Button bt2 = (Button) input.findViewById(R.id.bt_c);
		bt2.setOnClickListener(onevent);
		bt2.setTag(tag);
		Button bt3 = (Button) input.findViewById(R.id.bt_bak);
		bt3.setOnClickListener(onevent);
		bt3.setTag(tag);
		Button bt4 = (Button) input.findViewById(R.id.bt_ent);
		bt4.setOnClickListener(onevent);
		bt4.setTag(tag);
		Button bt5 = (Button) input.findViewById(R.id.bt_del);
		bt5.setOnClickListener(onevent);
		bt5.setTag(tag);
		Button bt6 = (Button) input.findViewById(R.id.bt_01);
		bt6.setOnClickListener(onevent);
		bt6.setTag(tag);
		Button bt7 = (Button) input.findViewById(R.id.bt_02);
		bt7.setOnClickListener(onevent);
		bt7.setTag(tag);
		Button bt8 = (Button) input.findViewById(R.id.bt_trk);
		bt8.setOnClickListener(onevent);
		bt8.setTag(tag);
		Button bt9 = (Button) input.findViewById(R.id.bt_0);
		bt9.setOnClickListener(onevent);
		bt9.setTag(tag);
		Button bt10 = (Button) input.findViewById(R.id.bt_1);
		bt10.setOnClickListener(onevent);
		bt10.setTag(tag);
		Button bt11 = (Button) input.findViewById(R.id.bt_2);
		bt11.setOnClickListener(onevent);
		bt11.setTag(tag);
		Button bt12 = (Button) input.findViewById(R.id.bt_3);
		bt12.setOnClickListener(onevent);
		bt12.setTag(tag);
		Button bt13 = (Button) input.findViewById(R.id.bt_4);
		bt13.setOnClickListener(onevent);
		bt13.setTag(tag);
		Button bt14 = (Button) input.findViewById(R.id.bt_5);
		bt14.setOnClickListener(onevent);
		bt14.setTag(tag);
		Button bt15 = (Button) input.findViewById(R.id.bt_6);
		bt15.setOnClickListener(onevent);
		bt15.setTag(tag);
		Button bt16 = (Button) input.findViewById(R.id.bt_7);
		bt16.setOnClickListener(onevent);
		bt16.setTag(tag);
		Button bt17 = (Button) input.findViewById(R.id.bt_8);
		bt17.setOnClickListener(onevent);
		bt17.setTag(tag);
		Button bt18 = (Button) input.findViewById(R.id.bt_9);
		bt18.setOnClickListener(onevent);
		bt18.setTag(tag);
		
		SimpleAdapter adsiz = new SimpleAdapter(mcontext,sizs,R.layout.spinner,new String[]{"nmsiz"}, new int[]{android.R.id.text1});
		adsiz.setDropDownViewResource(R.layout.spinner_dropdown);
		Spinner spsiz = (Spinner) input.findViewById(R.id.sp_size);
		spsiz.setAdapter(adsiz);
		spsiz.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				EditText size = (EditText) input.findViewById(R.id.et_size);
				size.setText(item.get("cdsiz")==null?"":item.get("cdsiz").toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		SimpleAdapter adrnk = new SimpleAdapter(mcontext,rnks,R.layout.spinner,new String[]{"nmrnk"},new int[]{android.R.id.text1});
		adrnk.setDropDownViewResource(R.layout.spinner_dropdown);
		Spinner sprnk = (Spinner) input.findViewById(R.id.sp_rnk);
		sprnk.setAdapter(adrnk);
		sprnk.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				EditText size = (EditText) input.findViewById(R.id.et_rnk);
				size.setText(item.get("cdrnk")==null?"":item.get("cdrnk").toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// The form is filled after the spinner adapters are in place, because the size and rank
		// loops below search those adapters.
		edhin.setText(tna.get("cdhin").toString());
		// The loop does not stop at a match, so when codes repeat the last matching entry is
		// selected; with no match the spinner keeps its default, usually the blank entry.
		for(int i=0 ; i<adsiz.getCount() ; i++) {
			@SuppressWarnings("unchecked")
			HashMap<String,Object> size = (HashMap<String, Object>) adsiz.getItem(i);
			if(size.get("cdsiz").equals(tna.get("cdsiz").toString())) {
				spsiz.setSelection(i);
			}
		}
		for(int i=0 ; i<adrnk.getCount() ; i++) {
			@SuppressWarnings("unchecked")
			HashMap<String,Object> size = (HashMap<String, Object>) adrnk.getItem(i);
			if(size.get("cdrnk").equals(tna.get("cdrnk").toString())) {
				sprnk.setSelection(i);
			}
		}
		// Quantity, unit price, amount and memo are optional in the map; a missing one leaves that
		// field as the layout left it.
		if(tna.get("su")!=null) {
			MyH.setText(edsu, (String) tna.get("su"));
		}
		if(tna.get("tnk")!=null) {
			MyH.setText(edtnk, (String) tna.get("tnk"));
		}
		if(tna.get("kn")!=null) {
			MyH.setText(tvkn, (String) tna.get("kn"));
		}
		if(tna.get("teki")!=null) {
			btteki.setText((String) tna.get("teki"));
		}

		// Called only to fill the product name label; its validity result is not used here.
		getNmHin(edhin.getText().toString());
		
		HashMap<String,Object> tag1 = new HashMap<String,Object>();
		tag1.put("this", input);
		tag1.put("next", edrnk);
		edhin.setTag(tag1);
		
		HashMap<String,Object> tag2 = new HashMap<String,Object>();
		tag2.put("this", input);
		tag2.put("next", edsize);
		edrnk.setTag(tag2);
		
		HashMap<String,Object> tag3 = new HashMap<String,Object>();
		tag3.put("this", input);
		tag3.put("next", edsu);
		edsize.setTag(tag3);
		
		HashMap<String,Object> tag4 = new HashMap<String,Object>();
		tag4.put("this", input);
		tag4.put("next", edtnk);
		edsu.setTag(tag4);
		
		HashMap<String,Object> tag5 = new HashMap<String,Object>();
		tag5.put("this", input);
		tag5.put("next", edhin);
		edtnk.setTag(tag5);

		// As in the new-record form, focus starts on the product field just before the dialog
		// appears.
		edhin.requestFocus();
		input.show();
	}

	/**
	 * 商品検索
	 */
	public void Search(int type) {
	    // Opens the product picker. spinner1 switches between katakana, Latin letter and digit
	    // keypads, each key and the list go to onevent, and type is passed along in the tag so
	    // onevent knows which picker it serves.
	    final Dialog search;
	    search = new Dialog(mcontext);
	    search.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    search.setContentView(R.layout.search);
	    final LinearLayout katakana = (LinearLayout) search.findViewById(R.id.ll_katakana);
	    final LinearLayout eigo = (LinearLayout) search.findViewById(R.id.ll_eigo);
	    final LinearLayout suji = (LinearLayout) search.findViewById(R.id.ll_suji);
	    // The katakana keypad shows first, matching the first spinner entry, which is selected by
	    // default.
	    katakana.setVisibility(View.VISIBLE);
	    eigo.setVisibility(View.GONE);
	    suji.setVisibility(View.GONE);

	    // One tag map is shared by the keys and the list: "input" is the form dialog, "this" the
	    // picker dialog and "type" the mode passed in.
	    HashMap<String,Object> tag = new HashMap<String,Object>();
		tag.put("input", input);
	    tag.put("this", search);
	    tag.put("type", type);
	    
	    // The spinner entries carry a numeric id that the listener below switches on, so their
	    // text can change without changing the logic.
	    ArrayList<HashMap<String,Object>> selects = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> select = new HashMap<String,Object>();
		select.put("id", 0);
		select.put("name", "ア");
		selects.add(select);
		HashMap<String,Object> select1 = new HashMap<String,Object>();
		select1.put("id", 1);
		select1.put("name", "Ａ");
		selects.add(select1);
		HashMap<String,Object> select2 = new HashMap<String,Object>();
		select2.put("id", 2);
		select2.put("name", "１");
		selects.add(select2);
		SimpleAdapter adapter = new SimpleAdapter(mcontext,selects,R.layout.spinnerb,new String[]{"name"},new int[]{android.R.id.text1});
		adapter.setDropDownViewResource(R.layout.spinner_dropdownb);
		Spinner sp = (Spinner)search.findViewById(R.id.spinner1);
		sp.setAdapter(adapter);
		sp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String,Object> obj = (HashMap<String, Object>) p.getItemAtPosition(pos);
				// Exactly one keypad is visible at a time; an id other than 0, 1 or 2 leaves the
				// visibility as it was.
				switch((Integer) obj.get("id")) {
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
				default:
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// The close and "all" buttons and every kana, letter and digit key go to onevent with the
		// same tag.
		Button bt = (Button) search.findViewById(R.id.button2);
	    bt.setOnClickListener(onevent);
	    bt.setTag(tag);
		Button bt1 = (Button) search.findViewById(R.id.bt_all);
		bt1.setOnClickListener(onevent);
		bt1.setTag(tag);
		Button bt2 = (Button) search.findViewById(R.id.bt_a);
		bt2.setOnClickListener(onevent);
		bt2.setTag(tag);
		Button bt3 = (Button) search.findViewById(R.id.bt_ka);
		bt3.setOnClickListener(onevent);
		bt3.setTag(tag);
		Button bt4 = (Button) search.findViewById(R.id.bt_sa);
		bt4.setOnClickListener(onevent);
		bt4.setTag(tag);
		Button bt5 = (Button) search.findViewById(R.id.bt_ta);
		bt5.setOnClickListener(onevent);
		bt5.setTag(tag);
		Button bt6 = (Button) search.findViewById(R.id.bt_na);
		bt6.setOnClickListener(onevent);
		bt6.setTag(tag);
		Button bt7 = (Button) search.findViewById(R.id.bt_ha);
		bt7.setOnClickListener(onevent);
		bt7.setTag(tag);
		Button bt8 = (Button) search.findViewById(R.id.bt_ma);
		bt8.setOnClickListener(onevent);
		bt8.setTag(tag);
		Button bt9 = (Button) search.findViewById(R.id.bt_ya);
		bt9.setOnClickListener(onevent);
		bt9.setTag(tag);
		Button bt10 = (Button) search.findViewById(R.id.bt_ra);
		bt10.setOnClickListener(onevent);
		bt10.setTag(tag);
		Button bt11 = (Button) search.findViewById(R.id.bt_wa);
		bt11.setOnClickListener(onevent);
		bt11.setTag(tag);
	
		Button bt12 = (Button) search.findViewById(R.id.bt_aa);
		bt12.setOnClickListener(onevent);
		bt12.setTag(tag);
		Button bt13 = (Button) search.findViewById(R.id.bt_ab);
		bt13.setOnClickListener(onevent);
		bt13.setTag(tag);
		Button bt14 = (Button) search.findViewById(R.id.bt_ac);
		bt14.setOnClickListener(onevent);
		bt14.setTag(tag);
		Button bt15 = (Button) search.findViewById(R.id.bt_ad);
		bt15.setOnClickListener(onevent);
		bt15.setTag(tag);
		Button bt16 = (Button) search.findViewById(R.id.bt_ae);
		bt16.setOnClickListener(onevent);
		bt16.setTag(tag);
		
		Button bt17 = (Button) search.findViewById(R.id.bt_af);
		bt17.setOnClickListener(onevent);
		bt17.setTag(tag);
		Button bt18 = (Button) search.findViewById(R.id.bt_ag);
		bt18.setOnClickListener(onevent);
		bt18.setTag(tag);
		Button bt19 = (Button) search.findViewById(R.id.bt_ah);
		bt19.setOnClickListener(onevent);
		bt19.setTag(tag);
		Button bt20 = (Button) search.findViewById(R.id.bt_ai);
		bt20.setOnClickListener(onevent);
		bt20.setTag(tag);
		Button bt21 = (Button) search.findViewById(R.id.bt_aj);
		bt21.setOnClickListener(onevent);
		bt21.setTag(tag);
		
		Button bt22 = (Button) search.findViewById(R.id.bt_ak);
		bt22.setOnClickListener(onevent);
		bt22.setTag(tag);
		Button bt23 = (Button) search.findViewById(R.id.bt_al);
		bt23.setOnClickListener(onevent);
		bt23.setTag(tag);
		Button bt24 = (Button) search.findViewById(R.id.bt_am);
		bt24.setOnClickListener(onevent);
		bt24.setTag(tag);
		Button bt25 = (Button) search.findViewById(R.id.bt_an);
		bt25.setOnClickListener(onevent);
		bt25.setTag(tag);
		Button bt26 = (Button) search.findViewById(R.id.bt_ao);
		bt26.setOnClickListener(onevent);
		bt26.setTag(tag);
		
		Button bt27 = (Button) search.findViewById(R.id.bt_ap);
		bt27.setOnClickListener(onevent);
		bt27.setTag(tag);
		Button bt28 = (Button) search.findViewById(R.id.bt_aq);
		bt28.setOnClickListener(onevent);
		bt28.setTag(tag);
		Button bt29 = (Button) search.findViewById(R.id.bt_ar);
		bt29.setOnClickListener(onevent);
		bt29.setTag(tag);
		Button bt30 = (Button) search.findViewById(R.id.bt_as);
		bt30.setOnClickListener(onevent);
		bt30.setTag(tag);
		Button bt31 = (Button) search.findViewById(R.id.bt_at);
		bt31.setOnClickListener(onevent);
		bt31.setTag(tag);
		
		Button bt32 = (Button) search.findViewById(R.id.bt_au);
		bt32.setOnClickListener(onevent);
		bt32.setTag(tag);
		Button bt33 = (Button) search.findViewById(R.id.bt_av);
		bt33.setOnClickListener(onevent);
		bt33.setTag(tag);
		Button bt34 = (Button) search.findViewById(R.id.bt_aw);
		bt34.setOnClickListener(onevent);
		bt34.setTag(tag);
		Button bt35 = (Button) search.findViewById(R.id.bt_ax);
		bt35.setOnClickListener(onevent);
		bt35.setTag(tag);
		Button bt36 = (Button) search.findViewById(R.id.bt_ay);
		bt36.setOnClickListener(onevent);
		bt36.setTag(tag);
		Button bt37 = (Button) search.findViewById(R.id.bt_az);
		bt37.setOnClickListener(onevent);
		bt37.setTag(tag);

		Button bt38 = (Button) search.findViewById(R.id.bt_s1);
		bt38.setOnClickListener(onevent);
		bt38.setTag(tag);
		Button bt39 = (Button) search.findViewById(R.id.bt_s2);
		bt39.setOnClickListener(onevent);
		bt39.setTag(tag);
		Button bt40 = (Button) search.findViewById(R.id.bt_s3);
		bt40.setOnClickListener(onevent);
		bt40.setTag(tag);
		Button bt41 = (Button) search.findViewById(R.id.bt_s4);
		bt41.setOnClickListener(onevent);
		bt41.setTag(tag);
		Button bt42 = (Button) search.findViewById(R.id.bt_s5);
		bt42.setOnClickListener(onevent);
		bt42.setTag(tag);
		Button bt43 = (Button) search.findViewById(R.id.bt_s6);
		bt43.setOnClickListener(onevent);
		bt43.setTag(tag);
		Button bt44 = (Button) search.findViewById(R.id.bt_s7);
		bt44.setOnClickListener(onevent);
		bt44.setTag(tag);
		Button bt45 = (Button) search.findViewById(R.id.bt_s8);
		bt45.setOnClickListener(onevent);
		bt45.setTag(tag);
		Button bt46 = (Button) search.findViewById(R.id.bt_s9);
		bt46.setOnClickListener(onevent);
		bt46.setTag(tag);
		Button bt47 = (Button) search.findViewById(R.id.bt_s0);
		bt47.setOnClickListener(onevent);
		bt47.setTag(tag);
		
		// Type 0 creates a fresh adapter over searchs; any other type leaves searchad as it was
		// and reuses it for the list below.
		if(type==0) {
			searchad = new SimpleAdapter(mcontext,searchs,R.layout.search_item,
					new String[]{"cdhin","nmhin"}, new int[]{R.id.textView1,R.id.textView2});
			// An empty kana matches no branch in getHin, so the list starts with every product
			// ordered by cdhin.
			getHin("");
			// 品名・サイズの絞り込みは「すべて」だけ (OnEvent が選択値を読む)
			ArrayList<HashMap<String,Object>> subete = new ArrayList<HashMap<String,Object>>();
			HashMap<String,Object> all = new HashMap<String,Object>();
			all.put("name", "すべて");
			subete.add(all);
			((Spinner)search.findViewById(R.id.spinner2)).setAdapter(new SimpleAdapter(mcontext,subete,R.layout.spinnerb,new String[]{"name"},new int[]{android.R.id.text1}));
			((Spinner)search.findViewById(R.id.spinner3)).setAdapter(new SimpleAdapter(mcontext,subete,R.layout.spinnerb,new String[]{"name"},new int[]{android.R.id.text1}));
		}
		// The list shows searchad's rows; its tag gives onevent the same dialogs and type as the
		// keys.
		ListView listview = (ListView)search.findViewById(R.id.listView1);
		listview.setAdapter(searchad);
		listview.setTag(tag);
		listview.setOnItemClickListener(onevent);
		search.show();
	}
}
