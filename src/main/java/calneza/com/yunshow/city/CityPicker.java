/*
 * Shows two linked wheel pickers, province then city, filled from the area.json asset. Each
 * constructor parses that asset into a province list and a map from province id to its cities.
 * onFinishInflate then inflates the layout, fills both wheels through the CitycodeUtil singleton,
 * and links them so that choosing a new province reloads the city wheel. Each finished selection
 * posts a message to the view's handler, which notifies the registered listener. The id getters
 * turn a selected row into a code by its position in the singleton's code lists, so those lists
 * must follow the wheels' row order.
 */
package calneza.com.yunshow.city;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import calneza.com.yunshow.R;
import calneza.com.yunshow.tools.CommonUtil;
import calneza.com.yunshow.tools.FileUtil;

public class CityPicker extends LinearLayout {
    private Context context;
	private ScrollerNumberPicker provincePicker;
	private ScrollerNumberPicker cityPicker;
	
	private String city_string;
	private String city_code_string;
	private String p_String;

	private OnSelectingListener onSelectingListener;

	/**
	 * Assigned in onFinishInflate, so updatePC and the id getters need the view to have been
	 * inflated from XML first.
	 */
	private CitycodeUtil citycodeUtil;
	private int tempProvinceIndex = -1;// 使得滚轮一创建就能联动
	// 设置默认地址
	private int temCityIndex = -1;// 设置默认地址
	/**
	 * Its order gives the province wheel's rows, and updatePC searches it by position.
	 */
	private ArrayList<Province> province_list;
	private HashMap<String, List<City>> city_map;
	private static final int REFRESH_VIEW = 0x001;


	/**
	 * Both constructors load the asset data before inflation, so the list and map are ready when
	 * onFinishInflate fills the wheels.
	 */
	public CityPicker(Context context) {
		super(context);
		province_list = new ArrayList<Province>();
		city_map = new HashMap<String, List<City>>();
		this.context = context;
		getaddressinfo();
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		province_list = new ArrayList<Province>();
		city_map = new HashMap<String, List<City>>();
		this.context = context;
		getaddressinfo();
	}

