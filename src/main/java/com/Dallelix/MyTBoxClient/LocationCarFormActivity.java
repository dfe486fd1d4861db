/*
 * Shows where the car is on a Baidu map and draws a walking route to it from the phone. onCreate
 * starts a Baidu location client that reports the phone's position and a background thread that
 * asks the vehicle box for the car's GPS position. That reply reaches mHandler on the UI thread,
 * and dealWithResult converts it into car_latlng and a car marker. Each time local_latlng or
 * car_latlng changes, searchRoute runs once both are set; its asynchronous result in routeListener
 * draws a walking-route overlay that replaces the previous one. When the box reports zero
 * coordinates, a second background lookup is tried before drawing.
 */
package com.Dallelix.MyTBoxClient;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Dallelix.MyTBox.iTBoxUtilClient;
import com.Dallelix.MyTBox.tools.MyDiaLog;
import com.Dallelix.MyTBox.tools.MyListener;
import com.Dallelix.MyTBox.tools.OverlayManager;
import com.Dallelix.MyTBox.tools.PushMessageInfo;
import com.Dallelix.MyTBox.tools.WalkingRouteOverlay;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A one-page ViewPager holds the map and the find control. Background threads, the location client
 * and the push receiver all send their results through mHandler, so map work happens on the UI
 * thread.
 */
public class LocationCarFormActivity extends BaseFormActivity implements View.OnClickListener {

