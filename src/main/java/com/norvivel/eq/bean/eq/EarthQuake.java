/*
 * Holds one event record (ids, time, coordinates, depth, magnitude, region names, URLs and a list
 * of related Eqs) and turns it into display text for the Android UI. The time getters format
 * dateTime through DateUtils. The region and relative-time text branch on whether the
 * current_language resource contains "zh". The distance getters read the device's last location
 * from LocationUtils and measure to lat/lon, optionally scaling to miles. Magnitude bands map mg
 * to icons, map markers and label strings, and the share methods assemble these pieces into
 * formatted resource strings.
 */
package com.norvivel.eq.bean.eq;

import android.content.Context;

import com.norvivel.core.bean.Entity;
import com.norvivel.core.utils.ArrayUtils;
import com.norvivel.core.utils.ChineseConverter;
import com.norvivel.core.utils.DateUtils;
import com.norvivel.core.utils.ListUtils;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.eq.utils.AppUtils;
import com.norvivel.eq.utils.LocationUtils;
import com.norvivel.eqpro.R;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

/**
 * The Entity id is id2. hashCode mixes only dateTime, id2 and type.
 */
public class EarthQuake extends Entity {

	private static final long serialVersionUID = -531757800709943820L;
	private Long sid;
	private Long id2;
	private String type;
	private String ctype;   //类型
	private Date dateTime;
	/**
	 * These are public and also exposed through getters. If either is null, getGeoPoint returns
	 * null.
	 */
	public Double lat;
	public Double lon;
	private Double depth;
	private String region;
	private String regionEn;
	private String detailUrl;
	private Double mg;
	private List<Eqs> eqs;
	
	/**
	 * When set, tid becomes the eid of the leading Eqs built by getEqsAnsUs. Otherwise id2 is
	 * used.
	 */
	private Long tid;
	private String shareUrl;


	public EarthQuake() {
	}

	/**
	 * ctype, tid and shareUrl are not set here and stay null.
	 */
	public EarthQuake(Long sid, Long id2, Date dateTime, Double lat, Double lon,
			Double depth, String region, String regionEn, String detailUrl,
			Double mg, String type, List<Eqs> eqs) {
		super();
		this.sid = sid;
		this.id2 = id2;
		this.dateTime = dateTime;
		this.lat = lat;
		this.lon = lon;
		this.depth = depth;
		this.region = region;
		this.regionEn = regionEn;
		this.detailUrl = detailUrl;
		this.mg = mg;
		this.type = type;
		this.eqs = eqs;
	}


	/**
	 * Only id2 and type are set, as Eqs.toEarthQuake uses it. mg stays null, so the magnitude-band
	 * methods throw NullPointerException on such an object.
	 */
	public EarthQuake(long eid, String type) {
		this.id2 = eid;
		this.type = type;
	}

	@Override
	public Long getId() {
		return id2;
	}
	@Override
	public void setId(Long id) {
		this.id2 = id;
	}
	
	public Long getTid() {
		return tid;
	}

