package co.solvalor.entities;

import java.io.Serializable;

/**
 * Base of the entities that the web service identifies by a numeric id.
 */
public class Data implements Serializable {

	/**
	 * Stays 0 until set. Subclasses use it as their identity, as OfficeCoupon.equals does.
	 */
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
