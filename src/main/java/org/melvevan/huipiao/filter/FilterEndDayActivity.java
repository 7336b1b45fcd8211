/*
 * Presents six day buttons as a single-choice group and closes on back. The choice is held only in
 * selectedButton and in each button's selected state; the back handler finishes without sending it
 * anywhere.
 */
package org.melvevan.huipiao.filter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.widget.FLActivity;

public class FilterEndDayActivity extends FLActivity {

	public ImageButton backButton;
	public Button dayButton1;
	public Button dayButton2;
	public Button dayButton3;
	public Button dayButton4;
	public Button dayButton5;
	public Button dayButton6;
	/**
	 * Button last tapped, or null until the first tap. The shared listener uses it to clear the
	 * old selection before marking the new one.
	 */
	public Button selectedButton;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = getLocalClassName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_end_day);
        linkUiVar();
        bindListener();
        ensureUi();
    }
	
	@Override
	public void linkUiVar() {
		backButton = (ImageButton) findViewById(R.id.navbar_back);
		dayButton1 = (Button) findViewById(R.id.button1);
		dayButton2 = (Button) findViewById(R.id.button2);
		dayButton3 = (Button) findViewById(R.id.button3);
		dayButton4 = (Button) findViewById(R.id.button4);
		dayButton5 = (Button) findViewById(R.id.button5);
		dayButton6 = (Button) findViewById(R.id.button6);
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
		
		// Only one day button can be selected at a time
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the button that is already selected unselects it and then reselects it,
				// so it stays selected; no tap clears the choice.
				if ( selectedButton != null ) {
					selectedButton.setSelected(false);
				}
				selectedButton = (Button) v;
				selectedButton.setSelected(true);
			}
		};
		
		// All six buttons share one listener instance, which keeps selectedButton consistent
		// across them.
		dayButton1.setOnClickListener(listener);
		dayButton2.setOnClickListener(listener);
		dayButton3.setOnClickListener(listener);
		dayButton4.setOnClickListener(listener);
		dayButton5.setOnClickListener(listener);
		dayButton6.setOnClickListener(listener);
	}
	
}
