/*
 * Holds the user's profile fields as strings with getters and setters.
 */
package co.solvalor.entities;

/**
 * The app's user; every field defaults to an empty string, never null.
 */
public class User {

	/**
	 * The empty defaults hold only until a setter is given null.
	 */
	private String name = "";
	private String company = "";
	private String numberPhone = "";
	private String areaCode = "";
	private String operator = "";
	private String sex = "";
	private String pathImage = "";
	private String userCode = "";
	/**
	 * ConnectionsWSCuponStart.initValues calls trim on it and keeps the result as the dni
	 * parameter of the raffle, received-coupon, request and suggestion calls, so it must stay
	 * non-null.
	 */
	private String doc = "";
	private String city = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getNumberPhone() {
		return numberPhone;
	}

	public void setNumberPhone(String numberPhone) {
		this.numberPhone = numberPhone;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPathImage() {
		return pathImage;
	}

	public void setPathImage(String pathImage) {
		this.pathImage = pathImage;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getDoc() {
		return doc;
	}

	public void setDoc(String doc) {
		this.doc = doc;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