    private ViewPager mPager = null;
    private Button btsettingmileage = null;
    private Button btmyinfo = null;
    private Button btchangepwd = null;
    private TextView tv_url=null;
    private SeekBar sbAir=null;
    private MapView mMapView=null;
    private BaiduMap mBaiduMap=null;
    private View view1,view2,view3;
    private TextView Find,Black;
    private static final int ITEM1 = 1;
    private static final int ITEM2 = 2;
    private OverlayManager routeOverlay=null;
    /**
     * While false, MyWalkingRouteOverlay returns null for both the start and the terminal icon.
     */
    boolean useDefaultIcon = false;
    private LayoutInflater inflaters;
    private boolean isFirstLoc = true;
    /**
     * Zoom used by CenterBaiduMap and InitBaiduMap when they build the camera status.
     */
    private float zoomlevel=18;
    /**
     * Taken once in onCreate and reused by both the GPS enquiry and the fallback lookup in
     * dealWithResult.
     */
    private int seq=0;
	/**
	 * Filled by the enquiry thread and then handed to mHandler as msg.obj. The fallback lookup
	 * later writes into the same object.
	 */
	private iTBoxUtilClient.GetResultInfo err=null;
    /**
     * Phone position, null until the first fix. The Baidu client already delivers it in bd09ll.
     */
    private LatLng local_latlng=null;
    /**
     * Car position in Baidu coordinates, null until dealWithResult sets it. searchRoute returns
     * early while either position is null.
     */
    private LatLng car_latlng=null;
    private LocationManager locationManager;
    private String provider;
    private LocationClient locationClient=null;
    private RoutePlanSearch mSearch=null;
    /**
     * A platform Location carries raw GPS coordinates, so they are converted with GpsToBaiduLatLng
     * before routing, unlike the Baidu client's callback.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            local_latlng=new LatLng(location.getLatitude(),location.getLongitude());
            local_latlng=LoginActivity.GpsToBaiduLatLng(local_latlng);
            searchRoute(local_latlng,car_latlng);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }
    };
    /**
     * Opens the password-change screen on top of this one.
     */
    private View.OnClickListener changepwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(LocationCarFormActivity.this, ChangePasswordActivity.class);
            startActivity(intent);
        }
    };
    private View.OnClickListener setmileageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private View.OnClickListener myinfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private View.OnClickListener verinfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainbody);
        InitViewPager();
        this.InitMainFormBtns();
        mActivity=this;
        inflaters = getLayoutInflater();
        this.setBackOnClick();
        // Makes the push receiver deliver to this screen's handler. onDestroy clears the field
        // only if it still points to this handler.
        MyPushMessageReceiver.mHandler=mHandler;
        seq= iTBoxUtilClient.getSequence();
        // GetResultInfo is an inner class, so it must be created through the shared client held by
        // VeichleFormActivity, which has to exist before this screen opens.
        err=VeichleFormActivity.iTBoxClient.new GetResultInfo();
        mActivity=this;
        locationClient=new LocationClient(this);
        LocationClientOption option=new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll requests Baidu coordinates directly, so onReceiveLocation uses them without
        // GpsToBaiduLatLng.
        option.setCoorType("bd09ll");
        option.setPriority(2);
        option.setProdName("LocationDemo");
        // A 5000 ms span gives a fix about every five seconds, and each fix, once the car's
        // position is known, starts a new route search.
        option.setScanSpan(5000);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Each fix replaces the phone position and tries a route search; before the car is
                // known, the search returns at once.
                local_latlng=new LatLng(location.getLatitude(),location.getLongitude());
                searchRoute(local_latlng,car_latlng);
            }
        });
        locationClient.start();
        // The waiting dialog stays up until the enquiry thread dismisses it, which it does on
        // every path, including the IOException path.
        final MyDiaLog dialog=new MyDiaLog(mActivity,myListener);
        dialog.showWaitingDiaLog(mActivity, inflaters,"正在获取车辆位置信息,请稍等...");
        // The enquiry blocks on the network, so it runs off the UI thread. A zero return posts the
        // filled result as MSGEND, and any other return posts the error text as CMDERROR.
        Thread enquirythread = new Thread(){
            @Override
            public void run() {
                try {
                    int ret=VeichleFormActivity.iTBoxClient.TboxEnquiryGPS(seq, iTBoxUtilClient.getNowDateTime(), err);
                    dialog.dismiss();
                    if(ret==0) {
                        Message msg=new Message();
                        msg.what=iTBoxUtilClient.MSGEND;
                        msg.obj=err;
                        mHandler.sendMessage(msg);
                    }
                    else {
                        Message msg=new Message();
                        msg.what=iTBoxUtilClient.CMDERROR;
                        msg.obj=err.err;
                        mHandler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Message msg=new Message();
                    msg.what=iTBoxUtilClient.CMDERROR;
                    msg.obj=iTBoxUtilClient.NETERROR;
                    mHandler.sendMessage(msg);
                }
            }
        };
        enquirythread.start();
    }

    /**
     * Must run before any map method, because they find bmapView inside view1. The pager adapter
     * is given the list with its one page already added.
     */
    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.mViewPager);
        this.listViews = new ArrayList<View>();
        view1=getLayoutInflater().inflate(R.layout.activity_location, null);
        listViews.add(view1);
        Find=(TextView) view1.findViewById(R.id.location_find);
        Find.setOnClickListener(this);
        mPager.setAdapter(new MyPagerAdapter(listViews));
        mPager.setCurrentItem(0);
    }

    /**
     * Moves the camera without adding a marker. A point within 0.00001 degrees of 0 on both axes
     * counts as no fix and leaves the map as it is; for example, (0.000004, -0.000002) is skipped,
     * but (0.00002, 0) is shown.
     */
    private void CenterBaiduMap(LatLng latlng)
    {
        mMapView=(MapView) view1.findViewById(R.id.bmapView);
        mBaiduMap=mMapView.getMap();
        MapStatus mMapStatus=new MapStatus.Builder().target(latlng).zoom(zoomlevel).build();
        if(!(Math.abs(latlng.latitude)<0.00001&&Math.abs(latlng.longitude)<0.00001))
        {
            MapStatusUpdate mMapStatusUpdate= MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
        }
    }
    /**
     * Same zero-position test as CenterBaiduMap, but it also adds the draggable car marker. Anchor
     * (0.5, 0.5) puts the icon's center on the position.
     */
    private void InitBaiduMap(LatLng latlng)
    {
        mMapView=(MapView) view1.findViewById(R.id.bmapView);
        mBaiduMap=mMapView.getMap();
        MapStatus mMapStatus=new MapStatus.Builder().target(latlng).zoom(zoomlevel).build();
        if(!(Math.abs(latlng.latitude)<0.00001&&Math.abs(latlng.longitude)<0.00001))
        {
            MapStatusUpdate mMapStatusUpdate= MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
            OverlayOptions option=new MarkerOptions().position(latlng).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.jili_car)).anchor(0.5f, 0.5f);
            mBaiduMap.addOverlay(option);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
        }
    }
    /**
     * Anchor (0.5, 1.0) puts the icon's bottom-middle on the point, so a pin's tip marks it.
     * mBaiduMap must already be set by one of the map setup methods.
     */
    private void drawMarker(LatLng point,int ResourceID)
    {
        BitmapDescriptor bitmap=BitmapDescriptorFactory.fromResource(ResourceID);
        OverlayOptions option=new MarkerOptions().position(point)
                .anchor(0.5f, 1.0f)
                .icon(bitmap);
        mBaiduMap.addOverlay(option);
    }
    /**
     * Looks up bmapView in the activity's content view rather than in view1, and uses a fixed zoom
     * of 16 instead of zoomlevel.
     */
    private void BaiduMapCenter(LatLng posi)
    {
        mMapView=(MapView) findViewById(R.id.bmapView);
        mBaiduMap=mMapView.getMap();
        MapStatus mMapStatus=new MapStatus.Builder().target(posi).zoom(16).build();
        MapStatusUpdate mMapStatusUpdate= MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);

        Button btn2= new Button(this);
        btn2.setText("Button2");

    }
    /**
     * The find control stays disabled while the location dialog is open. MyDiaLog re-enables it
     * through myListener.releaseButton.
     */
    public void onClick(View v)
    {
        MyDiaLog dialog=new MyDiaLog(mActivity,myListener);
        switch(v.getId())
        {
            case R.id.location_find:
                Find.setEnabled(false);
                dialog.showLocation(mActivity,inflaters);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the client ends the periodic fixes, so no new route searches start after the
        // screen is gone.
        locationClient.stop();
        if(mMapView!=null)
            mMapView.onDestroy();
        if(mSearch!=null)
            mSearch.destroy();
        if(MyPushMessageReceiver.mHandler==mHandler)
            MyPushMessageReceiver.mHandler=null;
    }
    /**
     * Callbacks that MyDiaLog uses to hand control back to this screen; only two of them act.
     */
    private MyListener myListener = new MyListener() {


        @Override
        public void releaseButton() {

            Find.setEnabled(true);
        }
        @Override
        public void shownotice(String info, String comment) {
            // Shows the alarm dialog provided by the base activity.
            showAlarmDiaLog(info, comment);
        }
        @Override
        public void refreshActivity(boolean result, String data, Object obj) {
        }


        @Override
        public void retrylogin() {
        }


        @Override
        public void showarning(iTBoxUtilClient.GetResultInfo info) {
        }

    };
    /**
     * Message codes: ITEM1 is a packed string still to be unpacked, 10 is a push notice, ERROR is
     * the generic error, CMDERROR is an error text, and MSGEND is an already unpacked result.
     */
    public Handler mHandler=new Handler(){
        @SuppressWarnings("deprecation")
        @Override
        public void  handleMessage(Message msg){
            switch(msg.what){
                case ITEM1:
                    iTBoxUtilClient.GetResultInfo info=VeichleFormActivity.iTBoxClient.new GetResultInfo();
                    int ret=0;
                    try {
                        // A return of 0 means the packed string was decoded into info. Other
                        // return values and IOException show nothing to the user.
                        ret = VeichleFormActivity.iTBoxClient.TboxUnpackageMessage((String)msg.obj,info);
                        if(ret==0)
                            dealWithResult(info);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // Push notices arrive as a PushMessageInfo whose title and description are shown
                // through the shared client.
                case 10:
                    PushMessageInfo msginfo=(PushMessageInfo)msg.obj;
                    VeichleFormActivity.iTBoxClient.shownotice(msginfo.getTitle(), msginfo.getDescription());
                    break;

                case iTBoxUtilClient.ERROR:
                    MyDiaLog.Toast(mActivity,getResources().getString(R.string.errmessage),R.drawable.sad);
                    break;
                case iTBoxUtilClient.CMDERROR:
                    // Holds either the box's error text err.err or the NETERROR text posted from
                    // the IOException path.
                    String es=(String)msg.obj;
                    MyDiaLog.Toast(mActivity,es,R.drawable.sad);
                    break;
                case iTBoxUtilClient.MSGEND:
                    // The same err object the enquiry thread filled in, passed here without
                    // decoding.
                    iTBoxUtilClient.GetResultInfo resultinfo=(iTBoxUtilClient.GetResultInfo)msg.obj;
                    dealWithResult(resultinfo);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Only command (short)0xA0A1 draws anything. ERROR shows the generic error toast, and every
     * other command is ignored.
     */
    public void dealWithResult(iTBoxUtilClient.GetResultInfo info)
    {
        switch(info.cmd)
        {
            // Worked example: a raw lat of 31230416 divides to 31.230416 degrees.
            case (short)0xA0A1:
                // coordinates arrive scaled by 1e6
                double lat=info.lat;
                lat = lat / 1000000.0;
                double lng = info.lng;
                lng = lng / 1000000.0;
                // Tests the raw integer fields, so only an exact zero on both axes takes the
                // fallback.
                if(info.lat==0&&info.lng==0)
                {
                    MyDiaLog.Toast(mActivity, "未获得GPS坐标信息,使用基站定位.", R.drawable.sad);
                    // The lookup blocks on the network, so it runs off the UI thread, and a found
                    // position is drawn back on it.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Blocks on the network and fills err; on a zero return, the
                                // drawing is posted back to the UI thread.
                                int ret= VeichleFormActivity.iTBoxClient.TboxLocationSlis(seq,iTBoxUtilClient.getNowDateTime(),err);
                                if(ret==0)
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            double lng= info.lng/1000000.0;
                                            double lat=info.lat/1000000.0;
                                            car_latlng=new LatLng(lat,lng);
                                            car_latlng=LoginActivity.GpsToBaiduLatLng(car_latlng);
                                            // If the conversion gives null, a failure toast is
                                            // shown and no marker is drawn.
                                            if(car_latlng==null)
                                            {
                                                MyDiaLog.Toast(mActivity, "定位失败!", R.drawable.sad);;
                                            }
                                            else
                                                InitBaiduMap(car_latlng);
                                            // Called even when the conversion failed; searchRoute
                                            // returns early if car_latlng is null.
                                            searchRoute(local_latlng,car_latlng);
                                        }
                                    });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }	else {
                    // GPS path: the coordinates are converted to Baidu coordinates, marked and
                    // routed at once, without a second request.
                    car_latlng=new LatLng(lat,lng);
                    car_latlng=LoginActivity.GpsToBaiduLatLng(car_latlng);
                    InitBaiduMap(car_latlng);
                    searchRoute(local_latlng,car_latlng);
                }
                break;
            case iTBoxUtilClient.ERROR:
                MyDiaLog.Toast(mActivity,getResources().getString(R.string.errmessage),R.drawable.sad);
                break;
            default:
                break;
        }
    }

    public void searchRoute(LatLng st,LatLng et)
    {
        // Until both the phone's and the car's positions are known there is no route to search.
        if(st==null||et==null)
            return;
        // One search object serves every call and is destroyed with the screen. The result
        // arrives asynchronously in routeListener, not in this method.
        if(mSearch==null)
            mSearch=RoutePlanSearch.newInstance();
        PlanNode stNode=PlanNode.withLocation(st);
        PlanNode enNode=PlanNode.withLocation(et);
        // The listener is set again on each call, but it is always the same routeListener.
        mSearch.setOnGetRoutePlanResultListener(routeListener);
		
        // Only walking routes are requested, so the biking, driving and transit callbacks never
        // carry a result here.
        mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));

    }

    private OnGetRoutePlanResultListener routeListener=new OnGetRoutePlanResultListener(){
        @Override
        public void onGetBikingRouteResult(BikingRouteResult result) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult result) {

        }

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
            // A null result or any error shows the not-found toast, and the route drawn before
            // stays on the map.
            if(result==null||result.error!=SearchResult.ERRORNO.NO_ERROR)
            {
                Toast.makeText(LocationCarFormActivity.this, "抱歉，未找到结果",Toast.LENGTH_SHORT).show();
                return;
            }
            if(result.error==SearchResult.ERRORNO.NO_ERROR)
            {
                // Only the first route line returned is drawn.
                WalkingRouteLine walkingRouteLine = result.getRouteLines().get(0);
                WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
                // Marker clicks on the map are routed to the newest route overlay, which replaces
                // the one drawn before.
                mBaiduMap.setOnMarkerClickListener(overlay);
                // The old overlay is removed before the new one is stored, so at most one route
                // overlay is on the map.
                if (routeOverlay != null)
                    routeOverlay.removeFromMap();
                routeOverlay = overlay;
                overlay.setData(walkingRouteLine);
                overlay.addToMap();
                // Fits the camera to the whole route, overriding the zoom set by InitBaiduMap.
                overlay.zoomToSpan();

            }

        }
    };
    /**
     * Overlay whose start and terminal icons depend on useDefaultIcon.
     */
    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }
    public LatLng locate(int lac,int cid)
    {
        return null;
    }

}
