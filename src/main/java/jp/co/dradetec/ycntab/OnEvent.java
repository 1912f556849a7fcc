/*
 * Handles clicks, list-item picks and focus changes for dialog-based entry screens, and forwards
 * each to whichever of InputSir, InputUri or InputTna was given to the constructor. onClick reads
 * the tapped view's tag map to learn the owning dialog and a picker type. It then either calls a
 * search or lookup on the screen object or passes a keypad command to setinput, which edits the
 * remembered focused EditText. onItemClick copies a picked list row into the input dialog's fields
 * and closes the picker. onFocusChange records the newly focused field and relabels the sign key,
 * and when a field loses focus it asks the screen object to look up or recalculate from that
 * field's text. The fields d, focus, tnk and su are shared by all these callbacks, so a field must
 * gain focus, or a tagged click must run, before keypad input or recalculation can reach it.
 */
package jp.co.dradetec.ycntab;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * One instance implements all three listener roles, and every role reads and writes the same
 * dialog and field references. Attach the same instance to every button, list and field of one
 * screen so that a field focused in one callback is the one edited in another.
 */
public class OnEvent implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener {
	/**
	 * The chosen constructor sets one of ips, ipu and ipt and nulls the other two. Most dispatches
	 * test ipu first, then ips, then ipt, and do nothing when none of the tested ones is set.
	 */
	private InputSir ips;
	private InputUri ipu;
	private InputTna ipt;
	/**
	 * Groups thousands and keeps at most two fraction digits, with no trailing zeros. For example,
	 * 1234.5 formats as "1,234.5" and 0 formats as "0"; onItemClick relies on that "0" result to
	 * blank a zero price.
	 */
	private DecimalFormat df = new DecimalFormat("###,###,###.##");
	/**
	 * Dialog currently being served. onClick replaces it from the tag's "this" entry, onItemClick
	 * from the list tag's "input" entry, and onFocusChange from the field's "this" entry. setinput
	 * uses it to find the toggle button and to dismiss.
	 */
	private Dialog d;
	/**
	 * Last EditText that gained focus, or the dialog's focused EditText at the time of a tagged
	 * click. setinput edits only this field, so it must be non-null before any keypad key is
	 * pressed.
	 */
	private EditText focus;
	/**
	 * tnk and su are looked up in the dialog on every click whose tag carries a dialog.
	 * onFocusChange recalculates only when both were found, so they stay null until such a click
	 * has happened.
	 */
	private EditText tnk;
	private EditText su;

	/**
	 * The three constructors differ only in which screen field they fill. That choice fixes the
	 * branch that every later dispatch takes.
	 */
	public OnEvent(InputSir ips){
		this.ips = ips;
		this.ipu = null;
		this.ipt = null;
	}

	public OnEvent(InputTna ipt){
		this.ipt = ipt;
		this.ips = null;
		this.ipu = null;
	}

	public OnEvent(InputUri ipu){
		this.ipu = ipu;
		this.ips = null;
		this.ipt = null;
	}

