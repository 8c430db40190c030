/*
 * Reads the current user's card from a per-contact .vcf file when the dialog is built, then sends
 * each button tap to one action. The SMS and clipboard actions turn the parsed VCard into one line
 * of labelled fields separated by '|' and hand it to the SMS helper or the clipboard. The QR
 * action passes the raw file text to QrcodeActivity instead. All three actions depend on initUI
 * having set vCard, and each shows the same "no card" toast when it is null.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.model.VCard;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.PhoneUtil;
import cn.mellerex.btsp.enhanced.android.util.Utils;
import cn.mellerex.btsp.enhanced.android.util.VCardUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Dialog offering to send the user's own business card by SMS, copy it to the clipboard or show it as a QR code. The
 * card is read once, when the dialog is created, from a .vcf file named after the contact passed
 * in.
 */
public class ExchangeCardDialogFragment extends DialogFragment implements 
	View.OnClickListener{
	
	/**
	 * Log tag, used only when the QR action fails.
	 */
	public final String TAG = "mcm";
	private View vSms,vClipBoard;
	private VCard vCard;
	private  ContactsEntity contact;
	/**
	 * Path of the card file, kept so the QR action can reread the raw text after initUI has parsed
	 * it.
	 */
	private String cardPath;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(),R.style.MyDialog);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.dialog_exchange_card, null,false);
		vSms =root.findViewById(R.id.btn_sms); 
		vClipBoard = root.findViewById(R.id.btn_vcard);
		// initUI uses vSms and vClipBoard, so they are looked up first; the QR button gets its
		// listener here and the other two get theirs in initUI.
		root.findViewById(R.id.btn_qrcode).setOnClickListener(this);
		initUI();
		dialog.setContentView(root);
		// A transparent window background lets the inflated layout's own drawing show instead of
		// the default dialog frame.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(true);
		return dialog;

	}

	private void initUI() {
		// Precondition: the arguments must carry a ContactsEntity under "contact"; with no
		// arguments or no such key, building the path below throws.
		contact = (ContactsEntity)getArguments().getSerializable("contact");
		File contactCardFolder = new File(CacheConfig.geContactCardFolderPath(null));
		// Example: companyID 12 and contactId 345 give <folder>/12_345.vcf.
		cardPath = contactCardFolder.getPath() + "/" 
				+ contact.companyID + "_" + contact.contactId + ".vcf";
		
		// A missing or unreadable file leaves vCard null; the error is only printed, and each
		// action then falls back to the "no card" toast.
		try {
			vCard = VCardUtils.readVCard(cardPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		vSms.setOnClickListener(this);
		vClipBoard.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sms:
			exchangeSMS();
			break;
		case R.id.btn_vcard:
			exechangeClipBoard();
			break;
		case R.id.btn_qrcode:
			exchangeQRCode();
			break;
		}
	}

	private void exechangeClipBoard() {
		// The dialog is closed first, before either branch, so this tap ends it whether or not a
		// card exists.
		dismiss();
		if (vCard != null) {
			StringBuffer content = new StringBuffer();
			if (!Utils.isEmpty(vCard.name)) {
				content.append("姓名：").append(vCard.name).append("|");
			}
			// Both mobiles share one label, and the separator is added only when both are present:
			// mobile1 "111" and mobile2 "222" give 手机：111、222|.
			if (!Utils.isEmpty(vCard.mobile1) || !Utils.isEmpty(vCard.mobile2)) {
				content.append("手机：");
				if (!Utils.isEmpty(vCard.mobile1)) {
					content.append(vCard.mobile1);
				}
				if (!Utils.isEmpty(vCard.mobile1) && !Utils.isEmpty(vCard.mobile2)) {
					content.append("、");
				}
				if (!Utils.isEmpty(vCard.mobile2)) {
					content.append(vCard.mobile2);
				}
				content.append("|");
			}
			if (!Utils.isEmpty(vCard.officePhone)) {
				content.append("办公电话：").append(vCard.officePhone).append("|");
			}
			if (!Utils.isEmpty(vCard.homePhone)) {
				content.append("家庭电话：").append(vCard.homePhone).append("|");
			}
			if (!Utils.isEmpty(vCard.email)) {
				content.append("邮箱：").append(vCard.email).append("|");
			}
			if (!Utils.isEmpty(vCard.fax)) {
				content.append("传真：").append(vCard.fax).append("|");
			}
			if (!Utils.isEmpty(vCard.company)) {
				content.append("公司：").append(vCard.company).append("|");
			}
			if (!Utils.isEmpty(vCard.department)) {
				content.append("部门：").append(vCard.department).append("|");
			}
			if (!Utils.isEmpty(vCard.position)) {
				content.append("职位：").append(vCard.position).append("|");
			}
			// Drops the trailing '|' left by the last field; Math.max keeps the length at 0 when
			// no field was written, so an all-empty card copies an empty string. Example: name "A"
			// and officePhone "9" give 姓名：A|办公电话：9.
			content.setLength(Math.max(0, content.length() - 1));
			ClipboardManager clip = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
			clip.setText(content.toString());
			DialogUtils.showToast(getActivity(), "您的名片信息已复制到剪贴板。");
		} else {
			DialogUtils.showToast(getActivity(), "没有找到您的名片信息哦，请先编辑您的名片。");
		}
	}

	private void exchangeSMS() {
		// Closes the dialog, then builds the same text as the clipboard action, field by field,
		// before passing it to PhoneUtil.
		dismiss();
		
		if (vCard != null) {
			StringBuffer content = new StringBuffer();
			if (!Utils.isEmpty(vCard.name)) {
				content.append("姓名：").append(vCard.name).append("|");
			}
			if (!Utils.isEmpty(vCard.mobile1) || !Utils.isEmpty(vCard.mobile2)) {
				content.append("手机：");
				if (!Utils.isEmpty(vCard.mobile1)) {
					content.append(vCard.mobile1);
				}
				if (!Utils.isEmpty(vCard.mobile1) && !Utils.isEmpty(vCard.mobile2)) {
					content.append("、");
				}
				if (!Utils.isEmpty(vCard.mobile2)) {
					content.append(vCard.mobile2);
				}
				content.append("|");
			}
			if (!Utils.isEmpty(vCard.officePhone)) {
				content.append("办公电话：").append(vCard.officePhone).append("|");
			}
			if (!Utils.isEmpty(vCard.homePhone)) {
				content.append("家庭电话：").append(vCard.homePhone).append("|");
			}
			if (!Utils.isEmpty(vCard.email)) {
				content.append("邮箱：").append(vCard.email).append("|");
			}
			if (!Utils.isEmpty(vCard.fax)) {
				content.append("传真：").append(vCard.fax).append("|");
			}
			if (!Utils.isEmpty(vCard.company)) {
				content.append("公司：").append(vCard.company).append("|");
			}
			if (!Utils.isEmpty(vCard.department)) {
				content.append("部门：").append(vCard.department).append("|");
			}
			if (!Utils.isEmpty(vCard.position)) {
				content.append("职位：").append(vCard.position).append("|");
			}
			content.setLength(Math.max(0, content.length() - 1));
			PhoneUtil.sendSMS(getActivity(),content.toString(),null,"短信名片");
		} else {
			DialogUtils.showToast(getActivity(), "没有找到您的名片信息哦，请先编辑您的名片。");
		}
		
	}

	private void exchangeQRCode() {
		// The analytics event is recorded before the card check, so taps made with no card are
		// counted too.
		MobclickAgent.onEvent(getActivity(), "module", "名片分享-二维码");
		if (vCard != null) {
			try {
				Intent intent = new Intent(getActivity(), QrcodeActivity.class);
				// The QR code gets the file's raw text, reread from cardPath, not the parsed
				// vCard; vCard only decides whether the attempt is made.
				String info = VCardUtils.readVCardString(cardPath);
				intent.putExtra("qrcode", info);
				intent.putExtra("contact", contact);
				startActivity(intent);
			} catch (Exception e) {
				L.e(TAG, e.getMessage(), e);
			}
		} else {
			DialogUtils.showToast(getActivity(), "没有找到您的名片信息哦，请先编辑您的名片。");
		}

		// Dismissed last, after startActivity, unlike the SMS and clipboard actions, which dismiss
		// first.
		dismiss();
	}

}
