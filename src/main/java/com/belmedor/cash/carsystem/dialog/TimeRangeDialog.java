/*
 * Shows two 24-hour time pickers in a dialog and returns the chosen start and end as zero-padded
 * "HH:mm" strings. The constructor inflates the layout and wires both buttons. Callers may preset
 * the pickers with setValues and register a listener with setOnConfirmListener before the user
 * confirms. If the start is not strictly before the end, confirming shows a toast and the dialog
 * stays open; otherwise the listener, if set, is called and the dialog closes. The two static
 * timeChange overloads convert between minutes since midnight and the same "HH:mm" form.
 */
package com.belmedor.cash.carsystem.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.base.BaseDialog;

public class TimeRangeDialog extends BaseDialog {

    private TimePicker timePicker1;
    private TimePicker timePicker2;
    private Context appcontext;
    private OnConfirmListener onConfirmListener;

    public TimeRangeDialog(Context context) {
        super(context);
        this.appcontext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.timerview, null);
        this.timePicker1 = (TimePicker) view.findViewById(R.id.timePicker1);
        this.timePicker2 = (TimePicker) view.findViewById(R.id.timePicker2);
        timePicker1.setIs24HourView(true);
        timePicker2.setIs24HourView(true);
        setDialogContentView(view);
        setButton1("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both times are compared as minutes since midnight, so 08:30 is 8*60+30=510 and
                // 09:00 is 540. Equal times are also rejected, so an accepted range is never empty
                // and never wraps past midnight.
                if (timePicker1.getCurrentHour()*60+timePicker1.getCurrentMinute()>=timePicker2.getCurrentHour()*60+timePicker2.getCurrentMinute()){
                    Toast.makeText(appcontext, "起始时间需小于结束时间",Toast.LENGTH_SHORT).show();
                }else {
                    if (onConfirmListener != null) {
                        // Each part is padded to two digits, so hour 7 becomes "07" and the
                        // listener gets strings like "07:05", which setValues and
                        // timeChange(String) can parse back.
                        String   startHour = "" + timePicker1.getCurrentHour();
                        if (startHour.length() == 1) {
                            startHour = "0" + startHour;
                        }
                        String   startMinute = "" + timePicker1.getCurrentMinute();
                        if (startMinute.length() == 1) {
                            startMinute = "0" + startMinute;
                        }
                        String   endHour = "" + timePicker2.getCurrentHour();
                        if (endHour.length() == 1) {
                            endHour = "0" + endHour;
                        }
                        String   endMinute = "" + timePicker2.getCurrentMinute();
                        if (endMinute.length() == 1) {
                            endMinute = "0" + endMinute;
                        }
                        onConfirmListener.onConfirmClick(startHour + ":" + startMinute, endHour + ":" + endMinute);
                    }
                    // The dialog closes even when no listener is set, and the chosen range then
                    // goes nowhere.
                    dismiss();
                }
            }
        });
        setButton2("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }

    /**
     * Each argument needs an hour and a minute separated by a colon, such as "7:05". Without a
     * colon, indexing the split result throws ArrayIndexOutOfBoundsException, and non-digit parts
     * make Integer.parseInt throw. The start-before-end check is not applied here, only on
     * confirm.
     */
    public void setValues(String min, String max) {
        String minT[] = min.split(":");
        timePicker1.setCurrentHour(Integer.parseInt(minT[0]));
        timePicker1.setCurrentMinute(Integer.parseInt(minT[1]));
        String maxT[] = max.split(":");
        timePicker2.setCurrentHour(Integer.parseInt(maxT[0]));
        timePicker2.setCurrentMinute(Integer.parseInt(maxT[1]));
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void onConfirmClick(String start, String end);
    }

    /**
     * Formats minutes since midnight as "HH:mm". For example 545 gives 545/60=9 and 545%60=5, so
     * "09:05". The hour does not wrap, so 1440 gives "24:00".
     */
    public static String timeChange(int minutes) {
        String hours = "" + minutes / 60;

        if (hours.length() < 2) {
            hours = "0" + hours;
        }
        String mins = "" + minutes % 60;
        if (mins.length() < 2) {
            mins = "0" + mins;
        }
        return hours + ":" + mins;
    }

    /**
     * Reverses timeChange(int): "09:05" gives 9*60+5=545. It parses the same way as setValues.
     */
    public static int timeChange(String time) {
        String parts[] = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

}