	/**
	 * The tag is read before the switch so that d, focus, tnk and su already refer to the tapped
	 * view's dialog when a key acts. A view without a tag leaves them unchanged and keeps type at
	 * -1, which makes the all, kana, letter and bt_s keys do nothing.
	 */
	@Override
	public void onClick(View v) {
		int type = -1;
		@SuppressWarnings("unchecked")
		HashMap<String,Object> tag = (HashMap<String,Object>) v.getTag();
		if (tag != null) {
			if (tag.get("type") != null) {
				// type 0 sends the letter and all keys to getHin. type 1 sends them to getTok on
				// ipu or getSir on ips. Any other value ignores those keys.
				type = (Integer) tag.get("type");
			}
			if (tag.get("this") != null) {
				d = (Dialog) tag.get("this");
				View cf = d.getCurrentFocus();
				if (cf != null){
					// The runtime class name is compared as a string instead of using instanceof.
					// Any class whose name contains EditText passes this test. If the focused view
					// is some other kind, focus keeps pointing at the previously focused field.
					if (cf.getClass().toString().contains("EditText")) {
						focus = (EditText) d.getCurrentFocus();
					}
				}
				// findViewById returns null when the dialog has no view with that id.
				// onFocusChange checks for that null before it recalculates.
				tnk = (EditText) d.findViewById(R.id.et_tnk);
				su = (EditText) d.findViewById(R.id.et_su);
			}
		}
		switch (v.getId()) {
		case R.id.bt_tok:
			ipu.Search(1);
			break;
		case R.id.bt_sir:
			ips.Search(1);
			break;
		// Dismisses whatever dialog d currently holds. d is only set once some earlier tag, focus
		// event or list pick has supplied a dialog.
		case R.id.button2:
			d.dismiss();
			break;
		// Search(0) goes to whichever screen object is set. The bt_tok and bt_sir keys above call
		// Search(1) on a fixed screen object instead.
		case R.id.bt_hin:
			if (ipu != null) {
				ipu.Search(0);
			} else {
				if (ips != null) {
					ips.Search(0);
				} else {
					if (ipt != null) {
						ipt.Search(0);
					}
				}
			}
			break;
		// The keypad keys from here to bt_trk each hand setinput a fixed command string. setinput
		// then decides, from the focused field's id, how the text changes.
		case R.id.bt_7:
			setinput("7");
			break;
		case R.id.bt_8:
			setinput("8");
			break;
		case R.id.bt_9:
			setinput("9");
			break;
		case R.id.bt_c:
			setinput("c");
			break;
		case R.id.bt_del:
			setinput("del");
			break;
		case R.id.bt_4:
			setinput("4");
			break;
		case R.id.bt_5:
			setinput("5");
			break;
		case R.id.bt_6:
			setinput("6");
			break;
		case R.id.bt_bak:
			setinput("bak");
			break;
		case R.id.bt_01:
			setinput("01");
			break;
		case R.id.bt_1:
			setinput("1");
			break;
		case R.id.bt_2:
			setinput("2");
			break;
		case R.id.bt_3:
			setinput("3");
			break;
		case R.id.bt_0:
			setinput("0");
			break;
		case R.id.bt_p:
			// onFocusChange sets the sign key's label. A full-width minus label sends "-", and a
			// "." label sends ".". The blank label given on code fields makes this key do nothing.
			if(((Button)v).getText().toString().equals("－")){
				setinput("-");
			} else if(((Button)v).getText().toString().equals(".")){
				setinput(".");
			}
			break;
		case R.id.bt_ent:
			setinput("ent");
			break;
		case R.id.bt_02:
			// If the button's label equals the fixed print label, the key sends "print"; otherwise
			// it sends "02".
			if(((Button)v).getText().toString().equals("印刷")){
				setinput("print");
			} else {
				setinput("02");
			}
			break;
		case R.id.bt_trk:
			setinput("trk");
			break;
		// The all key passes an empty filter string. With type 0 it calls getHin on the screen
		// object that is set. With type 1 it calls getTok on ipu or getSir on ips, and ipt has no
		// type 1 branch.
		case R.id.bt_all:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("");
				} else {
					if (ips != null) {
						ips.getHin("");
					} else {
						if (ipt != null) {
							ipt.getHin("");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("");
					}else if (ips != null) {
						ips.getSir("");
					}
				}
			}
			break;
		// Every kana, letter and bt_s key below follows the same pattern as the all key and passes
		// its own single character as the filter. For example, bt_ka passes カ with type 0 to
		// getHin, and with type 1 to getTok or getSir.
		case R.id.bt_a:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("ア");
				} else {
					if (ips != null) {
						ips.getHin("ア");
					} else {
						if (ipt != null) {
							ipt.getHin("ア");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("ア");
					}else if (ips != null) {
						ips.getSir("ア");
					}
				}
			}
			break;
		case R.id.bt_ka:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("カ");
				} else {
					if (ips != null) {
						ips.getHin("カ");
					} else {
						if (ipt != null) {
							ipt.getHin("カ");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("カ");
					}else if (ips != null) {
						ips.getSir("カ");
					}
				}
			}
			break;
		case R.id.bt_sa:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("サ");
				} else {
					if (ips != null) {
						ips.getHin("サ");
					} else {
						if (ipt != null) {
							ipt.getHin("サ");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("サ");
					}else if (ips != null) {
						ips.getSir("サ");
					}
				}
			}
			break;
		case R.id.bt_ta:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("タ");
				} else {
					if (ips != null) {
						ips.getHin("タ");
					} else {
						if (ipt != null) {
							ipt.getHin("タ");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("タ");
					}else if (ips != null) {
						ips.getSir("タ");
					}
				}
			}
			break;
		case R.id.bt_na:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("ナ");
				} else {
					if (ips != null) {
						ips.getHin("ナ");
					} else {
						if (ipt != null) {
							ipt.getHin("ナ");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("ナ");
					}else if (ips != null) {
						ips.getSir("ナ");
					}
				}
			}
			break;
		case R.id.bt_ha:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("ハ");
				} else {
					if (ips != null) {
						ips.getHin("ハ");
					} else {
						if (ipt != null) {
							ipt.getHin("ハ");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("ハ");
					}else if (ips != null) {
						ips.getSir("ハ");
					}
				}
			}
			break;
		case R.id.bt_ma:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("マ");
				} else {
					if (ips != null) {
						ips.getHin("マ");
					} else {
						if (ipt != null) {
							ipt.getHin("マ");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("マ");
					}else if (ips != null) {
						ips.getSir("マ");
					}
				}
			}
			break;
		case R.id.bt_ya:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("ヤ");
				} else {
					if (ips != null) {
						ips.getHin("ヤ");
					} else {
						if (ipt != null) {
							ipt.getHin("ヤ");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("ヤ");
					}else if (ips != null) {
						ips.getSir("ヤ");
					}
				}
			}
			break;
		case R.id.bt_ra:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("ラ");
				} else {
					if (ips != null) {
						ips.getHin("ラ");
					} else {
						if (ipt != null) {
							ipt.getHin("ラ");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("ラ");
					}else if (ips != null) {
						ips.getSir("ラ");
					}
				}
			}
			break;
		case R.id.bt_wa:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("ワ");
				} else {
					if (ips != null) {
						ips.getHin("ワ");
					} else {
						if (ipt != null) {
							ipt.getHin("ワ");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("ワ");
					}else if (ips != null) {
						ips.getSir("ワ");
					}
				}
			}
			break;
		// The Latin letter keys pass the upper-case characters A to Z, one per key, through the
		// same type 0 and type 1 routing.
		case R.id.bt_aa:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("A");
				} else {
					if (ips != null) {
						ips.getHin("A");
					} else {
						if (ipt != null) {
							ipt.getHin("A");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("A");
					}else if (ips != null) {
						ips.getSir("A");
					}
				}
			}
			break;
		case R.id.bt_ab:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("B");
				} else {
					if (ips != null) {
						ips.getHin("B");
					} else {
						if (ipt != null) {
							ipt.getHin("B");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("B");
					}else if (ips != null) {
						ips.getSir("B");
					}
				}
			}
			break;
		case R.id.bt_ac:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("C");
				} else {
					if (ips != null) {
						ips.getHin("C");
					} else {
						if (ipt != null) {
							ipt.getHin("C");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("C");
					}else if (ips != null) {
						ips.getSir("C");
					}
				}
			}
			break;
		case R.id.bt_ad:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("D");
				} else {
					if (ips != null) {
						ips.getHin("D");
					} else {
						if (ipt != null) {
							ipt.getHin("D");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("D");
					}else if (ips != null) {
						ips.getSir("D");
					}
				}
			}
			break;
		case R.id.bt_ae:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("E");
				} else {
					if (ips != null) {
						ips.getHin("E");
					} else {
						if (ipt != null) {
							ipt.getHin("E");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("E");
					}else if (ips != null) {
						ips.getSir("E");
					}
				}
			}
			break;
		case R.id.bt_af:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("F");
				} else {
					if (ips != null) {
						ips.getHin("F");
					} else {
						if (ipt != null) {
							ipt.getHin("F");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("F");
					}else if (ips != null) {
						ips.getSir("F");
					}
				}
			}
			break;
		case R.id.bt_ag:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("G");
				} else {
					if (ips != null) {
						ips.getHin("G");
					} else {
						if (ipt != null) {
							ipt.getHin("G");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("G");
					}else if (ips != null) {
						ips.getSir("G");
					}
				}
			}
			break;
		case R.id.bt_ah:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("H");
				} else {
					if (ips != null) {
						ips.getHin("H");
					} else {
						if (ipt != null) {
							ipt.getHin("H");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("H");
					}else if (ips != null) {
						ips.getSir("H");
					}
				}
			}
			break;
		case R.id.bt_ai:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("I");
				} else {
					if (ips != null) {
						ips.getHin("I");
					} else {
						if (ipt != null) {
							ipt.getHin("I");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("I");
					}else if (ips != null) {
						ips.getSir("I");
					}
				}
			}
			break;
		case R.id.bt_aj:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("J");
				} else {
					if (ips != null) {
						ips.getHin("J");
					} else {
						if (ipt != null) {
							ipt.getHin("J");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("J");
					}else if (ips != null) {
						ips.getSir("J");
					}
				}
			}
			break;
		case R.id.bt_ak:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("K");
				} else {
					if (ips != null) {
						ips.getHin("K");
					} else {
						if (ipt != null) {
							ipt.getHin("K");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("K");
					}else if (ips != null) {
						ips.getSir("K");
					}
				}
			}
			break;
		case R.id.bt_al:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("L");
				} else {
					if (ips != null) {
						ips.getHin("L");
					} else {
						if (ipt != null) {
							ipt.getHin("L");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("L");
					}else if (ips != null) {
						ips.getSir("L");
					}
				}
			}
			break;
		case R.id.bt_am:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("M");
				} else {
					if (ips != null) {
						ips.getHin("M");
					} else {
						if (ipt != null) {
							ipt.getHin("M");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("M");
					}else if (ips != null) {
						ips.getSir("M");
					}
				}
			}
			break;
		case R.id.bt_an:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("N");
				} else {
					if (ips != null) {
						ips.getHin("N");
					} else {
						if (ipt != null) {
							ipt.getHin("N");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("N");
					}else if (ips != null) {
						ips.getSir("N");
					}
				}
			}
			break;
		case R.id.bt_ao:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("O");
				} else {
					if (ips != null) {
						ips.getHin("O");
					} else {
						if (ipt != null) {
							ipt.getHin("O");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("O");
					}else if (ips != null) {
						ips.getSir("O");
					}
				}
			}
			break;
		case R.id.bt_ap:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("P");
				} else {
					if (ips != null) {
						ips.getHin("P");
					} else {
						if (ipt != null) {
							ipt.getHin("P");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("P");
					}else if (ips != null) {
						ips.getSir("P");
					}
				}
			}
			break;
		case R.id.bt_aq:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("Q");
				} else {
					if (ips != null) {
						ips.getHin("Q");
					} else {
						if (ipt != null) {
							ipt.getHin("Q");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("Q");
					}else if (ips != null) {
						ips.getSir("Q");
					}
				}
			}
			break;
		case R.id.bt_ar:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("R");
				} else {
					if (ips != null) {
						ips.getHin("R");
					} else {
						if (ipt != null) {
							ipt.getHin("R");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("R");
					}else if (ips != null) {
						ips.getSir("R");
					}
				}
			}
			break;
		case R.id.bt_as:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("S");
				} else {
					if (ips != null) {
						ips.getHin("S");
					} else {
						if (ipt != null) {
							ipt.getHin("S");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("S");
					}else if (ips != null) {
						ips.getSir("S");
					}
				}
			}
			break;
		case R.id.bt_at:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("T");
				} else {
					if (ips != null) {
						ips.getHin("T");
					} else {
						if (ipt != null) {
							ipt.getHin("T");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("T");
					}else if (ips != null) {
						ips.getSir("T");
					}
				}
			}
			break;
		case R.id.bt_au:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("U");
				} else {
					if (ips != null) {
						ips.getHin("U");
					} else {
						if (ipt != null) {
							ipt.getHin("U");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("U");
					}else if (ips != null) {
						ips.getSir("U");
					}
				}
			}
			break;
		case R.id.bt_av:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("V");
				} else {
					if (ips != null) {
						ips.getHin("V");
					} else {
						if (ipt != null) {
							ipt.getHin("V");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("V");
					}else if (ips != null) {
						ips.getSir("V");
					}
				}
			}
			break;
		case R.id.bt_aw:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("W");
				} else {
					if (ips != null) {
						ips.getHin("W");
					} else {
						if (ipt != null) {
							ipt.getHin("W");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("W");
					}else if (ips != null) {
						ips.getSir("W");
					}
				}
			}
			break;
		case R.id.bt_ax:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("X");
				} else {
					if (ips != null) {
						ips.getHin("X");
					} else {
						if (ipt != null) {
							ipt.getHin("X");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("X");
					}else if (ips != null) {
						ips.getSir("X");
					}
				}
			}
			break;
		case R.id.bt_ay:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("Y");
				} else {
					if (ips != null) {
						ips.getHin("Y");
					} else {
						if (ipt != null) {
							ipt.getHin("Y");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("Y");
					}else if (ips != null) {
						ips.getSir("Y");
					}
				}
			}
			break;
		case R.id.bt_az:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("Z");
				} else {
					if (ips != null) {
						ips.getHin("Z");
					} else {
						if (ipt != null) {
							ipt.getHin("Z");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("Z");
					}else if (ips != null) {
						ips.getSir("Z");
					}
				}
			}
			break;
		// The bt_s keys pass digit characters as lookup filters. The bt_0 to bt_9 keys above type
		// digits into the focused field instead.
		case R.id.bt_s1:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("1");
				} else {
					if (ips != null) {
						ips.getHin("1");
					} else {
						if (ipt != null) {
							ipt.getHin("1");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("1");
					}else if (ips != null) {
						ips.getSir("1");
					}
				}
			}
			break;
		case R.id.bt_s2:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("2");
				} else {
					if (ips != null) {
						ips.getHin("2");
					} else {
						if (ipt != null) {
							ipt.getHin("2");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("2");
					}else if (ips != null) {
						ips.getSir("2");
					}
				}
			}
			break;
		case R.id.bt_s3:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("3");
				} else {
					if (ips != null) {
						ips.getHin("3");
					} else {
						if (ipt != null) {
							ipt.getHin("3");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("3");
					}else if (ips != null) {
						ips.getSir("3");
					}
				}
			}
			break;
		case R.id.bt_s4:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("4");
				} else {
					if (ips != null) {
						ips.getHin("4");
					} else {
						if (ipt != null) {
							ipt.getHin("4");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("4");
					}else if (ips != null) {
						ips.getSir("4");
					}
				}
			}
			break;
		case R.id.bt_s5:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("5");
				} else {
					if (ips != null) {
						ips.getHin("5");
					} else {
						if (ipt != null) {
							ipt.getHin("5");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("5");
					}else if (ips != null) {
						ips.getSir("5");
					}
				}
			}
			break;
		case R.id.bt_s6:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("6");
				} else {
					if (ips != null) {
						ips.getHin("6");
					} else {
						if (ipt != null) {
							ipt.getHin("6");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("6");
					}else if (ips != null) {
						ips.getSir("6");
					}
				}
			}
			break;
		case R.id.bt_s7:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("7");
				} else {
					if (ips != null) {
						ips.getHin("7");
					} else {
						if (ipt != null) {
							ipt.getHin("7");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("7");
					}else if (ips != null) {
						ips.getSir("7");
					}
				}
			}
			break;
		case R.id.bt_s8:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("8");
				} else {
					if (ips != null) {
						ips.getHin("8");
					} else {
						if (ipt != null) {
							ipt.getHin("8");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("8");
					}else if (ips != null) {
						ips.getSir("8");
					}
				}
			}
			break;
		case R.id.bt_s9:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("9");
				} else {
					if (ips != null) {
						ips.getHin("9");
					} else {
						if (ipt != null) {
							ipt.getHin("9");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("9");
					}else if (ips != null) {
						ips.getSir("9");
					}
				}
			}
			break;
		case R.id.bt_s0:
			if (type == 0) {
				if (ipu != null) {
					ipu.getHin("0");
				} else {
					if (ips != null) {
						ips.getHin("0");
					} else {
						if (ipt != null) {
							ipt.getHin("0");
						}
					}
				}
			} else {
				if (type == 1) {
					if (ipu != null) {
						ipu.getTok("0");
					}else if (ips != null) {
						ips.getSir("0");
					}
				}
			}
			break;
		}
	}

	/**
	 * Fills the input dialog from the picked row, then closes the picker. The list's tag must hold
	 * "input" (the dialog with the fields), "this" (the picker dialog) and an Integer "type". The
	 * adapter must be a SimpleAdapter whose rows are maps.
	 */
	@Override
	public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
		ListView l = (ListView) p;
		SimpleAdapter sad = (SimpleAdapter) l.getAdapter();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> item = (HashMap<String, Object>) sad.getItem(pos);
		@SuppressWarnings("unchecked")
		HashMap<String, Object> tag = (HashMap<String, Object>) l.getTag();
		// d is switched to the input dialog here, so later keypad commands and dismissals act on
		// it rather than on the picker.
		d = (Dialog) tag.get("input");
		Dialog _this = (Dialog) tag.get("this");
		int type = (Integer) tag.get("type");
		if (type == 0) {
			HashMap<String, Object> info = new HashMap<String, Object>();
			// The picker's two spinner selections are stored on bt_hin's tag: their positions, the
			// spinner2 row's "name" and the spinner3 row's "id". Each spinner must have a selected
			// map row. This replaces bt_hin's earlier tag, so a later click on bt_hin finds no
			// "type" or "this" key and keeps the previous d.
			Spinner sp2 = (Spinner)_this.findViewById(R.id.spinner2);
			int pos2 = sp2.getSelectedItemPosition();
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item2 = (HashMap<String, Object>) sp2.getSelectedItem();
			Spinner sp3 = (Spinner)_this.findViewById(R.id.spinner3);
			int pos3 = sp3.getSelectedItemPosition();
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item3 = (HashMap<String, Object>) sp3.getSelectedItem();
			info.put("sp2", pos2);
			info.put("sp2val", item2.get("name"));
			info.put("sp3", pos3);
			info.put("sp3val", item3.get("id"));
			Button bt = (Button) d.findViewById(R.id.bt_hin);
			bt.setTag(info);
			EditText ed = (EditText) d.findViewById(R.id.et_hin);
			// The row's "cdhin" and "nmhin" values must be Strings, or the casts throw.
			ed.setText((String) item.get("cdhin"));
			TextView tv = (TextView) d.findViewById(R.id.tv_hin);
			tv.setText((String) item.get("nmhin"));
			// For ips, the row's cdsiz, cdrnk and irisu values go into editable fields, and size
			// and rank are also looked up. For ipu, the names go to text views and the codes are
			// kept as those views' tags. ipt gets only the item code and name.
			if (ips != null) {
				EditText ed1 = (EditText) d.findViewById(R.id.et_size);
				ed1.setText((String) item.get("cdsiz"));
				ips.getSize((String) item.get("cdsiz"));
				EditText ed2 = (EditText) d.findViewById(R.id.et_rnk);
				ed2.setText((String) item.get("cdrnk"));
				ips.getRank((String) item.get("cdrnk"));
				EditText ed3 = (EditText) d.findViewById(R.id.et_iri);
				ed3.setText((String) item.get("irisu"));
			} else {
				if (ipu != null){
					TextView tv1 = (TextView)d.findViewById(R.id.tv_size);
					tv1.setText((String)item.get("nmsiz"));
					tv1.setTag(item.get("cdsiz"));
					TextView tv2 = (TextView)d.findViewById(R.id.tv_rnk);
					tv2.setText((String)item.get("nmrnk"));
					tv2.setTag(item.get("cdrnk"));
					TextView tv3 = (TextView)d.findViewById(R.id.tv_iri);
					tv3.setText((String)item.get("irisu"));
				}
			}
			// Only rows that carry "tank" touch the price field, and the value must be a Number
			// for df.format. For example, 1234.5 is shown as "1,234.5", while 0 formats as "0" and
			// is blanked.
			if (item.containsKey("tank")) {
				TextView tv1 = (TextView)d.findViewById(R.id.et_tnk);
				tv1.setText(df.format(item.get("tank")));
				if (tv1.getText().toString().equals("0")) {
					tv1.setText("");
				}
			}
			// Focus advances only when the item field was the one being filled. It moves to the
			// EditText stored under "next" in that field's tag. focus must be non-null here.
			if (focus.getId() == R.id.et_hin) {
				@SuppressWarnings("unchecked")
				HashMap<String,Object> tag1 = (HashMap<String,Object>) focus.getTag();
				EditText ed1 = (EditText) tag1.get("next");
				ed1.requestFocus();
			}
		} else {
			// type 1 writes the picked code for ipu and then looks up its name. For ips it writes
			// both code and name directly from the row.
			if (type == 1) {
				if (ipu != null) {
					EditText ed = (EditText) d.findViewById(R.id.et_tok);
					ed.setText((String) item.get("cdtok"));
					ipu.getNmTok((String) item.get("cdtok"));
					if (focus.getId() == R.id.et_tok) {
						@SuppressWarnings("unchecked")
						HashMap<String,Object> tag1 = (HashMap<String,Object>) focus.getTag();
						EditText ed1 = (EditText) tag1.get("next");
						ed1.requestFocus();
					}
				} else {
					if (ips != null) {
						EditText ed = (EditText) d.findViewById(R.id.et_sir);
						ed.setText((String) item.get("cdsir"));
						TextView tv = (TextView) d.findViewById(R.id.tv_sir);
						tv.setText((String) item.get("nmsir"));
						if (focus.getId() == R.id.et_sir) {
							@SuppressWarnings("unchecked")
							HashMap<String,Object> tag1 = (HashMap<String,Object>) focus.getTag();
							EditText ed1 = (EditText) tag1.get("next");
							ed1.requestFocus();
						}
					}
				}
			}
		}
		// The picker is dismissed for every type, including values other than 0 and 1.
		_this.dismiss();
	}

	/**
	 * Every view registered here must carry a tag map whose "this" entry is its dialog. d is
	 * replaced on both focus gain and focus loss.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String txt = "";
		@SuppressWarnings("unchecked")
		HashMap<String, Object> t = (HashMap<String, Object>)v.getTag();
		d = (Dialog) t.get("this");
		if (hasFocus) {
			// Code fields blank the sign key's label, so onClick sends nothing from it. The et_su,
			// et_tnk and et_tok fields label it with a full-width minus, so it sends "-".
			switch (v.getId()) {
			case R.id.et_sir:
			case R.id.et_hin:
			case R.id.et_size:
			case R.id.et_rnk:
			case R.id.et_iri:
				((Button) d.findViewById(R.id.bt_p)).setText(" ");
				break;
			case R.id.et_su:
			case R.id.et_tnk:
			case R.id.et_tok:
				((Button) d.findViewById(R.id.bt_p)).setText("－");
				break;
			}
			// focus is updated only on gain. setinput therefore keeps targeting the last field
			// that gained focus, even after that field loses it.
			focus = (EditText) v;
		} else {
			// On loss, the field's current text drives a lookup or recalculation on the screen
			// object that is set.
			switch (v.getId()) {
			case R.id.et_sir:
				txt = ((EditText)v).getText().toString();
				ips.getNmSir(txt);
				break;
			case R.id.et_hin:
				txt = ((EditText) v).getText().toString();
				if (ipu != null){
					ipu.getNmHin(txt, false);
				} else {
					if (ips != null) {
						ips.getNmHin(txt);
					} else {
						if (ipt != null) {
							ipt.getNmHin(txt);
						}
					}
				}
				break;
			case R.id.et_size:
				txt = ((EditText) v).getText().toString();
				if (ipu != null){
					ipu.getSize(txt);
				} else {
					if (ips != null) {
						ips.getSize(txt);
					} else {
						if (ipt != null) {
							ipt.getSize(txt);
						}
					}
				}
				break;
			case R.id.et_rnk:
				txt = ((EditText) v).getText().toString();
				if (ipu != null){
					ipu.getRank(txt);
				} else {
					if (ips != null) {
						ips.getRank(txt);
					} else {
						if (ipt != null) {
							ipt.getRank(txt);
						}
					}
				}
				break;
			// Whichever of the two fields lost focus, both are read and passed in order:
			// MyH.getText of tnk first, then of su. Nothing happens until a tagged click has found
			// both fields in the dialog.
			case R.id.et_su:
			case R.id.et_tnk:
				if ((tnk != null) && (su != null)) {
					if (ipu != null){
						ipu.cal(MyH.getText(tnk), MyH.getText(su));
					} else {
						if (ips != null) {
							ips.cal(MyH.getText(tnk), MyH.getText(su));
						} else {
							if (ipt != null) {
								ipt.cal(MyH.getText(tnk), MyH.getText(su));
							}
						}
					}
				}
				break;
			// Restores the minus label on the sign key, then looks up by the typed code through
			// ipu.
			case R.id.et_tok:
				((Button) d.findViewById(R.id.bt_p)).setText("－");
				txt = ((EditText) v).getText().toString();
				ipu.getNmTok(txt);
				break;
			}
		}
	}

	// Applies a keypad command to the focused field
	private void setinput(String cmd) {
		// Commands are matched by substring in a fixed order: c, bak, ent, del, 01 or 02, print,
		// trk. A new command containing one of these strings would be caught by that earlier
		// branch. Anything that matches none of them is typed into the field.
		String txt;
		if (cmd.contains("c")) {
			// TextView.setText(null) shows empty text, so clear works on every field type.
			focus.setText(null);
		} else {
			if (cmd.contains("bak")) {
				txt = focus.getText().toString();
				if (!txt.isEmpty()) {
					// Backspace drops the last character. For example, "123" becomes "12" through
					// MyH.setTextCD on code fields and through MyH.setText on the others. A single
					// character is cleared directly, and empty text is left untouched.
					if (txt.length() > 1) {
						switch (focus.getId()) {
						case R.id.et_sir:
						case R.id.et_hin:
						case R.id.et_size:
						case R.id.et_rnk:
						case R.id.et_tok:
							MyH.setTextCD(focus, txt.substring(0, txt.length() - 1));
							break;
						default:
							MyH.setText(focus, txt.substring(0, txt.length() - 1));
							break;
						}
					} else {
						focus.setText("");
					}
				}
			} else {
				if (cmd.contains("ent")) {
					txt = focus.getText().toString();
					String txt1;
					String txt2;
					String[] splits;
					// Codes are left-padded with zeros to their fixed width
					switch (focus.getId()) {
					case R.id.et_sir:
						// "%4s" right-aligns the text in spaces, which then become zeros; "12"
						// becomes "0012". Text of four or more characters is not cut, and any
						// space the text itself contains also turns into 0.
						txt = String.format("%4s",txt).replace(' ', '0');
						focus.setText(txt);
						break;
					case R.id.et_hin:
						// Six-wide item code; for example, "345" becomes "000345".
						txt = String.format("%6s",txt).replace(' ', '0');
						focus.setText(txt);
						break;
					case R.id.et_size:
					case R.id.et_rnk:
						// Three-wide size and rank codes; for example, "7" becomes "007".
						txt = String.format("%3s",txt).replace(' ', '0');
						focus.setText(txt);
						break;
					case R.id.et_tok:
						// Pads the part before the first "-" to four and the part after it to two.
						// For example, "12-3" becomes "0012-03" and "12" becomes "0012". Empty
						// text splits into one empty part and becomes "0000". A lone "-" splits
						// into no parts and clears the field. Parts after the second are dropped,
						// so "1-2-3" becomes "0001-02".
						splits = txt.split("-");
						if (splits.length > 1) {
							txt1 = String.format("%4s",splits[0]).replace(' ', '0');
							txt2 = String.format("%2s",splits[1]).replace(' ', '0');
							txt = txt1 + "-" + txt2;
							focus.setText(txt);
						} else {
							if (splits.length == 1) {
								txt = String.format("%4s",splits[0]).replace(' ', '0');
								focus.setText(txt);
							} else {
								txt = "";
								focus.setText(txt);
							}
						}
					}
					// Fields without a padding case, such as et_iri, et_su and et_tnk, keep their
					// text but still advance. The focused field's tag must hold a "next" EditText.
					@SuppressWarnings("unchecked")
					HashMap<String,Object> tag1 = (HashMap<String,Object>) focus.getTag();
					EditText ed = (EditText) tag1.get("next");
					ed.requestFocus();
				} else {
					// del goes to whichever screen object is set, without touching the focused
					// field.
					if (cmd.contains("del")) {
						if (ipu != null) {
							ipu.delete();
						} else {
							if (ips != null) {
								ips.delete();
							} else {
								if (ipt != null) {
									ipt.delete();
								}
							}
						}
					} else {
						if (cmd.contains("01") || cmd.contains("02")) {
						} else {
							// Only ipu handles printing. Tork runs only when chkError returns
							// false, and the toggle's checked state is then passed to PrintOut.
							if (cmd.contains("print")) {
								if (ipu != null) {
									if (!ipu.chkError()) {
										ipu.Tork();
										ToggleButton tb = (ToggleButton) d.findViewById(R.id.toggleButton1);
										ipu.PrintOut(tb.isChecked());
									}
								}
							} else {
								// When chkError returns false, Tork runs and the toggle chooses
								// the next step: checked calls Clear and keeps the dialog open,
								// unchecked dismisses d. When chkError returns true, nothing else
								// happens.
								if (cmd.contains("trk")){
									if (ipu != null) {
										if (!ipu.chkError()) {
											ipu.Tork();
											ToggleButton tb = (ToggleButton) d.findViewById(R.id.toggleButton1);
											if (tb.isChecked()) {
												ipu.Clear();
											} else {
												d.dismiss();
											}
										}
									} else {
										if (ips != null) {
											if(!ips.chkError()){
												ips.Tork();
												ToggleButton tb = (ToggleButton) d.findViewById(R.id.toggleButton1);
												if (tb.isChecked()) {
													ips.Clear();
												} else {
													d.dismiss();
												}
											}
										} else {
											if (ipt != null) {
												if (!ipt.chkError()) {
													ipt.Tork();
													ToggleButton tb = (ToggleButton) d.findViewById(R.id.toggleButton1);
													if (tb.isChecked()) {
														ipt.Clear();
													} else {
														d.dismiss();
													}
												}
											}
										}
									}
								} else {
									// Any other command, whether a digit, "-" or ".", is typed
									// into the focused field subject to per-field limits.
									txt = focus.getText().toString();
									switch (focus.getId()) {
									// The sir, hin and tok code fields accept characters with no
									// length limit here; ent pads them later.
									case R.id.et_sir:
									case R.id.et_hin:
									case R.id.et_tok:
										MyH.setTextCD(focus, txt + cmd);
										break;
									case R.id.et_size:
									case R.id.et_rnk:
										// Size and rank hold at most three characters. For
										// example, "12" plus "3" gives "123", and "123" plus "4"
										// is ignored.
										if (txt.length() < 3) {
											MyH.setTextCD(focus, txt + cmd);
										}
										break;
									case R.id.et_iri:
										// The et_iri field holds at most four characters. A fifth
										// key press is ignored.
										if (txt.length() < 4) {
											MyH.setText(focus, txt + cmd);
										}
										break;
									case R.id.et_su:
									case R.id.et_tnk:
										// On these two fields "-" toggles the sign instead of
										// appending. Empty text becomes "-", "12" becomes "-12",
										// and "-12" becomes "12" because every minus is removed.
										// Other characters append, so "12" plus "5" gives "125".
										if (cmd.equals("-") && txt.length() == 0) {
											MyH.setText(focus, txt + cmd);
										} else {
											if (cmd.equals("-")) {
												if (txt.startsWith("-")) {
													MyH.setText(focus, txt.replace("-", ""));
												} else {
													MyH.setText(focus, cmd + txt);
												}
											} else {
												if (!cmd.equals("-")) {
													MyH.setText(focus, txt + cmd);
												}
											}
										}
										break;
									// Any other focused field appends the command with no limit.
									default:
										MyH.setText(focus, txt + cmd);
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
