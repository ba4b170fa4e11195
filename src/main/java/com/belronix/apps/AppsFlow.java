/*
 * Lists apps through AppFlowAdapter inside a pull-to-refresh layout and shows their total in a
 * counter updated by the adapter's onLoaded callback. Tapping a row stores that item in memory
 * under app_detail_app and opens AppsDetailAC, which reads it back. Package add, remove and change
 * broadcasts reach the adapter as state codes through a receiver registered in onCreate and
 * unregistered in onDestroy. When isLevelOver4 holds, an add button opens NewAPPAC and refreshes
 * the list when it returns RESULT_OK.
 */
package com.belronix.apps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.carl.carllib.util.ClickDebouncer;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.carllib.view.NumberedTextGroup;
import com.android.carl.carllib.view.PullRefreshLayout;
import com.belronix.apps.flow.AppFlowAdapter;

public class AppsFlow extends Activity implements View.OnClickListener {
    AppFlowAdapter adapter;
    ListView listView;
    PullRefreshLayout refreshLayout;
    NumberedTextGroup totalCounter;
    Handler handler;
    PullRefreshLayout pullRefreshLayout;
    BroadcastReceiver packageReceiver;
    
    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_CHANGED");
        // Package broadcasts carry a package: URI, so the filter needs this data scheme to match
        // them.
        filter.addDataScheme("package");
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver is registered before onCreate creates the adapter, so this check
                // skips broadcasts that arrive that early.
                if (adapter != null) {
                    String dataString = intent.getDataString();
                    // strip the "package:" prefix
                    String packageName = dataString.substring(8);
                    String action = intent.getAction();
                    // Added and changed both map to state 3, and removed maps to 2.
                    if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                        adapter.updateState(packageName, 3);
                    } else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                        adapter.updateState(packageName, 2);
                    } else if (action.equals("android.intent.action.PACKAGE_CHANGED")) {
                        adapter.updateState(packageName, 3);
                    }
                }
            }
        };
        registerReceiver(packageReceiver, filter);
    }
    
    private void openAppDetail(int position) {
        Object data = adapter.getItem(position);
        if (data != null) {
            // This key string has to match appKey in AppsDetailAC.
            PrefsHelper.putMemory("app_detail_app", data);
            startActivity(new Intent(this, AppsDetailAC.class));
        } else {
            DiaDD.showToastText(this, "erro , data null at position: " + position);
        }
    }
    
    /**
     * requestCode is not checked, so any RESULT_OK result triggers a refresh. The only request
     * started here uses code 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // returns here from new app activity;
        if (resultCode == RESULT_OK) {
            // request an update;
            pullRefreshLayout.setRefreshing(true, true);
        }
    }
    
    @Override
    public void onClick(View v) {
        new ClickDebouncer(handler, v);
        int id = v.getId();
        if (id == R.id.apps_flow_top_add) {
            startActivityForResult(new Intent(this, NewAPPAC.class), 1);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerPackageReceiver();
        handler = new Handler();
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_apps_flow);
        listView = (ListView) findViewById(R.id.apps_flow_list);
        // This field and refreshLayout below look up the same view id, so both refer to the same
        // layout.
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.apps_flow_refresh);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openAppDetail(position);
            }
        });
        
        refreshLayout = (PullRefreshLayout) findViewById(R.id.apps_flow_refresh);
        totalCounter = (NumberedTextGroup) findViewById(R.id.apps_flow_total_number);
        totalCounter.setText(getString(R.string.t_total_apps_num));
        totalCounter.setTextColors(Color.RED, Color.BLUE);
        totalCounter.setTextSizes(30, 14);
        if (UserSession.isLevelOver4()) {
            findViewById(R.id.apps_flow_top_add).setOnClickListener(this);
        } else {
            findViewById(R.id.apps_flow_top_add).setVisibility(View.GONE);
        }
        // The adapter gets refreshLayout before it is attached to the list.
        adapter = new AppFlowAdapter(this, false);
        adapter.setRefreshLayout(refreshLayout);
        adapter.setListener(new AppFlowAdapter.OnLoadListener() {
            @Override
            public void onLoaded(int totalAppsNum) {
                totalCounter.setNumber(totalAppsNum);
            }
        });
        listView.setAdapter(adapter);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops getting broadcasts once
        // the activity is destroyed.
        unregisterReceiver(packageReceiver);
    }
}
