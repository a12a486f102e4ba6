/*
 * Wraps an Android Dialog built from the immersivedialog layout. Its setters fill in the title,
 * message, icon, body and buttons before show is called. Each button setter stores its listener in
 * a field and attaches a click handler that reads that field at click time and then dismisses the
 * dialog. show copies the activity's system UI visibility onto the dialog window, so the dialog
 * keeps the activity's fullscreen state.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenex.itw.itwmj16.R;

public class ImmersiveDialog {
	
	public Dialog dialog = null;
	public DialogInterface.OnClickListener positiveListener = null;
	public DialogInterface.OnClickListener negativeListener = null;
	public DialogInterface.OnClickListener neutralListener = null;
	public Activity activity = null;  
	public View customView = null;
	
	@SuppressLint("InlinedApi")
	public ImmersiveDialog(Activity activity) {
		this.activity = activity; 
		dialog = new Dialog(activity, 0); 
		// The no-title feature must be requested before setContentView, which is why it comes
		// first.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.immersivedialog);
		
		android.view.Window dw = dialog.getWindow();

		if(dw != null){
			dw.getAttributes().windowAnimations = R.style.PauseDialogAnimation;	
		} 
	}
	
	public View getCustomView(){
		return customView;
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
	
	public void setCancelable(boolean flag){
		dialog.setCancelable(flag);
		dialog.setCanceledOnTouchOutside(flag);
	}
	
	public void setIconResource(int resourceId){
		ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
		// Clears any background so only the given image shows.
		icon.setBackgroundResource(0);
		icon.setImageResource(resourceId);
	}
	 
	public void setMessageResource(int textId){
		setMessage(activity.getString(textId));
	}

	public void setMessage(CharSequence text){
		TextView message = (TextView) dialog.findViewById(R.id.message);
		// Made visible here, so the message view appears once text is set.
		message.setVisibility(View.VISIBLE);
		message.setText(text);
	}
	
	/**
	 * Also installs a cancel listener that reports BUTTON_NEGATIVE, so back or outside-touch
	 * cancellation reaches the same listener as the button. The button dismisses rather than
	 * cancels, so its listener runs once per click.
	 */
	public void setNegativeButton(String txt, DialogInterface.OnClickListener l){
		negativeListener = l;
		Button btn = (Button) dialog.findViewById(R.id.negative);
		btn.setText(txt);
		btn.setVisibility(View.VISIBLE);
		
		btn.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				if(negativeListener != null){  
					negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
				dismiss();
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
			@Override
			public void onCancel(DialogInterface dialog) { 
				if(negativeListener != null){  
					negativeListener.onClick(ImmersiveDialog.this.dialog, DialogInterface.BUTTON_NEGATIVE);
				} 
			}
		});
	}
	
	public void setPositiveButton(String txt, DialogInterface.OnClickListener l){
		positiveListener = l;
		Button b = (Button) dialog.findViewById(R.id.positive);
		b.setText(txt);
		b.setVisibility(View.VISIBLE);

		b.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				if(positiveListener != null){  
					positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				} 
				dismiss();
			}
		});
	}
	
	public void setTitleResource(int textId){
		setTitle(activity.getString(textId));
	}

	public void setTitle(CharSequence text){
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(text);
	}
	
	/**
	 * Each call adds another child to the body frame without removing earlier ones, while
	 * customView keeps only the latest.
	 */
	public View setBody(View v){
		customView = v;
		FrameLayout body = (FrameLayout) dialog.findViewById(R.id.body);
		body.addView(v);
		body.setVisibility(View.VISIBLE);
		return v;
	}

	@SuppressLint("InlinedApi")
	public void show() {
	    Window window = dialog.getWindow();
	    if (window != null) {
	        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	        //noinspection deprecation
	        window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
	    }
	    dialog.show();
	    if (window != null) {
	        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	    }
	}
    
}
