/*
 * Reads a bill number from the search field and rejects it when it is empty or shorter than 16
 * characters after trimming. Accepted text is recorded under "local.history" through FlagUtils,
 * using the app preferences.
 */
package org.melvevan.huipiao;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.melvevan.huipiao.utils.FlagUtils;
import org.melvevan.huipiao.widget.FLActivity;

public class SearchActivity extends FLActivity{
	
	public String searchText="";
	public EditText searchInput;
	public Button searchButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = this.getLocalClassName();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_bill);
		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public void linkUiVar() {
		searchInput = (EditText)findViewById(R.id.search);
		searchButton = (Button)findViewById(R.id.search_sub);
	}

	@Override
	public void bindListener() {
		searchButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				searchText = searchInput.getText().toString();
				
				// For example, "  123456789012345 " trims to 15 characters and is rejected.
				// Accepted input is stored untrimmed.
				if(searchText.trim().length() == 0){
					showMessage("请输入要查询的票号");
					return;
				}else if(searchText.trim().length() < 16){
					showMessage("票号输入有误");
					return;
				}
				
				// Storing the entry is the only action taken for a valid search.
				FlagUtils.putFlags("local.history", searchText, mApp.getPref());
			}
			
		});
	}

	@Override
	public void ensureUi() {
		
	}

}
