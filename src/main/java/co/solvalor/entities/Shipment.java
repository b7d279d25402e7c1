package co.solvalor.entities;

import java.io.Serializable;

/**
 * When a requested coupon was sent to the user.
 */
public class Shipment implements Serializable {

	/**
	 * The date string as given, unparsed. It is empty until set.
	 */
	private String date = "";

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
