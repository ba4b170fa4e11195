/*
 * Produces a one-line weather summary for the device's area from a remote weather web service.
 * getWeather uses a city code cached in preferences. Without one, it takes a cached city name or
 * resolves one from the device's IP through getCityName, looks up the code with queryCityCode,
 * stores it, then calls requestWeather. getCityName relies on fetchUrl calling the installed
 * ResponseHandler synchronously, so districtName is filled in before it returns. clearCache drops
 * both cached preference values so the next call repeats the lookups.
 */
package com.android.carl.carllib.util;

import android.content.Context;

import com.app.cache.JsonArray;
import com.app.cache.JsonBlockParser;
import com.app.cache.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class WeatherService {

	public static interface ResponseHandler {
		void onResponse(InputStream data);
	}

	Context context;

	ResponseHandler listener;
	String districtName;

	String mapKey = "YOUR_MAP_AK";
	String apiKey = "YOUR_APISTORE_APIKEY";

	public WeatherService(Context context) {
		this.context = context;
	}

	public String getWeather(Context context) {

		String citycode = PrefsHelper.getString2(context, "wether_city_code");

		if (citycode == null) {
			String cityname = PrefsHelper.getString2(context, "wether_city_name");
			if (cityname == null)
				cityname = getCityName(context);

			if (cityname == null)
				return null;
			citycode = queryCityCode("http://apis.baidu.com/apistore/weatherservice/cityinfo", cityname);
			PrefsHelper.putString2(context, "wether_city_code", citycode);
			return requestWeather("http://apis.baidu.com/apistore/weatherservice/cityid", citycode);
		} else {
			return requestWeather("http://apis.baidu.com/apistore/weatherservice/cityid", citycode);
		}
	}

	/**
	 * Sends cityid as the query and the apikey header, then reads the first object of the parsed
	 * JSON array. With errNum 0, city X, l_tmp 10 and h_tmp 18, the result starts "X 10°C~18°C "
	 * and is followed by the weather text and date. A nonzero errNum or any exception gives null,
	 * and an empty or unparsed array gives an empty string.
	 */
	private String requestWeather(String httpUrl, String cityId) {

		StringBuilder sbf = null;

		String str = "cityid=" + cityId;

		String httpArg = str;
		httpUrl = httpUrl + "?" + httpArg;

		TagLogger.logError(this, "url:" + httpUrl);

		InputStream isp = null;
		try {
			URL url = new URL(httpUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("apikey", apiKey);

			connection.setRequestProperty("Accept-Charset", "utf-8");
			connection.setRequestProperty("Accept-Language", "GBK,utf-8;q=0.7,*;q=0.3");

			connection.connect();


			isp = connection.getInputStream();


			JsonBlockParser p = new JsonBlockParser();

			JsonArray jo = p.parse(isp);
			sbf = new StringBuilder();
			if (jo != null) {
				int size = jo.getSize();
				if (size > 0) {
					JsonObject o = jo.getItem(0);
					int error = o.getInt("errNum");
					if (error == 0) {

						JsonObject ro = (JsonObject) o.getValue("retData");
						String weather = ro.getString("weather");
						if (weather != null && weather.startsWith("\\u"))
							weather = decodeUnicode(weather);
						String l_tmp = ro.getString("l_tmp");
						String c_tmp = ro.getString("h_tmp");
						String date = ro.getString("date");
						String city = ro.getString("city");
						if (city != null) {
							if (city.startsWith("\\u"))
								city = decodeUnicode(city);
							sbf.append(city + " ");
						}

						if (l_tmp != null && c_tmp != null) {
							sbf.append(l_tmp + "\u00b0C~");
							sbf.append(c_tmp + "\u00b0C ");
						} else {
							// Falls back to the single temp value when either bound is missing.
							sbf.append(ro.getString("temp") + " ");
						}

						if (weather != null) {
							sbf.append(weather + " ");
						}
						if (date != null)
							sbf.append(date);
					} else {
						TagLogger.logError(WeatherService.this, "failed in getting whether info " + o.getString("retMsg"));
						sbf = null;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			sbf = null;
		} finally {
			if (isp != null) {
				try {
					isp.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sbf == null ? null : sbf.toString();
	}

	public String decodeUnicode(String theString) {
		StringBuffer outBuffer = new StringBuffer();
		String[] unicodes = theString.split("\\\\u");
		for (int i = 1; i < unicodes.length; ++i) {
			outBuffer.append((char) Integer.parseInt(unicodes[i], 16));
		}
		return outBuffer.toString();
	}

	/**
	 * Returns cityCode from retData of the first response object, or null when errNum is nonzero,
	 * the response is empty or any exception occurs. The single-argument URLEncoder.encode uses
	 * the platform default charset.
	 */
	public String queryCityCode(String httpUrl, String district) {

		String str = "cityname=" + URLEncoder.encode(district);

		String httpArg = str;
		httpUrl = httpUrl + "?" + httpArg;

		TagLogger.logError(this, "url cicty code:" + httpUrl);
		InputStream in = null;
		try {
			URL url = new URL(httpUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("apikey", apiKey);
			connection.connect();


			in = connection.getInputStream();
			String citycode = null;
			if (in != null) {
				try {

					JsonBlockParser p = new JsonBlockParser();

					JsonArray jo = p.parse(in);
					if (jo != null) {
						int size = jo.getSize();
						if (size > 0) {
							JsonObject o = jo.getItem(0);
							int error = o.getInt("errNum");
							if (error == 0) {

								JsonObject ro = (JsonObject) o.getValue("retData");
								citycode = ro.getString("cityCode");
							} else {
								TagLogger.logError(WeatherService.this, "failed in getting city code" + o.getString("retMsg"));
							}

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return citycode;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return null;
	}

	/**
	 * Runs the request on the calling thread and hands the open stream to the current
	 * ResponseHandler, which must close it. A malformed URL or IOException only prints the trace,
	 * and with no handler the stream is left unread.
	 */
	private void fetchUrl(String httpUrl) {

		TagLogger.logDebug(this, "request:" + httpUrl);

		URL url;
		try {
			url = new URL(httpUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return;
		}

		try {

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5500);
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Host", url.getHost());
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_3) AppleWebKit/537.22 (KHTML, like Gecko) Maxthon/4.0.4.3000 Chrome/25.0.1364.99 Safari/537.22");
			conn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
			conn.setRequestProperty("Accept-Charset", "zh-CN,zh;q=0.8");
			// setRequestProperty replaces an existing value, so this Accept-Language is the one
			// sent.
			conn.setRequestProperty("Accept-Language", "GBK,utf-8;q=0.7,*;q=0.3");




			InputStream dis = conn.getInputStream();
			if (listener != null)
				listener.onResponse(dis);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void clearCache(Context context) {
		PrefsHelper.remove2(context, "wether_city_code");
		PrefsHelper.remove2(context, "wether_city_name");
	}

	public void setResponseHandler(ResponseHandler listener) {
		this.listener = listener;
	}

	public void requestLocationByIp() {

		// The result reaches whichever ResponseHandler is installed, so getCityName sets its
		// handler before calling this.
		String httpUrl = "http://api.map.baidu.com/location/ip" + "?" + "ak=" + mapKey + "&&coor=wgs84ll";
		fetchUrl(httpUrl);
	}

	/**
	 * Replaces any previously set ResponseHandler. When the response lacks content or
	 * address_detail, nothing is stored and the previous districtName (null at first) is returned.
	 */
	public String getCityName(Context context) {

		setResponseHandler(new ResponseHandler() {

			@Override
			public void onResponse(InputStream data) {

				if (data != null) {
					JsonBlockParser p = new JsonBlockParser();

					JsonArray jo = p.parse(data);
					if (jo != null) {
						int size = jo.getSize();
						if (size > 0) {
							JsonObject o = jo.getItem(0);
							JsonObject ro = (JsonObject) o.getValue("content");
							if (ro != null) {
								ro = (JsonObject) ro.getValue("address_detail");
							}
							if (ro == null)
								return;

							String city = ro.getString("city");
							String district = ro.getString("district");

							TagLogger.logDebug(this, "city name is st");

							if (city != null && city.startsWith("\\u"))
								city = decodeUnicode(city);

							if (district != null && district.startsWith("\\u"))
								district = decodeUnicode(district);
							// strip the trailing district / county / city suffix
							if (district != null && !"".equals(district))
								if (district.endsWith("区"))
									district = district.substring(0, district.length() - 1);
								else if (district.endsWith("县"))
									district = district.substring(0, district.length() - 1);
								else
									;
							else if (city != null && !"".equals(city) && city.endsWith("市")) {
								district = city.substring(0, city.length() - 1);
							} else {
								district = city;
							}
							// Order of choice: a non-empty district, with one trailing suffix
							// character dropped if present; else a non-empty city ending in its
							// suffix, shortened by one character; else the city as is, possibly
							// null. For example, an empty district and a 3-character city ending
							// in the suffix give a 2-character name.
							PrefsHelper.putString2(context, "wether_city_name", district);

							districtName = district;
						}
					}
				}
			}
		});
		requestLocationByIp();
		return districtName;
	}

}