	/**
	 * Passes the value under "data" to Province.parseIfArrays and stores each province's city list
	 * under its pid. If the key is missing or the text fails to parse as JSON, the empty list and
	 * map set in the constructor stay in place.
	 */
	private void getaddressinfo() {
		String area_str = FileUtil.readAssets(context, "area.json");
		try {
			JSONObject object = new JSONObject(area_str);
			if (object.has("data")) {
				Object obj = object.get("data");

				this.province_list = Province.parseIfArrays(obj);
				
				// The map is built locally and assigned to the field only once it is complete.
				HashMap<String, List<City>> city_map = new HashMap<String, List<City>>();
				
				for (int i = 0; i < province_list.size(); i++) {
					Province province = province_list.get(i);
					
					// A repeated pid overwrites the cities stored for the earlier province with
					// that id.
					city_map.put(province.getPid(), province.getCityList());
				}
				
				this.city_map = city_map;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	/**
	 * This runs only when the view is inflated from XML. The layout goes into this view, and both
	 * wheels start on row 0, with the city wheel holding the cities of the first province code.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		LayoutInflater.from(getContext()).inflate(R.layout.city_picker, this);
		citycodeUtil = CitycodeUtil.getSingleton();
		
		provincePicker = (ScrollerNumberPicker) findViewById(R.id.province);
		cityPicker = (ScrollerNumberPicker) findViewById(R.id.city);
		
		provincePicker.setData(citycodeUtil.getProvinceData(this.province_list));
		provincePicker.setDefault(0);
		
		cityPicker.setData(citycodeUtil.getCityData(city_map, citycodeUtil.getProvince_list_code().get(0)));
		cityPicker.setDefault(0);
		
		provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			// Cities are reloaded only when the province row differs from the last one handled;
			// the -1 start makes even row 0 count on the first call. If the city wheel shows no
			// text, the method returns before it updates the index or notifies the listener.
			public void endSelect(int id, String text) {
				if (text == null || text.equals(""))
					return;
				if (tempProvinceIndex != id) {
					System.out.println("endselect");
					String selectDay = cityPicker.getSelectedText();
					if (selectDay == null || selectDay.equals(""))
						return;
					
					// The new province's cities replace the list and the wheel goes back to row 0,
					// so the city row from the old province is not carried over.
					cityPicker.setData(citycodeUtil.getCityData(city_map, citycodeUtil.getProvince_list_code().get(id)));
					cityPicker.setDefault(0);
					// A reported row past the list size moves the province wheel to its last row.
					// For example, with 10 rows an id of 12 becomes row 9.
					int lastDay = Integer.valueOf(provincePicker.getListSize());
					if (id > lastDay)
						provincePicker.setDefault(lastDay - 1);
				}
				tempProvinceIndex = id;
				// The listener is told through the handler, so it runs on a later pass of the
				// message loop instead of inside this callback.
				Message message = new Message();
				message.what = REFRESH_VIEW;
				handler.sendMessage(message);
			}

			public void selecting(int id, String text) {
			}
		});
		cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			// This follows the same flow as the province wheel but reloads nothing. It returns
			// without notifying when the province wheel shows no text.
			public void endSelect(int id, String text) {
				if (text == null || text.equals(""))
					return;
				if (temCityIndex != id) {
					String selectDay = provincePicker.getSelectedText();
					if (selectDay == null || selectDay.equals(""))
						return;
					int lastDay = Integer.valueOf(cityPicker.getListSize());
					if (id > lastDay)
						cityPicker.setDefault(lastDay - 1);
				}
				temCityIndex = id;
				Message message = new Message();
				message.what = REFRESH_VIEW;
				message.arg1 = temCityIndex;
				handler.sendMessage(message);
			}

			public void selecting(int id, String text) {
			}
		});
	}
	
	/**
	 * 如果需要设置 类型
	 * 
	 * @param pid
	 * @param cid
	 */
	public void updatePC(String pid, String cid) {
		// Finds the rows for both ids by linear search; an id that isn't found leaves its row at
		// 0. An unknown pid gets no city list from the map, so the size call throws, and the catch
		// leaves both wheels unchanged.
		try {
			CommonUtil.log(1, "pid = ", "" + pid);
			CommonUtil.log(1, "cid = ", "" + cid);
			
			int defaultP = 0;
			int defaultC = 0;
			
			for (int i = 0; i < province_list.size(); i++) {
				Province province = province_list.get(i);
				if (province.getPid().equals(pid)) {
					defaultP = i;
					break;
				}
			}
			
			List<City> cities = city_map.get(pid);
			for (int i = 0; i < cities.size(); i++) {
				City city = cities.get(i);
				if (city.getCid().equals(cid)) {
					defaultC = i;
					break;
				}
			}
			
			CommonUtil.log(1, "P = ", "" + defaultP);
			CommonUtil.log(1, "C = ", "" + defaultC);
			// The province row is set first. The city wheel is then refilled for that row's code,
			// so that defaultC indexes the list being shown.
			provincePicker.setDefault(defaultP);

			cityPicker.setData(citycodeUtil.getCityData(city_map, citycodeUtil.getProvince_list_code().get(defaultP)));
			cityPicker.setDefault(defaultC);
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Handler binds to the looper of the thread that builds the view, so handleMessage runs
	 * there. Each REFRESH_VIEW message calls selected(true) when a listener is set; other what
	 * values are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_VIEW:
				if (onSelectingListener != null)
					onSelectingListener.selected(true);
				break;
			default:
				break;
			}
		}

	};

	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}

	public String getCity_code_string() {
		return city_code_string;
	}

	public String getP_String() {	
		// The wheel's text is read fresh on each call; the field only keeps the last value read.
		p_String = provincePicker.getSelectedText();
		return p_String;
	}
	
	public String getP_Id() {
		 // The selected province row is turned into a code by its position in the singleton's
		 // province code list.
		 int ids = provincePicker.getSelectedId();
		 String id = citycodeUtil.getProvince_list_code().get(ids);
		return id;
	}

	public String getCity_string() {
		city_string = cityPicker.getSelectedText();
		return city_string;
	}
	
	public String getCity_Id() {
		// This does the same for the city row, using the singleton's city code list, which must
		// line up with the city wheel's current rows.
		int ids = cityPicker.getSelectedId();
		String id = citycodeUtil.getCity_list_code().get(ids);
		
		return id;
	}

	// 回调接口
	public interface OnSelectingListener {

		public void selected(boolean selected);
	}

}
