package co.solvalor.entities;

/**
 * Company that offers a coupon, as the web service sends it inside each coupon.
 */
public class Company extends Data {

	/**
	 * Defaults are empty strings, so an unset name reads as empty, not null.
	 */
	private String name = "";
	private String logoThumbnail = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLogoThumbnail(String logoThumbnail) {
		this.logoThumbnail = logoThumbnail;
	}
}
