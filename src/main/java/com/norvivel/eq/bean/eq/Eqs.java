/*
 * Holds one related entry of an EarthQuake: coordinates, depth, magnitude, url and type, with id3
 * as its Entity id and eid pointing back to an event. EarthQuake.getEqsAnsUs builds one of these
 * for the event itself, and toEarthQuake goes the other way by building a stub event from eid and
 * type. Depth and distance formatting follow EarthQuake's rules but use "Km"/"Mi" suffixes.
 */
package com.norvivel.eq.bean.eq;

import android.content.Context;

import com.norvivel.core.bean.Entity;
import com.norvivel.eq.utils.LocationUtils;

import java.text.DecimalFormat;

public class Eqs extends Entity {

	private static final long serialVersionUID = -580932779498364747L;

	private Long id3;
	/**
	 * eid and sid are primitives, so they default to 0 until set.
	 */
	protected long eid;
	protected long sid;
	protected Double lat;
	protected Double lon;
	protected Double depth;
	protected Double mg;
	protected String url;
	protected String type;

	public Eqs() {
	}

	/**
	 * eid and sid are not set here.
	 */
	public Eqs(Long id3, Double lat, Double lon, Double depth, Double mg,
			String url, String type) {
		this.id3 = id3;
		this.lat = lat;
		this.lon = lon;
		this.depth = depth;
		this.url = url;
		this.mg = mg;
		this.type = type;
	}

	public long getEid() {
		return eid;
	}

	public void setEid(long eid) {
		this.eid = eid;
	}

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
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

	public Double getLon() {
		return lon;
	}

	public String getLonx() {
		return LocationUtils.formatCoordinate(lon,"lon");
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public Double getDepth() {
		return depth;
	}

	public String getDepthX(String unit) {
		String aDepth = "0";
		if (depth != null) {

			// Any unit other than "mi" stays in km. For example, 33 with "mi" gives 20.505,
			// printed as "20.5Mi".
			double km = (unit.equals("mi") ? 0.62137 : 1) * depth;
			DecimalFormat df2 = new DecimalFormat("#.0");

			aDepth = df2.format(km)
					+ (unit.equals("mi") ? "Mi" : "Km");
		}
		return aDepth;
	}

	public void setDepth(Double depth) {
		this.depth = depth;
	}

	public Double getMg() {
		return mg;
	}

	public void setMg(Double mg) {
		this.mg = mg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public Long getId() {
		return id3;
	}

	@Override
	public void setId(Long id) {
		this.id3 = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The stub carries only id2 and type, so its magnitude-based methods throw.
	 */
	public EarthQuake toEarthQuake() {
		return new EarthQuake(this.eid, this.type);
	}

	@Override
	public String toString() {
		return String.format("EQS [type=%s, lon=%s, depth=%s,  mg=%s]", type,
				lon, depth, mg);
	}

	public double getDistance(Double lat, Double lon) {
		return LocationUtils.calcDistance(lat, lon, this.lat, this.lon);
	}
	/**
	 * Returns null without a last location. "#" rounds the scaled distance to a whole number.
	 */
	public String getDistanceX(Context context,String unit) {
		Double[] location = LocationUtils.getLastLocation(context);
		if (location != null) {
			
			double km = (unit.equals("mi")?0.62137:1)*getDistance(location[0], location[1]);
			DecimalFormat df2=new DecimalFormat("#");

			return df2.format(km)+(unit.equals("mi")?"Mi":"Km");
		}else{
			return null;
		}
		
	}

}
