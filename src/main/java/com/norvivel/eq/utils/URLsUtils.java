/*
 * Classifies a link string into a type code, a key and an optional numeric id. parseURL forces the
 * text into an http or https form so that java.net.URL accepts it, decodes it back, and then tests
 * it against the known markers in a fixed order, filling a new instance through the setters.
 * Callers read the result from getObjType, getObjKey and getObjId. A null return means the input
 * was empty or parsing failed.
 */
package com.norvivel.eq.utils;

import com.norvivel.core.utils.StringUtils;

import java.io.Serializable;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL工具类
 * 
 */
@SuppressWarnings("serial")
public class URLsUtils implements Serializable {
	/**
	 * For links that match no branch, objKey stays empty, objType stays 0 (TYPE_UNKNOWN) and objId
	 * stays null; only news, video and TOPEQ links supply a number.
	 */
	private String objKey = "";
	private int objType;
	private Long objId;
	/**
	 * 未知类型
	 */
	public static final int TYPE_UNKNOWN = 0x00;
	/**
	 * 下载
	 */
	public static final int TYPE_DOWNLOAD = TYPE_UNKNOWN + 1;
	/**
	 * 登录
	 */
	public static final int TYPE_LOGIN = TYPE_DOWNLOAD + 1;
	/**
	 * 新闻
	 */
	public static final int TYPE_NEWS = TYPE_LOGIN + 1;
	/**
	 * 话题
	 */
	public static final int TYPE_TOPIC = TYPE_NEWS + 1;
	/**
	 * 段子，随笔
	 */
	public static final int TYPE_JOKE = TYPE_TOPIC + 1;
	/**
	 * 美女
	 */
	public static final int TYPE_MEINV = TYPE_JOKE + 1;
	/**
	 * 视频
	 */
	public static final int TYPE_VIDEO = TYPE_MEINV + 1;
	/**
	 * 应用打开，对应 TOPEQ_PREFIX 前缀，指定app打开
	 */
	public static final int TYPE_TOPEQ = TYPE_VIDEO + 1;

	/**
	 * URL Prefix
	 */
	public static final String HTTP_PREFIX = "http://";
	public static final String HTTPS_PREFIX = "https://";
	public static final String TOPEQ_PREFIX = "sampleapp://";
	/**
	 * 话题 地址 前缀
	 */
	public static final String TOPIC_PREFIX="demoapp://topic/";
	public static final String VIDEO_PREFIX="demoapp://video/";
	/**
	 * URL路径分割符
	 */
	private static final String PATH_SEPARATOR = "/";
	private static final String UNDERSCORE = "_";
	/**
	 * 主机域名
	 */
	public static final String DOMAIN = "maker.example";
	/**
	 * 下载地址
	 */
	public static final String DOWNLOAD_PARAM = "download";
	/**
	 * 登录地址
	 */
	public static final String LOGIN_URL = "demoapp://login";
	/**
	 * 新闻地址前缀
	 */
	public static final String NEWS_PREFIX = "demoapp://news/";
	public static final String JOKE_PREFIX = "demoapp://joke/";
	public static final String MEINV_PREFIX = "demoapp://meinv/";

	/**
	 * 构建地址，添加http前缀
	 */
	private static final String toHttpUrl(String url) {
		if (!url.startsWith(HTTP_PREFIX) && !url.startsWith(HTTPS_PREFIX)) {
			url = HTTP_PREFIX + URLEncoder.encode(url);
		}
		return url;
	}

	private static final String extractSegmentAfter(String url, String boundary) {
		int at = url.indexOf(boundary);
		String after = url.substring(at + boundary.length());
		if (after.contains(PATH_SEPARATOR)) {
			after = after.split(PATH_SEPARATOR)[0];
		}
		return after;
	}
	private static final String extractDecodedSegment(String url, String boundary) {
		// Decoding first lets an encoded boundary inside the url still be found.
		url = URLDecoder.decode(url);
		int at = url.indexOf(boundary);
		String after = url.substring(at + boundary.length());
		if (after.contains("?")) {
			after = after.split("?")[0];
		}
		return after;
	}

	/**
	 * 解析URL，解析失败时返回null
	 */
	public static final URLsUtils parseURL(String url) {
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		URLsUtils urlsUtils = null;
		url = toHttpUrl(url);
		try {
			// Building the URL here only checks the overall shape; u is used afterwards just for
			// its query string.
			URL u = new URL(url);
			URLsUtils parsed = new URLsUtils();
			url = URLDecoder.decode(url);
			// Branch order decides the type: a link containing download anywhere, even a news or
			// video link, is classed as a download, and each later branch is reached only when the
			// earlier markers are absent.
			if (StringUtils.contains(url, DOWNLOAD_PARAM)
					|| StringUtils.contains(u.getQuery(), DOWNLOAD_PARAM)) {
				// 下载连接
				parsed.setObjKey(url);
				parsed.setObjType(URLsUtils.TYPE_DOWNLOAD);
			} else if (url.contains(TOPEQ_PREFIX)) {
				// 直接打开应用
				String openPath = StringUtils.substringAfterLast(url,TOPEQ_PREFIX);
				String[] split = StringUtils.splitPreserveAllTokens(openPath,PATH_SEPARATOR );
				// The second path segment must parse as a Long; a non-numeric or missing segment
				// throws, the catch below swallows it, and parseURL returns null.
				parsed.setObjId(Long.valueOf(split[1]));
				parsed.setObjKey(split[0]);
				parsed.setObjType(URLsUtils.TYPE_TOPEQ);
			} else if (url.contains(LOGIN_URL)) {
				// 登录跳转
				parsed.setObjKey(url);
				parsed.setObjType(URLsUtils.TYPE_LOGIN);
			} else if (url.contains(NEWS_PREFIX)) {
				// 新闻连接
				parsed.setObjId(Long.valueOf(StringUtils.substringAfterLast(url, NEWS_PREFIX)));
				parsed.setObjKey(url);
				parsed.setObjType(URLsUtils.TYPE_NEWS);
			}  else if (url.contains(VIDEO_PREFIX)) {
				// 视频连接
				parsed.setObjId(Long.valueOf(StringUtils.substringAfterLast(url, VIDEO_PREFIX)));
				parsed.setObjKey(url);
				parsed.setObjType(URLsUtils.TYPE_VIDEO);
			}
			// This line is reached even when no branch matched, so an unrecognised link returns a
			// TYPE_UNKNOWN instance rather than null.
			urlsUtils = parsed;
		} catch (Exception e) {
			// A failure such as a malformed URL or a bad numeric id is only printed, which leaves
			// urlsUtils null for the caller.
			e.printStackTrace();
		}
		return urlsUtils;
	}

	

	public Long getObjId() {
		return objId;
	}

	public String getObjKey() {
		return objKey;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjId(Long objId) {
		this.objId = objId;
	}

	public void setObjKey(String objKey) {
		this.objKey = objKey;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}

	

}
