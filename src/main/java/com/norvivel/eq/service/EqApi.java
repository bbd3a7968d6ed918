/*
 * Each server call is a static method that fills a RequestParams and hands it to request, which
 * prefixes the base URL read from app preferences and POSTs through HttpClientManager. Nothing is
 * returned; the reply reaches the caller's handler asynchronously, and the handler's type decides
 * how it is parsed. The three list searches share filterParams and differ only in the path, so one
 * FilterVo can drive any of them.
 */
package com.norvivel.eq.service;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.services.http.HttpClientManager;
import com.norvivel.eq.bean.FilterVo;

/**
 * EQ 服务端 API。服务器地址取自偏好 "api_base_url"（以 "/" 结尾）。
 * <ul>
 * <li>地震列表: searchAll, searchNearby, searchByFilter, getNearbyHistory → Page&lt;EarthQuake&gt;</li>
 * <li>地震详情: loadDetail → EarthQuake</li>
 * <li>用户: login, openIdLogin, register, resetPassword, getUserInfo, updateUserInfo, uploadAvatar → RespLogon;
 * sendValidCode, changePassword, addFavorite → Result</li>
 * <li>其他: uploadLog, feedback → Result; checkVersion → Version; getNotifications → RespNotification.ResultSet</li>
 * </ul>
 */
public class EqApi {

	public static final String API_BASE_URL_KEY = "api_base_url";

	/**
	 * Read from preferences on every call, so a changed server address applies to the next request
	 * without a restart.
	 */
	public static String getBaseUrl() {
		return BaseApplication.getAppPrefString(API_BASE_URL_KEY, "http://127.0.0.1:8080/");
	}

	/**
	 * POST 到服务器的相对地址 relPath
	 */
	public static void request(String relPath, RequestParams params, AsyncHttpResponseHandler handler) {
		// relPath is concatenated with no separator, so it must not begin with a slash; a base
		// ending in "/" plus "eq/list.action" gives exactly one slash between them.
		HttpClientManager.post(getBaseUrl() + relPath, params, handler);
	}

	/**
	 * 过滤条件和页码转成请求参数；为空的条件不发送
	 */
	private static RequestParams filterParams(FilterVo filter, int page) {
		// The page number comes from the argument rather than the filter, so the same FilterVo can
		// be reused while paging; pageSize still comes from the filter.
		RequestParams params = new RequestParams();
		params.put("type", filter.type);
		params.put("minDisMag", filter.minDisMag);
		params.put("mag", filter.mag);
		params.put("region", filter.region);
		params.put("time", filter.time);
		params.put("startDate", filter.startDate);
		params.put("endDate", filter.endDate);
		params.put("km", filter.km);
		params.put("unit", filter.unit);
		params.put("lat", filter.latitude);
		params.put("lon", filter.longitude);
		params.put("sortBy", filter.sortBy);
		params.put("sortOrder", filter.sortOrder);
		params.put("pageSize", filter.pageSize);
		// pageNo is put as a primitive int, so it is present on every request whatever the filter
		// holds.
		params.put("pageNo", page);
		return params;
	}

	/**
	 * 地震列表（首页、地图）
	 */
	public static void searchAll(AsyncHttpResponseHandler handler, FilterVo filter, int page) {
		request("eq/list.action", filterParams(filter, page), handler);
	}

	/**
	 * 附近地震：filter.latitude/longitude 周围 filter.km 公里
	 */
	public static void searchNearby(AsyncHttpResponseHandler handler, FilterVo filter, int page) {
		request("eq/nearby.action", filterParams(filter, page), handler);
	}

	/**
	 * 地震搜索：震级、地区、起止日期
	 */
	public static void searchByFilter(AsyncHttpResponseHandler handler, FilterVo filter, int page) {
		request("eq/search.action", filterParams(filter, page), handler);
	}

