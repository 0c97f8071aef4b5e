/*
 * Holds a latitude, a longitude and an address string. The coordinates are boxed Double, so the
 * constructor and setters accept null and replace the 0.0 defaults.
 */
package com.ca.dao;

public class CSLocation {


	public Double lat= 0.0;
	public Double lng  = 0.0;
	public String address ="";

	public CSLocation(Double lat, Double lng, String addres){

		this.lat = lat;
		this.lng = lng;

		this.address=addres;

	}

	public String getAddress() {
		return address;
	}



	public Double getLat() {
		return lat;
	}


	public Double getLng() {
		return lng;
	}






	public void setAddress(String address) {
		this.address = address;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

}
