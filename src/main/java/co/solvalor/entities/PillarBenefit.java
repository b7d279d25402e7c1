/*
 * Adds a picture, content and contact text to a Pillar and parcels them after the pillar's fields.
 */
package co.solvalor.entities;

import android.os.Parcel;

/**
 * Benefit of a pillar; besides the pillar's fields it has a picture, a text and contact data.
 */
public class PillarBenefit extends Pillar {

	private String image;
	private String content;
	private String contactInfo;

	public PillarBenefit() {
	}

	protected PillarBenefit(Parcel in) {
		// super(in) must run first so the pillar's three strings are consumed before image,
		// content and contact info, matching the order in writeToParcel.
		super(in);
		image = in.readString();
		content = in.readString();
		contactInfo = in.readString();
	}

	/**
	 * Its own CREATOR hides Pillar's, so a parcelled benefit is rebuilt as a PillarBenefit, as
	 * DetailPillarBenefitActivity expects.
	 */
	public static final Creator<PillarBenefit> CREATOR = new Creator<PillarBenefit>() {
		@Override
		public PillarBenefit createFromParcel(Parcel in) {
			return new PillarBenefit(in);
		}

		@Override
		public PillarBenefit[] newArray(int size) {
			return new PillarBenefit[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(image);
		dest.writeString(content);
		dest.writeString(contactInfo);
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}
}
