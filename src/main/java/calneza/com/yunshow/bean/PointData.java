/*
 * Write-only holder for a landmark point's name and short description, both "" until set.
 */
package calneza.com.yunshow.bean;

/**
 * One landmark point definition of assets/measurement_system.xml, filled by PullMeasureParser.
 */
public class PointData {

	private String name = "";
	private String short_description = "";

	public void setName(String name) {
		this.name = name;
	}

	public void setShort_description(String short_description) {
		this.short_description = short_description;
	}

}
