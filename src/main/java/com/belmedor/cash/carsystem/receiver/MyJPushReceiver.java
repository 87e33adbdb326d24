/*
 * Handles push broadcasts, acting only when the user opens a notification. The notification's
 * extra is JSON with type, title and info, and info is itself a JSON string parsed a second time.
 * openNotification pulls the fields each type needs, and goToNext maps the type to a screen: a web
 * page, a notice, a bus line, a school bus service or a feedback reply dialog.
 */
package com.belmedor.cash.carsystem.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belmedor.cash.carsystem.activity.BusWaitActivity;
import com.belmedor.cash.carsystem.activity.NotificationActivity;
import com.belmedor.cash.carsystem.activity.SchoolBusServiceActivity;
import com.belmedor.cash.carsystem.activity.WebActivity;
import com.belmedor.cash.carsystem.dialog.LogOutDialog;

import org.json.JSONObject;

public class MyJPushReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";
    private NotificationManager nm;
       
    @Override     
    public void onReceive(Context context, Intent intent) {
        if(nm == null){
            nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);       
        }       
        Bundle bundle = intent.getExtras();
        //只处理用户打开通知的广播
        if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.e(TAG, "收到打开的广播");
            openNotification(context, bundle);
        }
    }   

    /**
     * 处理消息
     *
     * @param context
     * @param bundle
     */
    private void openNotification(Context context,Bundle bundle) {

        // The extra holds a JSON payload. Bad JSON, a missing key or a wrong type is logged by the
        // catch below, and then nothing opens.
        String pushMessage = bundle.getString("cn.jpush.android.EXTRA");
        Log.e(TAG, "openNotification: "+pushMessage);

        try {
            JSONObject jsonObject = new JSONObject(pushMessage);
            // A payload without type is silently dropped. A missing title or info instead throws
            // and is logged by the catch.
            if(!jsonObject.has("type")){
                return;
            }

            int type = jsonObject.getInt("type");
            String title = jsonObject.getString("title");
            String info = jsonObject.getString("info");
            // info holds JSON inside a string, for example "info":"{\"url\":\"...\"}", so it gets
            // its own JSONObject.
            JSONObject infoObject = new JSONObject(info);
            // Type 1 needs url, and type 6 needs time, message and replayContent. Every other
            // type, including 3, 4 and 5, reads noticeboardContent and noticeboardStime. Example:
            // type 3 with noticeboardContent "12" opens the bus screen with line_no "12".
            if(type ==1 ){
                String url = infoObject.getString("url");
                goToNext(type,title,null,url,context);
            }else if(type == 6){//意见反馈的回复，专门弹出一个窗口并显示内容
                String time = infoObject.getString("time");
                String message = infoObject.getString("message");
                String replayContent = infoObject.getString("replayContent");
                String feedbackTitle="感谢您提出的意见反馈";
                // The server's title is ignored for replies; the dialog shows this fixed title and
                // a text built from the three info fields.
                String feedbackText="感谢您于"+time+"提交了一个意见反馈,内容为"+
                        message
                        +"\n\n交通联城官方非常重视您的用户体验，针对如上问题为您回复：\n\n"+
                        replayContent;
                goToNext(type,feedbackTitle,null,feedbackText,context);
            } else{
                String noticeboardContent = infoObject.getString("noticeboardContent");
                String noticeboardStime = infoObject.getString("noticeboardStime");
                goToNext(type,title,noticeboardStime,noticeboardContent,context);
            }
        } catch (Exception e) {
            Log.e(TAG, "openNotification", e);
        }
    }

    /**
     * time is the notice time (used only by type 2). content is a URL, a content text, a line
     * number or a school id, depending on type. Types outside 1 to 6 start nothing.
     */
    private void goToNext(int type, String title, String time, String content, Context context) {

            // Used by types 3, 5 and 6 only. Each sets FLAG_ACTIVITY_NEW_TASK because a receiver's
            // context is not an activity.
            Intent intent = new Intent();
            switch (type){
                case 1:
                    // Types 1 and 4 do the same thing; content is the URL for type 1 and
                    // noticeboardContent for type 4.
                    WebActivity.goWebActivity(context,title,content);
                    break;
                case 2:
                    // Type 2 is the only one that passes time on, here noticeboardStime.
                    NotificationActivity.goNotificationActivity(context,title,time,content);
                    break;
                case 3:
                    intent.putExtra("line_no",content);
                    intent.putExtra("name",title);
                    intent.putExtra("isUpDown", 0);
                    intent.putExtra("stationNum", -1);
                    intent.setClass(context, BusWaitActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case 4://跳转到 web
                    WebActivity.goWebActivity(context,title,content);
                    break;
                case 5://校巴辅助服务的跳转通道
                    intent.putExtra("title",title);
                    intent.putExtra("schoolId",content);
                    // Sets the string "jpush" so SchoolBusServiceActivity can tell this launch
                    // apart.
                    intent.putExtra("flag","jpush");
                    intent.setClass(context, SchoolBusServiceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case 6://意见反馈的通道
                intent.putExtra("title",title);
                intent.putExtra("content",content);
                // LogOutDialog is started as an activity with the reply's title and text as
                // extras.
                intent.setClass(context, LogOutDialog.class);//普通对话框显示的界面
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }
    }
}
