/*
 * An ORMLite-persisted message row in the Notifications table, with an id the database generates
 * and a time of receipt.
 */
package co.solvalor.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Notifications")
public class Notification {
	/**
	 * ORMLite builds instances through this no-argument constructor when reading rows.
	 */
	public Notification() {
	}
	public Notification(String message) {
		this.message = message;
		// The receipt time is taken at construction, not when the row is saved.
		this.received_at = new Date();
	}

	@DatabaseField(columnName = "id", generatedId = true)
	private int unique_id;
	@DatabaseField(columnName = "message")
	private String message = "";
	@DatabaseField(columnName = "received_at")
	private Date received_at;
	
	public String getMessage() {
		return message;
	}

	public Date getReceived_at() {
		return received_at;
	}

}