	public void setTid(Long tid) {
		this.tid = tid;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}
	
	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}
	

	public String getRegionEn() {
		return regionEn;
	}

	public void setRegionEn(String regionEn) {
		this.regionEn = regionEn;
	}
	
	public void setRegion(String region) {
		this.region = region;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String url) {
		this.detailUrl = url;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getUTCtime() {
		return DateUtils
				.formatAsUtc(dateTime);
	}
	public String getNtime() {
		return DateUtils
				.formatMonthDayTime(dateTime);
	}
	public String getFtime() {
		return DateUtils.formatWithPattern(dateTime, "MM/dd HH:mm");
	}
	public String getFFtime() {
		return DateUtils.formatWithPattern(dateTime, "HH:mm");
	}
	public String getUtime() {
		return DateUtils.formatCompactDateTime(dateTime);
	}
	/**
	 * The language test reads the current_language resource, not the lang argument, which only
	 * goes to DateUtils.
	 */
	public String getPtime(Context context,String lang) {
		String prettyTime = DateUtils.getPrettyTimeAgo(dateTime, context,lang);
		if(StringUtils.contains(context.getString(R.string.current_language), "zh")){
			LogUtils.log(prettyTime);
			// For Chinese locales every space is removed from the relative time, after logging it.
			return StringUtils.replace(prettyTime, " ", "");
		}else{
			return prettyTime;
		}
	}
	
	public Double getMg() {
		return mg;
	}

	public void setMg(Double mg) {
		this.mg = mg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Double getLon() {
		return lon;
	}

	public String getLonx() {
		return LocationUtils.formatCoordinate(lon,"lon");
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public Double getLat() {
		return lat;
	}

	public String getLatx() {
		return LocationUtils.formatCoordinate(lat,"lat");
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Long getSid() {
		return sid;
	}

	public void setSid(Long sid) {
		this.sid = sid;
	}

	/**
	 * Picks the name for the UI language and falls back to the other field when the preferred one
	 * is blank.
	 */
	public String getRegion(Context context) {
		if(StringUtils.contains(context.getString(R.string.current_language), "zh")){
			if(StringUtils.contains(context.getString(R.string.current_language), "TW")){
				// This overwrites the stored region, so getRegion() and toString see the converted
				// text and later calls convert it again.
				this.region = ChineseConverter.convert(this.region);
			}
			return StringUtils.isBlank(region)?this.regionEn:region;
		}else{
			return StringUtils.isBlank(regionEn)?this.region:regionEn;
		}
	}

	public String getRegion() {
		return region;
	}

	public List<Eqs> getEqs() {
		return eqs;
	}

	public void setEqs(List<Eqs> eqs) {
		this.eqs = eqs;
	}

	/**
	 * Returns null unless ArrayUtils.isNotEmpty accepts eqs. Otherwise the list holds a
	 * synthesized entry for this event followed by the related ones.
	 */
	public List<Eqs> getEqsAnsUs(){
		if(ArrayUtils.isNotEmpty(this.getEqs())){
			Eqs eq = new Eqs(this.id2, this.lat, this.lon, this.depth, this.mg, this.detailUrl, this.type);
			eq.setEid(this.tid==null?this.id2:this.tid);
			// The result is a new list, so the stored eqs list is not changed.
			List<Eqs> eqs = ListUtils.newArrayList();
			eqs.add(eq);
			eqs.addAll(this.getEqs());
			return eqs;
		}else{
			return null;
		}
	}

	/**
	 * Returns 0 when no last location is known, so that case looks the same as a zero distance.
	 */
	public double getDistanceDouble(Context context) {
		Double[] location = LocationUtils.getLastLocation(context);
		if (location != null) {
			// location[0] is passed as latitude and location[1] as longitude.
			return getDistance(location[0], location[1]);
		}else{
			return 0;
		}
		
	}
	public double getDistanceNew(Double mylat,Double mylon) {
		GeoPoint gp1 = new GeoPoint((int) (mylat* 1E6), (int) (mylon * 1E6));
		return 0;
		
	}
	/**
	 * Converts degrees to integer microdegrees, for example lat 35.6895 to 35689500. The int cast
	 * truncates toward zero.
	 */
	public GeoPoint getGeoPoint(){
		if(this.lat!=null&&this.lon!=null){
			return new GeoPoint(
					(int) (this.lat * 1E6),
					(int) (this.lon * 1E6));
		}else{
			return null;
		}
	}
	public String getDistance(Context context) {
		Double[] location = LocationUtils.getLastLocation(context);
		if (location != null) {
			// "#" rounds to a whole number using DecimalFormat's default HALF_EVEN, so 12.5 gives
			// "12" and 13.5 gives "14".
			DecimalFormat df5=new DecimalFormat("#");
			return df5.format(getDistance(location[0], location[1]));
		}else{
			return null;
		}
		
	}

	public String getDistanceX(Context context,String unit) {
		Double[] location = LocationUtils.getLastLocation(context);
		if (location != null) {
			
			// Any unit other than "mi" is treated as km, and a null unit throws. For example, 100
			// with "mi" gives 62.137, printed as "62mi".
			double km = (unit.equals("mi")?0.62137:1)*getDistance(location[0], location[1]);
			DecimalFormat df2=new DecimalFormat("#");

			return df2.format(km)+(unit.equals("mi")?"mi":"km");
		}else{
			return null;
		}
		
	}

	/**
	 * A null depth yields "0". The "#.0" pattern keeps one decimal and drops a leading zero, so 10
	 * gives "10.0" and 0.5 gives ".5".
	 */
	public String getDepth() {
		String aDepth = "0";
		if (depth != null) {
			DecimalFormat df3=new DecimalFormat("#.0");
			return df3.format(depth);
		}
		return aDepth;
	}

	public String getDepthX(String unit) {
		String aDepth = "0";
		if (depth != null) {
			
			// For example, depth 10 with "mi" gives 6.2137, printed as "6.2mi".
			double km = (unit.equals("mi")?0.62137:1)*depth;
			DecimalFormat df2=new DecimalFormat("#.0");

			aDepth = df2.format(km)+(unit.equals("mi")?"mi":"km");
		}
		return aDepth;
	}
	public double getDistance(Double mylat, Double mylon) {
		return LocationUtils.calcDistance(mylat, mylon, this.lat, this.lon);
	}

	public void setDepth(Double depth) {
		this.depth = depth;
	}

	

	/**
	 * mg must be non-null. Upper bounds are exclusive: below 3 is minor, then light to 4.5,
	 * moderate to 6, strong to 7, major to 8, and great from 8. So 5.2 maps to the moderate icon.
	 */
	public int getImgId() {
		if (mg < 1.0) {
			return R.drawable.icon_minor;
		} else if (mg < 3.0) {
			return R.drawable.icon_minor;
		} else if (mg < 4.5) {
			return R.drawable.icon_light;
		} else if (mg < 6.0) {
			return R.drawable.icon_moderate;
		} else if (mg < 7.0) {
			return R.drawable.icon_strong;
		} else if (mg < 8.0) {
			return R.drawable.icon_major;
		} else if (mg < 15.0) {
			return R.drawable.icon_great;
		} else {
			return R.drawable.icon_great;
		}
	}
	
	/**
	 * Uses the same exclusive bounds as getImgId, so 4.5 maps to marker_moderate. Unlike getImgId,
	 * mg of 15 or more maps to marker_out_of_range.
	 */
	public int getMarker() {
		if (mg < 3.0) {
			return R.drawable.marker_minor;
		} else if (mg < 4.5) {
			return R.drawable.marker_light;
		} else if (mg < 6.0) {
			return R.drawable.marker_moderate;
		} else if (mg < 7.0) {
			return R.drawable.marker_strong;
		} else if (mg < 8.0) {
			return R.drawable.marker_major;
		} else if (mg < 15.0) {
			return R.drawable.marker_great;
		} else {
			return R.drawable.marker_out_of_range;
		}
	}
	public int getMarker2() {
		return R.drawable.marker_plain;
	}
	/**
	 * Below 1 gets its own micro label here. mg of 15 or more returns null.
	 */
	public String getMgstr(Context context) {
	    if (mg < 1.0) {
	        return context.getString(R.string.mag_micro);
	    } else if (mg < 3.0) {
	        return context.getString(R.string.mag_minor);
	    } else if (mg < 4.5) {
	        return context.getString(R.string.mag_light);
	    } else if (mg < 6.0) {
	        return context.getString(R.string.mag_moderate);
	    } else if (mg < 7.0) {
	        return context.getString(R.string.mag_strong);
	    } else if (mg < 8.0) {
	        return context.getString(R.string.mag_major);
	    } else if (mg < 15.0) {
	        return context.getString(R.string.mag_great);
	    } else {
	        return null;
	    }
	}

	
	/**
	 * The header wraps the type text in 【】. mg is concatenated as a string, so a null mg prints
	 * "null".
	 */
	public String getShareStr(Context context,String unit) {
		String head = "【"+ AppUtils.loadTypeText(context, type)+"】";
		return context.getString(R.string.share_format, head, getNtime(), getRegion(context), getLatx(), getLonx(), ""+getMg(), getDepthX(unit));
	}
	
	/**
	 * Fills share_history_format with the time, localized region, magnitude and hid.
	 */
	public String getShareHistoryStr(Context context,String unit,String hid) {
		return context.getString(R.string.share_history_format, getNtime(), getRegion(context), ""+getMg(), hid);
	}
	/**
	 * Only time, localized region and magnitude reach share_more_format.
	 */
	public String getShareMoreStr(Context context,String unit) {
		String refkey = (String)ArrayUtils.lookupValue(context, R.array.type_list_value_preference, R.array.type_list_preference, StringUtils.toUpperCase(type));
		return context.getString(R.string.share_more_format, getNtime(), getRegion(context), ""+getMg());
	}
	public String getShareUrl() {
		return shareUrl;
	}
	@Override
	public String toString() {
		return String
				.format("EarthQuake [id=%s, mg=%s, depth=%s, region=%s, eqs=%s]",
						id2, mg, depth, region, getEqs());
	}
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}
	/**
	 * Uses the standard 31-multiplier combination, with null fields contributing 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((dateTime == null) ? 0 : dateTime.hashCode());
		result = prime * result + ((id2 == null) ? 0 : id2.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}
	
}
