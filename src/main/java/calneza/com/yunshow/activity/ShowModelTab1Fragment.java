/*
 * Fragment that shows one integer face value in a single text view. onCreateView inflates the
 * layout, onActivityCreated binds the text view, and updateData then writes numbers into it.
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

public class ShowModelTab1Fragment extends BasicTrackFragment{
	View mRootView;
    Activity mActivity;
    TextView face_value_tx;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	     mRootView = inflater.inflate(R.layout.fragement_mode_tab1, null);
	     return mRootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	     super.onActivityCreated(savedInstanceState);
	     mActivity=getActivity();
	     initViews();
	} 
	
    private void initViews() {
    	face_value_tx=(TextView)mRootView.findViewById(R.id.face_value_tx);
    }
    
    public void updateData(int face_value){
    	// The view is bound only in onActivityCreated, so a value passed before then is dropped
    	// rather than saved; once bound, updateData(87) shows the text 87.
    	if(face_value_tx!=null){
    		face_value_tx.setText(""+face_value);
    	}
    }
      
}
