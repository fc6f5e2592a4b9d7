/*
 * Runs on each alarm broadcast. It fetches coin data from the stored base URL with Volley, reads
 * the USD price, and posts a notification whose text depends on the stored alert type. onReceive
 * must set the context and preferences fields before the response arrives, since
 * handleCoinResponse and showNotification both use them. goAsync keeps the broadcast pending until
 * the success or error callback calls finish. Every notification uses id 100, so a new one
 * replaces the previous.
 */
package com.landador.cryptodn.xxx.broadcasting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.landador.cryptodn.xxx.R;
import com.landador.cryptodn.xxx.SplashScreen;
import com.landador.cryptodn.xxx.util.PreferenceStore;

import java.util.Date;

import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Stored per broadcast so the Volley callbacks, which run later, can build strings and
     * notifications.
     */
    private Context context;
    private PreferenceStore preferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        preferences = new PreferenceStore(context);
        // The broadcast stays open until the response is handled, so the process is kept alive.
        final PendingResult pendingResult = goAsync();

        // GET request for the coin data
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                preferences.getString("key_base_url"),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleCoinResponse(response);
                        // finish comes after handling so the broadcast is not released while the
                        // notification is still being built.
                        pendingResult.finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                pendingResult.finish();
            }
        });

        // Adding request to request queue
        Volley.newRequestQueue(context).add(jsonObjReq);
    }

    /**
     * Expects data.quotes.USD.price. If any level is missing or price is null, nothing is shown; a
     * parse failure or an unreadable range value also ends without a notification through the
     * catch.
     */
    private void handleCoinResponse(JSONObject response) {
        float currentValue = 0;
        try {

            JSONObject dataJson = response.getJSONObject("data");
            if (dataJson.has("quotes") && dataJson.getJSONObject("quotes").has("USD")) {
                JSONObject quoteJson = dataJson.getJSONObject("quotes").getJSONObject("USD");

                if (!quoteJson.isNull("price")) {
                    currentValue = (float) quoteJson.getDouble("price");

                    // "TIME" and any unrecognised type both notify with the current price on every
                    // run; "RANGE" notifies only when the price is outside the stored bounds.
                    if(preferences.getString("key_alert_type").equalsIgnoreCase("TIME")){
                        // %.8f prints eight decimals, so a price of 0.4 shows as $0.40000000.
                        String message = String.format("Current "+context.getString(R.string.coin)+" rate <b>$%.8f</b> Check detailed report.", currentValue);

                        showNotification(message);
                    }else if(preferences.getString("key_alert_type").equalsIgnoreCase("RANGE")){
                        // Bounds are stored as strings; an empty or non-numeric value throws here
                        // and no notification is sent.
                        float rangeStart = Float.parseFloat(preferences.getString("key_alert_range_start"));
                        float rangeEnd = Float.parseFloat(preferences.getString("key_alert_range_end"));

                        // With a range of 0.5 to 1.0, a price of 0.4 gives the down message, 1.2
                        // gives the up message, and 0.7 or either bound itself sends nothing.
                        if(currentValue < rangeStart || currentValue > rangeEnd){
                            String message;
                            if(currentValue < rangeStart){
                                message = "<font color='#EA4335'>"+String.format(context.getString(R.string.coin)+" rate down from your specified range. Current rate <b>$%.8f</b>", currentValue)+"</font>";
                            }else{
                                message = "<font color='#34A853'>"+String.format(context.getString(R.string.coin)+" rate up from your specified range. Current rate <b>$%.8f</b>", currentValue)+"</font>";
                            }

                            showNotification(message);
                        }
                    }else{
                        String message = String.format("Current "+context.getString(R.string.coin)+" rate <b>$%.8f</b> Check detailed report.", currentValue);

                        showNotification(message);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    private void showNotification(String message){
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

        Intent resultIntent = new Intent(context, SplashScreen.class);
        // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing SplashScreen instead of
        // creating another; FLAG_CANCEL_CURRENT replaces any earlier pending intent with request
        // code 0.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );

        bigStyle.bigText(
                Html.fromHtml(message)
        );

        // building notification
        Notification notification = mBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(context.getString(R.string.app_name))
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(resultPendingIntent)
                .setSound(sound)
                .setStyle(bigStyle)
                .setWhen(parseTimestamp(String.valueOf(System.currentTimeMillis())))
                .setSmallIcon(R.drawable.ic_stat_name)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentText(Html.fromHtml(message))
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(100, notification);
    }

    /**
     * Turns a string of epoch milliseconds into a long by way of Date, so "1500" returns 1500;
     * non-numeric input, including null, returns 0.
     */
    public static long parseTimestamp(String timestamp) {
        long t = 0;
        try {

            Date d = new Date(Long.parseLong(timestamp));
            t = d.getTime();

        } catch (Exception e) {
            t = 0;
        }
        return t;

    }
}
