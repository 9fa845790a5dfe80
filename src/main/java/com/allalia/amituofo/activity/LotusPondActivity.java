/*
 * Shows a 2D AMap map of lotus markers: the user's own, drawn from saved coordinates, and other
 * users', read from today's shared pond file. initViews sets up the map. When a network is
 * available it also reads the day's records in the background, keeps one merged record per other
 * user and adds their markers on the UI thread. loadData creates the location client, asks for
 * fine-location permission and starts a one-shot fix. On a successful fix the callback saves the
 * coordinates; for a live lotus with zero score it does so once per day, storing them as the lotus
 * position and appending a zero-score record to the same file. The activity's lifecycle callbacks
 * are forwarded to the MapView.
 */
package com.allalia.amituofo.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.allalia.amituofo.R;
import com.allalia.amituofo.cloud.DataSyncHelper;
import com.allalia.amituofo.cloud.GetObjectHelper;
import com.allalia.amituofo.entity.AppPreferences;
import com.allalia.amituofo.entity.FoJingDataManager;
import com.allalia.amituofo.entity.MyApplication;
import com.allalia.amituofo.entity.StudyRecordRepository;
import com.allalia.amituofo.model.LotusModel;
import com.allalia.amituofo.util.AppConfig;
import com.allalia.amituofo.util.ChineseConverter;
import com.allalia.amituofo.util.DateHelper;
import com.allalia.amituofo.util.NetworkHelper;
import com.allalia.amituofo.util.StringUtils;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class LotusPondActivity extends BaseActivity {

  static {
    // Creates the Companion once when the class loads; it carries no state.
    new Companion();
  }
  private MapView mapView;
  /**
   * Set only when initViews could draw the user's own marker from saved coordinates; the location
   * callback checks it so it does not add that marker a second time.
   */
  private boolean located;
  /**
   * Request code passed to requestPermissions; nothing in this class reads the permission result
   * back.
   */
  private static int requestCode = 3;
  /**
   * Created in loadData and destroyed and cleared in onDestroy, so every use null-checks it.
   */
  private AMapLocationClient locationClient;
  private AMapLocationClientOption locationOption;
  /**
   * Obtained from mapView in initViews; it stays null if the layout has no map view, and every map
   * call guards for that.
   */
  private com.amap.api.maps2d.AMap aMap;

  /**
   * Colour codes 1 to 7 each pick their own icon. Any other value, including 0 and negatives,
   * falls back to the pink lotus.
   */
  private int getIconResId(int color) {
    return (1 == color) ? R.mipmap.blue_lotus
        :
        (2 == color) ? R.mipmap.green_lotus
            :
            (3 == color) ? R.mipmap.yellow_lotus
                :                    (4 == color) ? R.mipmap.red_pelotus
                    :                (5 == color) ? R.mipmap.cyan_pelotus : (6 == color)
                        ? R.mipmap.purple_lotus : (7 == color) ? R.mipmap.white_lotus
                : R.mipmap.pink_lotus;
  }

  /**
   * Configures a one-shot fix and starts it; the listener treats error code 0 as success and
   * ignores every other fix.
   */
  private void startLocation() {
    AMapLocationListener locationListener = new AMapLocationListener() {
      @Override
      public void onLocationChanged(AMapLocation it) {
        if (0 == it.getErrorCode()) {
          // Every successful fix overwrites the shared coordinates and stores the address text
          // through setToken, which the check below requires to be non-empty.
          AppConfig.INSTANCE.setLongitude(it.getLongitude());
          AppConfig.INSTANCE.setLatitude(it.getLatitude());
          AppConfig.INSTANCE.setToken(it.getAddress());
          if (NetworkHelper.Companion.isNetworkAvailable(
              MyApplication.Companion.getAppContext()) && StringUtils.isNotEmpty(
              AppConfig.INSTANCE.getToken())) {
            // Uploads a zero-score record at most once per China-calendar day: only for a live
            // lotus whose score is 0, and only when the saved upload date differs from today.
            if (AppPreferences.INSTANCE.isLotusLive() && (0
                == AppPreferences.INSTANCE.getMyLotusScore()) && !Intrinsics.areEqual(
                AppPreferences.INSTANCE.getZeroScoreUploadDate(),
                DateHelper.Companion.todayChina())) {
              // The date is stored before anything else, so a later fix on the same day fails the
              // check above even if the write below throws.
              AppPreferences.INSTANCE.setZeroScoreUploadDate(
                  DateHelper.Companion.todayChina());
              // These strings are what showUserMarker parses and what initViews compares with the
              // fixed pair 31.82057, 117.227308.
              AppPreferences.INSTANCE.setLotusScoreLongitude(
                  String.valueOf(AppConfig.INSTANCE.getLongitude()));
              AppPreferences.INSTANCE.setLotusScoreLatitude(
                  String.valueOf(AppConfig.INSTANCE.getLatitude()));
              // 刷新个人图标
              if (!LotusPondActivity.this.located) {
                LotusPondActivity.this.showUserMarker();
              }
              // 记录当日莲池数据
              final String fileName = "lotus_pond_"
                  + DateHelper.Companion.todayChina()
                  + ".txt";
              // The path is lotusPond/lotus_pond_ plus todayChina() plus .txt, the same file
              // initViews reads back line by line.
              final String filePath = "lotusPond/" + fileName;
              String userName = ChineseConverter.INSTANCE.toSimplified(
                  FoJingDataManager.INSTANCE.getPhoneNumber(true));
              // Builds one JSON object ending in a newline so each record stays on its own line;
              // address is always empty, score and todayScore are 0 and type is -1, and the keys
              // are the LotusModel properties that Gson fills when the file is read.
              String msg2 = (((((((((((((((("{\"userId\":\""
                  + FoJingDataManager.INSTANCE.getUniqueId())
                  + "\",\"userName\":\"")
                  + userName)
                  + "\",\"latitude\":\"")
                  + AppConfig.INSTANCE.getLatitude())
                  + "\",\"longitude\":\"")
                  + AppConfig.INSTANCE.getLongitude())
                  + "\",\"address\":\"")
                  + "")
                  + "\",\"color\":\"")
                  + AppPreferences.INSTANCE.getMyLotusColor())
                  + "\",\"score\":\"")
                  + 0)
                  + "\",\"todayScore\":\"")
                  + 0)
                  + "\",\"type\":\"")
                  + -1
                  + "\"}\n";
              DataSyncHelper.INSTANCE.writeFojingFile(fileName, msg2, filePath, false);
            }
          }
        }
      }
    };
    // The option is changed before setLocationOption hands it to the client, so the one-shot
    // setting applies to this start.
    AMapLocationClientOption option = this.locationOption;
    if (option != null) {
      option.setOnceLocation(true);
    }

    AMapLocationClient client = this.locationClient;
    if (client != null) {
      client.setLocationOption(this.locationOption);
    }

    client = this.locationClient;
    if (client != null) {
      client.setLocationListener(locationListener);
    }

    client = this.locationClient;
    if (client != null) {
      // Nothing happens if loadData has not created the client yet.
      client.startLocation();
    }
  }

  /**
   * Parses the saved lotus coordinates, so a stored value that is not a decimal number throws
   * NumberFormatException; the marker title is the phone number and its snippet shows total and
   * today's score.
   */
  private void showUserMarker() {
    double lat = Double.parseDouble(AppPreferences.INSTANCE.getLotusScoreLatitude());
    double lng = Double.parseDouble(AppPreferences.INSTANCE.getLotusScoreLongitude());
    LatLng latlng = new LatLng(lat, lng);
    com.amap.api.maps2d.AMap map = this.aMap;
    Marker marker = null;
    if (map != null) {
      marker = map.addMarker(
          (new MarkerOptions()).position(latlng).title(FoJingDataManager.INSTANCE.getPhoneNumber(true))
              .snippet(ChineseConverter.INSTANCE.toLocalChinese("总分值：" + AppPreferences.INSTANCE.getMyLotusScore() + "\n今日得分："
                  + StudyRecordRepository.INSTANCE.getTodayScore())));
    }

    if (marker != null) {
      // The icon follows the saved lotus colour through getIconResId, the same mapping the menu
      // button uses.
      marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), getIconResId(AppPreferences.INSTANCE.getMyLotusColor()))));
    }

    if (aMap != null) {
      // Zooms in to level 17 and then centres on the lotus; both calls are skipped without a map.
      aMap.moveCamera(CameraUpdateFactory.zoomTo(17.0F));
    }
    if (aMap != null) {
      aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
    }
  }

  private static final String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

  /**
   * Asks for fine location only while it is not granted (0 is PackageManager.PERMISSION_GRANTED)
   * and the isOpenLocation preference is set.
   */
  private void requestLocationPermission() {
    int locationPermissionState = ContextCompat.checkSelfPermission(MyApplication.Companion.getAppContext(),
        "android.permission.ACCESS_FINE_LOCATION");
    if (0
        != locationPermissionState
        && AppPreferences.INSTANCE.isOpenLocation()) {
      ActivityCompat.requestPermissions(this, locationPermissions, requestCode);
      Toast toast = Toast.makeText(this,
          ChineseConverter.INSTANCE
              .toLocalChinese("拒绝权限会导致部分功能不能用，请放心同意"),
          Toast.LENGTH_LONG);
      toast.show();
      // Clearing the preference means later visits neither ask again nor show the toast, whatever
      // the user answers.
      AppPreferences.INSTANCE.setOpenLocation(false);
    }
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    this.setContentView(R.layout.activity_lotus_pond);
    ActionBar actionBar = this.getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    this.initTintManager();

    LinearLayout layout = (LinearLayout)this.findCachedView(R.id.lotus_pond_layout);
    this.changeBackgroundColor(layout);
    // The saved state goes to MapView.onCreate before getMap is used; onResume, onPause,
    // onSaveInstanceState and onDestroy below forward the other lifecycle calls.
    this.mapView = (MapView)this.findViewById(R.id.map);
    if (mapView != null) {
      mapView.onCreate(savedInstanceState);
    }

    // Looked up only while still null, so a repeated initViews keeps the existing map object.
    if (this.aMap == null) {
      MapView view = this.mapView;
      this.aMap = view != null ? view.getMap() : null;
    }

    // 坐标仍为占位值 31.82057, 117.227308 时不显示自己的莲花
    if (AppPreferences.INSTANCE.isLotusLive() && !Intrinsics.areEqual(AppPreferences.INSTANCE.getLotusScoreLatitude(),
        String.valueOf(31.82057))
        && !Intrinsics.areEqual(AppPreferences.INSTANCE.getLotusScoreLongitude(),
        String.valueOf(117.227308))) {
      // The saved strings are compared with String.valueOf of the pair, so the marker shows only
      // when neither matches; for example latitude "31.82057" with any longitude takes the else
      // branch, which zooms out to level 4 without a marker.
      this.located = true;
      this.showUserMarker();
    } else {
      if (aMap != null) {
        aMap.moveCamera(CameraUpdateFactory.zoomTo(4.0F));
      }
    }

    String msg2;
    // Without a network no background read starts, and the toast shows the network_disabled string
    // instead.
    if (NetworkHelper.Companion.isNetworkAvailable(this)) {
      try {
        // 在后台读取当日莲池记录，合并同一用户的数据后在地图上标出其他用户的莲花
        AsyncKt.doAsync(this,
            null,
            new Function1() {
              @Override
              public Object invoke(Object arg) {
                // Bridges the untyped Function1 call to the typed overload below and returns Unit
                // as Kotlin expects.
                invoke((AnkoAsyncContext<LotusPondActivity>)arg);
                return Unit.INSTANCE;
              }

              public final void invoke(AnkoAsyncContext<LotusPondActivity> receiver) {
                // Reads every line of today's pond file; each line is parsed on its own.
                String[] list = GetObjectHelper.INSTANCE.readObjectLines(
                    "lotusPond/lotus_pond_" + DateHelper.Companion.todayChina() + ".txt");
                ArrayList dstList = new ArrayList();
                for (String it : list) {
                  // An empty line parses to null and is skipped; records carrying the current
                  // user's unique id are skipped too.
                  LotusModel model = AppConfig.INSTANCE.getGson().fromJson(it, LotusModel.class);
                  if (model != null && !Intrinsics.areEqual(FoJingDataManager.INSTANCE.getUniqueId(),
                      model.getUserId())) {
                    // Keeps one entry per userId, copying each later record onto the earlier one;
                    // lines A (score 5), B, A (score 9) leave [A with score 9, B], so a user's
                    // last line wins while the first line fixes the order.
                    boolean isNew = true;
                    Iterator iterator = dstList.iterator();
                    while (iterator.hasNext()) {
                      LotusModel dstM = (LotusModel)iterator.next();
                      if (Intrinsics.areEqual(model.getUserId(), dstM.getUserId())) {
                        dstM.setUserName(model.getUserName());
                        dstM.setLatitude(model.getLatitude());
                        dstM.setLongitude(model.getLongitude());
                        dstM.setColor(model.getColor());
                        dstM.setScore(model.getScore());
                        dstM.setTodayScore(model.getTodayScore());
                        dstM.setType(model.getType());
                        isNew = false;
                        break;
                      }
                    }

                    if (isNew) {
                      dstList.add(model);
                    }
                  }
                }

                // The markers are added on the main thread, which owns the map view.
                AsyncKt.uiThread(receiver, it -> {
                  Iterator lotus = dstList.iterator();

                  while(lotus.hasNext()) {
                    LotusModel lotusModel = (LotusModel)lotus.next();
                    // A marker is skipped only when both coordinates equal the fixed pair exactly;
                    // latitude 31.82057 with longitude 120.0 is still drawn.
                    if (lotusModel.getLatitude() != 31.82057
                        || lotusModel.getLongitude() != 117.227308) {
                      LatLng latlng = new LatLng(lotusModel.getLatitude(),
                          lotusModel.getLongitude());
                      // Uses the same map instance as the user marker; with no map, the marker and
                      // its icon are skipped.
                      com.amap.api.maps2d.AMap map = LotusPondActivity.this.getAMap();
                      Marker marker = null;
                      if (map != null) {
                        marker = map.addMarker(
                            (new MarkerOptions()).position(latlng).title(lotusModel.getUserName())
                                .snippet(ChineseConverter.INSTANCE.toLocalChinese("总分值：" + lotusModel.getScore() + "\n今日得分："
                                    + lotusModel.getTodayScore())));
                      }

                      if (marker != null) {
                        // The colour in the record selects the icon through the same mapping as
                        // the user's own lotus.
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(LotusPondActivity.this.getResources(), iconResIdFor(LotusPondActivity.this,
                            lotusModel.getColor()))));
                      }
                    }
                  }
                  return Unit.INSTANCE;
                });
              }
            });
      } catch (Exception e) {
        e.printStackTrace();
      }

      // This hint is shown right after the read is scheduled, before the background read has
      // finished.
      msg2 = ChineseConverter.INSTANCE.toLocalChinese("点击莲花，查看分值");
    } else {
      msg2 = this.getString(R.string.network_disabled);
    }

    Toast toast = Toast.makeText(this, msg2,
        Toast.LENGTH_LONG);
    toast.show();
  }

  /**
   * Caches findViewById results by id; a null result is stored but reads back as a miss, so the
   * lookup is repeated on the next call.
   */
  public View findCachedView(int viewId) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    View view = (View)viewCache.get(Integer.valueOf(viewId));
    if (view == null) {
      view = findViewById(viewId);
      viewCache.put(Integer.valueOf(viewId), view);
    }
    return view;
  }

  /**
   * Created lazily by findCachedView, so it stays null until the first lookup.
   */
  private HashMap viewCache;

  @Override
  protected void afterInit() {
  }

  @Override
  protected void loadData() {
    // Client and option must exist before startLocation, which skips each step while they are
    // null.
    this.locationClient = new AMapLocationClient(this.getApplicationContext());
    this.locationOption = new AMapLocationClientOption();
    // Location starts right after the request call, without waiting for the user's answer.
    this.requestLocationPermission();
    this.startLocation();
  }

  /**
   * Read by the background task's UI-thread block to add markers for other users.
   */
  public final com.amap.api.maps2d.AMap getAMap() {
    return this.aMap;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    this.getMenuInflater().inflate(R.menu.lotus_pond, menu);
    // The My Lotus menu button shows the same colour icon as the user's map marker.
    int resId = getIconResId(AppPreferences.INSTANCE.getMyLotusColor());
    MenuItem myLotusItem = menu.findItem(R.id.my_lotus_button);
    myLotusItem.setIcon(resId);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Destroys the map view and the location client, then clears both location references.
    if (mapView != null) {
      mapView.onDestroy();
    }

    if (this.locationClient != null) {
      AMapLocationClient client = this.locationClient;
      client.onDestroy();
    }

    this.locationClient = null;
    this.locationOption = null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // -1 marks an unhandled item, which goes to the superclass; each matched case sets 0, except
    // the ranking list case, which returns true directly.
    byte handled = -1;
    switch(item.getItemId()) {
      case android.R.id.home:
        this.finish();
        handled = 0;
        break;
      case R.id.my_lotus_button:
        AnkoInternals.internalStartActivity(this, ShowMyLotusActivity.class, new Pair[0]);
        handled = 0;
        break;
      case R.id.buy_lotus_button:
        // Opens DisplayFoJingActivity with the buy_lotus string as its foJingTitle extra.
        AnkoInternals.internalStartActivity(this, DisplayFoJingActivity.class, new Pair[]{new Pair("foJingTitle", this.getString(R.string.buy_lotus))});
        handled = 0;
        break;
      case R.id.back_to_my_location_button:
        if (!NetworkHelper.Companion.isNetworkAvailable(this)) {
          String msg = this.getString(R.string.network_disabled);
          Toast toast = Toast.makeText(this,
              msg, Toast.LENGTH_LONG);
          toast.show();
        } else {
          // With a network this zooms out to level 4 and leaves the map centre unchanged.
          if (aMap != null) {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(4.0F));
          }
        }
        handled = 0;
        break;
      case R.id.ranking_list_button:
        // Without a network the ranking list is not opened and only a toast appears; the item
        // counts as handled either way.
        if (!NetworkHelper.Companion.isNetworkAvailable(this)) {
          String msg2 = this.getString(R.string.network_disabled);
          Toast toast;
          toast = Toast.makeText(this,
              msg2, Toast.LENGTH_LONG);
          toast.show();
        } else {
          AnkoInternals.internalStartActivity(this, ShowLotusRankingListActivity.class, new Pair[0]);
        }
        return true;
    }

    return handled != -1 ? true : super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (mapView != null) {
      mapView.onPause();
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
    if (mapView != null) {
      mapView.onResume();
    }

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mapView != null) {
      mapView.onSaveInstanceState(outState);
    }

  }

  /**
   * Static bridges that expose the private icon mapping, located flag and user-marker refresh to
   * code holding an activity reference; the UI block above uses iconResIdFor.
   */
  public static final int iconResIdFor(LotusPondActivity activity, int color) {
    return activity.getIconResId(color);
  }

  public static final boolean isLocated(LotusPondActivity activity) {
    return activity.located;
  }

  public static final void refreshUserMarker(LotusPondActivity activity) {
    activity.showUserMarker();
  }

  /**
   * Holds no members; its private constructor is called only from the static initializer.
   */
  public static final class Companion {
    private Companion() {
    }
  }
}
