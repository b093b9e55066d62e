/*
 * Fragment that shows five integer vertical measures, each in its own text view. onCreateView
 * inflates the layout, onActivityCreated binds the views, and updateData writes the numbers
 * afterwards.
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

public class ShowModelTab3Fragement extends BasicTrackFragment implements View.OnClickListener{
	View mRootView;
    Activity mActivity;
    RelativeLayout pre_btn_add_car;
    TextView vertical_aboveface_tx,vertical_amount_tx,vertical_above_tx,vertical_form_tx,vertical_face_tx;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	     // Inflated with no parent, so the fragment's container adds the returned root view
	     // itself.
	     mRootView = inflater.inflate(R.layout.fragement_mode_tab3, null);
	     return mRootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	     super.onActivityCreated(savedInstanceState);
	     mActivity=getActivity();
	     initViews();
	} 
	
    private void initViews() {
    	vertical_aboveface_tx=(TextView)mRootView.findViewById(R.id.vertical_aboveface_tx);
    	vertical_amount_tx=(TextView)mRootView.findViewById(R.id.vertical_amount_tx);
    	vertical_form_tx=(TextView)mRootView.findViewById(R.id.vertical_form_tx);
    	vertical_above_tx=(TextView)mRootView.findViewById(R.id.vertical_above_tx);
    	vertical_face_tx=(TextView)mRootView.findViewById(R.id.vertical_face_tx);   	
    }
    
    /**
     * All five parameters are int and their order differs from the lookups in initViews, so a
     * caller that swaps two still compiles but fills the wrong boxes; each number is written in
     * decimal, so 120 becomes the text 120.
     */
    public void updateData(int vertical_amount,int vertical_face,int vertical_above,int vertical_form,int vertical_aboveface){
    	// Every field is null until onActivityCreated has bound it, so a call made earlier writes
    	// nothing and the value is lost.
    	if(vertical_amount_tx!=null){
    		vertical_amount_tx.setText(""+vertical_amount);
    	}
    	if(vertical_face_tx!=null){
    		vertical_face_tx.setText(""+vertical_face);
    	}
    	if(vertical_above_tx!=null){
    		vertical_above_tx.setText(""+vertical_above);
    	}
    	if(vertical_form_tx!=null){
    		vertical_form_tx.setText(""+vertical_form);
    	}
    	if(vertical_aboveface_tx!=null){
    		vertical_aboveface_tx.setText(""+vertical_aboveface);
    	}
    	
    }
    
	@Override
	public void onClick(View v) {
	}
      
}
