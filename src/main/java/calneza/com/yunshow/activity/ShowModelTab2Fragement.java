/*
 * Fragment that shows five integer measures, three proportions and two eye values, each in its own
 * text view. The layout is inflated in onCreateView, the text views are bound in
 * onActivityCreated, and updateData fills them in only after that binding has run.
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

public class ShowModelTab2Fragement extends BasicTrackFragment implements View.OnClickListener{
	View mRootView;
    Activity mActivity;
    RelativeLayout pre_btn_add_car;
    ImageButton btn_add_car;
    TextView up_proportion_tx,bottom_proportion_tx,middle_proportion_tx,intra_eye_tx,extra_eye_tx;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	     // Inflated with no parent, so the fragment's container adds the returned root view
	     // itself.
	     mRootView = inflater.inflate(R.layout.fragement_mode_tab2, null);
	     return mRootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	     super.onActivityCreated(savedInstanceState);
	     mActivity=getActivity();
	     initViews();
	} 
	
    private void initViews() {
    	up_proportion_tx=(TextView)mRootView.findViewById(R.id.up_proportion_tx);
    	bottom_proportion_tx=(TextView)mRootView.findViewById(R.id.bottom_proportion_tx);
    	middle_proportion_tx=(TextView)mRootView.findViewById(R.id.middle_proportion_tx);
    	intra_eye_tx=(TextView)mRootView.findViewById(R.id.intra_eye_tx);
    	extra_eye_tx=(TextView)mRootView.findViewById(R.id.extra_eye_tx);
    }
    
    /**
     * All five parameters are int and come in an order different from the lookups in initViews, so
     * swapped arguments still compile but show up in the wrong boxes; a value such as -3 is shown
     * as the text -3.
     */
    public void updateData(int bottom_proportion,int extra_eye,int intra_eye,int middle_proportion,int up_proportion){
    	// Each field stays null until onActivityCreated runs, so values passed earlier are
    	// discarded, not kept for later.
    	if(bottom_proportion_tx!=null){
    		bottom_proportion_tx.setText(""+bottom_proportion);
    	}
    	if(extra_eye_tx!=null){
    		extra_eye_tx.setText(""+extra_eye);
    	}
    	if(intra_eye_tx!=null){
    		intra_eye_tx.setText(""+intra_eye);
    	}
    	if(middle_proportion_tx!=null){
    		middle_proportion_tx.setText(""+middle_proportion);
    	}
    	if(up_proportion_tx!=null){
    		up_proportion_tx.setText(""+up_proportion);
    	}
    	
    }
    
	@Override
	public void onClick(View v) {
	}
      
}
