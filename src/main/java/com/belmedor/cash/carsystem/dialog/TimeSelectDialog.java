/*
 * Single-picker counterpart of the range dialog. It shows one 24-hour time picker and, on confirm,
 * passes the time as a zero-padded "HH:mm" string to an optional listener. There is no validation,
 * so confirming always closes the dialog. setValues presets the picker from the same format, and
 * the static timeChange pair converts between that format and minutes since midnight.
 */
package com.belmedor.cash.carsystem.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.base.BaseDialog;

public class TimeSelectDialog extends BaseDialog {

    private TimePicker timePicker1;
    private Context appcontext;
    private OnConfirmListener onConfirmListener;

    public TimeSelectDialog(Context context) {
        super(context);
        this.appcontext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.time_select_view, null);
        this.timePicker1 = (TimePicker) view.findViewById(R.id.timePicker1);
        timePicker1.setIs24HourView(true);
        setDialogContentView(view);
        setButton1("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onConfirmListener != null) {
                    // Single-digit values are padded, so hour 7 and minute 5 give "07:05".
                    String hour = "" + timePicker1.getCurrentHour();
                    if (hour.length() == 1) {
                        hour = "0" + hour;
                    }
                    String minute = "" + timePicker1.getCurrentMinute();
                    if (minute.length() == 1) {
                        minute = "0" + minute;
                    }
                    onConfirmListener.onConfirmClick(hour + ":" + minute);
                }
                // The dialog closes whether or not a listener was registered.
                dismiss();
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
     * Needs a colon-separated hour and minute such as "7:05". Other input throws when the split
     * result is indexed or when Integer.parseInt runs.
     */
    public void setValues(String min) {
        String minT[] = min.split(":");
        timePicker1.setCurrentHour(Integer.parseInt(minT[0]));
        timePicker1.setCurrentMinute(Integer.parseInt(minT[1]));
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void onConfirmClick(String time);
    }

    /**
     * For example 545 minutes becomes "09:05". Hours are not wrapped to a day, so 1440 becomes
     * "24:00".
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
     * For example "09:05" gives 9*60+5=545, the reverse of timeChange(int).
     */
    public static int timeChange(String time) {
        String parts[] = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

}
