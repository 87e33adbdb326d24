/*
 * Backs a station list for one bus line, one row per station, and draws each row from shared
 * adapter state. That state is the station list, one line colour per station, detour ranges, live
 * bus positions, the selected station and the speaking flag. Each setter replaces its piece of
 * state and calls notifyDataSetChanged, so getView redraws every visible row from scratch. The
 * selected row also shows buttons: two of them toggle a get-on alarm and a collected-station
 * record in FinalDb, and the other two open activities. Those records are found by SQL
 * where-clauses whose quoted values pass through escapeSql.
 */
package com.belmedor.cash.carsystem.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.activity.AlarmInsertActivity;
import com.belmedor.cash.carsystem.activity.BusWaitActivity;
import com.belmedor.cash.carsystem.activity.StationLineActivity;
import com.belmedor.cash.carsystem.base.BaseDialog;
import com.belmedor.cash.carsystem.bean.AlarmGetonInfo;
import com.belmedor.cash.carsystem.bean.BusState;
import com.belmedor.cash.carsystem.bean.BusWaitInfo;
import com.belmedor.cash.carsystem.bean.LineStationInfo;
import com.belmedor.cash.carsystem.bean.RaoXing;
import com.belmedor.cash.carsystem.bean.SpecialLineInfo;
import com.belmedor.cash.carsystem.service.AlarmGeton;
import com.belmedor.cash.carsystem.utils.CollectRms;
import com.belmedor.cash.carsystem.utils.ViewUtil;
import com.belmedor.cash.carsystem.view.FocusedTextView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BusWaitAdapter extends BaseAdapter {
    /**
     * Stations in line order; row position p shows station number p + 1, and the last entry's name
     * is used as the direction key when saving records.
     */
    private ArrayList<LineStationInfo> stationlist;
    /**
     * Live bus positions placed by their 1-based labelNo; may be set to null by setBusStateList,
     * which getView tolerates.
     */
    private List<BusState> busStateList = new ArrayList<>();
    /**
     * Owned copy of the RaoXing ranges; setRaoxingList and clearRaoxingList change its contents
     * but never replace the list object.
     */
    private List<RaoXing> raoxingzhandianList = new ArrayList<>();
    private BusWaitActivity context;
    private LayoutInflater inflater;
    private String lineName = "";
    private boolean speaking = false;
    /**
     * One colour per row for the vertical segment below that station, sized from the station list
     * given to the constructor and starting as theme_color.
     */
    private int[] lineColors;
    private Handler handler;
    private String lineNo;
    private int isUpDown;
    private String cityId;
    private JSONObject roadCondition;
    /**
     * 1-based number of the selected station, so position 4 is selected when this holds 5; it is
     * compared by unboxing in getView.
     */
    private Integer selectPosition;

    /**
     * Reads cityId once from CollectRms, so later city changes are not seen by this adapter
     * instance.
     */
    public BusWaitAdapter(String lineName, String lineNo, int isUpDown, ArrayList<LineStationInfo> stationlist,
                          Integer selectPosition, BusWaitActivity context, Handler handler) {
        this.lineName = lineName;
        this.lineNo = lineNo;
        this.isUpDown = isUpDown;
        this.context = context;
        this.selectPosition = selectPosition;
        this.handler = handler;
        this.cityId = new CollectRms(context.getApplicationContext()).loadData("cityId");
        setList(stationlist);
        // Each entry starts as theme_color; setRoadCondition later overwrites single entries by
        // index.
        lineColors = new int[stationlist.size()];
        for (int i = 0; i < lineColors.length; i++) {
            lineColors[i] = context.getResources().getColor(R.color.theme_color);
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * A null list becomes an empty one, so getCount returns 0 instead of throwing.
     */
    public void setList(ArrayList<LineStationInfo> list) {
        if (list != null) {
            this.stationlist = list;
        } else {
            this.stationlist = new ArrayList<LineStationInfo>();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stationlist.size();
    }

    @Override
    public Object getItem(int position) {
        return stationlist.get(position);
    }

    /**
     * Ids are just row positions, so they change whenever the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled, so every property set for one case (text colour, listeners, visibility,
     * child views) is set again or reset on each call; skipping a reset lets one station's state
     * show on another row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated with a null parent, so layout params from the list are not
        // applied; the holder caches the child views for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_buswaitresult, null);
            holder = new ViewHolder();
            holder.stationName = (FocusedTextView) convertView.findViewById(R.id.station_name);
            holder.stationNo = (TextView) convertView.findViewById(R.id.station_no);
            holder.shixian = (ImageView) convertView.findViewById(R.id.shixian);
            holder.laba = (ImageView) convertView.findViewById(R.id.laba);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linnerlayout);
            holder.linearlayout2 = convertView.findViewById(R.id.linearlayout2);
            holder.linner_onstation = (LinearLayout) convertView.findViewById(R.id.linner_onstation);
            holder.tv_geton = (TextView) convertView.findViewById(R.id.tv_geton);
            holder.tv_getoff = (TextView) convertView.findViewById(R.id.tv_getoff);
            holder.tv_collect = (TextView) convertView.findViewById(R.id.tv_collect);
            holder.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Shows the line colour chosen by setRoadCondition for this row.
        holder.shixian.setBackgroundColor(lineColors[position]);
        // Hides the segment on the last row, since no station follows it: with 10 stations only
        // position 9 is hidden.
        holder.shixian.setVisibility(stationlist.size() == position + 1 ? View.INVISIBLE : View.VISIBLE);
        holder.stationName.setText(stationlist.get(position).getStationName());
        holder.stationNo.setText("" + (position + 1));
        // Resets the default look and click action; the detour and selection steps below may then
        // override both.
        holder.stationName.setTextColor(context.getResources().getColor(R.color.black));
        holder.stationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Station numbers passed on are 1-based, matching selectPosition.
                context.setStationNum(position + 1);
                selectPosition = position + 1;
                notifyDataSetChanged();
                context.updateBuswaitingMsg();
            }
        });

        // Ranges are 1-based and inclusive: start 3 and end 5 mark positions 2, 3 and 4. If
        // several ranges cover a row, the last one sets the text and listener.
        for (final RaoXing rx : raoxingzhandianList) {
            if ((position + 1) >= rx.getStart_label_no() &&
                    (position + 1) <= rx.getEnd_label_no()) {

                String offType = rx.getOff_bus_type();
                // An empty or "A" type adds the first suffix and "B" or "C" the second; any other
                // type keeps the plain name but still greys the row and replaces its click action.
                if (TextUtils.isEmpty(offType) || "A".equals(offType)) {
                    holder.stationName.setText(stationlist.get(position).getStationName() + " (全线绕行)");
                } else if ("B".equals(offType) || "C".equals(offType)) {
                    holder.stationName.setText(stationlist.get(position).getStationName() + " (部分绕行)");
                }

                holder.stationName.setTextColor(context.getResources().getColor(R.color.dark_gray));
                // Clicks on a RaoXing row show that range's text in a dialog instead of selecting
                // the station.
                holder.stationName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseDialog bd = BaseDialog.getDialog(context, "提示",
                                rx.getOff_line_string(), "关闭", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int which) {
                                        d.dismiss();
                                    }
                                });
                        bd.mHtvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                        bd.show();
                    }
                });
            }
        }

        // Compares the boxed Integer to an int, so this unboxes selectPosition.
        if (selectPosition == position + 1) {
            // Icons are set from the database on every draw, so they follow changes made
            // elsewhere.
            setTvgetonState(holder.tv_geton, stationlist.get(position).getStationName());
            setTvCollectState(holder.tv_collect, stationlist.get(position).getStationName());

            // Orange is set after the black and dark grey steps, so selection wins over the
            // RaoXing colour.
            holder.stationName.setTextColor(context.getResources().getColor(R.color.orange));

            // One listener serves all four buttons and tells them apart by view id.
            MyclickListener myclickListener = new MyclickListener(holder.tv_geton, holder.tv_collect, stationlist.get(position));

            holder.tv_geton.setOnClickListener(myclickListener);
            holder.tv_getoff.setOnClickListener(myclickListener);
            holder.tv_collect.setOnClickListener(myclickListener);
            holder.tv_line.setOnClickListener(myclickListener);

            holder.linearlayout2.setVisibility(View.VISIBLE);

            holder.laba.setVisibility(View.VISIBLE);
            // The lit icon follows the flag set by setSpeakingType.
            holder.laba.setImageResource(speaking ? R.mipmap.laba_light : R.mipmap.icon_laba);

            holder.laba.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.speakMessage();
                }
            });

        } else {
            // Recycled rows that were once selected must hide these views again.
            holder.linearlayout2.setVisibility(View.GONE);
            holder.laba.setVisibility(View.GONE);
        }

        // Both containers are emptied before buses are re-added; without this, icons from a
        // recycled row's old station would stay.
        holder.linner_onstation.removeAllViews();
        holder.linearLayout.removeAllViews();

        if (busStateList != null && busStateList.size() > 0) {
            for (final BusState busState : busStateList) {
                // labelNo is 1-based, so labelNo 3 lands on position 2.
                if (busState.labelNo - 1 == position) {

                    View busview = null;
                    // away == 2 is checked first and wins over onStation.
                    if (busState.away == 2) {
                        busview = ViewUtil.getView("", context, R.mipmap.bus_raoxing);
                    } else {
                        if (busState.onStation == 1) {
                            busview = ViewUtil.getView("", context, R.mipmap.bus_jinzhan);
                        } else {
                            // The fill-rate icons apply only when the line name, with or without
                            // the "路" character removed, is in SpecialLineInfo.specialLine; for
                            // example fullRate 4 shows "4" on bus_zhengchang.
                            if (SpecialLineInfo.specialLine.contains(lineName.replace("路", "")) || SpecialLineInfo.specialLine.contains(lineName)) {
                                // Ranges: 6 and up shows bus_shushi, 3 to 5 bus_zhengchang, 1 to 2
                                // bus_baoman, and 0 or a negative rate is drawn as "5" with
                                // bus_zhengchang.
                                if (busState.fullRate > 5) {
                                    busview = ViewUtil.getView("" + busState.fullRate, context, R.mipmap.bus_shushi);
                                } else if (busState.fullRate <= 5 && busState.fullRate > 2) {
                                    busview = ViewUtil.getView("" + busState.fullRate, context, R.mipmap.bus_zhengchang);
                                } else if (busState.fullRate <= 2 && busState.fullRate > 0) {
                                    busview = ViewUtil.getView("" + busState.fullRate, context, R.mipmap.bus_baoman);
                                } else if (busState.fullRate <= 0) {
                                    busview = ViewUtil.getView("5", context, R.mipmap.bus_zhengchang);
                                }
                            } else {
                                busview = ViewUtil.getView("", context, R.mipmap.bus_nor);
                            }
                        }
                    }

                    // Each icon's click reports that bus's busNo as a string.
                    busview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.showBusNoDialog("" + busState.busNo);
                        }
                    });

                    // The container depends only on onStation, so an away == 2 bus with onStation
                    // == 1 is still placed in linner_onstation.
                    if (busState.onStation == 1)
                        holder.linner_onstation.addView(busview);
                    else
                        holder.linearLayout.addView(busview);
                }
            }
        }

        return convertView;
    }

    class ViewHolder {
        public FocusedTextView stationName;
        public TextView stationNo;
        public ImageView shixian;
        public LinearLayout linearLayout, linner_onstation;

        public ImageView laba;
        public TextView tv_geton, tv_getoff, tv_collect, tv_line;
        public View linearlayout2;
    }

    /**
     * The list is stored as given, not copied, so later changes by the caller appear on the next
     * redraw.
     */
    public void setBusStateList(List<BusState> busStateList) {
        this.busStateList = busStateList;
        notifyDataSetChanged();
    }

    /**
     * The Boolean is unboxed here, so it must not be null.
     */
    public void setSpeakingType(Boolean speaking) {
        this.speaking = speaking;
        notifyDataSetChanged();
    }

    /**
     * Copies the elements so later changes to the caller's list have no effect; the argument must
     * be non-null because the loop iterates it.
     */
    public void setRaoxingList(List<RaoXing> raoxingzhandianList) {
        this.raoxingzhandianList.clear();
        for (RaoXing raoXing : raoxingzhandianList) {
            this.raoxingzhandianList.add(raoXing);
        }
        notifyDataSetChanged();
    }


    /**
     * label_no is used directly as an index into lineColors, so label_no 4 with speed 1 turns the
     * segment under position 4 red. Colours persist across calls: an entry changes only when a
     * later element names it with speed 1 to 3.
     */
    public void setRoadCondition(JSONArray labelInfo) {
        int length = labelInfo.length();
        for (int i = 0; i < length; i++) {
            // The field keeps the last element after the loop.
            roadCondition = labelInfo.optJSONObject(i);
            // A missing or non-numeric speed reads as 0. Speeds other than 1 to 3 leave the
            // colour as it was.
            switch (roadCondition.optInt("speed")) {
                case 1:
                    // Entries with label_no at or beyond the array length are skipped.
                    if (roadCondition.optInt("label_no") < lineColors.length)
                        lineColors[roadCondition.optInt("label_no")] = context.getResources().getColor(R.color.red);
                    break;
                case 2:
                    if (roadCondition.optInt("label_no") < lineColors.length)
                        lineColors[roadCondition.optInt("label_no")] = context.getResources().getColor(R.color.orange);
                    break;
                case 3:
                    if (roadCondition.optInt("label_no") < lineColors.length)
                        lineColors[roadCondition.optInt("label_no")] = context.getResources().getColor(R.color.theme_color);
                    break;
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Clears the owned list so every row returns to its plain name and default click action.
     */
    public void clearRaoxingList() {
        this.raoxingzhandianList.clear();
        notifyDataSetChanged();
    }

    class MyclickListener implements View.OnClickListener {
        private TextView tv_geton, tv_collect;
        LineStationInfo stationInfo;

        public MyclickListener(TextView tv_geton, TextView tv_collect, LineStationInfo stationInfo) {
            this.tv_geton = tv_geton;
            this.tv_collect = tv_collect;
            this.stationInfo = stationInfo;
        }

        @Override
        public void onClick(View v) {
            // Only tv_geton and tv_collect are held, because only those two buttons change their
            // own icons.
            switch (v.getId()) {
                case R.id.tv_geton://上车提醒

                    alarmAddOrRemove(tv_geton, stationInfo);

                    break;
                case R.id.tv_getoff:

                    // Opens the insert screen in mode 1 with the whole station list as an extra,
                    // using an anonymous Intent subclass to add the extras.
                    context.startActivity(new Intent(context, AlarmInsertActivity.class) {{
                        putExtra("alarmflag", 1);
                        putExtra("stations", stationlist);
                    }});

                    break;
                case R.id.tv_collect://收藏站点

                    alarmCollectAddOrRemove(tv_collect, stationInfo);

                    break;
                case R.id.tv_line:

                    // Drops pending what = 0 messages on the shared handler before opening the
                    // station-line screen.
                    handler.removeMessages(0);

                    Intent intent = new Intent(context, StationLineActivity.class);
                    intent.putExtra("name", stationInfo.getStationName());
                    intent.putExtra("stationId", stationInfo.getStationId());
                    context.startActivity(intent);
                    break;
            }
        }
    }


    /**
     * Toggles the collected state: it deletes if collectSaved finds a match, otherwise it saves,
     * then shows the matching icon.
     */
    public void alarmCollectAddOrRemove(TextView tv_collect, LineStationInfo lineStationInfo) {

        BusWaitInfo busWaitInfo = new BusWaitInfo();
        busWaitInfo.setStationName(lineStationInfo.getStationName());
        busWaitInfo.setStationNo(lineStationInfo.getStationId());
        busWaitInfo.setCityId(cityId);
        // The last station's name is the direction key; the list must be non-empty or get(-1)
        // throws.
        busWaitInfo.setEndStationName(stationlist.get(stationlist.size() - 1).getStationName());
        busWaitInfo.setLineNo(lineNo);
        busWaitInfo.setLinename(lineName);
        busWaitInfo.setIsUpDown(isUpDown);
        // indexOf uses equals, so a station not in the list gives 0 here.
        busWaitInfo.setStationNum(stationlist.indexOf(lineStationInfo) + 1);

        // The delete uses the same four keys as collectSaved (linename, cityId, stationName,
        // endStationName), so it removes every matching row, whatever its lineNo or isUpDown.
        if (collectSaved(lineStationInfo.getStationName())) {
            FinalDb.create(context).deleteByWhere(BusWaitInfo.class,
                    "linename ='" + escapeSql(busWaitInfo.getLinename()) + "' and cityId='" + escapeSql(busWaitInfo.getCityId()) + "' and stationName='"
                            + escapeSql(busWaitInfo.getStationName()) + "' and endStationName='" + escapeSql(busWaitInfo.getEndStationName()) + "'");

            Drawable icon = context.getResources().getDrawable(R.mipmap.bsw_b_collect_uncheck);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            tv_collect.setCompoundDrawables(null, icon, null, null);

        } else {
            FinalDb.create(context).save(busWaitInfo);

            Drawable icon = context.getResources().getDrawable(R.mipmap.bsw_b_collect_checked);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            tv_collect.setCompoundDrawables(null, icon, null, null);
        }
    }

    /**
     * Toggles a get-on alarm for this station through AlarmGeton, then swaps the icon to match the
     * new state.
     */
    public void alarmAddOrRemove(TextView tv_geton, LineStationInfo lineStationInfo) {

        AlarmGetonInfo alarmInfo = new AlarmGetonInfo();

        alarmInfo.setStationName(lineStationInfo.getStationName());
        alarmInfo.setLineName(lineName);
        alarmInfo.setCityId(cityId);
        alarmInfo.setLineNo(lineNo);
        // Each alarm is set for one station and points toward the last station's name.
        alarmInfo.setStationCount(1);
        alarmInfo.setIsUpDown(isUpDown);
        alarmInfo.setStationNum(stationlist.indexOf(lineStationInfo) + 1);
        alarmInfo.setOrientationInfo(stationlist.get(stationlist.size() - 1).getStationName());

        //all day
        alarmInfo.setStartTime("00:00");
        alarmInfo.setEndTime("23:59");
        alarmInfo.setAlarmSwitch(true);

        // The saved check keys on line name, station name and direction only, not city, which
        // matches the three values passed to removeAlarm.
        if (isSavedGetOn(lineName, lineStationInfo.getStationName(), isUpDown)) {
            AlarmGeton.getAlarmManager(context).removeAlarm(alarmInfo.getStationName(),
                    alarmInfo.getLineName(), alarmInfo.getIsUpDown());

            Drawable icon = context.getResources().getDrawable(R.mipmap.bsw_b_geton_uncheck);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            tv_geton.setCompoundDrawables(null, icon, null, null);

        } else {
            AlarmGeton.getAlarmManager(context).addNewAlarm(alarmInfo);

            Drawable icon = context.getResources().getDrawable(R.mipmap.bsw_b_geton_checked);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            tv_geton.setCompoundDrawables(null, icon, null, null);
        }
    }

    /**
     * setCompoundDrawables draws a drawable at the bounds already set on it, so setBounds must
     * come first or the icon has no size; the icon goes on top of the text.
     */
    public void setTvgetonState(TextView tv_geton, String stationName) {
        Drawable icon = context.getResources().getDrawable(isSavedGetOn(lineName, stationName, isUpDown) ? R.mipmap.bsw_b_geton_checked : R.mipmap.bsw_b_geton_uncheck);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        tv_geton.setCompoundDrawables(null, icon, null, null);
    }

    public void setTvCollectState(TextView tv_collect, String stationName) {
        Drawable icon = context.getResources().getDrawable(collectSaved(stationName) ? R.mipmap.bsw_b_collect_checked : R.mipmap.bsw_b_collect_uncheck);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        tv_collect.setCompoundDrawables(null, icon, null, null);
    }

    /**
     * Opens FinalDb on each call and matches the same four keys that alarmCollectAddOrRemove
     * deletes by, so the icon and the toggle agree.
     */
    private boolean collectSaved(String stationName) {
        List<BusWaitInfo> list = FinalDb.create(context).findAllByWhere(BusWaitInfo.class,
                "linename ='" + escapeSql(lineName) + "' and stationName='" + escapeSql(stationName) + "' and cityId='" + escapeSql(cityId) +
                        "' and endStationName='" + escapeSql(stationlist.get(stationlist.size() - 1).getStationName()) + "'");
        // Any matching row counts, so duplicates still read as collected.
        return list.size() > 0;
    }

    /**
     * Unlike collectSaved, this also checks for a null result before reading its size.
     */
    private boolean isSavedGetOn(String lineName, String stationName, int isUpDown) {
        List<AlarmGetonInfo> infos = FinalDb.create(context).findAllByWhere(AlarmGetonInfo.class,
                "lineName ='" + escapeSql(lineName) + "' and stationName='" + escapeSql(stationName) + "' and isUpDown=" + isUpDown);
        return infos != null && infos.size() > 0;
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // For example O'Neil becomes O''Neil; a null value stays null, and string concatenation
        // then writes the text null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }
}
