/*
 * Holds one device's push registration: location, version and model data, notification preferences
 * and a push token, with md5 as its identity. Equality and hashing use md5 alone, so collections
 * treat records with the same md5 as one device whatever their other fields hold. Fields start
 * from defaults such as region "Worldwide", mg 5, dis 250, and open, vibrate and sound on. The two
 * region checks derive a location mode from region and are kept out of JSON output.
 */
package com.norvivel.eq.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.norvivel.core.bean.Entity;
import com.norvivel.core.utils.StringUtils;

import java.util.Date;

/**
 * 
 * App推送设备
 */
public class AppPush extends Entity {

	public AppPush() {
	}

	/**
	 * Compares only md5: two records with md5 "a1" but different tokens or coordinates are equal.
	 * getClass() rather than instanceof means a subclass instance never equals an AppPush. md5
	 * must already be set on this object, since it is dereferenced directly.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		AppPush that = (AppPush) obj;
		return this.md5.equals(that.md5);
	}

	public Date getCtime() {
		return ctime;
	}

	public Integer getDis() {
		return dis;
	}

	public String getEnd() {
		return end;
	}

	public String getIp() {
		return ip;
	}

	public String getLang() {
		return lang;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}

	public String getMd5() {
		return md5;
	}

	public Integer getMg() {
		return mg;
	}

	public String getMiei() {
		return miei;
	}

	public String getModel() {
		return model;
	}

	public String getModelVer() {
		return modelVer;
	}

	public String getPlatfrom() {
		return platfrom;
	}

	public String getPn() {
		return pn;
	}

	public String getPushStr() {
		return pushStr;
	}

	public String getRegion() {
		return region;
	}

	public String getRemark() {
		return remark;
	}

	public String getSoundName() {
		return soundName;
	}

	public String getStart() {
		return start;
	}

	public String getToken() {
		return token;
	}

	public Date getTzdate() {
		return tzdate;
	}

	public Integer getTzi() {
		return tzi;
	}

	public String getVer() {
		return ver;
	}

	public Integer getVerCode() {
		return verCode;
	}

	/**
	 * Matches equals by hashing md5 only, so it also needs md5 set. Changing md5 while the object
	 * is in a HashSet, or is a HashMap key, leaves it filed under its old hash.
	 */
	@Override
	public int hashCode() {
		return md5.hashCode();
	}

	/**
	 * serialize = false keeps this out of fastjson output. It is true for any region other than
	 * the two fixed strings. So it is false for the default "Worldwide" and for the nearby marker,
	 * and true for a named place.
	 */
	@JSONField(serialize = false)
	public boolean isCustomLoc() {
		return !StringUtils.equals(this.getRegion(), "Near My Loction")
				&& !StringUtils.equals(this.getRegion(), "Worldwide");
	}

	/**
	 * Also hidden from JSON. It is true only when region matches the nearby marker string exactly,
	 * so with the default "Worldwide" both this and isCustomLoc are false.
	 */
	@JSONField(serialize = false)
	public boolean isNearbyLoc() {
		return StringUtils.equals(this.getRegion(), "Near My Loction");
	}

	public boolean isOpen() {
		return open;
	}

	public boolean isQuite() {
		return quite;
	}

	public boolean isSound() {
		return sound;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setCtime(Date ctime) {
		this.ctime = ctime;
	}

	public void setDis(Integer dis) {
		this.dis = dis;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setMg(Integer mg) {
		this.mg = mg;
	}

	public void setMiei(String miei) {
		this.miei = miei;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setModelVer(String modelVer) {
		this.modelVer = modelVer;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public void setPlatfrom(String platfrom) {
		this.platfrom = platfrom;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public void setPushStr(String pushStr) {
		this.pushStr = pushStr;
	}

	public void setQuite(boolean quite) {
		this.quite = quite;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSound(boolean sound) {
		this.sound = sound;
	}

	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTzdate(Date tzdate) {
		this.tzdate = tzdate;
	}

	public void setTzi(Integer tzi) {
		this.tzi = tzi;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public void setVerCode(Integer verCode) {
		this.verCode = verCode;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	@Override
	public String toString() {
		return String
				.format("IosPush [pn=%s, ver=%s, model=%s, modelVer=%s, lat=%s, lng=%s, miei=%s, tzdate=%s, mg=%s, dis=%s, start=%s, end=%s,token=%s, ctime=%s, ip=%s, lang=%s]",
						pn, ver, model, modelVer, lat, lng, miei, tzdate, mg,
						dis, start, end, token, ctime, ip, lang);
	}

	/**
	 * Copies the arguments into the matching fields. md5, vibrate, sound, quite, soundName and
	 * remark are not set here and keep their declared values, so md5 is null. Callers must call
	 * setMd5 before using equals or hashCode.
	 */
	public AppPush(String pn, String ver, String model, String modelVer,
			Double lat, Double lng, String miei, Date tzdate, Integer mg,
			Integer dis, String start, String end, boolean open, String token,
			Date ctime, String ip, String lang, Integer tzi,
			Boolean isJailbroken, String platfrom, Integer verCode,
			String region, String pushStr, String tokenMi) {
		super();
		this.pn = pn;
		this.ver = ver;
		this.model = model;
		this.modelVer = modelVer;
		this.lat = lat;
		this.lng = lng;
		this.miei = miei;
		this.tzdate = tzdate;
		this.mg = mg;
		this.dis = dis;
		this.start = start;
		this.end = end;
		this.token = token;
		this.ctime = ctime;
		this.open = open;
		this.ip = ip;
		this.lang = lang;
		this.tzi = tzi;
		this.platfrom = platfrom;
		this.verCode = verCode;
		this.region = region;
		this.pushStr = pushStr;
	}

	/**
	 * The identity key for equals and hashCode. It has no default and stays null until setMd5 is
	 * called.
	 */
	private String md5;
	private String pn;
	private String ver;

	private String model;

	/* 系统版本 */
	private String modelVer;
	private Double lat;
	private Double lng;
	private String miei;
	private Date tzdate;
	/**
	 * The no-argument constructor leaves mg at 5 and dis at 250. The full constructor overwrites
	 * both with its arguments, even when they are null.
	 */
	private Integer mg = 5;
	private Integer dis = 250;
	private String start;
	private String end;
	private String token;
	private Date ctime;
	private String ip;
	private String lang;
	private Integer tzi;
	private boolean open = true;
	private String platfrom;
	private Integer verCode;
	/**
	 * Starts as "Worldwide", which makes isCustomLoc and isNearbyLoc both false until another
	 * region is set.
	 */
	private String region = "Worldwide";
	/**
	 * vibrate and sound start on and quite starts off. Only their setters change them; no
	 * constructor argument does.
	 */
	private boolean vibrate = true;
	private boolean sound = true;
	private boolean quite = false;
	private String soundName;
	private String remark;

	private String pushStr;
}
