/*
 * A named node in a place tree; JsonParser nests provinces, their sub-provinces and their areas
 * this way. The child list stays null until it is set, which marks a leaf.
 */
package co.solvalor.entities;

import java.util.List;

public class Location{

	private String name;
	private List<Location>subLocation=null;
	
	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}

	public List<Location> getSubLocation() {
		return subLocation;
	}

	public void setSubLocation(List<Location> subLocation) {
		this.subLocation = subLocation;
	}

	@Override
	public String toString() {
		return "Location [name=" + name + ", subLocation=" + subLocation + "]";
	}
	
}
