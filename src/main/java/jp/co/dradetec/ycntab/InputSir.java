package jp.co.dradetec.ycntab;

import android.app.Dialog;
import android.content.Context;
import java.util.HashMap;

// 仮 (compile skeleton; replaced by its helper)
public class InputSir {
	public Dialog input;
	public void setContext(Context context) {}
	public void loadSizRnk() {}
	public void ZansuList(HashMap<String, Object> map) {}
	public void InputSir(ItemSir item) {}
	public void InputSir(ItemSir item, HashMap<String, Object> map) {}
	public void Search(int type) {}
	public void getHin(String kana) {}
	public void getSir(String kana) {}
	public void getNmSir(String code) {}
	public boolean getNmHin(String code) { return false; }
	public void getSize(String cd) {}
	public void getRank(String cd) {}
	public void cal(String tnk, String su) {}
	public boolean chkError() { return true; }
	public void Tork() {}
	public void Clear() {}
	public void delete() {}
}
