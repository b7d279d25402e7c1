/*
 * Holds the signed-in user's company as plain fields with getters and setters.
 */
package co.solvalor.entities;

/**
 * Company of the signed-in user, as the login answer sends it; it gives the app its colours,
 * logo and microsite.
 */
public class CompanyMain {

	/**
	 * Ids start at -1 and strings as empty, so a company not yet filled reads as -1 and empty text
	 * rather than null.
	 */
	private int id = -1;
	private int accesstype_id = -1;
	private String email = "";
	private String image = "";
	private String color = "";
	private String color2 = "";
	/**
	 * Read by ConnectionsWSCuponStart.initValues and sent as the micrositio parameter of the
	 * filter, FAQ, category and coupon list requests.
	 */
	private String microsite = "";
	private String name = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAccesstype_id() {
		return accesstype_id;
	}

	public void setAccesstype_id(int accesstype_id) {
		this.accesstype_id = accesstype_id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColor2() {
		return color2;
	}

	public void setColor2(String color2) {
		this.color2 = color2;
	}

	public String getMicrosite() {
		return microsite;
	}

	public void setMicrosite(String microsite) {
		this.microsite = microsite;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
