/*
 * Describes one office by name, address, phone and map position; DetailCouponActivity sends it to
 * the map screen.
 */
package co.solvalor.entities;

/**
 * Office where a coupon can be used; two offices are equal when their ids are.
 */
public class OfficeCoupon extends Data {

	private String name = "";
	private String address = "";
	private String numberPhone = "";
	/**
	 * Both coordinates stay 0.0 until set.
	 */
	private double latitude;
	private double longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNumberPhone() {
		return numberPhone;
	}

	public void setNumberPhone(String numberPhone) {
		this.numberPhone = numberPhone;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public boolean equals(Object o) {
		// Only the inherited id is compared, so two offices with equal ids but different names are
		// equal, and null gives false.
		return o instanceof OfficeCoupon && ((OfficeCoupon) o).getId() == getId();
	}
}
