/*
 * Fragment that shows four integer width measures, each in its own text view. onCreateView
 * inflates the layout, onActivityCreated binds the views, and updateData writes the numbers after
 * that binding.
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

public class ShowModelTab4Fragement extends BasicTrackFragment implements View.OnClickListener{
	View mRootView;
    Activity mActivity;
    RelativeLayout pre_btn_add_car;
    TextView width_amount_tx,width_zygomatic_tx,width_zygoamount_tx,width_head_tx;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	     // Inflated with no parent, so the fragment's container adds the returned root view
	     // itself.
	     mRootView = inflater.inflate(R.layout.fragement_mode_tab4, null);
	     return mRootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	     super.onActivityCreated(savedInstanceState);
	     mActivity=getActivity();
	     initViews();
	} 
	
    private void initViews() {
    	width_amount_tx=(TextView)mRootView.findViewById(R.id.width_amount_tx);
    	width_head_tx=(TextView)mRootView.findViewById(R.id.width_head_tx);
    	width_zygoamount_tx=(TextView)mRootView.findViewById(R.id.width_zygoamount_tx);
    	width_zygomatic_tx=(TextView)mRootView.findViewById(R.id.width_zygomatic_tx);
    }
    
    /**
     * All four parameters are int in the order amount, zygomatic, zygoamount, head, so swapped
     * arguments still compile but land in the wrong boxes; 95 is shown as the text 95.
     */
    public void updateData(int width_amount,int width_zygomatic,int width_zygoamount,int width_head){
    	// The views are bound only in onActivityCreated, so a call made before then is silently
    	// dropped.
    	if(width_amount_tx!=null){
    		width_amount_tx.setText(""+width_amount);
    	}
    	if(width_zygomatic_tx!=null){
    		width_zygomatic_tx.setText(""+width_zygomatic);
    	}
    	if(width_zygoamount_tx!=null){
    		width_zygoamount_tx.setText(""+width_zygoamount);
    	}
    	if(width_head_tx!=null){
    		width_head_tx.setText(""+width_head);
    	}
    }
    
	@Override
	public void onClick(View v) {
	}
      
}
