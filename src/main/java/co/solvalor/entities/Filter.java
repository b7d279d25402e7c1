/*
 * Holds the filter options from the web service answer; callers read them through the discount and
 * location getters.
 */
package co.solvalor.entities;

import java.util.List;

/**
 * Options that the filter dialog offers; a list the server did not send stays null.
 */
public class Filter {

	/**
	 * importants and categories have no getter and are read only by toString, which prints null
	 * for any list that was not set.
	 */
	private List<String> importants;
	private List<String> categories;
	private List<String> discounts;
	private List<Location> locations;

	public void setImportants(List<String> importants) {
		this.importants = importants;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public List<String> getDiscounts() {
		return discounts;
	}

	public void setDiscounts(List<String> discounts) {
		this.discounts = discounts;
	}

	public List<Location> getLocations() {
		return locations;
	}

	public void setLocations(List<Location> locations) {
		this.locations = locations;
	}

	@Override
	public String toString() {
		return "Filter [importants=" + importants + ", categories=" + categories + ", discounts=" + discounts
				+ ", locations=" + locations + "]";
	}
}
