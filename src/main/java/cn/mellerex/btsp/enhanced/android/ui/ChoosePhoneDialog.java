/*
 * Dialog that shows a contact's name and up to four numbers: two mobiles, an office phone and a
 * home phone. The user can call any shown number or send an SMS to either mobile, and each action
 * dismisses the dialog. Each constructor stores its model, runs the matching init overload to
 * inflate adapter_choiceoffi and wire the rows, then passes the window attributes to
 * DialogUtils.setParams. Rows whose number is null or empty are hidden. setProperty separately
 * sets the window animation and sizes the window to 70% of stored dimensions.
 */
package cn.mellerex.btsp.enhanced.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.dao.DbUtil;
import cn.mellerex.btsp.enhanced.android.model.CommonContactModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

public class ChoosePhoneDialog extends Dialog {
	/**
	 * Call targets for the four rows. Only rows 1 and 2 also have SMS targets, txtsendmobile1 and
	 * txtsendmobile2.
	 */
	private LinearLayout callmobile1,callmobile2,callmobile3,callmobile4;
	private LinearLayout layoutmobile1,layoutmobile2,layoutmobile3,layoutmobile4;
	private TextView tillte,txtmobile1,txtmobile2,txtmobile3,txtmobile4;
	private LinearLayout txtsendmobile1,txtsendmobile2;
	
	/**
	 * Assigned only in setProperty and null until then.
	 */
	private Window window = null; 
	/**
	 * Set only by the ContactsModel constructor and read by call. It stays null for a dialog built
	 * from a CommonContactModel.
	 */
	private ContactsModel contact;
	private CommonContactModel commonContact;
	private NameNumberPair contact_local;
	
	private Context mContext;
	public ChoosePhoneDialog(Context context, int theme, CommonContactModel cm) {
		super(context, theme);
		mContext = context;
		commonContact = cm;
        init(cm);
        // Runs after init, so the window already has its content. setProperty is not called here.
        DialogUtils.setParams(context, getWindow().getAttributes());
	 }

	public ChoosePhoneDialog(Context context, int theme, ContactsModel cm) {
		super(context, theme);
		mContext = context;
		contact = cm;
        init(cm);
        DialogUtils.setParams(context, getWindow().getAttributes());
	 }
	
	private void init(ContactsModel cm){
		// Must come before setContentView, because Android accepts window feature requests only
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adapter_choiceoffi);
        tillte = (TextView)findViewById(R.id.name);
        txtmobile1 = (TextView)findViewById(R.id.txtmobile1);
        txtmobile2 = (TextView)findViewById(R.id.txtmobile2);
        txtmobile3 = (TextView)findViewById(R.id.txtmobile3);
        txtmobile4 = (TextView)findViewById(R.id.txtmobile4);
        layoutmobile1 = (LinearLayout)findViewById(R.id.layoutmobile1);
        layoutmobile2 = (LinearLayout)findViewById(R.id.layoutmobile2);
        layoutmobile3 = (LinearLayout)findViewById(R.id.layoutmobile3);
        layoutmobile4 = (LinearLayout)findViewById(R.id.layoutmobile4);
        
        callmobile1 = (LinearLayout)findViewById(R.id.callmobile1);
        callmobile2 = (LinearLayout)findViewById(R.id.callmobile2);
        callmobile3 = (LinearLayout)findViewById(R.id.callmobile3);
        callmobile4 = (LinearLayout)findViewById(R.id.callmobile4);
        
        txtsendmobile1 = (LinearLayout)findViewById(R.id.txtsendmobile1);
        txtsendmobile2 = (LinearLayout)findViewById(R.id.txtsendmobile2);
        
