/*
 * Shows a failure screen for one bill: ensureUi writes the "billid" string from the launching
 * Intent's extras into the number text, and the back button closes the activity. onCreate looks up
 * the views before binding the listener and filling the text, since both steps use those fields.
 */
package org.melvevan.huipiao;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.melvevan.huipiao.widget.FLActivity;

public class FailureActivity extends FLActivity {
    //返回按钮
    ImageButton backButton;
    //编号
    TextView numberText;
    //说明
    TextView failureText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = this.getLocalClassName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failure);

        linkUiVar();
        bindListener();
        ensureUi();
    }

    public void bindListener()
    {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FailureActivity.this.finish();
            }
        });
    }

    public void ensureUi()
    {
        Bundle bundle = getIntent().getExtras();
        String billid = bundle.getString("billid");
        numberText.setText(billid);
    }


    public void linkUiVar()
    {
        backButton     = (ImageButton) findViewById(R.id.navbar_back);
        numberText     = (TextView)findViewById(R.id.number);
        failureText    = (TextView)findViewById(R.id.fialure);
    }
}
