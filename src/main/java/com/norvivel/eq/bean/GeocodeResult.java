/*
 * Wraps a geocoding reply whose status is a string. isOk matches "OK" and isZero matches
 * "ZERO_RESULTS", so any other status makes both false.
 */
package com.norvivel.eq.bean;

import com.norvivel.core.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class GeocodeResult implements Serializable {
	public List<GeocodingResult> getResults() {
		return results;
	}

	public String getStatus() {
		return status;
	}

	public boolean isOk() {
		return StringUtils.equals(status, "OK");
	}

	public boolean isZero() {
		return StringUtils.equals(status, "ZERO_RESULTS");
	}

	public void setResults(List<GeocodingResult> results) {
		this.results = results;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * This is a separate type from GeoResult.GeocodingResult despite the same name and shape. A
	 * list of one cannot be assigned to a variable typed for the other.
	 */
	public static class GeocodingResult implements Serializable {
		public String getFormatted_address() {
			return formattedAddress;
		}

		public void setFormatted_address(String formatted_address) {
			this.formattedAddress = formatted_address;
		}

		private String formattedAddress;
	}

	private String status;
	private List<GeocodingResult> results;
}
