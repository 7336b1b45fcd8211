/*
 * Shows the static charge page from activity_charge. The back button finishing the activity is its
 * only behavior, and ensureUi has nothing to set up.
 */
package org.melvevan.huipiao;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import org.melvevan.huipiao.widget.FLActivity;

public class ChargeActivity extends FLActivity {

	public ImageButton backButton;

	public void onCreate(Bundle savedInstanceState) {

		TAG = getLocalClassName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);
		
		linkUiVar();
		bindListener();
		ensureUi();
	}
	
	public void bindListener(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void linkUiVar(){
		backButton = (ImageButton) findViewById(R.id.navbar_back);
	}

	public void ensureUi(){
		//UI界面初始化部分
	}

}
