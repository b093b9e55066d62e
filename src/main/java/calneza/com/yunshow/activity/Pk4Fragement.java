/*
 * Compares two sets of four integer width scores and shows which side wins. updateData fills the
 * first set and updateDataM the second, and each writes its numbers into any bound views and
 * re-runs canCompare. canCompare totals each set, waits until both totals are nonzero, then sets
 * pkcontent and fills the result views. Views exist only after onActivityCreated binds them, so
 * earlier calls just store their numbers.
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

public class Pk4Fragement extends BasicTrackFragment implements  View.OnClickListener{
	Activity mActivity;
	TextView result_value,p_result_value,m_result_value;
	RelativeLayout pre_btn_add_car;
	View mRootView;
	int  width_amount,width_zygoamount,width_head,width_zygomatic;
	
	TextView width_amount_tx,width_zygoamount_tx,width_head_tx,width_zygomatic_tx;
	int  m_width_amount,m_width_zygoamount,m_width_head,m_width_zygomatic;
	
	TextView m_width_amount_tx,m_width_zygoamount_tx,m_width_head_tx,m_width_zygomatic_tx;
	
	/**
	 * Template for the latest verdict, kept with its %s placeholders unfilled. It stays empty
	 * until a verdict is reached.
	 */
	public String pkcontent = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView =inflater.inflate(R.layout.fragement_mode_pk4, null);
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
	 * Looks up the views in the inflated root. Before this runs all view fields are null, so the
	 * update methods skip their setText calls.
	 */
	private void initViews() {
		width_amount_tx           = (TextView) mRootView.findViewById(R.id.width_amount_tx);
		width_head_tx             = (TextView) mRootView.findViewById(R.id.width_head_tx);
		width_zygoamount_tx       = (TextView) mRootView.findViewById(R.id.width_zygoamount_tx);
		width_zygomatic_tx        = (TextView) mRootView.findViewById(R.id.width_zygomatic_tx);
		
		m_width_amount_tx           = (TextView) mRootView.findViewById(R.id.m_width_amount_tx);
		m_width_head_tx             = (TextView) mRootView.findViewById(R.id.m_width_head_tx);
		m_width_zygoamount_tx       = (TextView) mRootView.findViewById(R.id.m_width_zygoamount_tx);
		m_width_zygomatic_tx        = (TextView) mRootView.findViewById(R.id.m_width_zygomatic_tx);
		
		result_value              = (TextView) mRootView.findViewById(R.id.result_value);
		p_result_value            = (TextView) mRootView.findViewById(R.id.p_result_value);
		m_result_value            = (TextView) mRootView.findViewById(R.id.m_result_value);
	}
	
	/**
	 * Parameter order is amount, zygomatic, zygoamount, head, which differs from the field
	 * declaration order, so callers must pass values in this order. Fields are stored first so
	 * that values sent before the views exist are kept.
	 */
	public void updateData(int width_amount,int width_zygomatic,int width_zygoamount,int width_head)
	{
		this.width_amount = width_amount;
		this.width_zygomatic = width_zygomatic;
		this.width_zygoamount = width_zygoamount;
		this.width_head = width_head;
		if(width_amount_tx!=null)
			width_amount_tx.setText(""+width_amount);
		if(width_zygomatic_tx!=null)
			width_zygomatic_tx.setText(""+width_zygomatic);
		if(width_zygoamount_tx!=null)
			width_zygoamount_tx.setText(""+width_zygoamount);
		if(width_head_tx!=null)
			width_head_tx.setText(""+width_head);
		
		canCompare();
	}
	
	/**
	 * Mirror of updateData for the m_ side, with the same parameter order. Each call re-runs the
	 * verdict, so whichever of the two calls comes last produces it.
	 */
	public void updateDataM(int width_amount,int width_zygomatic,int width_zygoamount,int width_head)
	{
		this.m_width_amount = width_amount;
		this.m_width_zygomatic = width_zygomatic;
		this.m_width_zygoamount = width_zygoamount;
		this.m_width_head = width_head;
		if(m_width_amount_tx!=null)
			m_width_amount_tx.setText(""+width_amount);
		if(m_width_zygomatic_tx!=null)
			m_width_zygomatic_tx.setText(""+width_zygomatic);
		if(m_width_zygoamount_tx!=null)
			m_width_zygoamount_tx.setText(""+width_zygoamount);
		if(m_width_head_tx!=null)
			m_width_head_tx.setText(""+width_head);
		canCompare();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	private void canCompare(){
		// mRsult sums the m_ side and objRsult the other. objRsult is shown as pv and mRsult as
		// mv.
		int mRsult = m_width_amount + m_width_zygomatic + m_width_zygoamount + m_width_head;
		int objRsult = width_amount+width_zygomatic+width_zygoamount+width_head;
		// A zero total on either side means that side has no data yet, so the verdict waits.
		if(mRsult ==0 || objRsult==0)
		{
			return;
		}
		
		if(objRsult==mRsult)
		{
			pkcontent = "祝贺%s ，你和美女%s，打了个平手，加油哦。你可以试试其他美女哦~";
			updateData("平局!", objRsult+"", mRsult+"");
		}
		else
		{
			// a small win needs a positive margin below 10
			if(mRsult > objRsult && (mRsult - objRsult)<10){
				pkcontent = "祝贺%s ，你的美貌无与伦比，你已经小胜%s了，加油哦~";
				updateData("小胜!", objRsult+"", mRsult+"");
			}else{
				// Reached when mRsult leads by 10 or more, or when objRsult is larger. For
				// example, 45 against 30 is a big win, while 25 against 30 drops to the loss
				// branch below.
				if( mRsult >  objRsult )
				{
					pkcontent = "祝贺%s ，你的美貌无与伦比，%s是你的手下败将~";
					updateData("大胜!", objRsult+"", mRsult+"");
				}
				else
				{
					if(objRsult > mRsult)
					{
						pkcontent = "%s ，你很美，只是我们不够专业，You need cry，deer~ ";
						updateData("败局!", objRsult+"", mRsult+"");
					}
				}
			}
		}
	}

	/**
	 * Fills pk_result with the verdict label and shows both totals. A null result_value means the
	 * views are not bound yet, so the call does nothing.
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
}
