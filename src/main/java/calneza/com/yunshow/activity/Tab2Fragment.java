/*
 * Shows the signed-in user's chat sessions in a list. Once the activity exists, the fragment binds
 * ChatAdapter to a shared list, sends a GET for the session list keyed by the user's phone, and
 * refills that list when the JSON response arrives. Tapping a row opens ChatActivity for that
 * session. The view must already be created when onActivityCreated looks up the list, and the
 * adapter must exist before the response is handled.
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
import calneza.com.yunshow.adapter.ChatAdapter;
import calneza.com.yunshow.bean.ChatData;
import calneza.com.yunshow.common.BasicTrackFragment;
import calneza.com.yunshow.net.JsonObjectPostRequest;
import calneza.com.yunshow.net.VolleyPostListner;

public class Tab2Fragment extends BasicTrackFragment implements
		VolleyPostListner {
	private static final String TAG = "Tab2Fragment";
	/**
	 * This is the same list object handed to ChatAdapter. It is changed in place so the adapter
	 * sees each refill without being rebuilt.
	 */
	ArrayList<ChatData> chatDatas = new ArrayList<ChatData>();
	ChatAdapter adapter;
	ListView listview;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView runs first because volleyPostSuccess calls adapter.notifyDataSetChanged, which
		// needs the adapter to exist already.
		initView();
		initdata();
		super.onActivityCreated(savedInstanceState);
	}

	private void initdata() {
		JsonObjectPostRequest.requestGet(getActivity().getApplicationContext(),
				getPostUrl(), 1, this, null, TAG);
	}

	protected String getPostUrl() {
		// The phone number from VData is sent as the username query parameter of the session
		// request.
		String str = "?username=" + VData.getUserData().getPhone();
		return "http://open2.api.example/V1.0/immessage/session/" + str;
	}

	private void initView() {
		listview = (ListView) getView().findViewById(R.id.tab2_listview);
		adapter = new ChatAdapter(getActivity(), chatDatas, imageLoader,
				roudOptions);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Forwards getId, getUserMy and getNicknameTa as the sessionID, user and nickname
				// extras that ChatActivity receives.
				ChatData data = (ChatData) adapter.getItem(position);
				if (data != null) {

					Intent intent = new Intent();
					intent.setClass(getActivity(), ChatActivity.class);
					intent.putExtra("sessionID", data.getId());
					intent.putExtra("user", data.getUserMy());
					intent.putExtra("nickname", data.getNicknameTa());
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.tab2_view, container, false);
		initView(mView);

		return mView;
	}

	private void initView(View mView) {

	}

	@Override
	public void volleyPostSuccess(int tag, JSONObject response) {
		try {
			// optInt yields 0 when the key is absent, so a response without an error field takes
			// the success path. The tag is ignored because only one request is ever issued here.
			int status = response.optInt("error");
			switch (status) {
			case 0:
				Object objectHottopic = response.opt("data");
				ArrayList<ChatData> datas = ChatData
						.parseBannerDatas(objectHottopic);

				// The list is cleared before adding, so an empty result leaves an empty list on
				// screen instead of the old sessions.
				chatDatas.clear();
				if (datas.size() > 0) {
					chatDatas.addAll(datas);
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

}
