/*
 * Shows a title-less dialog holding a date picker preset from the public year, month and day
 * fields. The confirm button copies the picked date back into those fields, closes the dialog and
 * then calls the listener. The cancel button only closes the dialog, so the fields keep their old
 * values. Callers set the fields, register a listener, call Show, and read the fields inside the
 * callback.
 */
package jp.co.dradetec.ycntab;

import android.app.Dialog;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

public class SelectDay {
    private  Context mcontext;
    private Dialog input;
    private OnSelectedListener listener;
    private MenuItem item;

    public interface  OnSelectedListener {
        void OnSelectted();
    }
    public int year;
    public int month;
    public int day;

    public SelectDay(Context context) {
        mcontext = context;
    }

   public void setOnSelectedListener(OnSelectedListener _listener){
        listener = _listener;
    }



    /**
     * Each call builds a new Dialog, so the input field always refers to the most recently shown
     * one.
     */
    public void Show(){
        input = new Dialog(mcontext);
        input.requestWindowFeature(Window.FEATURE_NO_TITLE);
        input.setContentView(R.layout.select_day);

        final DatePicker datep = (DatePicker)input.findViewById(R.id.datepicker);

        datep.updateDate(year, month, day);

        Button bt = (Button)input.findViewById(R.id.button1);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                year = datep.getYear();
                // DatePicker months start at 0, so the stored month is 1-based: picking March
                // gives getMonth() 2 and month 3.
                month = datep.getMonth() + 1;
                day = datep.getDayOfMonth();

                input.dismiss();
                // The fields are already updated and the dialog dismissed before the callback
                // runs, so the listener can read the new date directly.
                if(listener!= null) {
                    listener.OnSelectted();
                }
            }
        });

        Button bt1 = (Button)input.findViewById(R.id.button2);
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.dismiss();
            }
        });

        input.show();
    }
}
