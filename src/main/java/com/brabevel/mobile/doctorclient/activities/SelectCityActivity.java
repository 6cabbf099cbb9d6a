/*
 * Lets the user pick a city in three ways: from a grid of cities fetched from the server, from a
 * label showing the last saved city, or from a label showing the city found by the location
 * service. The location callback and the city-list response are asynchronous and may finish in
 * either order, so each one checks the other's data to decide whether the located city is
 * clickable. Every choice saves the name under the "location" preference, returns it as the "city"
 * result extra, broadcasts a city-change intent and calls switchCity. A server status of 0 from
 * switchCity then triggers pushTag. The fields mCity, mLat and mLng are shared between the
 * location listener and the click handlers.
 */
package com.brabevel.mobile.doctorclient.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.YYDoctorApplication;
import com.brabevel.mobile.doctorclient.adapters.AbsAdapter;
import com.brabevel.mobile.doctorclient.map.YYLocationListener;
import com.brabevel.mobile.doctorclient.models.City;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.models.Tags;
import com.brabevel.mobile.doctorclient.net.GsonIgnoreCacheHeadersRequest;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.utils.SharedPreferencesUtil;
import com.brabevel.mobile.doctorclient.utils.ToastHelper;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectCityActivity extends BaseNoFragmentActivity {

	private TextView currentCity;
	private TextView locationCity;
	private TextView haveCityTv;
	private GridView cityGv;
	/**
	 * Static, so the list outlives this activity and is reused the next time the screen opens. It
	 * is also the adapter's backing list, so anything added to it appears in the grid after
	 * notifyDataSetChanged.
	 */
	private static List<City> cityList = new ArrayList<City>();
	private AbsAdapter<City> adapter;


	private YYLocationListener mLocationListener;
	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * mLat and mLng stay empty strings until a location fix arrives, so a city picked before that
	 * is sent to the server without coordinates.
	 */
	private String mCity = "";
	private String mLng = "";
	private String mLat = "";

	/**
	 * Becomes true once the located name matches a listed city; nothing here sets it back to
	 * false.
	 */
	private boolean haveCity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_city);

		configToolBar(R.drawable.ic_back);

		initView();

		// Location lookup starts before the list request, and either result may come back first.
		getCity();//定位
		// The list is static, so a non-empty list from an earlier visit skips the network request.
		if (cityList.size() == 0) {
			initData();
		}
		clickEvent();
	}

	private void clickEvent() {

		cityGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The name is read from the row view, but the area id is taken from cityList at
				// the same position, which relies on the adapter keeping list order.
				TextView tv = (TextView) view.findViewById(R.id.row_city);
				mCity = tv.getText() + "";
				SharedPreferencesUtil.setParam(getApplicationContext(), "location", mCity);
				Intent intent = new Intent();
				intent.putExtra("city", mCity);
				setResult(RESULT_OK, intent);
				// Integer.parseInt throws NumberFormatException if an area id is not numeric.
				switchCity(Integer.parseInt(cityList.get(position).getAreaId()), mLat, mLng);
				Intent cityChangeIntent = new Intent("com.brabevel.city.change");
				sendBroadcast(cityChangeIntent);
				finish();
			}
		});
		locationCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty label is ignored and the screen stays open.
				if (!"".equals(locationCity.getText() + "")) {
					// The id "1" is used when no listed name equals the label, for example when
					// the list has not loaded yet.
					String id = "1";
					mCity = locationCity.getText() + "";
					SharedPreferencesUtil.setParam(getApplicationContext(), "location", mCity);
					// The loop does not break, so with duplicate names the last match supplies the
					// id.
					for (int i = 0; i < cityList.size(); i++) {
						if (cityList.get(i).getAreaName().equals(mCity)) {
							id = cityList.get(i).getAreaId();
						}
					}
					switchCity(Integer.parseInt(id), mLat, mLng);
					Intent intent = new Intent();
					intent.putExtra("city", mCity);
					setResult(RESULT_OK, intent);
					Intent cityChangeIntent = new Intent("com.brabevel.city.change");
					sendBroadcast(cityChangeIntent);
					finish();
				}
			}
		});
		// Same flow as the located-city label, but using the saved city shown in currentCity.
		currentCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"".equals(currentCity.getText() + "")) {
					String id = "1";
					mCity = currentCity.getText() + "";
					SharedPreferencesUtil.setParam(getApplicationContext(), "location", mCity);
					for (int i = 0; i < cityList.size(); i++) {
						if (cityList.get(i).getAreaName().equals(mCity)) {
							id = cityList.get(i).getAreaId();
						}
					}
					switchCity(Integer.parseInt(id), mLat, mLng);
					Intent intent = new Intent();
					intent.putExtra("city", mCity);
					setResult(RESULT_OK, intent);
					Intent cityChangeIntent = new Intent("com.brabevel.city.change");
					sendBroadcast(cityChangeIntent);
					finish();
				}
			}
		});
	}

	private void initData() {
		// If building the URL throws, url stays null and the request is skipped without notice to
		// the user.
		String url = null;
		URI uri = URIUtil.getCityList(Session.getToken());
		try {
			url = uri.toURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(url)) {
			GsonIgnoreCacheHeadersRequest<Result<List<City>>> request =
					new GsonIgnoreCacheHeadersRequest<Result<List<City>>>(url,
							new TypeToken<Result<List<City>>>() {
							}.getType(),
							null,
							new Response.Listener<Result<List<City>>>() {
								// Holds the top-level groups from the response; only the cities
								// inside each group's getListCity go into cityList.
								List<City> list = new ArrayList<City>();

								@Override
								public void onResponse(Result<List<City>> response) {
									if (response == null || response.getData() == null) {
										return;
									}
									list.addAll(response.getData());
									for (int i = 0; i < list.size(); i++) {
										List<City> cities = list.get(i).getListCity();
										for (int j = 0; j < cities.size(); j++) {
											cityList.add(cities.get(j));
											// This is a prefix match: a located label that begins
											// with an area's name counts as a match for that area.
											if ((locationCity.getText() + "").startsWith(cities.get(j).getAreaName())) {
												locationCity.setClickable(true);
												haveCity = true;
											}
										}
									}
									// Shows the "not available" hint and disables the located
									// label when no listed city matched.
									if (!haveCity) {
										haveCityTv.setVisibility(View.VISIBLE);
										locationCity.setClickable(false);
									} else {
										haveCityTv.setVisibility(View.GONE);
										locationCity.setClickable(true);
									}

									adapter.notifyDataSetChanged();
								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// Uses the application context, so the toast works even if
									// this activity has already finished.
									ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.net_err);
								}
							}
					);
			request.setTag(this);
			request.setShouldCache(false);
			VolleyUtil.getQueue(this).add(request);
		}
	}


	/**
	 * Sends the chosen area id and coordinates. Empty lat and lnt are passed as they are.
	 */
	private void switchCity(int id, String lat, String lnt) {
		String url = null;
		URI uri = URIUtil.getSwitchCity(Session.getToken(), id, lat, lnt);
		try {
			url = uri.toURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(url)) {
			GsonIgnoreCacheHeadersRequest<Result> request =
					new GsonIgnoreCacheHeadersRequest<Result>(url,
							new TypeToken<Result>() {
							}.getType(),
							null,
							new Response.Listener<Result>() {
								@Override
								public void onResponse(Result response) {
									if (response == null) {
										return;
									} else {
										int status = response.getStatus();
										// Only status 0 leads to pushTag. Other statuses, a null
										// response and network errors are all ignored.
										if (status == 0) {
											pushTag();
										}
									}
								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
								}
							}
					);
			request.setTag(this);
			request.setShouldCache(false);
			VolleyUtil.getQueue(this).add(request);
		}
	}


	private void pushTag() {
		String url = null;
		// Coordinates are passed longitude first here, while switchCity takes latitude first.
		URI uri = URIUtil.getPushTag(Session.getToken(), mLng, mLat);
		try {
			url = uri.toURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(url)) {
			GsonIgnoreCacheHeadersRequest<Result<Tags>> request =
					new GsonIgnoreCacheHeadersRequest<Result<Tags>>(url,
							new TypeToken<Result<Tags>>() {
							}.getType(),
							null,
							new Response.Listener<Result<Tags>>() {
								@Override
								public void onResponse(Result<Tags> response) {
									if (response == null || response.getData() == null) {
										return;
									} else {
										Tags tag = response.getData();
										if (tag != null && !TextUtils.isEmpty(tag.tags)) {
											// Splits a comma-separated tag string, for example
											// "a,b,a", into the set {a, b}, so duplicate tags drop
											// out.
											String[] tags = tag.tags.split("\\,");
											Set<String> tagsSet = new HashSet<String>();
											for (String t : tags) {
												tagsSet.add(t);
											}
											// JPush's filterValidTags removes invalid tags before
											// they are bound, together with the user id as alias.
											// No callback is passed, so the result is not checked.
											JPushInterface.setAliasAndTags(getApplicationContext(), Session.getUid(), JPushInterface.filterValidTags(tagsSet), null);
										}
									}
								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
								}
							}
					);
			request.setTag(this);
			request.setShouldCache(false);
			VolleyUtil.getQueue(this).add(request);
		}
	}

	private void initView() {
		currentCity = (TextView) findViewById(R.id.select_current_city);
		locationCity = (TextView) findViewById(R.id.select_location_city);
		haveCityTv = (TextView) findViewById(R.id.select_have_city);
		cityGv = (GridView) findViewById(R.id.city_gridview);

		// Shows the saved city, or the default "北京" when none is saved.
		currentCity.setText(SharedPreferencesUtil.getParam(getApplicationContext(), "location", "北京") + "");


		// The adapter wraps the same static cityList that initData fills.
		adapter = new AbsAdapter<City>(getApplicationContext(), R.layout.row_city, cityList) {
			@Override
			public void showData(ViewHolder vHolder, City data, int position) {
				TextView cityTv = (TextView) vHolder.getView(R.id.row_city);
				cityTv.setText(data.getAreaName() + "");
			}
		};

		cityGv.setAdapter(adapter);

	}

	private void getCity() {
		// The listener is registered before start so that the first fix is delivered to it.
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener);
		setLocationOption();
		mLocationClient.start();
	}

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setPriority(2); // 设置定位模式
		option.setPriority(1);

		// With the cache disabled, each start asks for a fresh fix.
		option.disableCache(true);//禁止启用缓存定位
		mLocationClient.setLocOption(option);
	}

	@Override
	public void onDestroy() {
		// Stops the location client so no further callbacks touch this activity's views after it
		// is destroyed.
		mLocationClient.stop();
		super.onDestroy();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix without a city name falls through to the saved-city fallback.
			if (location != null && location.getCity() != null) {
				mCity = location.getCity();
				mLat = location.getLatitude() + "";
				mLng = location.getLongitude() + "";

				// Strips a trailing 市 so the name matches the area names in the list, for example
				// "广州市" becomes "广州".
				if (mCity.length() > 0 && "市".equals(mCity.charAt(mCity.length() - 1) + "")) {
					mCity = mCity.substring(0, mCity.length() - 1);
				}
				// Saves the coordinates under "lat" and "lnt" and the city under "location", so
				// later screens can read them.
				SharedPreferencesUtil.setParam(getApplicationContext(), "lat", mLat);
				SharedPreferencesUtil.setParam(getApplicationContext(), "lnt", mLng);
				SharedPreferencesUtil.setParam(getApplicationContext(), "location", mCity);
			} else {
				// Falls back to the saved city, or to the "定位失败" placeholder text when none is
				// saved.
				mCity = (String) SharedPreferencesUtil.getParam(getApplicationContext(), "location", "定位失败");
			}
			locationCity.setText(mCity);

			// Runs only when the list has already arrived; otherwise initData performs this check
			// when the list arrives.
			if (cityList.size() > 0) {
				for (int i = 0; i < cityList.size(); i++) {
					// Uses exact equality, while initData uses a prefix match.
					if (("" + locationCity.getText()).equals(cityList.get(i).getAreaName())) {
						locationCity.setClickable(true);
						haveCity = true;
					}
				}
				if (!haveCity) {
					haveCityTv.setVisibility(View.VISIBLE);
					locationCity.setClickable(false);
				} else {
					haveCityTv.setVisibility(View.GONE);
					locationCity.setClickable(true);
				}
			}

		}

		/**
		 * Points of interest are not used by this screen.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
