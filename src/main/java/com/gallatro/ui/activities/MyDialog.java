/*
 * Shows a dialog pinned to the top centre of the screen with a prompt that has one coloured span,
 * and passes its button press and checkbox changes to one registered callback. The constructor
 * builds the views and wires both listeners. setDialogCallback must be called before the user can
 * press the button or toggle the checkbox, because both listeners call the callback directly.
 */
package com.gallatro.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gallatro.ui.R;
import com.gallatro.utils.StringUtils;

public class MyDialog
{
		Context context;	
		Dialog dialog;
		Button sure;
		CheckBox checkBox;
		Dialogcallback dialogcallback;				
		TextView txt_hello=null;
		/**
		 * Character offsets into the filtered prompt text. The end offset is exclusive, so
		 * characters 5 to 8 get the colour.
		 */
		private int start=5,end=9;
		
		public  MyDialog(Context con )
		{
			context=con;
			dialog=new Dialog(context , R.style.mydialogstyle);
			dialog.setContentView(R.layout.exits_);			
			dialog.getWindow().setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
			sure=(Button) dialog.findViewById(R.id.exitBtn11);
			checkBox=(CheckBox) dialog.findViewById(R.id.check_yes_no);
			txt_hello=(TextView) dialog.findViewById(R.id.txt_hello);
			String strs=StringUtils.StringFilter("该页面可以上下滑动，欣赏图片回答问题赚积分，积分可兑换奖品及话费");
			SpannableStringBuilder style=new SpannableStringBuilder(strs);
			// Both offsets must lie within the filtered string, or setSpan throws.
			// SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take the colour too.
			style.setSpan(new ForegroundColorSpan(Color.argb(255, 53, 161, 226)),start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			txt_hello.setText(style);
			
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
				   // The callback gets an empty string, then the dialog is dismissed.
				   dialogcallback.dialogdo("");
				   dismiss();
				}
			});
			
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Both branches forward the same flag, so the callback sees every change,
					// checked or unchecked.
					if(isChecked)
					{
						dialogcallback.getBool(isChecked);
					}
					else
					{
						dialogcallback.getBool(isChecked);
					}
				}
			});
		}

	
	 public void setDialogCallback(Dialogcallback dialogcallback)
	 {
	  this.dialogcallback=dialogcallback;
	 }
	 public void shows()
	 {
		 dialog.show();
	 }
	 public void hide()
	 {
		 dialog.hide();
	 }
	 public void dismiss()
	 {
		 dialog.dismiss();
	 }
	 public interface Dialogcallback
	 {
	  public void dialogdo(String str);
	  public void getBool(boolean isBool);
	 }

}
