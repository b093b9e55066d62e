/*
 * Shows a side-by-side comparison of two sets of five integer scores and a verdict on which side
 * wins. updateData(int...) stores the first set and updateDataM stores the second. Each writes its
 * numbers into its own text views when they exist and then re-runs canCompare. canCompare sums
 * each set and, once both totals are nonzero, picks a verdict, sets pkcontent and sends the label
 * and both totals to the result views through the string overload of updateData. Views are bound
 * only in onActivityCreated, so calls made before then keep their values but skip every view
 * update.
 */
package calneza.com.yunshow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calneza.com.yunshow.R;
import calneza.com.yunshow.common.BasicTrackFragment;

public class Pk3Fragement extends BasicTrackFragment implements  View.OnClickListener{
	Activity mActivity;
	TextView result_value,p_result_value,m_result_value;

	RelativeLayout pre_btn_add_car;
	View mRootView;
	
	private int vertical_amount,vertical_face,vertical_above,vertical_form,vertical_aboveface;
	TextView vertical_aboveface_tx,vertical_amount_tx,vertical_form_tx,vertical_above_tx,vertical_face_tx;

	private int m_vertical_amount,m_vertical_face,m_vertical_above,m_vertical_form,m_vertical_aboveface;
	TextView m_vertical_aboveface_tx,m_vertical_amount_tx,m_vertical_form_tx,m_vertical_above_tx,m_vertical_face_tx;

	/**
	 * Verdict template chosen by canCompare. It is stored with its %s placeholders unfilled and
	 * stays empty until a verdict is reached.
	 */
	public String pkcontent = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root comes back unattached and the fragment host adds
		// it to the container.
		mRootView =inflater.inflate(R.layout.fragement_mode_pk3, null);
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

	/**
	 * Looks up every view in the inflated root. Until this runs, all view fields are null, and the
	 * null checks in the update methods depend on that.
	 */
	private void initViews() {
		vertical_aboveface_tx            = (TextView) mRootView.findViewById(R.id.vertical_aboveface_tx);
		vertical_amount_tx               = (TextView) mRootView.findViewById(R.id.vertical_amount_tx);
		vertical_form_tx                 = (TextView) mRootView.findViewById(R.id.vertical_form_tx);
		vertical_above_tx                = (TextView) mRootView.findViewById(R.id.vertical_above_tx);
		vertical_face_tx                 = (TextView) mRootView.findViewById(R.id.vertical_face_tx);
		m_vertical_aboveface_tx          = (TextView) mRootView.findViewById(R.id.m_vertical_aboveface_tx);
		m_vertical_amount_tx             = (TextView) mRootView.findViewById(R.id.m_vertical_amount_tx);
		m_vertical_form_tx               = (TextView) mRootView.findViewById(R.id.m_vertical_form_tx);
		m_vertical_above_tx              = (TextView) mRootView.findViewById(R.id.m_vertical_above_tx);
		m_vertical_face_tx               = (TextView) mRootView.findViewById(R.id.m_vertical_face_tx);
		result_value                     = (TextView) mRootView.findViewById(R.id.result_value);
		p_result_value                   = (TextView) mRootView.findViewById(R.id.p_result_value);
		m_result_value                   = (TextView) mRootView.findViewById(R.id.m_result_value);
	
	}


	/**
	 * Stores the first side's five scores. The fields are set before any view check, so values
	 * that arrive before the views are bound are not lost.
	 */
	public void updateData(int vertical_amount,int vertical_face,int vertical_above,int vertical_form,int vertical_aboveface)
	{
		this.vertical_amount = vertical_amount;
		this.vertical_face = vertical_face;
		this.vertical_above = vertical_above;
		this.vertical_form = vertical_form;
		this.vertical_aboveface = vertical_aboveface;
		if(vertical_amount_tx!=null)
			vertical_amount_tx.setText(""+vertical_amount);
		if(vertical_face_tx!=null)
			vertical_face_tx.setText(""+vertical_face);
		if(vertical_above_tx!=null)
			vertical_above_tx.setText(""+vertical_above);
		if(vertical_form_tx!=null)
			vertical_form_tx.setText(""+vertical_form);
		if(vertical_aboveface_tx!=null)
			vertical_aboveface_tx.setText(""+vertical_aboveface);

		canCompare();
	}

	private void canCompare(){
		// mRsult totals the m_ side and objRsult the other side. objRsult is later shown in
		// p_result_value and mRsult in m_result_value.
		int mRsult = m_vertical_amount+m_vertical_face+m_vertical_above+m_vertical_form+m_vertical_aboveface;
		int objRsult = vertical_amount+vertical_face+vertical_above+vertical_form+vertical_aboveface;
		// A zero total means that side has not been supplied yet. No verdict is shown until both
		// updateData and updateDataM have delivered nonzero sums.
		if(mRsult ==0 || objRsult==0)
		{
			return;
		}

		if(objRsult==mRsult)
		{
			pkcontent = "祝贺%s，你和美女%s，打了个平手，加油哦。你可以试试其他美女哦~";
			updateData("平局!", objRsult+"", mRsult+"");
		}
		else if(objRsult> mRsult)
		{
			// A higher objRsult is a loss for the m_ side, whatever the margin.
			pkcontent = "%s，你很美，只是我们不够专业，You need cry，deer~ ";
			updateData("败局!", objRsult+"", mRsult+"");
		}
		else
		{
			// Here mRsult is the larger total. A margin under 10 is a small win: 47 against 40
			// gives 7, while 55 against 40 gives 15 and falls to the big-win branch.
			if((mRsult - objRsult)<10){
				pkcontent = "祝贺%s，你的美貌无与伦比，你已经小胜%s了，加油哦~";
				updateData("小胜!", objRsult+"", mRsult+"");
			}else{
				if( mRsult >  objRsult )
				{
					pkcontent = "祝贺%s，你的美貌无与伦比，%s是你的手下败将~";
					updateData("大胜!", objRsult+"", mRsult+"");
				}
			}
		}
	}

	/**
	 * Renders a verdict: text fills the placeholder in the pk_result string, and pv and mv are
	 * shown as given. A null result_value means initViews has not run, so the call is dropped and
	 * the verdict appears only when onActivityCreated calls canCompare again.
	 */
	public void updateData(String text,String pv,String mv)
	{
		if (result_value == null) {
			return;
		}
		String str = String.format(getActivity().getString(R.string.pk_result),text);
		result_value.setText(str);
		p_result_value.setText(pv);
		m_result_value.setText(mv);

	}

	/**
	 * Same as updateData(int...) but for the m_ side and its m_ views. Either call can come first,
	 * since canCompare waits for both totals.
	 */
	public void updateDataM(int vertical_amount,int vertical_face,int vertical_above,int vertical_form,int vertical_aboveface)
	{
		this.m_vertical_amount = vertical_amount;
		this.m_vertical_face = vertical_face;
		this.m_vertical_above = vertical_above;
		this.m_vertical_form = vertical_form;
		this.m_vertical_aboveface = vertical_aboveface;
		if(m_vertical_amount_tx!=null)
			m_vertical_amount_tx.setText(""+vertical_amount);
		if(m_vertical_face_tx!=null)
			m_vertical_face_tx.setText(""+vertical_face);
		if(m_vertical_above_tx!=null)
			m_vertical_above_tx.setText(""+vertical_above);
		if(m_vertical_form_tx!=null)
			m_vertical_form_tx.setText(""+vertical_form);
		if(m_vertical_aboveface_tx!=null)
			m_vertical_aboveface_tx.setText(""+vertical_aboveface);

		canCompare();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}
}
