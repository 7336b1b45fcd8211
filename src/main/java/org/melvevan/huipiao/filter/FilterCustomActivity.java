/*
 * Shows the FilterType entries passed in by the caller and, on leaving, broadcasts either the
 * entry at selectedIndex or an empty FilterType, tagged with the caller's action and page. The
 * list comes from the launching intent as a parcelable array, falls back to an empty list, and is
 * handed to FilterCustomList for display. The back handler sends something only when selectedIndex
 * is in range, while the clear button always sends.
 */
package org.melvevan.huipiao.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.list.FilterCustomList;
import org.melvevan.huipiao.types.FilterType;
import org.melvevan.huipiao.widget.FLActivity;

public class FilterCustomActivity extends FLActivity {

	public ImageButton backButton;
	public Button clearAllButton;
	public PullToRefreshListView listView;
	
	public int action = 0;
	public int page = 0;
	public ArrayList<FilterType> customItems = null;
	/**
	 * Position in customItems of the chosen entry; -1 means none. The back handler treats any
	 * out-of-range value the same way.
	 */
	public int selectedIndex = -1;
	public FilterType selectedItem = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = getLocalClassName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_custom);
        Intent intent = getIntent();
        if ( intent.hasExtra("intent.melvevan.filter.action") ) {
        	action = intent.getIntExtra("intent.melvevan.filter.action", 0);
        }
        if ( intent.hasExtra("intent.melvevan.filter.page") ) {
        	page = intent.getIntExtra("intent.melvevan.filter.page", 0);
        }
        if ( intent.hasExtra("intent.melvevan.filter.customarray") ) {
        	customItems = intent.getParcelableArrayListExtra("intent.melvevan.filter.customarray");
        }
        // Guarantees a non-null list both for the list view and for the size check in the back
        // handler, whether the extra was missing or held null.
        if ( customItems == null ) {
        	customItems = new ArrayList<FilterType>();
        }
        linkUiVar();
        bindListener();
        ensureUi();
    }
	
	@Override
	public void linkUiVar() {
		backButton = (ImageButton) findViewById(R.id.navbar_back);
		listView = (PullToRefreshListView) findViewById(R.id.listViewFilter);
		clearAllButton = (Button) findViewById(R.id.btnClearAll);
	}

	@Override
	public void ensureUi() {
		// The list object is not kept; it receives the same customItems reference that the back
		// handler indexes into.
		new FilterCustomList(listView, mActivity, customItems);
	}

	@Override
	public void bindListener() {
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: with 3 items, index 2 sends item 2, while the initial -1 or any index
				// of 3 or more sends nothing. The screen closes either way.
				if ( selectedIndex >= 0 && selectedIndex < customItems.size() ) {
					selectedItem = customItems.get(selectedIndex);
		        	Intent intent = new Intent().setAction("broadcast.smartbarm.filter");
		        	intent.putExtra("intent.melvevan.filter.action", action);
		        	intent.putExtra("intent.melvevan.filter.page", page);
		        	intent.putExtra("intent.melvevan.filter.custom.value", selectedItem);
		        	sendBroadcast(intent);
				}
				finish();
			}
		});
		
		// Sends an empty filter to clear all custom filters
		clearAllButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FilterType emptyItem = new FilterType();
				Intent intent = new Intent().setAction("broadcast.smartbarm.filter");
	        	intent.putExtra("intent.melvevan.filter.action", action);
	        	intent.putExtra("intent.melvevan.filter.page", page);
	        	intent.putExtra("intent.melvevan.filter.custom.value", emptyItem);
	        	sendBroadcast(intent);
				finish();
			}
		});
	}
	
}
