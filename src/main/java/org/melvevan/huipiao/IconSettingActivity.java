/*
 * Lets the user reorder the app's icon list in a drag-and-drop grid and saves the new order. The
 * list comes from mApp.getIcons(). A long press or the mode text switches the grid into edit mode,
 * and any drag that moves an item sets orderChanged. A back press first only ends edit mode; a
 * later back press with a changed order writes the grid's items as JSON to the preference
 * "local.home.icon" and broadcasts "action.huipiao.icon.update" before closing.
 */
package org.melvevan.huipiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.askerov.dynamicgrid.CheeseDynamicAdapter;
import org.askerov.dynamicgrid.DynamicGridView;
import org.melvevan.huipiao.types.IconSetting;
import org.melvevan.huipiao.widget.FLActivity;

public class IconSettingActivity extends FLActivity {

    ImageButton backButton;
    TextView modeText;

    DynamicGridView gridView;
    /**
     * Stays true once any drag moves an item, even if the item is later dragged back to its old
     * place, so the save runs whenever a move happened.
     */
    private boolean orderChanged = false;//order has been changed or not

    private static final String CLASS_NAME = IconSettingActivity.class.getName();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_setting);

        linkUiVar();
        bindListener();
        ensureUi();
    }

    @Override
    public void linkUiVar()
    {
        gridView = (DynamicGridView)findViewById(R.id.dynamic_grid);

        backButton = (ImageButton) findViewById(R.id.navbar_back);
        modeText = (TextView) findViewById(R.id.btnMode);
    }

    @Override
    public void bindListener()
    {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed, so the navbar button and the system back key share
                // the same edit-mode and save logic.
                onBackPressed();
            }
        });

        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                orderChanged = true;
            }

        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Enters edit mode at the pressed item and sets the toggle label to 完成 to match;
                // returning true consumes the long click.
                gridView.startEditMode(position);
                modeText.setText("完成");
                return true;
            }
        });

        modeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode text both starts and stops edit mode, switching its label between 完成
                // and 排序.
                if (gridView.isEditMode())
                {
                    gridView.stopEditMode();
                    modeText.setText("排序");
                }
                else
                {
                    gridView.startEditMode();
                    modeText.setText("完成");
                }
            }
        });
    }

    public void ensureUi()
    {
        ArrayList<IconSetting> icons = mApp.getIcons();
        CheeseDynamicAdapter cheeseDynamicAdapter = new CheeseDynamicAdapter(this, icons, 4);
        gridView.setAdapter(cheeseDynamicAdapter);
    }

    @Override
    public void onBackPressed() {
        if (gridView.isEditMode())
        {
            gridView.stopEditMode();
            modeText.setText("排序");
        }
        else
        {
            // The preference is written before the broadcast goes out and before the activity
            // closes.
            if(orderChanged) {
                saveOrder();
                Intent intent = new Intent();
                intent.setAction("action.huipiao.icon.update");
                sendBroadcast(intent);
            }

            super.onBackPressed();
        }
    }

    public void saveOrder()
    {
        ArrayList<IconSetting> icons = new ArrayList<IconSetting>();
        // Items are read in the grid's current position order, which is the order the drags left
        // them in.
        for(int i = 0; i < gridView.getCount(); i ++)
        {
            icons.add((IconSetting)gridView.getItemAtPosition(i));
        }

        String json = new Gson().toJson(icons);
        // Gson turns the IconSetting list into a JSON array, which is stored as a single
        // preference string.
        mApp.setPreference("local.home.icon", json);
    }
}
