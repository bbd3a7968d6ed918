/*
 * Wraps a geocoding reply as a numeric code plus a list of address results. isOk is true only when
 * code is 200, so a fresh object, whose code is 0, is not ok.
 */
package com.norvivel.eq.bean;

import java.io.Serializable;
import java.util.List;

public class GeoResult implements Serializable {

	public int getCode() {
		return code;
	}

	public List<GeocodingResult> getResult() {
		return result;
	}

	public boolean isOk() {
		return code == 200;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setResult(List<GeocodingResult> result) {
		this.result = result;
	}

	public static class GeocodingResult implements Serializable {

		/**
		 * The accessor names, not the field name, give the bean property formatted_address.
		 */
		public String getFormatted_address() {
			return formattedAddress;
		}

		public void setFormatted_address(String formatted_address) {
			this.formattedAddress = formatted_address;
		}

		private String formattedAddress;
	}

	private int code;
	private List<GeocodingResult> result;

}