        // Every row below follows one pattern: if the number is non-empty the row is shown and its
        // listeners are set, otherwise it is set to GONE and takes no space.
        tillte.setText(cm.getName());
        // For example, a getMobile1() of null or "" (length 0) fails this check, so row 1 is
        // removed and gets no listeners.
        if(cm.getMobile1()!=null && cm.getMobile1().length()>0){
        	layoutmobile1.setVisibility(View.VISIBLE);
        	txtmobile1.setText( cm.getMobile1());
        	callmobile1.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v){
        			// The getter is called again at click time, so the number dialed is the
        			// model's current value, not a copy taken when the dialog was built.
        			call(cm.getMobile1()); 
        		}
        	});
        	txtsendmobile1.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v){
        			sms(cm.getMobile1());
        		}
        	});
        }else{
        	layoutmobile1.setVisibility(View.GONE);
        }
        if(cm.getMobile2()!=null && cm.getMobile2().length()>0){
        	layoutmobile2.setVisibility(View.VISIBLE);
        	txtmobile2.setText( cm.getMobile2());
        	callmobile2.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v){
        			call(cm.getMobile2());
        		}
        	});
        	txtsendmobile2.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v){
        			sms(cm.getMobile2());
        		}
        	});
        }else{
        	layoutmobile2.setVisibility(View.GONE);
        }
        // Office and home rows get only a call listener; no SMS action is wired for them.
        if(cm.getOfficePhone()!=null && cm.getOfficePhone().length()>0){
        	layoutmobile3.setVisibility(View.VISIBLE);
        	txtmobile3.setText( cm.getOfficePhone());
        	callmobile3.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v){
        			call(cm.getOfficePhone());
        		}
        	});
        }else{
        	layoutmobile3.setVisibility(View.GONE);
        }
        if(cm.getHomePhone()!=null && cm.getHomePhone().length()>0){
        	layoutmobile4.setVisibility(View.VISIBLE);
        	txtmobile4.setText( cm.getHomePhone());
        	callmobile4.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v){
        			call(cm.getHomePhone());
        		}
        	});
        }else{
        	layoutmobile4.setVisibility(View.GONE);
        }
	}

	/**
	 * Same steps as the ContactsModel overload, reading the same getters from a
	 * CommonContactModel.
	 */
	private void init(CommonContactModel cm){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adapter_choiceoffi);
        tillte = (TextView)findViewById(R.id.name);
        txtmobile1 = (TextView)findViewById(R.id.txtmobile1);
        txtmobile2 = (TextView)findViewById(R.id.txtmobile2);
        txtmobile3 = (TextView)findViewById(R.id.txtmobile3);
        txtmobile4 = (TextView)findViewById(R.id.txtmobile4);
        layoutmobile1 = (LinearLayout)findViewById(R.id.layoutmobile1);
        layoutmobile2 = (LinearLayout)findViewById(R.id.layoutmobile2);
        layoutmobile3 = (LinearLayout)findViewById(R.id.layoutmobile3);
        layoutmobile4 = (LinearLayout)findViewById(R.id.layoutmobile4);
        
        callmobile1 = (LinearLayout)findViewById(R.id.callmobile1);
        callmobile2 = (LinearLayout)findViewById(R.id.callmobile2);
        callmobile3 = (LinearLayout)findViewById(R.id.callmobile3);
        callmobile4 = (LinearLayout)findViewById(R.id.callmobile4);
        
        txtsendmobile1 = (LinearLayout)findViewById(R.id.txtsendmobile1);
        txtsendmobile2 = (LinearLayout)findViewById(R.id.txtsendmobile2);
        
        tillte.setText(cm.getName());
        if(cm.getMobile1()!=null && cm.getMobile1().length()>0){
        	layoutmobile1.setVisibility(View.VISIBLE);
        	txtmobile1.setText( cm.getMobile1());
        	callmobile1.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v){
        			call(cm.getMobile1()); 
        		}
        	});
        	txtsendmobile1.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v){
        			sms(cm.getMobile1());
        		}
        	});
        }else{
        	layoutmobile1.setVisibility(View.GONE);
        }
        if(cm.getMobile2()!=null && cm.getMobile2().length()>0){
        	layoutmobile2.setVisibility(View.VISIBLE);
        	txtmobile2.setText( cm.getMobile2());
        	callmobile2.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v){
        			call(cm.getMobile2());
        		}
        	});
        	txtsendmobile2.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v){
        			sms(cm.getMobile2());
        		}
        	});
        }else{
        	layoutmobile2.setVisibility(View.GONE);
        }
        if(cm.getOfficePhone()!=null && cm.getOfficePhone().length()>0){
        	layoutmobile3.setVisibility(View.VISIBLE);
        	txtmobile3.setText( cm.getOfficePhone());
        	callmobile3.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v){
        			call(cm.getOfficePhone());
        		}
        	});
        }else{
        	layoutmobile3.setVisibility(View.GONE);
        }
        if(cm.getHomePhone()!=null && cm.getHomePhone().length()>0){
        	layoutmobile4.setVisibility(View.VISIBLE);
        	txtmobile4.setText( cm.getHomePhone());
        	callmobile4.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v){
        			call(cm.getHomePhone());
        		}
        	});
        }else{
        	layoutmobile4.setVisibility(View.GONE);
        }
	}

	 protected void sms(String number) {
	    	// Passes the number and a fixed label to AppUtils.sendSmsWithBody, then closes the
	    	// dialog.
	    	AppUtils.sendSmsWithBody(getContext(),number,null, "单位通讯录列表");
	    	this.dismiss();
	 } 
	 protected void call(String number) {
		 // Passes the ContactsModel field to DbUtil.countOftenContact before dialing the tapped
		 // row's number through AppUtils, then dismisses.
		 DbUtil.countOftenContact(mContext, contact);
		 AppUtils.callPhone(getContext(),number,"单位通讯录列表");
		 this.dismiss();
	 } 
	    
	    /**
	     * Neither constructor calls this. It writes x, y, width, height and alpha, so when called
	     * after construction these values replace any set earlier.
	     */
	    public void setProperty(){
	    window = getWindow(); 
	    window.setWindowAnimations(R.style.anim_dialog_style);
	    WindowManager.LayoutParams wl = window.getAttributes();
	    wl.x = 0;
	    wl.y = 0;
	    // Uses 70% of the height and width read from SharedPreferencesUtils, truncated by the int
	    // cast. For example, 1920 gives 1344 and 1001 gives 700 (700.7 truncated).
	    wl.height = (int)((SharedPreferencesUtils.getInstance(mContext).getHeight()) * 0.7);
	    wl.width  = (int)((SharedPreferencesUtils.getInstance(mContext).getWid()) * 0.7);
	    wl.alpha = 1.0f;
	    window.setAttributes(wl);
	    }
}
