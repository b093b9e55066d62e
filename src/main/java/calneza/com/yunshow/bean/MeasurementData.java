/*
 * Write-only holder for one measurement definition: fields start at "" or 0 and change only
 * through the setters, and the class declares no getters.
 */
package calneza.com.yunshow.bean;

/**
 * One measurement definition of assets/measurement_system.xml, filled by PullMeasureParser.
 */
public class MeasurementData {

	private String type = "";
	private String subType = "";
	private String name = "";
	private String ref1 = "";
	private String ref2 = "";
	private String short_description = "";
	/**
	 * Both bounds stay 0 until set, so an unset range reads as 0 to 0, the same as an explicit
	 * zero range.
	 */
	private float normalRangeMin = 0;
	private float normalRangeMax = 0;

	public void setType(String type) {
		this.type = type;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRef1(String ref1) {
		this.ref1 = ref1;
	}

	public void setRef2(String ref2) {
		this.ref2 = ref2;
	}

	public void setShort_description(String short_description) {
		this.short_description = short_description;
	}

	public void setNormalRangeMin(float normalRangeMin) {
		this.normalRangeMin = normalRangeMin;
	}

	public void setNormalRangeMax(float normalRangeMax) {
		this.normalRangeMax = normalRangeMax;
	}

}
