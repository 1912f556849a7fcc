package jp.co.dradetec.ycntab;

import android.app.Activity;

// 仮 (compile skeleton; replaced by its helper)
public class ListViewUri extends Activity {
	public void update() {}
}
