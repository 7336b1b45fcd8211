/*
 * Lets the user pick one of two amount buttons as a single-choice group and closes on the back
 * button. The choice is held only in selectedButton and in the buttons' selected state; the back
 * handler finishes without passing it anywhere.
 */
package org.melvevan.huipiao.filter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.widget.FLActivity;

public class FilterAmountActivity extends FLActivity {

	public ImageButton backButton;
	public Button amountButton1;
	public Button amountButton2;
	/**
	 * Button currently marked selected, or null before the first tap; the shared listener reads it
	 * to unselect the previous one.
	 */
	public Button selectedButton;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = getLocalClassName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_amount);
        linkUiVar();
        bindListener();
        ensureUi();
    }
	
	@Override
	public void linkUiVar() {
		backButton = (ImageButton) findViewById(R.id.navbar_back);
		amountButton1 = (Button) findViewById(R.id.button1);
		amountButton2 = (Button) findViewById(R.id.button2);
	}

	@Override
	public void ensureUi() {
		
	}

	@Override
	public void bindListener() {
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Only one amount button can be selected at a time
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Null only on the first tap, when there is nothing to unselect.
				if ( selectedButton != null ) {
					selectedButton.setSelected(false);
				}
				selectedButton = (Button) v;
				selectedButton.setSelected(true);
			}
		};
		
		amountButton1.setOnClickListener(listener);
		amountButton2.setOnClickListener(listener);
	}
	
}
