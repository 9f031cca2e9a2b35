/*
 * Receives a push broadcast whose body is JSON and posts a status bar notification built from its
 * title and content fields. Tapping the notification opens WebSite with the raw body attached,
 * inside a back stack built from WebSite's declared parents.
 */
package com.brasavex;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSONObject;
import com.rentafen.mobile.pushclient.socket.SocketConsts;

public class FxReceiver extends BroadcastReceiver {

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        String body = intent.getStringExtra(SocketConsts.BROADCAST_COLUMN_BODY);
        JSONObject jsonObj = JSONObject.parseObject(body);
        String title = jsonObj.getString(SocketConsts.BROADCAST_COLUMN_BODY_TITLE);
        String content = jsonObj.getString(SocketConsts.BROADCAST_COLUMN_BODY_CONTENT);

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
        nb.setSmallIcon(R.drawable.icon);
        nb.setContentTitle(title);
        nb.setContentText(content);
        // Tapping dismisses the notification.
        nb.setAutoCancel(true);
        
        // Creates an Intent for the Activity
        Intent rsIntent = new Intent(context, WebSite.class);
        // The whole unparsed body is forwarded, so the activity gets every field, not just title
        // and content.
        rsIntent.putExtra(SocketConsts.BROADCAST_COLUMN_BODY, body);

        // Creates the PendingIntent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(WebSite.class);
        stackBuilder.addNextIntent(rsIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means each new push replaces the extras of the
        // earlier pending intent.
        PendingIntent resultPendingIntent = 
                        stackBuilder.getPendingIntent(0, 
                        PendingIntent.FLAG_UPDATE_CURRENT);
        
        nb.setContentIntent(resultPendingIntent);
        // Fixed id 1 makes each push replace the previous notification instead of adding another.
        nm.notify(1, nb.build());
	}
}
