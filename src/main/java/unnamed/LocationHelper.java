/*
 * Tracks the device position through one of three backends: Google's fused provider, the AMap
 * client, or the platform LocationManager, picked by the int in locationMode. The constructor sets
 * that mode and then builds only the matching client. Two paths share one lastLocation, which
 * holds the best fix seen so far as judged by isBetterLocation. startLocation and stopLocation2
 * run continuous tracking that fans each update out to registered consumers. requestLocation runs
 * a one-shot request that hands a single consumer a fix once accuracy drops below 50 metres, or
 * whatever lastLocation holds when a 10-second timer fires.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LocationHelper {

	/**
	 * Application context from App.getInstance(), so the singleton does not keep an Activity
	 * alive.
	 */
	public Context context;

	/**
	 * 0 selects LocationManager, 1 the fused provider, 2 AMap; every switch and createClient
	 * branch on this value.
	 */
	public int locationMode;

	public FusedLocationProviderClient fusedClient;
	public LocationCallback fusedCallback;

	public AMapLocationClient amapClient;
	public AMapLocationListener amapListener;

	public LocationManager systemManager;
	public LocationListener systemListener;

	/**
	 * Shared best fix across tracking and one-shot paths; reset() in the constructor leaves
	 * accuracy at 0, which callers read as "no fix yet".
	 */
	public Location lastLocation;

	/**
	 * Drives the 10-second fallback of one-shot requests; cancelTimer sets it to null and
	 * requestLocation replaces it before each request.
	 */
	public Timer timer;
	/**
	 * Guards startLocation against registering a second listener; cleared only by stopLocation2.
	 */
	public boolean locating;

	public static LocationHelper instance;

	/**
	 * Receivers of continuous-tracking updates; one-shot requests bypass this list and call their
	 * own consumer.
	 */
	public ArrayList<LocationConsumer> consumers;

	/**
	 * Lazily creates the single instance on first call, which also picks the backend and builds
	 * its client.
	 */
	public static LocationHelper getInstance() {
		if (instance == null) {
			instance = new LocationHelper();
		}
		return instance;
	}

	public static boolean isLocationEnabled(final Context context) {
		LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// True if either the network or GPS provider is switched on; one enabled provider is
		// enough.
		return mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean checkLocationEnabled(final Context context){
		if(LocationHelper.isLocationEnabled(context)){
			return true;
		}else{
			// The short toast appears alongside the dialog below, both only when no provider is
			// enabled.
			Toast.makeText(context,StringDecoder.decode(new byte[0]),Toast.LENGTH_SHORT).show();
			// The OK button opens the system location settings screen; cancel only dismisses. The
			// method still returns false at once without waiting for the user.
			NoticeDialogs.createDialogFromResIds(context,
					R.string.rb_location_gps_not_enabled_alert_title,
					R.string.rb_location_gps_not_enabled_alert_context,
					true,R.string.rb_dialog_btn_ok,
					false,R.string.rb_dialog_btn_cancel,
					true,new NoticeDialogs.DialogCallback() {
						@Override
						public void onNegative(DialogInterface dialog) {
							dialog.dismiss();
						}
						@Override
						public void onPositive(DialogInterface dialog) {
							// Launched from the supplied context, so the screen opens on top of
							// whatever that context shows.
							context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							dialog.dismiss();
						}
					}).show();
			return false;
		}
	}

	public static boolean providersEqual(final String provider1, final String provider2) {
		// Null-tolerant equality: two null providers count as equal, a null against a non-null
		// does not.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/** Determines whether one Location reading is better than the current Location fix
	 * @param location  The new Location that you want to evaluate
	 * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	 */
	public static boolean isBetterLocation(Location location, Location currentBestLocation) {
		// A null current fix makes any new value win, even a null one; the null check on the new
		// fix therefore runs second.
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}
		if (location == null) {
			// No new location is never better
			return false;
		}

		return isBetterLocation(location.getTime(), location.getAccuracy(), location.getProvider(), currentBestLocation.getTime(), currentBestLocation.getAccuracy(), currentBestLocation.getProvider());
	}

	/** Determines whether one Location reading is better than the current Location fix
	 * @param newTime  newTime
	 * @param newAccuracy newAccuracy
	 * @param newProvider newProvider
	 * @param currentTime currentTime
	 * @param currentAccuracy currentAccuracy
	 * @param currentProvider currentProvider
	 */
	private static boolean isBetterLocation(long newTime, float newAccuracy, String newProvider, long currentTime, float currentAccuracy, String currentProvider){
		// Check whether the new location fix is newer or older
		final long TIME_THRESHOLD_ONE_MINUTE = 60L * 1000;
		// Positive when the new fix is later. Example: new 90 000 ms after current gives 90 000 >
		// 60 000, so it wins before accuracy is looked at.
		long timeDelta = newTime-currentTime;
		boolean isSignificantlyNewer = timeDelta > TIME_THRESHOLD_ONE_MINUTE;
		// A fix more than a minute older loses outright, however accurate it is.
		boolean isSignificantlyOlder = timeDelta < -TIME_THRESHOLD_ONE_MINUTE;
		boolean isNewer = timeDelta > 0;

		// If the new location is significantly newer than the current location, use the new location
		if (isSignificantlyNewer) {
			return true;
			// If the new location is significantly older, it is worse
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (newAccuracy-currentAccuracy);
		// The cast truncates the metre difference, so 20.6 against 20.0 gives 0 and counts as
		// neither more nor less accurate.
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		// Example: new 240 m against current 20 m gives 220, which is significantly worse.
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = providersEqual(newProvider, currentProvider);

		// Determine location quality using a combination of timeliness and accuracy
		if (isMoreAccurate) {
			// A more accurate fix wins even when it is up to a minute older.
			return true;
		} else if (isNewer && !isLessAccurate) {
			// Newer and at least as accurate wins regardless of provider.
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			// Example: newer, 40 m against 20 m (delta 20, not over 200), same provider gives
			// true; from a different provider it falls through to false.
			return true;
		}
		return false;
	}

	/**
	 * Get the last known location from the GPS or network provider
	 */
	@SuppressLint("MissingPermission")
	public static Location getLastKnownLocation(final Activity activity) {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		// Returns null when location is off, the manager is missing, or fine-location permission
		// is not granted.
		if (LocationHelper.isLocationEnabled(activity) && locationManager != null
				&& PermissionHelper.isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
			//priority order GPS > Network
			Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// GPS fix preferred when present; otherwise the network one, which may itself be null.
			return gpsLocation == null ? networkLocation : gpsLocation;
		}
		return null;
	}

	public LocationHelper(){
		context = App.getInstance();
		// Must run before createClient, which reads locationMode to decide which client to build.
		chooseProvider();
		createClient();
		consumers = new ArrayList<>();
		// reset() zeroes the fields, so accuracy 0 marks an empty fix until the first update
		// replaces it.
		lastLocation = new Location(LocationManager.NETWORK_PROVIDER);
		lastLocation.reset();
		timer = new Timer();
		locating = false;
	}

	/**
	 * 选择初始化的定位接口
	 */
	public final void chooseProvider(){
		// With Google services present the fused provider is used, otherwise AMap; this method
		// never sets mode 0.
		if(Clipboard.isGoogleServicesAvailable(context)){
			locationMode = 1;//fused provider
		}else{
			locationMode = 2;//amap
		}
	}

	/**
	 * 开始位置监听
	 */
	public void startLocation() {
		// Silently does nothing if location is off, permission is missing, or tracking already
		// runs.
		if ((!isLocationEnabled(context))||(!PermissionHelper.isGrantedInContext(context,Manifest.permission.ACCESS_FINE_LOCATION))||locating) {
			return;
		}
		// Set before starting so a repeated call returns at the guard above.
		locating = true;
		switch (locationMode) {
			case 0: {
				startSystemTracking();
				break;
			}
			case 1: {
				startFusedTracking();
				break;
			}
			case 2: {
				startAmapTracking();
				break;
			}
			default:break;
		}
	}

	/**
	 * 停止位置监听
	 */
	public void stopLocation2(){
		// Only the backend of the current mode is detached; a null listener means tracking never
		// started for it.
		switch (locationMode) {
			case 0: {
				if (systemListener != null) {
					systemManager.removeUpdates(systemListener);
				}
				break;
			}
			case 1: {
				if (fusedCallback != null) {
					fusedClient.removeLocationUpdates(fusedCallback);
				}
				break;
			}
			case 2: {
				if (amapListener != null) {
					amapClient.unRegisterLocationListener(amapListener);
				}
				break;
			}
			default:break;
		}
		// Cleared unconditionally so startLocation can register again.
		locating = false;
	}

	public final void cancelTimer(){
		if (timer == null) return;
		// purge drops the cancelled tasks; the null afterwards lets a repeated call return early.
		timer.cancel();
		timer.purge();
		timer = null;
	}

	public void addConsumer(LocationConsumer c) {
		// Duplicate registrations are ignored, so a consumer is notified once per update.
		if (!consumers.contains(c)) {
			consumers.add(c);
		}
	}

	public void removeConsumer(LocationConsumer c) {
		consumers.remove(c);
	}

	public final void notifyConsumers(Location location) {
		// Each registered consumer receives the same Location object for this update.
		LazyStream.of(consumers).forEach(consumer -> consumer.onLocation(location));
	}

	/**
	 * 监听了，获取后及时处理时取消定时任务
	 */
	@SuppressLint("MissingPermission")
	public final void requestSystemOnce(final LocationConsumer consumer){
		Criteria criteria = new Criteria();
		// The true flag restricts the choice to enabled providers; with none enabled no listener
		// or timer is set up and the consumer is never called.
		String provider = systemManager.getBestProvider(criteria, true);
		if (null != provider) {
			final LocationListener listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (location != null) {
						// The incoming fix replaces lastLocation if lastLocation is still empty or
						// the fix is better.
						if (lastLocation.getAccuracy() == 0 || isBetterLocation(location, lastLocation)) {
							lastLocation.set(location);
						}
						// Under 50 m counts as good enough: the timer and updates stop and the
						// consumer gets the raw incoming fix.
						if (lastLocation.getAccuracy() < 50) {
							cancelTimer();
							systemManager.removeUpdates(this);
							consumer.onLocation(location);
						}
					}
				}
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {}
				@Override
				public void onProviderEnabled(String provider) {}
				@Override
				public void onProviderDisabled(String provider) {}
			};
			// Asks for updates at most once per second with no minimum distance.
			systemManager.requestLocationUpdates(provider, 1000, 0, listener);
			// TimerTask runs on the Timer's own thread, so the cleanup is posted to the main
			// looper. After 10 000 ms the consumer gets lastLocation, which may still be the empty
			// fix.
			timer.schedule(new TimerTask() {
				@Override
				public void run(){
					new Handler(Looper.getMainLooper()).post(() -> {
						cancelTimer();
						systemManager.removeUpdates(listener);
						consumer.onLocation(lastLocation);
					});
				}
			}, 10000);//10秒后取消操作并返回
		}
	}

	public final void requestFusedOnce(final LocationConsumer consumer){
		LocationRequest request = LocationRequest.create();
		// High accuracy with a 1-second interval, matching the other one-shot backends.
		request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		request.setInterval(1000);
		final LocationCallback listener = new LocationCallback(){
			@Override
			public void onLocationAvailability(LocationAvailability p1)
			{
				super.onLocationAvailability(p1);
			}
			@Override
			public void onLocationResult(LocationResult locationResult) {
				super.onLocationResult(locationResult);
				Location bestLocation = null;
				// The first entry always wins against the initial null, and later ones replace it
				// only if better, leaving the best of the batch.
				for(Location loc:locationResult.getLocations()) {
					if (isBetterLocation(loc, bestLocation)) {
						bestLocation = loc;
					}
				}
				if (lastLocation.getAccuracy() == 0 || isBetterLocation(bestLocation, lastLocation)) {
					lastLocation.set(bestLocation);
				}
				if (lastLocation != null) {
					if (lastLocation.getAccuracy() < 50) {
						cancelTimer();
						fusedClient.removeLocationUpdates(this);
						// Unlike the system path, the consumer gets the merged lastLocation rather
						// than this batch's fix.
						consumer.onLocation(lastLocation);
					}
				}
			}
		};
		// Callbacks arrive on the calling thread's looper, so the caller needs a looper.
		fusedClient.requestLocationUpdates(request, listener, Looper.myLooper());
		timer.schedule(new TimerTask() {
			@Override
			public void run(){
				new Handler(Looper.getMainLooper()).post(() -> {
					cancelTimer();
					fusedClient.removeLocationUpdates(listener);
					consumer.onLocation(lastLocation);
				});
			}
		}, 10000);//10秒后取消操作并返回
	}

	public final void requestAmapOnce(final LocationConsumer consumer){
		final AMapLocationListener listener = new AMapLocationListener(){
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				// Only error code 0 readings are used; others are dropped and leave the timer as
				// the fallback.
				if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
					StringDecoder.decode(new byte[0]);
					String gLocationInfo = StringDecoder.decode(new byte[0])
							+ aMapLocation.getAccuracy()
							+ StringDecoder.decode(new byte[0])
							+ aMapLocation.getLatitude()
							+ StringDecoder.decode(new byte[0])
							+ aMapLocation.getLongitude();
					// Converted before comparing, so lastLocation always holds WGS84 coordinates
					// in this path.
					Location curLocation = aMapLocationToLocation(aMapLocation);
					if (lastLocation.getAccuracy() == 0 || isBetterLocation(curLocation, lastLocation)) {
						lastLocation.set(curLocation);
					}
					if (lastLocation.getAccuracy() < 50) {
						cancelTimer();
						// Stops the client before unregistering, so no further readings reach this
						// listener.
						amapClient.stopLocation();
						amapClient.unRegisterLocationListener(this);
						consumer.onLocation(lastLocation);
					}
				}
			}
		};
		// Replaces whatever listener the shared AMap client had, including a tracking one.
		amapClient.setLocationListener(listener);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setInterval(1000);
		option.setNeedAddress(false);
		option.setLocationCacheEnable(false);
		amapClient.setLocationOption(option);
		// Stopping first makes the client restart under the new options even if it was already
		// running.
		amapClient.stopLocation();
		amapClient.startLocation();
		timer.schedule(new TimerTask() {
			@Override
			public void run(){
				new Handler(Looper.getMainLooper()).post(() -> {
					cancelTimer();
					amapClient.stopLocation();
					amapClient.unRegisterLocationListener(listener);
					consumer.onLocation(lastLocation);
				});
			}
		}, 10000);//10秒后取消操作并返回
	}

	public void requestLocation(final LocationConsumer consumer){
		if ((!isLocationEnabled(context))||(!PermissionHelper.isGrantedInContext(context,Manifest.permission.ACCESS_FINE_LOCATION))) {
			return;
		}
		// A cancelled Timer cannot schedule new tasks, so each request gets a fresh one before
		// scheduling.
		timer = new Timer();
		switch (locationMode) {
			case 0: {
				requestSystemOnce(consumer);
				break;
			}
			case 1: {
				requestFusedOnce(consumer);
				break;
			}
			case 2: {
				requestAmapOnce(consumer);
				break;
			}
			default:break;
		}
	}

	@SuppressLint("MissingPermission")
	public final void startSystemTracking(){
		//当位置改变时监听变化
		Criteria criteria = new Criteria();
		// If no enabled provider exists, tracking is not registered, yet startLocation has already
		// set locating.
		String provider = systemManager.getBestProvider(criteria, true);

		if(null == provider){
			return;
		}
		systemListener = new LocationListener(){
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					if (lastLocation.getAccuracy() == 0 || isBetterLocation(location, lastLocation)) {
						lastLocation.set(location);
					}
					// Consumers get the raw fix, while lastLocation keeps only the better one.
					notifyConsumers(location);
				}
			}
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}
		};
		//位置提供程序的最小时间间隔,以毫秒为单位
		//最小距离更改位置提供程序(以米为单位)的最小距离时间间隔
		systemManager.requestLocationUpdates(provider, 1000, 0, systemListener);
	}

	public final void startFusedTracking(){
		LocationRequest request = LocationRequest.create();
		request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// One update per second at high accuracy, kept until stopLocation2 removes fusedCallback.
		request.setInterval(1000);
		fusedCallback = new LocationCallback() {
			@Override
			public void onLocationAvailability(LocationAvailability p1)
			{
				super.onLocationAvailability(p1);
			}
			@Override
			public void onLocationResult(LocationResult locationResult){
				super.onLocationResult(locationResult);
				Location bestLocation = null;
				for(Location loc:locationResult.getLocations()){
					if(isBetterLocation(loc, bestLocation)){
						bestLocation = loc;
					}
				}
				// Each batch's best fix updates lastLocation when lastLocation is empty or the fix
				// is better.
				if(lastLocation.getAccuracy() == 0 || isBetterLocation(bestLocation, lastLocation)){
					lastLocation.set(bestLocation);
				}
				// The batch's best fix goes to consumers whether or not it replaced lastLocation.
				notifyConsumers(bestLocation);
			}
		};
		fusedClient.requestLocationUpdates(request, fusedCallback, Looper.myLooper());
	}

	public final void startAmapTracking(){
		amapListener = new AMapLocationListener(){
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				// Failed readings (non-zero error code) are skipped and consumers hear nothing for
				// them.
				if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
					StringDecoder.decode(new byte[0]);
					String gLocationInfo = StringDecoder.decode(new byte[0])
							+ aMapLocation.getAccuracy()
							+ StringDecoder.decode(new byte[0])
							+ aMapLocation.getLatitude()
							+ StringDecoder.decode(new byte[0])
							+ aMapLocation.getLongitude();
					Location curLocation = aMapLocationToLocation(aMapLocation);
					if(lastLocation.getAccuracy() == 0 || isBetterLocation(curLocation, lastLocation)){
						lastLocation.set(curLocation);
					}
					// Consumers get the converted WGS84 fix, not the raw AMap coordinates.
					notifyConsumers(curLocation);
				}
			}
		};
		amapClient.setLocationListener(amapListener);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setInterval(1000);
		option.setNeedAddress(false);
		option.setLocationCacheEnable(false);
		amapClient.setLocationOption(option);
		// Restart so the options set above take effect on a client that may already be running.
		amapClient.stopLocation();
		amapClient.startLocation();
	}

	public final void createClient(){
		// Only the client matching the mode is created; the other two fields stay null.
		if(locationMode == 0){
			systemManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}else if(locationMode == 1){
			fusedClient = LocationServices.getFusedLocationProviderClient(context);
		}else if(locationMode == 2){
			amapClient = new AMapLocationClient(context);
		}
	}

	/**
	 * 高德坐标系的经纬度转为标准WGS84经纬度
	 */
	public final Location aMapLocationToLocation(AMapLocation aMapLocation){
		// The provider name comes from the AMap reading, and the new Location starts with only
		// that set.
		Location res = new Location(aMapLocation.getProvider());
		// The coordinate pair is replaced by CoordTransform's gcjToWgs84 result; accuracy, time
		// and bearing are copied unchanged.
		LatLng tmp = CoordTransform.INSTANCE.gcjToWgs84(aMapLocation.getLatitude(),aMapLocation.getLongitude());
		res.setLatitude(tmp.latitude);
		res.setLongitude(tmp.longitude);
		res.setAccuracy(aMapLocation.getAccuracy());
		res.setTime(aMapLocation.getTime());
		res.setBearing(aMapLocation.getBearing());
		return res;
	}

	/**
	 * Callback receiving either a streamed update or the single result of a one-shot request.
	 */
	public interface LocationConsumer{
		void onLocation(Location data);
	}
}