	/**
	 * 某地的历史地震
	 */
	public static void getNearbyHistory(Double lon, Double lat, AsyncHttpResponseHandler handler) {
		// Takes longitude before latitude, so callers must pass the arguments in that order;
		// neither value goes through FilterVo.
		RequestParams params = new RequestParams();
		params.put("lon", lon);
		params.put("lat", lat);
		request("eq/history.action", params, handler);
	}

	/**
	 * 地震详情
	 */
	public static void loadDetail(AsyncHttpResponseHandler handler, String id, String type) {
		// id is a String here, so a numeric id must be converted by the caller first.
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("type", type);
		request("eq/detail.action", params, handler);
	}

	/**
	 * The password goes under the key pwd, the same key register, resetPassword and changePassword
	 * use for the new password.
	 */
	public static void login(String username, String password, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("pwd", password);
		request("user/login.action", params, handler);
	}

	/**
	 * 第三方登录
	 */
	public static void openIdLogin(String catalog, String openIdInfo, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("catalog", catalog);
		params.put("openIdInfo", openIdInfo);
		request("user/openIdLogin.action", params, handler);
	}

	/**
	 * 注册：手机号或用户名、密码、短信验证码
	 */
	public static void register(String account, String password, String validCode, AsyncHttpResponseHandler handler) {
		// The account goes under account, not username as in login, so the two calls do not share
		// key names.
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("pwd", password);
		params.put("code", validCode);
		request("user/register.action", params, handler);
	}

	/**
	 * 发送短信验证码，type 为用途（如找回密码）
	 */
	public static void sendValidCode(String phone, int type, AsyncHttpResponseHandler handler) {
		// RegisterActivity calls this with type 1; the code the user then receives is sent as code
		// by register or resetPassword.
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("type", type);
		request("user/sendCode.action", params, handler);
	}

	public static void resetPassword(String account, String validCode, String newPassword, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("code", validCode);
		params.put("pwd", newPassword);
		request("user/resetPassword.action", params, handler);
	}

	/**
	 * Sends an empty parameter set; nothing in this call names the user whose info is returned.
	 */
	public static void getUserInfo(AsyncHttpResponseHandler handler) {
		request("user/info.action", new RequestParams(), handler);
	}

	/**
	 * 更新性别（1 男，2 女）和邮箱
	 */
	public static void updateUserInfo(int sex, String email, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("sex", sex);
		params.put("email", email);
		request("user/update.action", params, handler);
	}

	/**
	 * 上传头像，portrait 为 Base64 编码的图片
	 */
	public static void uploadAvatar(String portrait, AsyncHttpResponseHandler handler) {
		// The image is a plain string form field, not a multipart file, so the whole Base64 text
		// goes in the POST body.
		RequestParams params = new RequestParams();
		params.put("portrait", portrait);
		request("user/portrait.action", params, handler);
	}

	public static void changePassword(String oldPassword, String newPassword, String confirmPassword, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("oldPwd", oldPassword);
		params.put("pwd", newPassword);
		params.put("confirmPwd", confirmPassword);
		request("user/changePassword.action", params, handler);
	}

	public static void addFavorite(Long id, String url, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("url", url);
		request("user/addFavorite.action", params, handler);
	}

	public static void uploadLog(String log, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("log", log);
		request("app/uploadLog.action", params, handler);
	}

	/**
	 * 意见反馈
	 */
	public static void feedback(String content, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("content", content);
		request("app/feedback.action", params, handler);
	}

	/**
	 * 检查新版本，versionName 为已安装的版本
	 */
	public static void checkVersion(String versionName, AsyncHttpResponseHandler handler) {
		// Only the version name is sent; UpdateChecker compares the version code itself against
		// the reply.
		RequestParams params = new RequestParams();
		params.put("ver", versionName);
		request("app/version.action", params, handler);
	}

	/**
	 * 消息中心列表
	 */
	public static void getNotifications(String catalog, int page, AsyncHttpResponseHandler handler) {
		// Uses the same pageNo key as the quake list searches, with catalog passed through
		// unchanged.
		RequestParams params = new RequestParams();
		params.put("catalog", catalog);
		params.put("pageNo", page);
		request("app/notifications.action", params, handler);
	}
}
