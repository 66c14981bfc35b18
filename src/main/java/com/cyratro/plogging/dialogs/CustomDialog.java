/*
 * Builds and holds one non-cancelable AlertDialog at a time from custom layouts, using a
 * transparent-background style. Each create method inflates a layout, fills its TextViews from
 * resource ids or strings, attaches the caller's click listeners, and passes the view to
 * createDialog, which replaces mDialog. show and dismiss then act on whichever dialog was created
 * last. The buttons are plain TextViews with the caller's listeners, so the dialog never closes
 * itself; the caller must call dismiss(). The back key cannot close it either.
 */
package com.cyratro.plogging.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyratro.plogging.R;

public class CustomDialog {
	
	/**
	 * Overwritten by every create call, so a dialog created earlier is no longer reachable through
	 * show or dismiss.
	 */
	private AlertDialog mDialog;
	
	private View inflaterView(Context context, int layoutID){
		LayoutInflater mLI = LayoutInflater.from(context);				
		// With a null root, the layout-specific attributes on the layout's root element are not
		// applied.
		return mLI.inflate(layoutID, null);
	}
	
	private void createDialog(AlertDialog.Builder builder, View view,
			boolean isCancelable) {
		// Every create method passes false, so only an explicit dismiss() closes the dialog.
		builder.setCancelable(isCancelable);
		builder.setView(view);
		
		mDialog = builder.create();
	}
	
	public void createOneMessageOneButtonDialog(Context context, 
			int MessageId, int ConfirmButtonId, 
			View.OnClickListener ConfirmEvent){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.transparentBackgroundDialog);
		
		View view = inflaterView(context, R.layout.dialog_one_message_one_button);
				
		TextView Message = (TextView) view.findViewById(R.id.message);
		TextView ConfirmButton = (TextView) view.findViewById(R.id.confirm_button);
		
		Message.setText(MessageId);
		ConfirmButton.setText(ConfirmButtonId);
				
		ConfirmButton.setOnClickListener(ConfirmEvent);
		
		createDialog(builder, view, false);
	}

	/**
	 * The title is a resource id but the message is raw text, so messages built at run time can be
	 * shown.
	 */
	public void createMultiMessageOneButtonDialog(Context context, int TitleId, 
			String ErrorMessageStr, int ConfirmButtonId,
			View.OnClickListener ConfirmEvent){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.transparentBackgroundDialog);
		
		View view = inflaterView(context, R.layout.dialog_title_message_button);
				
		TextView Title = (TextView) view.findViewById(R.id.title);
		TextView Message = (TextView) view.findViewById(R.id.message);
		TextView ConfirmButton = (TextView) view.findViewById(R.id.confirm_button);
		
		Title.setText(TitleId);
		Message.setText(ErrorMessageStr);
		ConfirmButton.setText(ConfirmButtonId);
		
		ConfirmButton.setOnClickListener(ConfirmEvent);
		
		createDialog(builder, view, false);
	}

	/**
	 * Shares the two-button layout with createOneMessageTwoButtonDialog, but forces the title
	 * visible and gives the message a plain color background instead of the top-rounded shape.
	 */
	public void createTitleMessageStringButtonDialog(Context context, int titleId, 
			String messageStr, int confirmBtnId, int rejectBtnId,
			View.OnClickListener confirmEvent, View.OnClickListener rejectEvent){
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.transparentBackgroundDialog);
		
		View view = inflaterView(context, R.layout.dialog_one_message_two_button);
				
		TextView Title = (TextView) view.findViewById(R.id.title);
		TextView Message = (TextView) view.findViewById(R.id.message);
		TextView ConfirmButton = (TextView) view.findViewById(R.id.confirm_button);
		TextView RejectButton = (TextView) view.findViewById(R.id.reject_button);
		
		Title.setVisibility(View.VISIBLE);
		Title.setText(titleId);
		
		Message.setText(messageStr);
		Message.setBackgroundResource(R.color.background_0);
		
		ConfirmButton.setText(confirmBtnId);
		ConfirmButton.setOnClickListener(confirmEvent);
		
		RejectButton.setText(rejectBtnId);
		RejectButton.setOnClickListener(rejectEvent);
		
		createDialog(builder, view, false);
	}

	/**
	 * messageId goes to setText(int), so it must be a string resource id and not text.
	 */
	public void createTitleMessageButtonDialog(Context context, int titleId, 
			int messageId, int button1Id,
			View.OnClickListener button1Event){
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.transparentBackgroundDialog);
		
		View view = inflaterView(context, R.layout.dialog_title_message_button);
		
		TextView Title = (TextView) view.findViewById(R.id.title);
		TextView Message = (TextView) view.findViewById(R.id.message);
		TextView ConfirmButton = (TextView) view.findViewById(R.id.confirm_button);
		
		Title.setText(titleId);
		Message.setText(messageId);
		ConfirmButton.setText(button1Id);
		
		ConfirmButton.setOnClickListener(button1Event);
		
		createDialog(builder, view, false);
	}

	public void createOneMessageTwoButtonDialog(Context context, int messageId, 
			int confirmBtnId, int rejectBtnId,
			View.OnClickListener confirmEvent, View.OnClickListener rejectEvent){
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.transparentBackgroundDialog);
		
		View view = inflaterView(context, R.layout.dialog_one_message_two_button);
				
		TextView Message = (TextView) view.findViewById(R.id.message);
		TextView ConfirmButton = (TextView) view.findViewById(R.id.confirm_button);
		TextView RejectButton = (TextView) view.findViewById(R.id.reject_button);
		
		TextView Title = (TextView) view.findViewById(R.id.title);
		// With no title, the message sits at the top of the layout and gets the top-rounded
		// drawable.
		Title.setVisibility(View.GONE);
		
		Message.setText(messageId);
        Message.setBackgroundResource(R.drawable.top_rounded_corner_shape);
		
		ConfirmButton.setText(confirmBtnId);
		ConfirmButton.setOnClickListener(confirmEvent);
		
		RejectButton.setText(rejectBtnId);
		RejectButton.setOnClickListener(rejectEvent);
		
		createDialog(builder, view, false);
	}

	public void createWaitingMessageDialog(Context context, int messageId){
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.transparentBackgroundDialog);
		
		View view = inflaterView(context, R.layout.dialog_waiting);
		
		// A zero or negative id leaves the text that the waiting layout defines.
		if(messageId > 0){
			TextView Message = (TextView) view.findViewById(R.id.message);
			
			// Only this one string gets the smaller size, 13 sp by setTextSize(float).
			if(messageId == R.string.saved_successfully){
				Message.setTextSize(13);
			}
			
			Message.setText(messageId);
		}
		
		createDialog(builder, view, false);
	}

	
	public void show(){
		// Does nothing if no create method has run yet, and avoids showing a dialog that is
		// already visible.
		if(mDialog != null && !mDialog.isShowing()){
			mDialog.show();
		}
	}

	public void dismiss(){
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
}
