/*
 * Shows two integer scores side by side and a verdict. updateData(int) stores the user's score and
 * updateDataM the opponent's. Each shows its value if the views exist and calls canCompare, which
 * sets pkcontent and the verdict texts once both scores are nonzero. Views exist only after
 * onActivityCreated, which repeats canCompare so that scores set earlier still get a verdict.
 */
package calneza.com.yunshow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import calneza.com.yunshow.R;
import calneza.com.yunshow.common.BasicTrackFragment;

public class Pk1Fragment extends BasicTrackFragment {
	View mRootView;
	Activity mActivity;
	TextView face_value_tx;
	TextView m_face_value_tx;
	TextView result_value,p_result_value,m_result_value;
	/**
	 * Zero means a score has not arrived yet, so a real score of 0 never produces a verdict.
	 */
	int face_value,m_face_value;
	/**
	 * Template with two %s slots, chosen along with the verdict; this class never fills them.
	 */
	public String pkcontent="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragement_mode_pk1, null);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		initViews();
		// values that came before the views get their verdict now
		canCompare();
	}

	private void initViews() {
		face_value_tx = (TextView) mRootView.findViewById(R.id.face_value_tx);
		m_face_value_tx = (TextView) mRootView
				.findViewById(R.id.m_face_value_tx);
		result_value= (TextView) mRootView
				.findViewById(R.id.result_value);
		p_result_value= (TextView) mRootView
				.findViewById(R.id.p_result_value);
		m_result_value= (TextView) mRootView
				.findViewById(R.id.m_result_value);
	}

	public void updateData(int face_value) {
		this.face_value = face_value;
		if (face_value_tx != null) {
			face_value_tx.setText("" + face_value);
		}
		canCompare();
	}
	public void updateDataM(int m_face_value) {
		this.m_face_value = m_face_value;
		if (m_face_value_tx != null) {
			m_face_value_tx.setText(""+m_face_value);
		}
		canCompare();
	}
	/********
	 * 比较结果
	 */
	private void canCompare() {
		// Checks run in order: equal, then opponent ahead by 10 or more, then user ahead, then
		// opponent ahead by 1 to 9. Example: face_value 70 and m_face_value 85 gives 大胜!, 70 and
		// 75 gives 小胜!, and 80 and 75 gives 败局!.
		if(m_face_value!=0&&face_value!=0){
			if (face_value == m_face_value) {
				pkcontent = "祝贺%s，你和美女%s，打了个平手，加油哦。你可以试试其他美女哦~";
				updateData("平局", face_value+"",m_face_value+"");
			} else if (m_face_value - face_value >= 10) {
				pkcontent = "祝贺%s，你的美貌无与伦比，%s是你的手下败将~";
				updateData("大胜!", face_value+"",m_face_value+"");
			} else if (face_value > m_face_value) {
				pkcontent = "%s，你很美，只是我们不够专业，You need cry，deer~ ";
				updateData("败局!", face_value+"",m_face_value+"");
			} else {
				if (m_face_value - face_value < 10) {
					pkcontent = "祝贺%s，你的美貌无与伦比，你已经小胜%s了，加油哦~";
					updateData("小胜!", face_value+"",m_face_value+"");
				}
			}
		}
	}
	
	/**
	 * Does nothing before initViews has run; onActivityCreated then asks for the verdict again.
	 * pk_result takes the verdict as its format argument, and the two scores are set as plain text.
	 */
	public void updateData(String content,String pv,String mv){
		if (result_value == null) {
			return;
		}
		String str=String.format(getActivity().getString(R.string.pk_result), content);
		result_value.setText(str);
		p_result_value.setText(pv);
		m_result_value.setText(mv);
	}
}
