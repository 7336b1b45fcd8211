/*
 * Reads a bill attribute and a bill type from two pairs of radio buttons and, when the back button
 * is pressed, sends them as a broadcast together with the caller's action and page. The action and
 * page extras from the launching intent are echoed back unchanged, or as 0 when absent.
 */
package org.melvevan.huipiao.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.widget.FLActivity;

public class FilterBillTypeActivity extends FLActivity {

	public ImageButton backButton;
	public RadioButton attrRadio1;
	public RadioButton attrRadio2;
	public RadioButton typeRadio1;
	public RadioButton typeRadio2;
	
	public int action = 0;
	public int page = 0;
	/**
	 * 0 means no choice; 1 or 2 is the first or second radio of its pair. Both fields are set only
	 * in the back handler.
	 */
	public int billType = 0;
	public int billAttr = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = getLocalClassName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_bill_type);
        Intent intent = getIntent();
        if ( intent.hasExtra("intent.melvevan.filter.action") ) {
        	action = intent.getIntExtra("intent.melvevan.filter.action", 0);
        }
        if ( intent.hasExtra("intent.melvevan.filter.page") ) {
        	page = intent.getIntExtra("intent.melvevan.filter.page", 0);
        }
        linkUiVar();
        bindListener();
        ensureUi();
    }
	
	@Override
	public void linkUiVar() {
		backButton = (ImageButton) findViewById(R.id.navbar_back);
		attrRadio1 = (RadioButton) findViewById(R.id.radio11);
		attrRadio2 = (RadioButton) findViewById(R.id.radio12);
		typeRadio1 = (RadioButton) findViewById(R.id.radio21);
		typeRadio2 = (RadioButton) findViewById(R.id.radio22);
	}

	@Override
	public void ensureUi() {
		
	}

	@Override
	public void bindListener() {
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A value is set only when exactly one radio of the pair is checked. With none or
				// both checked, the field keeps its previous value, which is 0 on a fresh screen.
				if ( attrRadio1.isChecked() && !attrRadio2.isChecked() ) {
					billAttr = 1;
				} else if ( !attrRadio1.isChecked() && attrRadio2.isChecked() ) {
					billAttr = 2;
				}
				if ( typeRadio1.isChecked() && !typeRadio2.isChecked() ) {
					billType = 1;
				} else if ( !typeRadio1.isChecked() && typeRadio2.isChecked() ) {
					billType = 2;
				}
				
				// Sent as a broadcast rather than as an activity result, so every receiver
				// registered for this action gets the four extras; the screen then finishes.
				Intent intent = new Intent().setAction("broadcast.smartbarm.filter");
				intent.putExtra("intent.melvevan.filter.action", action);
				intent.putExtra("intent.melvevan.filter.page", page);
				intent.putExtra("intent.melvevan.filter.billattr", billAttr);
				intent.putExtra("intent.melvevan.filter.billtype", billType);
				sendBroadcast(intent);
				
				finish();
			}
		});
	}
	
}
