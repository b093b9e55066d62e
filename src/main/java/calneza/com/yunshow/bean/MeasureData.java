/*
 * Mutable holder pairing a list of MeasurementData with a list of PointData and a user_defined
 * flag, which starts as true.
 */
package calneza.com.yunshow.bean;

import java.util.ArrayList;

public class MeasureData {
	/**
	 * Both lists start null and stay null until their setters run; the getters return the stored
	 * list itself.
	 */
	private ArrayList<MeasurementData> measurementDatas;
	private ArrayList<PointData> pointDatas;
	private boolean user_defined = true;

	public ArrayList<MeasurementData> getMeasurementDatas() {
		return measurementDatas;
	}

	public void setMeasurementDatas(ArrayList<MeasurementData> measurementDatas) {
		this.measurementDatas = measurementDatas;
	}

	public ArrayList<PointData> getPointDatas() {
		return pointDatas;
	}

	public void setPointDatas(ArrayList<PointData> pointDatas) {
		this.pointDatas = pointDatas;
	}

	public boolean isUser_defined() {
		return user_defined;
	}

	public void setUser_defined(boolean user_defined) {
		this.user_defined = user_defined;
	}

}
