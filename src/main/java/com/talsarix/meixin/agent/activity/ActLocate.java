/*
 * Shows a map of the device's position with a list of nearby places, and returns the place the
 * user taps. initView sets up the map, starts a location client that reports about every 10
 * seconds, and binds the list adapter. Each fix updates the position marker, centres the map on
 * the first fix only, and asks apiService for nearby places; the callback replaces the adapter's
 * data. onDestroy stops the client and sets mapView to null, which the receiver checks so that
 * late fixes are ignored.
 */
package com.talsarix.meixin.agent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.LocationAdapter;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.LocationBody;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.LocationHandler;
import com.talsarix.meixin.agent.util.ToastHelper;

/**
 * @description 定位页面
 */
public class ActLocate extends BaseActivity {
    private MapView mapView;
    private BaiduMap baiduMap;
    // 百度定位客户端
    private LocationClient locationClient;
    private BaiduLocationReceiver locationListener;
    /**
     * Only the first fix moves the camera, so fixes arriving every 10 seconds do not undo the
     * user's panning.
     */
    private boolean firstLocate = true;
    private ListView listView;
    private LocationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised before setContentView, which inflates the MapView from the
        // layout.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.act_locate);
        initView();
    }

    private void initView() {
        // 地图
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);

        // 定位
        locationClient = new LocationClient(getApplicationContext());
        locationListener = new BaiduLocationReceiver();
        // The listener is registered and the options applied before start(), so the first fix
        // already uses these settings.
        locationClient.registerLocationListener(locationListener);
        setLocationOption();
        locationClient.start();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new LocationAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The tapped LocationBody is returned under the "locate" extra with RESULT_OK, and
                // the screen closes.
                LocationBody location = (LocationBody) parent
                        .getItemAtPosition(position);
                Intent data = new Intent();
                data.putExtra("locate", location);
                ActLocate.this.setResult(Activity.RESULT_OK, data);
                finish();
            }

        });
    }

    /**
     * A new handler is built for each query; a successful reply replaces the whole list, and an
     * error shows a toast for its code.
     */
    private LocationHandler createLocateCallback() {

        return new LocationHandler() {

            @Override
            public void onLocation(Container<LocationBody> locations) {
                adapter.setData(locations);
            }

            @Override
            public void onError(ApiException e) {
                ToastHelper.showToast(getApplicationContext(), e.getCode());
            }

        };

    }

    @Override
    protected void onDestroy() {
        // The client is stopped first so no more fixes arrive; once mapView is null,
        // onReceiveLocation returns before touching the map.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        super.onDestroy();
        mapView.onDestroy();
        mapView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view follows the activity's resume and pause so it can start and stop its own
        // rendering.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // High-accuracy mode together with setOpenGps(true) allows GPS fixes as well as network
        // ones.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度
        option.setCoorType("bd09ll");// 百度经纬度
        // 1000 * 10 ms gives a scan span of 10 s, so there is a fix, and with it a nearby-places
        // query, about every 10 seconds.
        option.setScanSpan(1000 * 10);// 10s
        option.setIsNeedAddress(true);// 需要地址信息
        option.setNeedDeviceDirect(true);// 设备方向信息
        locationClient.setLocOption(option);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private class BaiduLocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不再处理新接收的位置
            if (location == null || mapView == null)
                return;
            // The accuracy circle comes from the fix radius; the direction is a fixed value, not
            // read from the device.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            if (firstLocate) {
                firstLocate = false;
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLngZoom(new LatLng(location.getLatitude(),
                                location.getLongitude()), 16);
                baiduMap.animateMapStatus(u);
            }

            RequestParams params = buildTokenParams();
            params.put("imagesize", "480,260");
            // Latitude and longitude are joined by a comma, for example 39.9 and 116.4 become
            // "39.9,116.4".
            params.put("latlng", location.getLatitude() + ","
                    + location.getLongitude());
            apiService.getNearbyLocations(params, createLocateCallback());
        }

    }

}
