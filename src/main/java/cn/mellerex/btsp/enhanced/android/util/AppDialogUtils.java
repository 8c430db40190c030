/*
 * Holds two view-holder classes that look up the child views of a dialog layout once by resource
 * id and keep them in fields, so callers can read and update them later without repeated lookups.
 * Both holders turn off the marker and thumb of the circular progress bar as soon as it is found,
 * so callers get a bar with those two parts already disabled.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;

import com.cndatacom.framework.widget.HoloCircularProgressBar;

public class AppDialogUtils {

	/**
	 * Caches the title, name, percent, size, two tip and two option views; content must contain a
	 * view with the circularProgressBar id, because its setters are called right after the lookup.
	 */
	static class ViewHolder {
		TextView titleTxt;
		TextView nameTxt;
		TextView precentTxt;
		TextView sizeTxt;
		TextView tip1Txt;
		TextView tip2Txt;
		TextView opt1Txt;
		TextView opt2Txt;
		HoloCircularProgressBar circularProgressBar;	

		public ViewHolder(View content) {
			titleTxt = (TextView) content.findViewById(R.id.titleTxt);
			nameTxt = (TextView) content.findViewById(R.id.nameTxt);
			precentTxt = (TextView) content.findViewById(R.id.precentTxt);
			sizeTxt = (TextView) content.findViewById(R.id.sizeTxt);			
			tip1Txt = (TextView) content.findViewById(R.id.tip1Txt);
			tip2Txt = (TextView) content.findViewById(R.id.tip2Txt);
			opt1Txt = (TextView) content.findViewById(R.id.opt1Txt);
			opt2Txt = (TextView) content.findViewById(R.id.opt2Txt);
			circularProgressBar = (HoloCircularProgressBar) content.findViewById(R.id.circularProgressBar);
			// findViewById returns null for an id that is missing from content, so an absent
			// progress bar fails here rather than later.
			circularProgressBar.setMarkerEnabled(false);
			circularProgressBar.setThumbEnabled(false);
		}
    };
    
    /**
     * Works like ViewHolder but adds a third option view, the number list and the progress-bar
     * container; any other missing id just leaves its field null.
     */
    static class RecoverViewHolder {
    	TextView precentTxt;
		TextView sizeTxt;
		TextView titleTxt;
		TextView tip1Txt;
		TextView nameTxt;
		TextView tip2Txt;
		TextView opt1Txt;
		TextView opt2Txt;
		TextView opt3Txt;		
		// 号码列表
		ListView numberList;
		// 进度条布局
		View procceBarLayout;
		HoloCircularProgressBar circularProgressBar;
		public RecoverViewHolder(View content) {
			precentTxt = (TextView) content.findViewById(R.id.precentTxt);
			sizeTxt = (TextView) content.findViewById(R.id.sizeTxt);
			titleTxt = (TextView) content.findViewById(R.id.titleTxt);
			tip1Txt = (TextView) content.findViewById(R.id.tip1Txt);
			nameTxt = (TextView) content.findViewById(R.id.nameTxt);
			tip2Txt = (TextView) content.findViewById(R.id.tip2Txt);
			opt1Txt = (TextView) content.findViewById(R.id.opt1Txt);		
			opt2Txt = (TextView) content.findViewById(R.id.opt2Txt);
			opt3Txt = (TextView) content.findViewById(R.id.opt3Txt);
			// The list and the progress container are found by the lv_ ids rather than the names
			// of their fields.
			numberList = (ListView) content.findViewById(R.id.lv_list);
			procceBarLayout = content.findViewById(R.id.lv_process_bar);
			circularProgressBar = (HoloCircularProgressBar) content.findViewById(R.id.circularProgressBar);
			circularProgressBar.setMarkerEnabled(false);
			circularProgressBar.setThumbEnabled(false);
		}
    };
}
