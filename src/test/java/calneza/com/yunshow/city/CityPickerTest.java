package calneza.com.yunshow.city;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import calneza.com.yunshow.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The city picker's linked province and city wheels. */
@RunWith(RobolectricTestRunner.class)
public class CityPickerTest {

    @Test
    public void theProvinceWheelFillsTheCityWheelAndUpdatePcTurnsBoth() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONArray provinces;
        try (InputStream in = app.getAssets().open("area.json")) {
            provinces = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("data");
        }
        // as LayoutInflater does for a <calneza.com.yunshow.city.CityPicker> tag: the (Context, AttributeSet)
        // constructor, then onFinishInflate once its children are read
        CityPicker picker = (CityPicker) LayoutInflater.from(app).createView(CityPicker.class.getName(), null,
                Robolectric.buildAttributeSet().build());
        picker.onFinishInflate();
        int[] heard = {0};
        picker.setOnSelectingListener(selected -> heard[0]++);
        ScrollerNumberPicker provinceWheel = picker.findViewById(R.id.province);
        ScrollerNumberPicker cityWheel = picker.findViewById(R.id.city);

        assertEquals(provinces.length(), provinceWheel.getListSize());
        assertChosen(picker, provinces.getJSONObject(0), 0);
        assertEquals(provinces.getJSONObject(0).getJSONArray("cities").length(), cityWheel.getListSize());

        int last = provinces.length() - 1;
        JSONObject lastProvince = provinces.getJSONObject(last);
        turnToTheEnd(provinceWheel);
        assertEquals(1, heard[0]);
        assertChosen(picker, lastProvince, 0);
        int cities = lastProvince.getJSONArray("cities").length();
        assertEquals(cities, cityWheel.getListSize());

        turnToTheEnd(cityWheel);
        assertEquals(2, heard[0]);
        assertChosen(picker, lastProvince, cities - 1);

        JSONObject second = provinces.getJSONObject(1);
        picker.updatePC(second.getString("pid"), second.getJSONArray("cities").getJSONObject(1).getString("cid"));
        assertChosen(picker, second, 1);
    }

    private static void assertChosen(CityPicker picker, JSONObject province, int city) throws Exception {
        JSONObject c = province.getJSONArray("cities").getJSONObject(city);
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(picker.getP_String());
        chosen.add(picker.getP_Id());
        chosen.add(picker.getCity_string());
        chosen.add(picker.getCity_Id());
        assertEquals(java.util.Arrays.asList(province.getString("name"), province.getString("pid"), c.getString("name"),
                c.getString("cid")), chosen);
    }

    /** A finger drags the wheel up far beyond its last entry and lets go. */
    private static void turnToTheEnd(ScrollerNumberPicker wheel) {
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
