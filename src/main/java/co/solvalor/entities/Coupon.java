/*
 * Coupon as the web service describes it, also passed between screens as a Serializable extra and
 * stored in the Coupons table. Only localId and id carry @DatabaseField, so ORMLite writes and
 * reads just those two columns; the other fields live only in memory and in serialized copies.
 */
package co.solvalor.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Coupon of the web service. A favourite is stored in the Coupons table under its server id.
 */
@DatabaseTable(tableName = "Coupons")
public class Coupon implements Serializable {

	/**
	 * Row key that SQLite generates on insert; it is ORMLite's id for this table, which is why the
	 * coupon DAO is keyed by Integer.
	 */
	@DatabaseField(columnName = "local_id", generatedId = true)
	private int localId;
	/**
	 * Server id, unique in the table, so inserting the same coupon twice breaks the constraint and
	 * fails.
	 */
	@DatabaseField(columnName = "server_id", unique = true)
	private int id;
	private String date = "";
	/**
	 * Unlike the strings, shipment and company have no default and stay null unless set.
	 */
	private Shipment shipment;
	private Company company;
	private String percentage = "";
	private String descriptionShort = "";
	private String legal = "";
	private String photoMain = "";
	private String photoLandscape = "";
	private String photoThumnail = "";
	private String description = "";
	private String tipo = "";
	/**
	 * Starts empty and is replaced, not merged, by setOfficeCoupons when DetailCouponActivity gets
	 * the offices.
	 */
	private List<OfficeCoupon> officeCoupons = new ArrayList<OfficeCoupon>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Shipment getShipment() {
		return shipment;
	}

	public void setShipment(Shipment shipment) {
		this.shipment = shipment;
	}

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public String getDescriptionShort() {
		return descriptionShort;
	}

	public void setDescriptionShort(String descriptionShort) {
		this.descriptionShort = descriptionShort;
	}

	public String getLegal() {
		return legal;
	}

	public void setLegal(String legal) {
		this.legal = legal;
	}

	public String getPhotoMain() {
		return photoMain;
	}

	public void setPhotoMain(String photoMain) {
		this.photoMain = photoMain;
	}

	public String getPhotoLandscape() {
		return photoLandscape;
	}

	public void setPhotoLandscape(String photoLandscape) {
		this.photoLandscape = photoLandscape;
	}

	public String getPhotoThumnail() {
		return photoThumnail;
	}

	public void setPhotoThumnail(String photoThumnail) {
		this.photoThumnail = photoThumnail;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public List<OfficeCoupon> getOfficeCoupons() {
		return officeCoupons;
	}

	public void setOfficeCoupons(List<OfficeCoupon> officeCoupons) {
		this.officeCoupons = officeCoupons;
	}
}
