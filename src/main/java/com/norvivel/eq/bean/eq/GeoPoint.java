/*
 * The constructor keeps neither coordinate, and getValue always returns 0.0.
 */
package com.norvivel.eq.bean.eq;

public class GeoPoint {

	public double getValue(){
		return 0.0d;
	}
	public GeoPoint(int latE6, int lonE6) {
		
	}
}
