/*
 * Extends Data with a category name that starts as an empty string rather than null.
 */
package co.solvalor.entities;

public class Category extends Data{
	
	private String nameCategory="";

	public String getNameCategory() {
		return nameCategory;
	}

	public void setNameCategory(String nameCategory) {
		this.nameCategory = nameCategory;
	}

}
