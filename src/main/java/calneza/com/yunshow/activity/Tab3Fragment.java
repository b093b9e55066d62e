/*
 * Lists products fetched for the signed-in user. After the activity is created, the fragment binds
 * HospitalAdapter to a shared list, sends a GET whose path ends with the user's phone, and
 * replaces the list contents on a successful reply. Tapping a row opens CoachActivity with the
 * item and its link. onCreateView only inflates the layout, and view lookup waits until
 * onActivityCreated, when getView() is available.
 */
package calneza.com.yunshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONObject;

import calneza.com.yunshow.R;
import calneza.com.yunshow.VData;
import calneza.com.yunshow.adapter.HospitalAdapter;
import calneza.com.yunshow.bean.HospitalData;
import calneza.com.yunshow.common.BasicTrackFragment;
import calneza.com.yunshow.net.JsonObjectPostRequest;
import calneza.com.yunshow.net.VolleyPostListner;

public class Tab3Fragment extends BasicTrackFragment implements
		View.OnClickListener, VolleyPostListner {
	private static final String TAG = "Tab3Fragment";
	/**
	 * Shared by reference with HospitalAdapter, so it is cleared and refilled rather than
	 * reassigned.
	 */
	ArrayList<HospitalData> hospitalDatas = new ArrayList<HospitalData>();

	HospitalAdapter adapter;
	ListView listview;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters: the adapter must exist before the request's response reaches
		// volleyPostSuccess.
		initView();
		initdata();
		super.onActivityCreated(savedInstanceState);
	}

	private void initdata() {
		JsonObjectPostRequest.requestGet(getActivity().getApplicationContext(),
				getPostUrl(), 1, this, null, TAG);
	}

	protected String getPostUrl() {
		String category = VData.getUserData().getPhone();
		return "http://open2.api.example/V2.0/product/user/" + category;
	}

	private void initView() {
		listview = (ListView) getView().findViewById(R.id.tab3_listview);
		adapter = new HospitalAdapter(getActivity(), hospitalDatas,
				imageLoader, options);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				HospitalData data = (HospitalData) adapter.getItem(position);
				if (data != null) {
					String url = data.getLink();
					Intent intent = new Intent(getActivity(),
							CoachActivity.class);
					// The whole item is passed as an extra, which requires HospitalData to be
					// Serializable or Parcelable. Its link travels separately as instructor_url.
					intent.putExtra("data", data);
					intent.putExtra("instructor_url", url);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragement_tab3, container, false);
		return mView;
	}

	@Override
	public void volleyPostSuccess(int tag, JSONObject response) {
		try {
			// A missing error field reads as 0 and takes the success path. Any other code leaves
			// the current list untouched.
			int status = response.optInt("error");
			switch (status) {
			case 0:
				Object objectHottopic = response.opt("data");

				ArrayList<HospitalData> datas = HospitalData
						.parseBannerDatas(objectHottopic);
				// Clearing first means an empty data array empties the list, and the adapter is
				// notified in both cases.
				hospitalDatas.clear();
				if (datas.size() > 0) {
					hospitalDatas.addAll(datas);
				}

				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void volleyPostError(int tag, VolleyError error) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
