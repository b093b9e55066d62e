/*
 * Builds one MeasureData from a UTF-8 XML stream in a single forward pass with Android's pull
 * parser. Locals track the open list and the open item: a Points or Measurements start tag opens a
 * list, a point or measurement start tag opens an item, child tags fill the open item's fields,
 * and the matching end tags append the item to its list and hand the finished list to the
 * MeasureData. Each leaf value is read by stepping one event past its start tag and taking that
 * event's text.
 */
package calneza.com.yunshow.tools;

import android.annotation.SuppressLint;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import calneza.com.yunshow.bean.MeasureData;
import calneza.com.yunshow.bean.MeasurementData;
import calneza.com.yunshow.bean.PointData;

@SuppressLint("NewApi")
public class PullMeasureParser implements DataParser{

	/**
	 * Throws whatever the parser, parseBoolean or parseFloat throws; nothing is caught here.
	 */
	@Override
	public MeasureData parse(InputStream mInputStream) throws Exception{
		MeasureData  measureData = null;
        ArrayList<PointData> pointDatas = null;
		PointData pointData = null;
		ArrayList<MeasurementData> measurementDatas = null;
		MeasurementData measurementData = null;
		//得到解析器
		XmlPullParser parser = Xml.newPullParser();
		//设置输入流及编码
		parser.setInput(mInputStream, "UTF-8");
		
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) { // 如果没有读到结尾
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// The first event from a fresh parser is START_DOCUMENT, so measureData exists
				// before any tag handler uses it.
				measureData = new MeasureData();
				break;
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if (name.equals("user_defined")) {
					// Steps onto the element's text; for an empty element the next event is
					// END_TAG, getText gives null and parseBoolean(null) gives false.
					parser.next();
					measureData.setUser_defined(Boolean.parseBoolean(parser.getText()));
				} 
				if(name.equals("Points")){
					pointDatas = new ArrayList<PointData>();
				}
				if (name.equals("point")) {
					pointData = new PointData();
				}
				// A "name" or "short_description" tag goes to whichever of pointData and
				// measurementData is open, so the same tag names serve both item kinds.
				if (pointData != null) {
					if (name.equals("name")) {
						parser.next();
						pointData.setName(getStingbyText(parser.getText()));
					}
				
					if (name.equals("short_description")) {
						parser.next();
						pointData.setShort_description(getStingbyText(parser.getText()));
					}
				}
				if(name.equals("Measurements")){
					measurementDatas = new ArrayList<MeasurementData>();
				}
				if (name.equals("measurement")) {
					measurementData = new MeasurementData();
				}
				if(measurementData!=null){
					if(name.equals("type")){
						parser.next();
						measurementData.setType(getStingbyText(parser.getText()));
					}
					if(name.equals("subType")){
						parser.next();
						measurementData.setSubType(getStingbyText(parser.getText()));
					}
					if(name.equals("name")){
						parser.next();
						measurementData.setName(getStingbyText(parser.getText()));
					}
					if(name.equals("ref1")){
						parser.next();
						measurementData.setRef1(getStingbyText(parser.getText()));
					}
					if(name.equals("ref2")){
						parser.next();
						measurementData.setRef2(getStingbyText(parser.getText()));
					}
					if(name.equals("short_description")){
						parser.next();
						measurementData.setShort_description(getStingbyText(parser.getText()));
					}
					if(name.equals("NormalRangeMin")){
						parser.next();
						measurementData.setNormalRangeMin(getFloatbyText(parser.getText()));
					}
					if(name.equals("NormalRangeMax")){
						parser.next();
						measurementData.setNormalRangeMax(getFloatbyText(parser.getText()));
					}
				}
				
				break;
			case XmlPullParser.END_TAG:
				String name_end = parser.getName();
				// The local is cleared after handoff so a later Points block starts a new list.
				if(name_end.equals("Points")){
					measureData.setPointDatas(pointDatas);
					pointDatas=null;
				}
				// A point element must sit inside a Points element, since pointDatas is only
				// created by the Points start tag.
				if (name_end.equals("point")) {
					pointDatas.add(pointData);
					pointData = null;
				}
				if(name_end.equals("Measurements")){
					measureData.setMeasurementDatas(measurementDatas);
					measurementDatas=null;
				}
				if (name_end.equals("measurement")) {
					measurementDatas.add(measurementData);
					measurementData = null;
				}
				break;
			}
			//用于获取下一个解析事件，但是并不能获取到节点中的值
			eventType = parser.next();
		}
		 return measureData;
	}
	/**
	 * Turns a missing text into "" so string fields are never set to null.
	 */
	private String getStingbyText(String text){
		return text==null?"":text;
	}
	/**
	 * Missing text gives 0; text that is not a number makes parseFloat throw
	 * NumberFormatException, which ends the whole parse.
	 */
	private float getFloatbyText(String text){
		return text==null?0:Float.parseFloat(text);
	}

}
