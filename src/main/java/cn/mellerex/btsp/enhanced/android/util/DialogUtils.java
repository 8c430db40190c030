/*
 * Builds the app's custom-styled dialogs from layout resources and wires up their buttons,
 * returning most of them unshown so the caller decides when to call show(). Text-entry dialogs
 * check the input in their own click listeners and report the result through UICallBack, passing
 * one of the public key strings as the first argument. Choice dialogs instead hand each
 * caller-supplied DialogOnClickListener the dialog through setDialog before attaching it to a row
 * or button, and they hide rows that get no listener. setParams sizes a dialog window to 80% of
 * the screen width and is used by the requesting, loading and toast dialogs. toastDialog,
 * showSafeTipDialog and showOptTipDialog show their dialogs themselves, and toastDialog also
 * dismisses its own after two seconds.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;

public class DialogUtils {
	/**
	 * Not used by the text-entry dialogs built here. Each of those dialogs keeps its own views in
	 * local variables that its click and text listeners capture.
	 */
	static EditText vContent;
	static TextView vCount;
	/**
	 * Key strings passed as the first argument of UICallBack.callBack, so one callback can tell
	 * which dialog produced the text: the mood dialog sends COMFIRM_MOOD and the nickname dialog
	 * sends INDEX_NICK_NAME.
	 */
	public static String COMFIRM_MOOD = "COMFIRM_MOOD";// 确定心情
	public static String INDEX_NICK_NAME = "INDEX_NICK_NAME";// 通讯录修改自己的昵称

	/**
	 * createClusterDialog reports CREATE_CLUSTER and editClusterDialog reports EDIT_CLUSTER; both
	 * pass 1 as the second argument, followed by the entered name.
	 */
	public static String CREATE_CLUSTER = "CREATE_CLUSTER";// 创建群组
	public static String EDIT_CLUSTER = "EDIT_CLUSTER";// 编辑群组

	/**
	 * 正在请求对话框
	 */
	public static Dialog createRequestingDialog(Context context, String message) {
		// Blocking progress dialog returned unshown. Neither a touch outside nor the back key
		// cancels it, so the caller must keep the returned reference and dismiss it once the work
		// ends.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		View content = LayoutInflater.from(context).inflate(R.layout.dialog_requesting, null);
		TextView messageTxt = (TextView) content.findViewById(R.id.messageTxt);
		messageTxt.setText(message);
		dialog.setContentView(content);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// 设置宽度
		setParams(context, dialog.getWindow().getAttributes());
		/* 拦截后退事件 */
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes the first back event (repeat count 0). Held-key repeats and all other
				// keys return false and go to the default handling, which cannot cancel the dialog
				// because setCancelable(false) was applied above.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
		return dialog;
	}

	/**
	 * 创建加载对话框
	 */
	public static Dialog createLoadingDialog(Context context) {
		// Same construction as createRequestingDialog, with a fixed loading message in place of a
		// caller-supplied one; the same back-key interception applies, so this dialog also needs
		// an explicit dismiss.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		View content = LayoutInflater.from(context).inflate(R.layout.dialog_requesting, null);
		TextView messageTxt = (TextView) content.findViewById(R.id.messageTxt);
		messageTxt.setText("数据加载中...");
		dialog.setContentView(content);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// 设置宽度
		setParams(context, dialog.getWindow().getAttributes());
		/* 拦截后退事件 */
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
		return dialog;
	}

	/**
	 * 提示框
	 */
	public static Dialog toastDialog(Context context, String message) {
		// Any exception while building or showing is printed and turned into a null return, so
		// callers must handle null. One example is a context that is not an Activity, which fails
		// the casts in setParams.
		try {
			final Dialog dialog = new Dialog(context, R.style.custom_dialog);
			View content = LayoutInflater.from(context).inflate(R.layout.dialog_toast, null);
			TextView messageTxt = (TextView) content.findViewById(R.id.messageTxt);
			messageTxt.setText(message);
			dialog.setContentView(content);
			// 设置宽度
			setParams(context, dialog.getWindow().getAttributes());
			// Shown before the dismissal is scheduled, so the two-second countdown starts from the
			// moment the dialog appears.
			dialog.show();

			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one, normally the main thread. The runnable dismisses after 2000 ms even if
			// the user has already closed the dialog.
			new Handler().postDelayed(new Runnable() { // 等待两秒后关闭窗口
						@Override
						public void run() {
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					}, 2000);

			return dialog;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 修改群名称
	 */
	public static Dialog editClusterDialog(final Context context, String title,
			final UICallBack callBack) {
		// Edit-name dialog returned unshown. The confirm button only validates and calls back and
		// never dismisses, so the dialog stays open until its owner dismisses the returned
		// reference or the user presses cancel.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);

		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_create_cluster,
				null);
		dialog.setContentView(contentView);

		final EditText vContent = (EditText) contentView.findViewById(R.id.et_name);
		TextView vTitle = (TextView) contentView.findViewById(R.id.title);
		vTitle.setText(title);
		View confirmBtn = contentView.findViewById(R.id.confirmTxt_mood);
		View cancelBtn = contentView.findViewById(R.id.cancelTxt_mood);

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field shows a two-second toast dialog and sends nothing. Any non-empty
				// text, including text made only of spaces, is passed through unchanged, because
				// TextUtils.isEmpty checks only the length.
				if (TextUtils.isEmpty(vContent.getText().toString())) {
					DialogUtils.toastDialog(context, "请输入群组的名称。");
				} else {
					callBack.callBack(EDIT_CLUSTER, 1, vContent.getText().toString());
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * 创建群组
	 */
	public static Dialog createClusterDialog(final Context context, String title,
			final UICallBack callBack) {
		// Same flow and layout as editClusterDialog, differing only in the CREATE_CLUSTER key it
		// reports; confirm also leaves this dialog open.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);

		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_create_cluster,
				null);
		dialog.setContentView(contentView);

		final EditText vContent = (EditText) contentView.findViewById(R.id.et_name);
		TextView vTitle = (TextView) contentView.findViewById(R.id.title);
		vTitle.setText(title);
		View confirmBtn = contentView.findViewById(R.id.confirmTxt_mood);
		View cancelBtn = contentView.findViewById(R.id.cancelTxt_mood);

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(vContent.getText().toString())) {
					DialogUtils.toastDialog(context, "请输入群组的名称。");
				} else {
					callBack.callBack(CREATE_CLUSTER, 1, vContent.getText().toString());
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * 通讯录-更改昵称
	 */
	public static Dialog createIndexNickNameDialog(final Context context, String title,
			String mood, final UICallBack callBack) {
		// Nickname dialog capped at 15 characters. mood must not be null, because its length sets
		// the cursor and the initial counter before any listener runs.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);

		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_mine_mood, null);
		dialog.setContentView(contentView);
		TextView vTitle = (TextView) contentView.findViewById(R.id.title);
		vTitle.setText(title);
		final EditText vContent = (EditText) contentView.findViewById(R.id.et_mood);
		final TextView vCount = (TextView) contentView.findViewById(R.id.tv_count);
		vContent.setText(mood);
		// Places the cursor after the preset text; for example, a 4-character nickname puts the
		// cursor at index 4 and the counter reads 4/15.
		vContent.setSelection(mood.length());
		vCount.setText(mood.length() + "/15");
		View confirmBtn = contentView.findViewById(R.id.confirmTxt_mood);
		View cancelBtn = contentView.findViewById(R.id.cancelTxt_mood);

		// Refreshes the counter after every edit. Nothing in this listener stops typing at the
		// limit, so the text can pass 15 characters, and the confirm check below is what enforces
		// the cap.
		vContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				vCount.setText(s.length() + "/15");
			}
		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A 16-character name shows the toast and keeps the dialog open. Fifteen
				// characters or fewer, including empty text, dismisses the dialog first and then
				// calls back with INDEX_NICK_NAME, code 1 and the text.
				if (vContent.getText().toString().length() > 15) {
					toastDialog(context, "最多只能输入15个字哦");
				} else {
					dialog.dismiss();
					callBack.callBack(INDEX_NICK_NAME, 1, vContent.getText().toString());
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * 设置心情
	 */
	public static Dialog createMoodDialog(final Context context, String title, String mood,
			final UICallBack callBack) {
		// Mood dialog on the same layout as the nickname dialog, but with a 30-character limit.
		// mood must not be null, since its length is read immediately for the cursor and the
		// counter.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);

		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_mine_mood, null);
		dialog.setContentView(contentView);
		final EditText vContent = (EditText) contentView.findViewById(R.id.et_mood);
		final TextView vCount = (TextView) contentView.findViewById(R.id.tv_count);
		vContent.setText(mood);
		vContent.setSelection(mood.length());
		// Initial counter: an empty mood gives 0/30, and a 12-character mood gives 12/30.
		vCount.setText(mood.length() + "/30");
		View confirmBtn = contentView.findViewById(R.id.confirmTxt_mood);
		View cancelBtn = contentView.findViewById(R.id.cancelTxt_mood);

		vContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				vCount.setText(s.length() + "/30");
			}
		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A length above 30 shows the toast and leaves the dialog open. Otherwise the
				// dialog is dismissed before the callback receives COMFIRM_MOOD, code 1 and the
				// text.
				if (vContent.getText().toString().length() > 30) {
					toastDialog(context, "最多只能输入30个字哦");
				} else {
					dialog.dismiss();
					callBack.callBack(COMFIRM_MOOD, 1, vContent.getText().toString());
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * 创建设置状态对话框
	 */
	public static Dialog createStatusDialog(Context context, String title, int position,
			View.OnClickListener... onClickListeners) {
		// Status picker with five rows in the order normal, busy, trip, vacation, metting. The
		// caller's listeners are attached to the row layouts, not to the check boxes, and they get
		// no reference to the dialog, so the caller must dismiss it itself.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);

		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_mine_status, null);
		dialog.setContentView(contentView);

		TextView titleTxt = (TextView) contentView.findViewById(R.id.titleTxt);
		titleTxt.setText(title);

		View vLayoutNormal = contentView.findViewById(R.id.layout_normal);
		CheckBox vCheckBoxNormal = (CheckBox) contentView.findViewById(R.id.cb_normal);

		View vLayoutBusy = contentView.findViewById(R.id.layout_busy);
		CheckBox vCheckBoxBusy = (CheckBox) contentView.findViewById(R.id.cb_busy);

		View vLayoutTrip = contentView.findViewById(R.id.layout_trip);
		CheckBox vCheckBoxTrip = (CheckBox) contentView.findViewById(R.id.cb_trip);

		View vLayoutVacation = contentView.findViewById(R.id.layout_vacation);
		CheckBox vCheckBoxVacation = (CheckBox) contentView.findViewById(R.id.cb_vacation);

		View vLayoutMetting = contentView.findViewById(R.id.layout_metting);
		CheckBox vCheckBoxMetting = (CheckBox) contentView.findViewById(R.id.cb_metting);

		if (onClickListeners != null && onClickListeners.length < 5) {
			L.e("mcm", "onClickListeners dangerous!");
		}
		// Listeners are taken by position: index 0 goes to the normal row through index 4 for the
		// metting row, so the array needs five entries in that order.
		vLayoutNormal.setOnClickListener(onClickListeners[0]);
		vLayoutBusy.setOnClickListener(onClickListeners[1]);
		vLayoutTrip.setOnClickListener(onClickListeners[2]);
		vLayoutVacation.setOnClickListener(onClickListeners[3]);
		vLayoutMetting.setOnClickListener(onClickListeners[4]);

		// All boxes are cleared first, so at most the one matching position is checked; any value
		// outside 0 to 4 leaves every box unchecked.
		vCheckBoxNormal.setChecked(false);
		vCheckBoxBusy.setChecked(false);
		vCheckBoxTrip.setChecked(false);
		vCheckBoxVacation.setChecked(false);
		vCheckBoxMetting.setChecked(false);
		switch (position) {
		case 0:
			vCheckBoxNormal.setChecked(true);
			break;
		case 1:
			vCheckBoxBusy.setChecked(true);
			break;
		case 2:
			vCheckBoxTrip.setChecked(true);
			break;
		case 3:
			vCheckBoxVacation.setChecked(true);
			break;
		case 4:
			vCheckBoxMetting.setChecked(true);
			break;
		default:
			break;
		}

		return dialog;
	}

	/**
	 * 创建确认取消对话框
	 */
	public static Dialog createConfirmAndCanelDialog(Context context, String title, String content,
			DialogOnClickListener... onClickListeners) {
		// Two-button dialog whose buttons follow the listener count. No listener hides both
		// buttons, one shows only confirm, two or more show both, and any listeners past the
		// second are ignored.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);

		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_cancel,
				null);
		dialog.setContentView(contentView);

		TextView titleTxt = (TextView) contentView.findViewById(R.id.titleTxt);
		titleTxt.setText(title);
		TextView contentTxt = (TextView) contentView.findViewById(R.id.contentTxt);
		contentTxt.setText(content);
		View confirmBtn = contentView.findViewById(R.id.confirmTxt);
		View cancelBtn = contentView.findViewById(R.id.cancelTxt);

		if (onClickListeners != null && onClickListeners.length > 0) {
			// setDialog runs before the listener is attached, so the listener already holds this
			// dialog by the time any click can reach it.
			onClickListeners[0].setDialog(dialog);
			confirmBtn.setOnClickListener(onClickListeners[0]);
			confirmBtn.setVisibility(View.VISIBLE);
		} else {
			confirmBtn.setVisibility(View.GONE);
		}
		if (onClickListeners != null && onClickListeners.length > 1) {
			onClickListeners[1].setDialog(dialog);
			cancelBtn.setOnClickListener(onClickListeners[1]);
			cancelBtn.setVisibility(View.VISIBLE);
		} else {
			cancelBtn.setVisibility(View.GONE);
		}

		return dialog;
	}

	/**
	 * 创建选择对话框
	 */
	@SuppressLint("ResourceAsColor")
	public static Dialog createSelectDialogMiddle(Context context, String title, String content1,
			boolean canDo1, String content2, boolean canDo2, DialogOnClickListener... onClickListeners) {
		// Two-choice dialog. canDo1 and canDo2 only change the option's text color to gray; the
		// listener is still attached regardless of the flag, so a grayed row keeps reacting to
		// clicks.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_delete_history_middle, null);
		dialog.setContentView(contentView);

		TextView titleTxt = (TextView) contentView.findViewById(R.id.titleTxt);
		titleTxt.setText(title);
		TextView contentTxt1 = (TextView) contentView.findViewById(R.id.tx_select_one);
		TextView contentTxt2 = (TextView) contentView.findViewById(R.id.tx_select_two);

		// Content strings go through Html.fromHtml, so any markup in them renders as styled text,
		// and a literal < or & must be escaped to show as written.
		contentTxt1.setText(Html.fromHtml(content1));
		contentTxt2.setText(Html.fromHtml(content2));

		if (!canDo1) {
			contentTxt1.setTextColor(context.getResources().getColor(R.color.gray));
		}
		if (!canDo2) {
			contentTxt2.setTextColor(context.getResources().getColor(R.color.gray));
		}

		View selectOne = contentView.findViewById(R.id.layout_select_one);
		View selectTwo = contentView.findViewById(R.id.layout_select_two);

		// Rows without a matching listener are hidden; for example, passing one listener shows
		// only the first row and hides the second.
		if (onClickListeners != null && onClickListeners.length > 0) {
			onClickListeners[0].setDialog(dialog);
			selectOne.setOnClickListener(onClickListeners[0]);
			selectOne.setVisibility(View.VISIBLE);
		} else {
			selectOne.setVisibility(View.GONE);
		}

		if (onClickListeners != null && onClickListeners.length > 1) {
			onClickListeners[1].setDialog(dialog);
			selectTwo.setOnClickListener(onClickListeners[1]);
			selectTwo.setVisibility(View.VISIBLE);
		} else {
			selectTwo.setVisibility(View.GONE);
		}

		return dialog;
	}

	/**
	 * 创建只有一个选择的对话框
	 */
	public static Dialog createOneDialog(Context context, String title, String content1,
			DialogOnClickListener... onClickListeners) {
		// Single-row variant. With no listener, the only row is hidden and the dialog shows just
		// its title.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_one_select_no_title, null);
		dialog.setContentView(contentView);

		TextView titleTxt = (TextView) contentView.findViewById(R.id.titleTxt);
		titleTxt.setText(title);
		TextView contentTxt1 = (TextView) contentView.findViewById(R.id.tx_select_one);

		contentTxt1.setText(Html.fromHtml(content1));

		View selectOne = contentView.findViewById(R.id.layout_select_one);

		if (onClickListeners != null && onClickListeners.length > 0) {
			onClickListeners[0].setDialog(dialog);
			selectOne.setOnClickListener(onClickListeners[0]);
			selectOne.setVisibility(View.VISIBLE);
		} else {
			selectOne.setVisibility(View.GONE);
		}

		return dialog;
	}

	/**
	 * 创建选择对话框
	 */
	public static Dialog createSelectDialog(Context context, String title, String content1,
			String content2, DialogOnClickListener... onClickListeners) {
		// Two-option dialog on its own layout, with no graying. Row visibility follows the
		// listener count, as in the other choice dialogs.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_history,
				null);
		dialog.setContentView(contentView);

		TextView titleTxt = (TextView) contentView.findViewById(R.id.titleTxt);
		titleTxt.setText(title);
		TextView contentTxt1 = (TextView) contentView.findViewById(R.id.tx_select_one);
		TextView contentTxt2 = (TextView) contentView.findViewById(R.id.tx_select_two);
		
		contentTxt1.setText(Html.fromHtml(content1));
		contentTxt2.setText(Html.fromHtml(content2));

		View selectOne = contentView.findViewById(R.id.layout_select_one);
		View selectTwo = contentView.findViewById(R.id.layout_select_two);

		if (onClickListeners != null && onClickListeners.length > 0) {
			onClickListeners[0].setDialog(dialog);
			selectOne.setOnClickListener(onClickListeners[0]);
			selectOne.setVisibility(View.VISIBLE);
		} else {
			selectOne.setVisibility(View.GONE);
		}

		if (onClickListeners != null && onClickListeners.length > 1) {
			onClickListeners[1].setDialog(dialog);
			selectTwo.setOnClickListener(onClickListeners[1]);
			selectTwo.setVisibility(View.VISIBLE);
		} else {
			selectTwo.setVisibility(View.GONE);
		}

		return dialog;
	}

	/**
	 * 创建选择对话框
	 */
	public static Dialog createSelectDialog(Context context, String title, String content1,
			String content2, String content3, DialogOnClickListener... onClickListeners) {
		// Three-option overload: listener indexes 0, 1 and 2 map to rows one to three, and rows
		// past the listener count are hidden, so two listeners hide the third row.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);

		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_three,
				null);
		dialog.setContentView(contentView);

		TextView titleTxt = (TextView) contentView.findViewById(R.id.titleTxt);
		titleTxt.setText(title);
		TextView contentTxt1 = (TextView) contentView.findViewById(R.id.tx_select_one);
		TextView contentTxt2 = (TextView) contentView.findViewById(R.id.tx_select_two);
		TextView contentTxt3 = (TextView) contentView.findViewById(R.id.tx_select_three);

		contentTxt1.setText(Html.fromHtml(content1));
		contentTxt2.setText(Html.fromHtml(content2));
		contentTxt3.setText(Html.fromHtml(content3));

		View selectOne = contentView.findViewById(R.id.layout_select_one);
		View selectTwo = contentView.findViewById(R.id.layout_select_two);
		View selectThree = contentView.findViewById(R.id.layout_select_three);

		if (onClickListeners != null && onClickListeners.length > 0) {
			onClickListeners[0].setDialog(dialog);
			selectOne.setOnClickListener(onClickListeners[0]);
			selectOne.setVisibility(View.VISIBLE);
		} else {
			selectOne.setVisibility(View.GONE);
		}

		if (onClickListeners != null && onClickListeners.length > 1) {
			onClickListeners[1].setDialog(dialog);
			selectTwo.setOnClickListener(onClickListeners[1]);
			selectTwo.setVisibility(View.VISIBLE);
		} else {
			selectTwo.setVisibility(View.GONE);
		}

		if (onClickListeners != null && onClickListeners.length > 2) {
			onClickListeners[2].setDialog(dialog);
			selectThree.setOnClickListener(onClickListeners[2]);
			selectThree.setVisibility(View.VISIBLE);
		} else {
			selectThree.setVisibility(View.GONE);
		}

		return dialog;
	}

	/**
	 * 创建选择对话框
	 */
	@SuppressLint("ResourceAsColor")
	public static Dialog createSelectDialogMiddle(Context context, String title, String content1,
			boolean isCanDO1, String content2, boolean isCanDO2, String content3, boolean isCanDO3,
			String content4, boolean isCanDO4, DialogOnClickListener... onClickListeners) {
		// Four-option variant on the middle layout. Each isCanDO flag grays only its own text, and
		// the matching row keeps its listener either way.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_select_four_middle, null);
		dialog.setContentView(contentView);

		TextView titleTxt = (TextView) contentView.findViewById(R.id.titleTxt);
		titleTxt.setText(title);
		TextView contentTxt1 = (TextView) contentView.findViewById(R.id.tx_select_one);
		TextView contentTxt2 = (TextView) contentView.findViewById(R.id.tx_select_two);
		TextView contentTxt3 = (TextView) contentView.findViewById(R.id.tx_select_three);
		TextView contentTxt4 = (TextView) contentView.findViewById(R.id.tx_select_four);

		if (!isCanDO1) {
			contentTxt1.setTextColor(context.getResources().getColor(R.color.gray));
		}
		if (!isCanDO2) {
			contentTxt2.setTextColor(context.getResources().getColor(R.color.gray));
		}
		if (!isCanDO3) {
			contentTxt3.setTextColor(context.getResources().getColor(R.color.gray));
		}
		if (!isCanDO4) {
			contentTxt4.setTextColor(context.getResources().getColor(R.color.gray));
		}

		contentTxt1.setText(Html.fromHtml(content1));
		contentTxt2.setText(Html.fromHtml(content2));
		contentTxt3.setText(Html.fromHtml(content3));
		contentTxt4.setText(Html.fromHtml(content4));

		View selectOne = contentView.findViewById(R.id.layout_select_one);
		View selectTwo = contentView.findViewById(R.id.layout_select_two);
		View selectThree = contentView.findViewById(R.id.layout_select_three);
		View selectFour = contentView.findViewById(R.id.layout_select_four);

		if (onClickListeners != null && onClickListeners.length > 0) {
			onClickListeners[0].setDialog(dialog);
			selectOne.setOnClickListener(onClickListeners[0]);
			selectOne.setVisibility(View.VISIBLE);
		} else {
			selectOne.setVisibility(View.GONE);
		}

		if (onClickListeners != null && onClickListeners.length > 1) {
			onClickListeners[1].setDialog(dialog);
			selectTwo.setOnClickListener(onClickListeners[1]);
			selectTwo.setVisibility(View.VISIBLE);
		} else {
			selectTwo.setVisibility(View.GONE);
		}

		if (onClickListeners != null && onClickListeners.length > 2) {
			onClickListeners[2].setDialog(dialog);
			selectThree.setOnClickListener(onClickListeners[2]);
			selectThree.setVisibility(View.VISIBLE);
		} else {
			selectThree.setVisibility(View.GONE);
		}

		if (onClickListeners != null && onClickListeners.length > 3) {
			onClickListeners[3].setDialog(dialog);
			selectFour.setOnClickListener(onClickListeners[3]);
			selectFour.setVisibility(View.VISIBLE);
		} else {
			selectFour.setVisibility(View.GONE);
		}

		return dialog;
	}

	/**
	 * 创建选择对话框
	 */
	public static Dialog createSelectDialogMiddle(Context context, String title, String content1,
			String content2, String content3, String content4,
			DialogOnClickListener... onClickListeners) {
		// Same layout and listener wiring as the graying overload above, but every option keeps
		// the layout's default text color.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_select_four_middle, null);
		dialog.setContentView(contentView);

		TextView titleTxt = (TextView) contentView.findViewById(R.id.titleTxt);
		titleTxt.setText(title);
		TextView contentTxt1 = (TextView) contentView.findViewById(R.id.tx_select_one);
		TextView contentTxt2 = (TextView) contentView.findViewById(R.id.tx_select_two);
		TextView contentTxt3 = (TextView) contentView.findViewById(R.id.tx_select_three);
		TextView contentTxt4 = (TextView) contentView.findViewById(R.id.tx_select_four);

		contentTxt1.setText(Html.fromHtml(content1));
		contentTxt2.setText(Html.fromHtml(content2));
		contentTxt3.setText(Html.fromHtml(content3));
		contentTxt4.setText(Html.fromHtml(content4));

		View selectOne = contentView.findViewById(R.id.layout_select_one);
		View selectTwo = contentView.findViewById(R.id.layout_select_two);
		View selectThree = contentView.findViewById(R.id.layout_select_three);
		View selectFour = contentView.findViewById(R.id.layout_select_four);

		if (onClickListeners != null && onClickListeners.length > 0) {
			onClickListeners[0].setDialog(dialog);
			selectOne.setOnClickListener(onClickListeners[0]);
			selectOne.setVisibility(View.VISIBLE);
		} else {
			selectOne.setVisibility(View.GONE);
		}

		if (onClickListeners != null && onClickListeners.length > 1) {
			onClickListeners[1].setDialog(dialog);
			selectTwo.setOnClickListener(onClickListeners[1]);
			selectTwo.setVisibility(View.VISIBLE);
		} else {
			selectTwo.setVisibility(View.GONE);
		}

		if (onClickListeners != null && onClickListeners.length > 2) {
			onClickListeners[2].setDialog(dialog);
			selectThree.setOnClickListener(onClickListeners[2]);
			selectThree.setVisibility(View.VISIBLE);
		} else {
			selectThree.setVisibility(View.GONE);
		}

		if (onClickListeners != null && onClickListeners.length > 3) {
			onClickListeners[3].setDialog(dialog);
			selectFour.setOnClickListener(onClickListeners[3]);
			selectFour.setVisibility(View.VISIBLE);
		} else {
			selectFour.setVisibility(View.GONE);
		}

		return dialog;
	}

	/**
	 * 创建选择对话框
	 */
	public static Dialog createSelectDialog(Context context, String title, String content1,
			String content2, String content3, String content4,
			DialogOnClickListener... onClickListeners) {
		// Four-option overload that differs from the plain middle overload only in the layout it
		// inflates.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);

		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_four, null);
		dialog.setContentView(contentView);

		TextView titleTxt = (TextView) contentView.findViewById(R.id.titleTxt);
		titleTxt.setText(title);
		TextView contentTxt1 = (TextView) contentView.findViewById(R.id.tx_select_one);
		TextView contentTxt2 = (TextView) contentView.findViewById(R.id.tx_select_two);
		TextView contentTxt3 = (TextView) contentView.findViewById(R.id.tx_select_three);
		TextView contentTxt4 = (TextView) contentView.findViewById(R.id.tx_select_four);

		contentTxt1.setText(Html.fromHtml(content1));
		contentTxt2.setText(Html.fromHtml(content2));
		contentTxt3.setText(Html.fromHtml(content3));
		contentTxt4.setText(Html.fromHtml(content4));

		View selectOne = contentView.findViewById(R.id.layout_select_one);
		View selectTwo = contentView.findViewById(R.id.layout_select_two);
		View selectThree = contentView.findViewById(R.id.layout_select_three);
		View selectFour = contentView.findViewById(R.id.layout_select_four);

		if (onClickListeners != null && onClickListeners.length > 0) {
			onClickListeners[0].setDialog(dialog);
			selectOne.setOnClickListener(onClickListeners[0]);
			selectOne.setVisibility(View.VISIBLE);
		} else {
			selectOne.setVisibility(View.GONE);
		}

		if (onClickListeners != null && onClickListeners.length > 1) {
			onClickListeners[1].setDialog(dialog);
			selectTwo.setOnClickListener(onClickListeners[1]);
			selectTwo.setVisibility(View.VISIBLE);
		} else {
			selectTwo.setVisibility(View.GONE);
		}

		if (onClickListeners != null && onClickListeners.length > 2) {
			onClickListeners[2].setDialog(dialog);
			selectThree.setOnClickListener(onClickListeners[2]);
			selectThree.setVisibility(View.VISIBLE);
		} else {
			selectThree.setVisibility(View.GONE);
		}

		if (onClickListeners != null && onClickListeners.length > 3) {
			onClickListeners[3].setDialog(dialog);
			selectFour.setOnClickListener(onClickListeners[3]);
			selectFour.setVisibility(View.VISIBLE);
		} else {
			selectFour.setVisibility(View.GONE);
		}

		return dialog;
	}

	/**
	 * 安全提示
	 */
	public static void showSafeTipDialog(Context context) {
		// Shown immediately with no return value, so the caller holds no reference. The confirm
		// button dismisses the dialog, and since setCancelable is never called here, the dialog
		// keeps the default of being cancelable by back.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);

		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_safe_tip, null);
		dialog.setContentView(contentView);

		View confirmBtn = contentView.findViewById(R.id.confirmTxt);

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 操作提示
	 */
	public static void showOptTipDialog(Context context) {
		// Same pattern as showSafeTipDialog, using the operation-tip layout.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);

		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_opt_tip, null);
		dialog.setContentView(contentView);

		View confirmBtn = contentView.findViewById(R.id.confirmTxt);

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 设置对话框大小
	 */
	public static void setParams(Context context, ViewGroup.LayoutParams layoutParams) {
		// 设置宽度
		// 获取屏幕的宽
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = ((Activity) context).getWindow().getDecorView();// 获取根视图
		view.getWindowVisibleDisplayFrame(rect);
		// Only the height and width fields of the passed params are changed, in place. context
		// must be an Activity because of the casts above.
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度

		// Width is 80% of the screen width truncated to an int: 1080 px gives 864, and 1081 px
		// also gives 864 (864.8 truncated).
		layoutParams.width = (int) (dm.widthPixels * 0.8);// 宽度
	}

	/**
	 * 鉴权的dialog
	 */
	public static Dialog createAuthingDialog(final Context context) {
		// Authentication dialog returned unshown, with a transparent window background so only the
		// layout's own drawing shows. It is not sized through setParams and keeps the default
		// cancel behavior.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		View content = LayoutInflater.from(context).inflate(R.layout.dialog_authing, null);
		dialog.setContentView(content);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

		return dialog;
	}

	/**
	 * 引导打开应用设置的对话框
	 */
	public static Dialog createXiaoMiAppSet(final Context context) {
		// Offers to open this app's system details screen. Confirm cancels the dialog, then starts
		// ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI built from the app's own package
		// name.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		View content = LayoutInflater.from(context).inflate(R.layout.dialog_open_xiaomi_app_set,
				null);
		content.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				Uri packageURI = Uri.parse("package:" + context.getPackageName());
				// The intent carries no new-task flag, so context should be an Activity for
				// startActivity to succeed.
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				context.startActivity(intent);

			}
		});

		content.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// The content view is set after its buttons are wired; the listeners capture the final
		// dialog and context, so this order does not matter.
		dialog.setContentView(content);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}

	/**
	 * 引导打开应用设置的对话框
	 */
	public static Dialog createHuaWeiAppSet(final Context context) {
		// Same as the method above, including the layout it inflates, the settings screen it opens
		// and the transparent background.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		View content = LayoutInflater.from(context).inflate(R.layout.dialog_open_xiaomi_app_set,
				null);
		content.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				Uri packageURI = Uri.parse("package:" + context.getPackageName());
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				context.startActivity(intent);

			}
		});

		content.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.setContentView(content);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}

	/**
	 * Creates a new short toast centered on the screen on every call, so repeated calls each
	 * produce their own toast.
	 */
	public static void showToast(Context context, CharSequence message) {
		Toast mToast = null;
		if (mToast == null) {
			mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			// 显示时在正中心显示
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}

}
