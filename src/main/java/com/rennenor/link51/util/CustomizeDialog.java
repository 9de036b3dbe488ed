package com.rennenor.link51.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.rennenor.link51.R;

/**
 * Dialog with no title bar whose layout comes from the fullscreen resource.
 */
public class CustomizeDialog extends Dialog implements View.OnClickListener{	
	Button okButton; 
	public CustomizeDialog(Context context) {
		super(context);
		/** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** Design the dialog in fullscreen.xml file */
		setContentView(R.layout.fullscreen);
		okButton = (Button) findViewById(R.id.close_button);
		okButton.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// Only the ok button (the layout's close button) dismisses.
		if (v == okButton) {
			dismiss();	
		}		
	}
}
