/*
 * Pillar made Parcelable so it can travel in intents; writeToParcel and the Parcel constructor
 * move the three strings in the same order, and PillarBenefit extends both.
 */
package co.solvalor.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pillar of the corporate benefits, with the colour its benefits are drawn in.
 */
public class Pillar implements Parcelable {

	private String id;
	private String description;
	private String color;

	public Pillar() {
	}

	/**
	 * Reads id, description and colour in the order writeToParcel wrote them. A change to either
	 * order must be matched in the other and in PillarBenefit, which reads its fields after these
	 * three.
	 */
	protected Pillar(Parcel in) {
		id = in.readString();
		description = in.readString();
		color = in.readString();
	}

	public static final Creator<Pillar> CREATOR = new Creator<Pillar>() {
		@Override
		public Pillar createFromParcel(Parcel in) {
			return new Pillar(in);
		}

		@Override
		public Pillar[] newArray(int size) {
			return new Pillar[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(description);
		dest.writeString(color);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
