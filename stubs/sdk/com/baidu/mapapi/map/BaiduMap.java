/*
 * Stand-in for the Baidu map SDK's map controller, which no registry serves.
 * There is no map engine: it keeps the state the app sets (my-location data, centre and zoom)
 * and has its MapView show it as text.
 */
package com.baidu.mapapi.map;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MapStatusUpdate status;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.refresh();
    }

    public void setMapType(int mapType) {
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.refresh();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        status = update;
        view.refresh();
    }

    String describe() {
        StringBuilder text = new StringBuilder();
        if (status != null) {
            text.append(status.target.latitude).append(", ").append(status.target.longitude)
                    .append(" @").append(status.zoom);
        }
        if (myLocationEnabled && myLocationData != null) {
            text.append(text.length() > 0 ? "\n" : "").append("\u25CF ").append(myLocationData.latitude)
                    .append(", ").append(myLocationData.longitude);
        }
        return text.toString();
    }
}
