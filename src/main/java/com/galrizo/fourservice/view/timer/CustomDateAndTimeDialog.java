/*
 * Builds a themed dialog with two tappable from and to text fields, a hint showing a day limit for
 * queries, and confirm and cancel buttons. The nested Builder stores texts and DialogInterface
 * listeners through chained setters. Its create() inflates R.layout.date_time_dialog, sizes the
 * window from SysModel's screen size, and wires each listener that was set so it receives the new
 * dialog and a which-code. After create(), setFromText and setToText change the shown fields. The
 * static instance lets closeInstance dismiss the latest dialog from anywhere.
 */
package com.galrizo.fourservice.view.timer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.appengine.sys.SysModel;

public class CustomDateAndTimeDialog extends Dialog{

	/**
	 * Which-codes passed to the from and to listeners; they differ from the -1 and -2 that the
	 * confirm and cancel buttons pass, so one shared listener can tell all four apart.
	 */
	public static final int BUTTONFROM=1;
  public static final int BUTTONTO=2;
  public Context context;
  /**
   * Holds the last dialog made by the first two constructors; create() uses the themed one, so
   * each create() call replaces it.
   */
  public static CustomDateAndTimeDialog instance;
  //自定义对话框关闭方法
  public static void closeInstance(){ 
    try{ 
      if(instance!=null) instance.dismiss(); 
    }catch (Exception e){ 
      e.printStackTrace(); 
    }
 } 	
	  public CustomDateAndTimeDialog(Context context) {
	        super(context);
	        this.context = context;
	        instance =this;
	    }

	    public CustomDateAndTimeDialog(Context context, int theme) {
	        super(context, theme);
	        this.context = context;
	        instance =this;
	    }

