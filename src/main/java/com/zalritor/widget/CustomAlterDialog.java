/*
 * A dialog that shows a custom layout with a title, a message and a single button. The title and
 * message can be set, and a null or empty value keeps the layout's own text. The button dismisses
 * the dialog first and then runs the optional callback.
 */
package com.zalritor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ms.R;

public class CustomAlterDialog extends Dialog
{
	public TextView messageView;
	public TextView titleView;
	public TextView button;
	public View.OnClickListener callback = null;
	public CustomAlterDialog(Context context)
	{
		// With no theme given, the dialog uses the MyDialog style resource.
		super(context, R.style.MyDialog);
		this.initView(context);
	}
	public CustomAlterDialog(Context context, int theme)
	{
		super(context, theme);
		this.initView(context);
	}
	public final void initView(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_custom_layout , null);
		this.titleView = (TextView) view.findViewById(R.id.dialog_title);
		this.messageView = (TextView) view.findViewById(R.id.dialog_message);
		this.button = (TextView) view.findViewById(R.id.btn);
		this.button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The dialog is already dismissed by the time the callback runs.
				CustomAlterDialog.this.dismiss();
				if (CustomAlterDialog.this.callback!=null) 
				{
					// The callback receives the button view, not the dialog itself.
					CustomAlterDialog.this.callback.onClick(CustomAlterDialog.this.button);	
				}		
			}
		});
		this.setContentView(view);
	}
	public void setCallback(View.OnClickListener callback)
	{
		this.callback = callback;
	}
	public void setMyMessage(String message)
	{
		// A null or empty message is ignored rather than clearing the text.
		if (message!=null&&!message.equals("")) 
		{
			this.messageView.setText(message);
		}	
	}
	public void setMyTitle(String title)
	{
		if (title!=null&&!title.equals("")) 
		{
			this.titleView.setText(title);
		}	
	}
}
