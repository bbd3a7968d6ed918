/*
 * Sends push-notification requests for this device to the app server's eqpush/app endpoints. Each
 * public method builds form parameters, adds the device token read from the app preference
 * ah_firebase_regId (null if it was never stored) and passes them to postNotifRequest, which posts
 * to getBaseUrl() plus the action name. Responses arrive asynchronously through the caller's
 * handler, and none of these methods returns a result or waits for one.
 */
package com.norvivel.eq.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.services.http.HttpClientManager;
import com.norvivel.core.utils.DateUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.eq.bean.AppPush;
import com.norvivel.eq.service.EqApi;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * <ul>
 * EQ 推送 API for firebase
 * <li>saveNotif  发送通知</li>
 * <li>deleteNotif 删除通知</li>
 * <li>fetchNotifs 获取通知列表</li>
 * <li>fetchNotifCount 获取通知数量</li>
 * <li>sendTestNotif 发送测试通知</li>
 * </ul>
 */
public class PushNotifApi extends EqApi {


	/**
	 * Serializes the whole push to JSON with fastjson and posts it as testNotif; unlike saveNotif,
	 * it fills in no md5, language or time-zone fields first.
	 */
	public static void sendTestNotif(AppPush push, AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
	    String tokenId = BaseApplication.getAppPrefString("ah_firebase_regId", null);
		params.put("json", JSON.toJSONString(push));
	    params.put("token", tokenId);
		postNotifRequest("testNotif", params, handler);
	}
	
	/**
	 * 发送通知请求
	 * @param actionName  
	 * <ul>
	 * 	<li>testNotif: 测试通知</li>
	 * 	<li>saveNotif: 消息保存</li>
	 * 	<li>delNotif: 消息删除</li>
	 * 	<li>getNotif: 取得消息内容</li>
	 * 	<li>getNotifNum: 取得消息数量</li>
	 * </ul>
	 */
	public static void postNotifRequest(String actionName, RequestParams params, AsyncHttpResponseHandler handler) {
		// The action name goes into the path as given, so callers pass one of the fixed names
		// listed above, and the constant ?1=1 query is always appended after it.
		HttpClientManager.post(getBaseUrl() + "eqpush/app/" + actionName + "?1=1", params, handler);
	}

	/**
	 * Sends the same json and token pair as sendTestNotif under delNotif, and the push is sent
	 * exactly as the caller built it.
	 */
	public static void deleteNotif(AsyncHttpResponseHandler handler,AppPush push) {
		RequestParams params = new RequestParams();
		  String tokenId = BaseApplication.getAppPrefString("ah_firebase_regId", null);
		params.put("json", JSON.toJSONString(push));
		params.put("token", tokenId);
		postNotifRequest("delNotif", params, handler);
	}

	/**
	 * 取得所有通知列表
	 */
	public static void fetchNotifs(AsyncHttpResponseHandler handler) {
		// Only the token is sent, with none of the language, zone or location parameters that
		// fetchNotifCount adds.
		RequestParams params = new RequestParams();
		  String tokenId = BaseApplication.getAppPrefString("ah_firebase_regId", null);
		 params.put("token",tokenId);
		postNotifRequest("getNotif", params, handler);
	}

	/**
	 * 通知计数 ,根据参数进行过滤
	 */
	public static void fetchNotifCount(Context context, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		  String tokenId = BaseApplication.getAppPrefString("ah_firebase_regId", null);
		 params.put("token",tokenId);
		 String lang = context.getResources().getConfiguration().locale.getLanguage();
		 Calendar calendar = Calendar.getInstance(Locale.getDefault());
		 int tzi = calendar.get(Calendar.ZONE_OFFSET);
		// ZONE_OFFSET is the raw offset in milliseconds without daylight saving, and integer
		// division by 3,600,000 gives whole hours: UTC+8 is 28800000 and gives 8, while UTC+5:30
		// is 19800000 and gives 5.
		params.put("tzi", tzi/60/60/1000);
		params.put("lang", lang);
		/****
		 * 获取位置
		 */
		Double[] loc = LocationUtils.getLocation(context);
		// Location is optional: when LocationUtils returns null, lat and lng are left out and the
		// request still goes out.
		if(loc != null) {
			params.put("lat", loc[0]);
			params.put("lng", loc[1]);
		}
		postNotifRequest("getNotifNum", params, handler);
	}

	/**
	 * 发送通知
	 */
	public static void saveNotif(Context context, AsyncHttpResponseHandler handler, AppPush push) {
		RequestParams params = new RequestParams();
		  String tokenId = BaseApplication.getAppPrefString("ah_firebase_regId", null);
		// Defaults are stamped only on a push whose md5 is blank, and they change the caller's
		// object; a push that already has an md5 keeps its existing language, date and offset.
		if(StringUtils.isBlank(push.getMd5())){
			// The md5 is hashed from the current time formatted with the yyyyMMddHHmmssS pattern,
			// so it depends only on when saveNotif runs.
			push.setMd5(StringUtils.md5(DateUtils.formatNow("yyyyMMddHHmmssS")));
			push.setLang(context.getResources().getConfiguration().locale.getLanguage());
			push.setTzdate(new Date());
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			int tzi = calendar.get(Calendar.ZONE_OFFSET);
			// Same whole-hour truncation as in fetchNotifCount, e.g. 19800000 ms becomes 5.
			push.setTzi(tzi/60/60/1000);
		}
		params.put("json", JSON.toJSONString(push));
		params.put("token", tokenId);
		postNotifRequest("saveNotif", params, handler);
	}
	
	

}
