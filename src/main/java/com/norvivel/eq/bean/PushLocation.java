/*
 * Holds one named coordinate pair. lat and lng are boxed Doubles, so they stay null until set
 * rather than defaulting to 0.
 */
package com.norvivel.eq.bean;

import java.io.Serializable;

public class PushLocation implements Serializable {

	public PushLocation() {

	}

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}

	public String getName() {
		return name;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public void setName(String name) {
		this.name = name;
	}

	private Double lat;
	private Double lng;
	private String name;
}
