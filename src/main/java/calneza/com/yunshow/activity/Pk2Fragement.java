/*
 * Compares five integer facial measures of the user with the same five of an opponent and shows a
 * verdict. updateData(int...) stores the user's values and updateDataM the opponent's. Each shows
 * them where the views exist and calls canCompare. canCompare sums each side and, once both sums
 * are nonzero, sets pkcontent and the verdict texts through updateData(String...). Views are found
 * only in onActivityCreated, which repeats canCompare so that values that came earlier are judged.
 */
package calneza.com.yunshow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calneza.com.yunshow.R;
import calneza.com.yunshow.common.BasicTrackFragment;

public class Pk2Fragement extends BasicTrackFragment implements View.OnClickListener {
	View mRootView;
	Activity mActivity;
	ImageButton btn_add_car;
	RelativeLayout pre_btn_add_car;
	TextView result_value,p_result_value,m_result_value;
	// 上停点比例
	TextView up_proportion_tx;
	// 下停点比例
	TextView bottom_proportion_tx;
	// 中停点比例
	TextView middle_proportion_tx;
	// 内眼角比例
	TextView intra_eye_tx;
	// 外眼角比例
	TextView extra_eye_tx;

	// PK对手的参数。
	// 上停点比例
	TextView m_up_proportion_tx;
	// 下停点比例
	TextView m_bottom_proportion_tx;
	// 中停点比例
	TextView m_middle_proportion_tx;
	// 内眼角比例
	TextView m_intra_eye_tx;
	// 外眼角比例
	TextView m_extra_eye_tx;

	/**
	 * User's values as last passed to updateData; all 0 until then.
	 */
	int bottom_proportion;
	int extra_eye;
	int intra_eye;
	int middle_proportion;
	int up_proportion;

	/**
	 * Opponent's values, filled by updateDataM; all 0 until it is called.
	 */
	int m_bottom_proportion;
	int m_extra_eye;
	int m_intra_eye;
	int m_middle_proportion;
	int m_up_proportion;
	
	/**
	 * Template with two %s slots, set along with each verdict; not filled in this class.
	 */
	public String pkcontent="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragement_mode_pk2, null);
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
		up_proportion_tx = (TextView) mRootView
				.findViewById(R.id.up_proportion_tx);
		bottom_proportion_tx = (TextView) mRootView
				.findViewById(R.id.bottom_proportion_tx);
		middle_proportion_tx = (TextView) mRootView
				.findViewById(R.id.middle_proportion_tx);
		intra_eye_tx = (TextView) mRootView.findViewById(R.id.intra_eye_tx);
		extra_eye_tx = (TextView) mRootView.findViewById(R.id.extra_eye_tx);

		m_up_proportion_tx = (TextView) mRootView
				.findViewById(R.id.m_up_proportion_tx);
		m_bottom_proportion_tx = (TextView) mRootView
				.findViewById(R.id.m_bottom_proportion_tx);
		m_middle_proportion_tx = (TextView) mRootView
				.findViewById(R.id.m_middle_proportion_tx);
		m_intra_eye_tx = (TextView) mRootView.findViewById(R.id.m_intra_eye_tx);
		m_extra_eye_tx = (TextView) mRootView.findViewById(R.id.m_extra_eye_tx);
		result_value= (TextView) mRootView
				.findViewById(R.id.result_value);
		p_result_value= (TextView) mRootView
				.findViewById(R.id.p_result_value);
		m_result_value= (TextView) mRootView
				.findViewById(R.id.m_result_value);
	}

	/*******
	 * 更新数据.
	 */
	public void updateData(int bottom_proportion, int extra_eye, int intra_eye,
			int middle_proportion, int up_proportion) {

		this.bottom_proportion = bottom_proportion;
		this.extra_eye = extra_eye;
		this.intra_eye = intra_eye;
		this.middle_proportion = middle_proportion;
		this.up_proportion = up_proportion;

		if (bottom_proportion_tx != null) {
			bottom_proportion_tx.setText("" + bottom_proportion);
		}
		if (extra_eye_tx != null) {
			extra_eye_tx.setText("" + extra_eye);
		}
		if (intra_eye_tx != null) {
			intra_eye_tx.setText("" + intra_eye);
		}
		if (middle_proportion_tx != null) {
			middle_proportion_tx.setText("" + middle_proportion);
		}
		if (up_proportion_tx != null) {
			up_proportion_tx.setText("" + up_proportion);
		}
		canCompare();
	}

	/**
	 * Parameters keep the user-side names but are stored in the m_ fields and shown in the m_
	 * views.
	 */
	public void updateDataM(int bottom_proportion, int extra_eye,
			int intra_eye, int middle_proportion, int up_proportion) {
		m_extra_eye = extra_eye;
		m_intra_eye = intra_eye;
		m_middle_proportion = middle_proportion;
		m_up_proportion = up_proportion;
		m_bottom_proportion = bottom_proportion;
		if (m_bottom_proportion_tx != null) {
			m_bottom_proportion_tx.setText("" + bottom_proportion);
		}
		if (m_extra_eye_tx != null) {
			m_extra_eye_tx.setText("" + extra_eye);
		}
		if (m_intra_eye_tx != null) {
			m_intra_eye_tx.setText("" + intra_eye);
		}
		if (m_middle_proportion_tx != null) {
			m_middle_proportion_tx.setText("" + middle_proportion);
		}
		if (m_up_proportion_tx != null) {
			m_up_proportion_tx.setText("" + up_proportion);
		}
		canCompare();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	/********
	 * 比较结果
	 */
	private void canCompare() {
		// Each side's score is the plain sum of its five values, so a side counts as unset only
		// when its sum is 0. Which value goes in which parameter does not change the verdict.
		int mRsult = m_bottom_proportion + m_extra_eye + m_intra_eye
				+ m_middle_proportion + m_up_proportion;
		int objRsult = bottom_proportion + extra_eye + intra_eye
				+ middle_proportion + up_proportion;
		if (mRsult != 0 && objRsult != 0) {
			// Checks run in order: equal, user higher, opponent higher by under 10, then opponent
			// higher by 10 or more. The last test therefore only sees gaps of at least 10.
			// Example: sums 40 and 45 give 小胜!, 40 and 55 give 大胜!, and 50 and 45 give 败局!.
			if (objRsult == mRsult) {
				pkcontent = "祝贺%s，你和美女%s，打了个平手，加油哦。你可以试试其他美女哦~";
				// The scores shown are the two sums, not the single measures.
				updateData("平局!", objRsult+"",mRsult+"");
			}else if(objRsult>mRsult){
				pkcontent = "%s，你很美，只是我们不够专业，You need cry，deer~ ";
				updateData("败局!", objRsult+"",mRsult+"");
			}else if(mRsult-objRsult<10){
				pkcontent = "祝贺%s，你的美貌无与伦比，你已经小胜%s了，加油哦~";
				updateData("小胜!", objRsult+"",mRsult+"");
			}else if(mRsult>objRsult){
				pkcontent = "祝贺%s，你的美貌无与伦比，%s是你的手下败将~";
				updateData("大胜!", objRsult+"",mRsult+"");
			}
		}

	}
	
	/**
	 * Does nothing before initViews has run, as in Pk1Fragment.
	 */
	public void updateData(String content,String pv,String mv){
		if (result_value == null) {
			return;
		}
		// pk_result takes the verdict word as its only format argument; the two sums go to their
		// own views as text.
		String str=String.format(getActivity().getString(R.string.pk_result), content);
		result_value.setText(str);
		p_result_value.setText(pv);
		m_result_value.setText(mv);
	}

}