	    /**
	     * Unlike the other two constructors, this one leaves instance unchanged, so closeInstance
	     * cannot reach a dialog built here.
	     */
	    public CustomDateAndTimeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
	        super(context, cancelable, cancelListener);
	        this.context = context;
	    }

		 @Override
		  public boolean onKeyDown(int keyCode, KeyEvent event) {
		   return super.onKeyDown(keyCode, event);
		  }
		
		
		
	/**
	 * Setters only record values; create() reads them all at once, so setters called after
	 * create() do not change a dialog already built.
	 */
	public static class Builder {
		 private Context context;
	        private String title;
	        private String message;
	        private String positiveButtonText;
	        private String fromText;
	        private String toText;
	        
	        OnClickListener positiveButtonClickListener;  //left
	        OnClickListener negativeButtonClickListener;   //right
	        OnClickListener fromButtonClickListener;   //From Text
	        OnClickListener toButtonClickListener;   //To Text
	 
	         /**
	          * These defaults are replaced at once by SysModel.width and SysModel.height in the
	          * constructor, and create() may raise height further.
	          */
	         public int width=220,height=400;
	        
	        /**
	         * The from and to fields of the most recent create() call; null until create() runs.
	         */
	        public TextView from,to;

	        
	        public Builder(Context context) {
	            this.context = context;
	            this.width=SysModel.width;
	            this.height=SysModel.height;
	            System.out.println("height"+height);
	        }

	        /**
	         * Set the Dialog message from String
	         * @param message
	         * @return
	         */
	        public Builder setMessage(String message) {
	            this.message = message;
	            return this;
	        }
	        public Builder setHitMessage(String message) {
	            return this;
	        }
	        /**
	         * Set the Dialog message from resource
	         * @param message
	         * @return
	         */
	        public Builder setMessage(int message) {
	            this.message = context.getText(message).toString();
	            return this;
	        }

	        /**
	         * Set the Dialog title from resource
	         * @param title
	         * @return
	         */
	        public Builder setTitle(int title) {
	            this.title = context.getText(title).toString();
	            return this;
	        }

	        /**
	         * Set the Dialog title from String
	         * @param title
	         * @return
	         */
	        public Builder setTitle(String title) {
	            this.title = title;
	            return this;
	        }

	        /**
	         * Set the positive button resource and it's listener
	         * @param positiveButtonText
	         * @return
	         */
	        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
	            this.positiveButtonText = context.getText(positiveButtonText).toString();
	            this.positiveButtonClickListener = listener;
	            return this;
	        }

	        /**
	         * Set the positive button text and it's listener
	         * @param positiveButtonText
	         * @return
	         */
	        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
	            this.positiveButtonText = positiveButtonText;
	            this.positiveButtonClickListener = listener;
	            return this;
	        }
	        
	        /**
	         * Set the Negative button listener; the text resource is ignored
	         * @param negativeButtonText
	         * @return
	         */
	        
	        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
	           
	            this.negativeButtonClickListener = listener;
	            return this;
	        }
	        /**
	         * Set the Negative button listener
	         * @param listener
	         * @return
	         */
	        
	        public Builder setNegativeButton( OnClickListener listener) {
	           
	            this.negativeButtonClickListener = listener;
	            return this;
	        }

	        
	        
	        public Builder setFromTextButton(String fromText, OnClickListener l) {
	            this.fromText =fromText;
	            this.fromButtonClickListener = l;
	            return this;
	        }
	 
	        
	        
	        
	        /**
	         *   设置按钮事件
	         *  
	         */
	        
	        public Builder setToTextButton(String toText, OnClickListener l) {
	            this.toText = toText;
	            this.toButtonClickListener = l;
	            return this;
	        }
	
	        
	        /**
	         * Works only after create(), since to is null before it; it edits the field of the
	         * latest created dialog.
	         */
	        public void setToText(String Text){
	        	
	        	this.to.setText(Text);
	        }
	        
	        public void setFromText(String Text){
	        	
	        	this.from.setText(Text);
	        	
	        }
	        
	        /**
	         * Create the custom dialog
	         */
	        
	        CustomDateAndTimeDialog dialog;
	        
	        
	        /**
	         * Builds a fresh dialog on each call: sizes the window, inflates the layout, fills the
	         * title, hint and from and to texts, then attaches click handlers only for listeners
	         * that were set.
	         */
	        public CustomDateAndTimeDialog create() {
	        	// Heights under 600 are replaced: from an Activity, by the display height minus 30
	        	// (an 800 pixel display gives 770); from any other context, by 600. Width is left
	        	// as set.
	        	if(height<600){
	        	  if(context instanceof Activity ){
	        		  this.height = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight()-30;
	        	  }else{
	        		  this.height = 600;
	        	  }
	        	}
	            LayoutInflater inflater = (LayoutInflater) context
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           
	           // Each create() call builds a new dialog. The click handlers use the dialog built
	           // by the same call.
	           final CustomDateAndTimeDialog dialog = new CustomDateAndTimeDialog(context, R.style.dialogStyle);
	           this.dialog = dialog;
	           
	           // Window size is applied here before the content is added, and applied again at the
	           // end.
	           WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
	           params.width=width;
	           params.height=height; 
	           dialog.getWindow().setAttributes(params);
	           
	           View layout = inflater.inflate(R.layout.date_time_dialog, null);
	            
	            dialog.addContentView(layout,
	                    new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
	            
	            // set the dialog title =自定义标题
	            ((TextView) layout.findViewById(R.id.title)).setText(title);
	            
	           TextView textif= ((TextView) layout.findViewById(R.id.tipinfo));
	            int intervaleofday;
	            // The day limit comes from the intervaleofday string resource; if it is missing or
	            // not a whole number, the hint falls back to 3 days.
	            try{
	             intervaleofday=Integer.parseInt(context.getString(R.string.intervaleofday));
	            }catch(Exception e){e.printStackTrace(); intervaleofday=3;}
	            textif.setText("提示:您的查询请不要超过"+intervaleofday+"天");
	            // Stored on the builder so setFromText and setToText can change them after
	            // create(); a later create() call points them at the new dialog's fields.
	            this.from=((TextView) layout.findViewById(R.id.from));
	            this.to=((TextView) layout.findViewById(R.id.to));

	            this.from.setText(fromText);
	            this.to.setText(toText);
	            
	            if(fromButtonClickListener!=null){
	            	from.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The listener gets the dialog and BUTTONFROM.
							fromButtonClickListener.onClick(dialog, BUTTONFROM);						
						}
					});
	            }
	            if(toButtonClickListener!=null){
	            	
	            	to.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							toButtonClickListener.onClick(dialog, BUTTONTO);
							
						}
					});
	            }
	            
	            // With no confirm text the button is hidden and any confirm listener is ignored;
	            // with text but no listener it shows but does nothing on tap. Its listener
	            // receives -1, the value of DialogInterface.BUTTON_POSITIVE.
	            if (positiveButtonText != null) {
	                ((Button) layout.findViewById(R.id.positiveButton))
	                        .setText(positiveButtonText);
	                if (positiveButtonClickListener != null) {
	                    ((Button) layout.findViewById(R.id.positiveButton))
	                            .setOnClickListener(new View.OnClickListener() {
	                                public void onClick(View v) {
	                                    positiveButtonClickListener.onClick(dialog, -1);
	                                }
	                            });
	                }
	            } else {
	                // if no confirm button just set the visibility to GONE
	                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
	            }
	            // The cancel button stays visible either way; its listener receives -2, the value
	            // of DialogInterface.BUTTON_NEGATIVE. Neither button dismisses the dialog by
	            // itself, so a listener that wants it closed must do so.
	            if (negativeButtonClickListener != null) {
	                layout.findViewById(R.id.negativeButton)
	                        .setOnClickListener(new View.OnClickListener() {
	                            public void onClick(View v) {
	                                negativeButtonClickListener.onClick(dialog, -2);
	                            }
	                        });
	            }
	        	  // Sets the same layout as content, then resizes the window to width by height;
	        	  // the dialog is returned without being shown.
	        	  dialog.setContentView(layout);    
	              dialog.getWindow().setLayout(width, height);
	              return dialog;
	        }
	    }
}
