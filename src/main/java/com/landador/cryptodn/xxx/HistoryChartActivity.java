/*
 * Draws a line chart of one of four history series across one of seven time spans, each picked by
 * a spinner. Each pick stores the spinner position and calls refreshChart. refreshChart looks for
 * the span's JSON first in its cachedJson slot, then in the history string kept by CacheDatabase
 * filtered down to the span, and only then over the network. The network path tries a base URL
 * from PreferenceStore and stores the whole answer in CacheDatabase before running refreshChart
 * again; it falls back to a fixed backend that answers the span alone. drawChart turns the current
 * slot and series into chart entries, and the progress layout shown while fetching is hidden once
 * drawing ends.
 */
package com.landador.cryptodn.xxx;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Utils;
import com.google.gson.JsonObject;
import com.landador.cryptodn.xxx.network.ApiService;
import com.landador.cryptodn.xxx.network.NetworkUtils;
import com.landador.cryptodn.xxx.ui.ActivityTransition;
import com.landador.cryptodn.xxx.ui.ChartMarkerView;
import com.landador.cryptodn.xxx.util.CacheDatabase;
import com.landador.cryptodn.xxx.util.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Currency History-Chart Viewer
 *
 */

public class HistoryChartActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One JSON string per time-span position, 0 to 6 in the order of the time spinner, where an
     * empty string means that span isn't loaded yet; chartKeys holds the JSON field name for each
     * data spinner position.
     */
    private String[] cachedJson = new String[7], chartKeys;
    private CacheDatabase cache;
    /**
     * Spinner positions: timeIndex picks the cachedJson slot and dataIndex picks the chartKeys
     * entry, so both must stay within those arrays.
     */
    private int timeIndex = 0, dataIndex = 0;
    /**
     * Epoch millisecond bounds of the chosen span, written by setTimeRange and read by the filter
     * and the backend request; 0 means not yet set.
     */
    private long startTime = 0, endTime = 0;
    private PreferenceStore prefs;
    private RelativeLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_history_chart);

        cache = new CacheDatabase(this);
        prefs = new PreferenceStore(this);
        // Empty strings replace the array's initial nulls, so the trim() in refreshChart can run
        // on any slot.
        for (int i = 0; i < cachedJson.length; i++) {
            cachedJson[i] = "";
        }
        findViewById(R.id.btn_back).setOnClickListener(this);

        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);

        Spinner spnData = (Spinner) findViewById(R.id.spnData);
        // Labels and keys are matched by position, so the two arrays must keep the same order and
        // length.
        String[] spinnerArray = {"BTC price", "USD price", "Volume", "Market cap"};
        chartKeys = new String[]{"price_btc", "price_usd", "volume_usd", "market_cap_by_available_supply"};
        spnData.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, spinnerArray));
        spnData.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new series reuses the same span slot, since each slot holds all four series.
                dataIndex = position;
                refreshChart();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Spinner spnTimeLap = (Spinner) findViewById(R.id.spnTimeLap);
        String[] spinnerTimeArray = {"1 Day", "7 Day", "1 Month", "3 Months", "This year", "1 Year", "All"};
        spnTimeLap.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, spinnerTimeArray));
        spnTimeLap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                timeIndex = position;
                // Bounds are set before refreshChart so the filter or the request uses the new
                // span.
                setTimeRange(position);
                refreshChart();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                refreshChart();
            }
        });

        // Sets bounds for position 0, the "1 Day" span that timeIndex starts at.
        setTimeRange(0);
    }

    /**
     * Sets endTime to now and startTime to that moment moved back by the span: position 1 gives
     * exactly 7 days before now, and position 3 gives three calendar months before. A position
     * outside 0 to 6 leaves startTime equal to endTime.
     */
    private void setTimeRange(int timeIndex) {
        Calendar calendar = Calendar.getInstance();
        endTime = calendar.getTimeInMillis();
        if (timeIndex == 0) {
            calendar.add(Calendar.DATE, -1);
        } else if (timeIndex == 1) {
            calendar.add(Calendar.DATE, -7);
        } else if (timeIndex == 2) {
            calendar.add(Calendar.DATE, -30);
        } else if (timeIndex == 3) {
            calendar.add(Calendar.MONTH, -3);
        } else if (timeIndex == 4) {
            // January plus day 0 rolls back, because Calendar is lenient by default, to 31
            // December of the previous year at the current time of day, so "This year" starts just
            // before the first of January.
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.set(Calendar.DATE, 0);
        } else if (timeIndex == 5) {
            calendar.add(Calendar.YEAR, -1);
        } else if (timeIndex == 6) {
            // "All" reaches 15 years back.
            calendar.add(Calendar.YEAR, -15);
        }
        startTime = calendar.getTimeInMillis();
    }

    /**
     * Needs setTimeRange to have run first. It redraws from the slot when the slot is filled,
     * otherwise fills the slot from CacheDatabase, otherwise fetches.
     */
    private void refreshChart() {
        if (!cachedJson[timeIndex].trim().equalsIgnoreCase("")) {
            drawChart();
        } else {
            String jsonString = cache.getHistoryJson();
            if (jsonString != null) {
                // A filter that keeps no points still fills the slot, so that span is drawn empty
                // without a request; a null result, from unparsable JSON or a missing key, sends
                // the request to the backend instead.
                String newJson = filterByTimeRange(jsonString);
                if (newJson == null) {
                    fetchChartFromApi();
                    return;
                }
                cachedJson[timeIndex] = newJson;
                drawChart();
            } else if ((startTime == 0 && endTime == 0) || (startTime == 0 || endTime == 0)) {
                return;
            } else {
                fetchChartFromUrl();
            }
        }
    }

    /**
     * Walks the market-cap array and keeps every index whose first element, a millisecond
     * timestamp, lies between startTime and endTime inclusive, copying the same index from the
     * other three arrays. The four arrays are taken as parallel: a shorter one throws at
     * getJSONArray(i), which ends in null. For example, with bounds 100 and 200, points stamped
     * 50, 150 and 200 keep the last two.
     */
    private String filterByTimeRange(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray cap = new JSONArray();
            JSONArray bitcoin = new JSONArray();
            JSONArray price = new JSONArray();
            JSONArray volume = new JSONArray();
            JSONArray capArray = jsonObject.getJSONArray("market_cap_by_available_supply");
            JSONArray btcArray = jsonObject.getJSONArray("price_btc");
            JSONArray priceArray = jsonObject.getJSONArray("price_usd");
            JSONArray volArray = jsonObject.getJSONArray("volume_usd");
            for (int i = 0; i < capArray.length(); i++) {
                if (capArray.getJSONArray(i).getDouble(0) >= startTime
                        && capArray.getJSONArray(i).getDouble(0) <= endTime) {
                    cap.put(capArray.getJSONArray(i));
                    bitcoin.put(btcArray.getJSONArray(i));
                    price.put(priceArray.getJSONArray(i));
                    volume.put(volArray.getJSONArray(i));
                }
            }
            JSONObject newObj = new JSONObject();
            newObj.put("market_cap_by_available_supply", cap);
            newObj.put("price_btc", bitcoin);
            newObj.put("price_usd", price);
            newObj.put("volume_usd", volume);
            return newObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a base URL from PreferenceStore; Retrofit's builder needs a valid base URL ending in
     * "/" and throws otherwise.
     */
    private void fetchChartFromUrl() {
        progressLayout.setVisibility(View.VISIBLE);
        String url = prefs.getString(PreferenceStore.apiKey);
        // Without an api URL from the settings, the backend is asked at once.
        if (url.trim().length() == 0) {
            fetchChartFromApi();
            return;
        }

        ApiService service = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);

        // Retrofit runs these callbacks on Android's main thread, which the view and Toast calls
        // rely on. A successful answer with a body is stored whole and refreshChart runs again,
        // this time taking the cache branch. An unsuccessful answer or a transport failure goes on
        // to fetchChartFromApi, which shows the progress layout again.
        service.getHistory().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body() != null) {
                            cache.saveHistoryJson(response.body().toString());
                            refreshChart();
                        } else {
                            Toast.makeText(HistoryChartActivity.this, "Error while loading, please try again", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        fetchChartFromApi();
                    }
                } else {
                    fetchChartFromApi();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                progressLayout.setVisibility(View.GONE);
                fetchChartFromApi();
            }
        });
    }

    /**
     * Builds the query for the fixed backend from string resources and the current span bounds,
     * which are sent as decimal millisecond strings; nothing from this answer reaches
     * CacheDatabase.
     */
    private void fetchChartFromApi() {
        progressLayout.setVisibility(View.VISIBLE);
        String url = "https://api.example/apps/coinsv2/";
        ApiService service = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);

        Map<String, String> data = new HashMap<>();
        data.put("action", "history_data");
        data.put("symbol", getString(R.string.ApiSymbol));
        data.put("symbolId", getString(R.string.ApiSymbolId));
        data.put("startTime", String.valueOf(startTime));
        data.put("endTime", String.valueOf(endTime));
        service.getHistoryWithParams(data).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body() != null) {
                        // The backend answers the chosen span only, so that span keeps it; the day's
                        // cache holds the whole history that every span is filtered from.
                        cachedJson[timeIndex] = response.body().toString();
                        drawChart();
                    } else {
                        Toast.makeText(HistoryChartActivity.this, "Error while loading, please try again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An error answer hides the progress layout and shows a toast; a transport
                    // failure below only hides it.
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(HistoryChartActivity.this, "Error while loading, please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the slot for timeIndex and the series for dataIndex, whose points are [millisecond
     * time, value] pairs, and makes one Entry per point with x as the time and y as the value. The
     * minimum and maximum values go to styleAxes. The maximum starts at 0, so it never drops below
     * 0, and an empty series leaves the minimum at Float.MAX_VALUE. A JSONException skips drawing,
     * but the progress layout is still hidden.
     */
    private void drawChart() {
        try {
            JSONObject jsonObject = new JSONObject(cachedJson[timeIndex]);
            List<Entry> entries = new ArrayList<Entry>();
            JSONArray jsonArray = jsonObject.getJSONArray(chartKeys[dataIndex]);
            float minData = Float.MAX_VALUE;
            float maxData = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray point = jsonArray.getJSONArray(i);
                if (minData > point.getDouble(1)) {
                    minData = (float) point.getDouble(1);
                }
                if (maxData < point.getDouble(1)) {
                    maxData = (float) point.getDouble(1);
                }
                entries.add(new Entry(point.getLong(0), (float) point.getDouble(1)));
            }
            LineChart chart = (LineChart) findViewById(R.id.history_chart);
            styleAxes(chart, minData, maxData);
            LineDataSet dataSet = new LineDataSet(entries, "History Chart");
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSet.d(ColorTemplate.getHoloBlue());
            dataSet.b(0.5f);
            dataSet.c(false);
            dataSet.a(false);
            dataSet.j(65);
            dataSet.a(Color.rgb(244, 117, 117));
            dataSet.b(false);
            dataSet.c(Color.BLACK);
            dataSet.h(Color.BLACK);
            dataSet.d(false);
            dataSet.e(true);
            if (Utils.d() >= 18) {
                dataSet.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.fade_history_color));
            } else {
                dataSet.i(Color.BLACK);
            }
            dataSet.c(Color.BLACK);
            dataSet.d(Color.BLACK);
            LineData lineData = new LineData(dataSet);
            chart.setData(lineData);

            // A new marker view is made and attached on each draw.
            ChartMarkerView mv = new ChartMarkerView(this, R.layout.custom_marker_view);
            mv.setChartView(chart);
            chart.setMarker(mv);
            chart.setDrawGridBackground(false);
            Description desc = new Description();
            desc.setText(getString(R.string.symbol) + " History");
            chart.setDescription(desc);
            chart.invalidate();
        } catch (JSONException ignored) {
        }
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Labels the x axis by formatting each value as epoch milliseconds in the device's default
     * time zone and locale. It hands the left axis the series minimum, the maximum and a
     * thousandth of the maximum; with a maximum of 20000 that third value is 20.
     */
    private void styleAxes(LineChart chart, float minData, float maxData) {
        XAxis xl = chart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.g(10f);
        xl.c(Color.WHITE);
        xl.b(true);
        xl.a(false);
        xl.c(Color.BLACK);
        xl.c(true);
        xl.a(5);
        xl.d(true);
        xl.a(1f);
        xl.setValueFormatter(new IAxisValueFormatter() {
            private SimpleDateFormat mFormat = new SimpleDateFormat("dd MMM HH:mm");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // A new Calendar per label turns the float value back into whole milliseconds.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis((long) value);
                return mFormat.format(cal.getTime());
            }
        });

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.c(ColorTemplate.getHoloBlue());
        leftAxis.a(false);
        leftAxis.e(true);
        leftAxis.b(minData);
        leftAxis.c(maxData);
        leftAxis.a(maxData / 1000);
        leftAxis.f(-9f);
        leftAxis.c(Color.BLACK);

        chart.getAxisRight().f(false);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        if (v.getId() == R.id.btn_back) {
            goBack();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * The back button and the back key both end here; the transition is applied after finish().
     */
    private void goBack() {
        finish();
        ActivityTransition.applyTransition(HistoryChartActivity.this, NetworkUtils.TAB_GAINER);
    }
}
