/*
 * Displays one contact's detail card: avatar, name, position, company and department, phones,
 * email, presence status and mood. It also offers call, SMS, mail, invite, share, favorite and
 * correction actions. initUI binds the views, renders the ContactsModel it was given, and then,
 * when online, asks the server for the latest member record and whether the user is an admin.
 * Every server reply comes back through the single callBack, dispatched by dataKey; the favorites
 * list reports through onFinished. model and token must be set before the view is created. isAdmin
 * picks the correction menu, and isLoadCollectSuccess and isAddOrDeling gate the favorite toggle.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.db.action.CollectionContact;
import cn.mellerex.btsp.enhanced.android.db.action.OnFinishedListener;
import cn.mellerex.btsp.enhanced.android.db.dao.DbUtil;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.CorrectionModel;
import cn.mellerex.btsp.enhanced.android.model.MemberModel;
import cn.mellerex.btsp.enhanced.android.model.OaModel;
import cn.mellerex.btsp.enhanced.android.model.PersonalAccountModel;
import cn.mellerex.btsp.enhanced.android.model.ResultModel;
import cn.mellerex.btsp.enhanced.android.request.CorrecttionTask;
import cn.mellerex.btsp.enhanced.android.request.MemberExtendInfoTask;
import cn.mellerex.btsp.enhanced.android.request.MemberManagerTask;
import cn.mellerex.btsp.enhanced.android.request.MemberTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.mine.CorrectionActivity;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.DialogOnClickListener;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.MobileBeaviorStatUtils;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.PhoneUtil;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.CollectionUtils;
import com.cndatacom.framework.util.MD5;
import com.cndatacom.framework.util.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The fragment itself is passed as the listener to every request task and to CollectionContact, so
 * all asynchronous results come back into callBack or onFinished below.
 */
public class ContactsDetaiFragment extends BaseFragment implements
		OnFinishedListener {
	/**
	 * face shows the avatar, isv is made visible only when the contact has the app installed, and
	 * collectImg shows whether the contact is in the favorites list.
	 */
	private ImageView face, isv, collectImg;
	private TextView nameTxt, positionTxt, companyTxt, statuTxt, descriTxt;
	/**
	 * txtmobile1 to txtmobile5 show mobile1, mobile2, office phone, home phone and email in that
	 * order; each layoutmobileN row is hidden when its value is null or empty.
	 */
	private TextView txtmobile1, txtmobile2, txtmobile3, txtmobile4, txtmobile5;
	private LinearLayout layoutmobile1, layoutmobile2, layoutmobile3,
			layoutmobile4, layoutmobile5;
	private TextView tvadvite;
	private LinearLayout layoutadvite, layoutshare, layoutsubmitbug, callmobile1,
			callmobile2, callmobile3, callmobile4, laycollect;
	/**
	 * txtsendmobile1 and txtsendmobile2 send an SMS to mobile1 and mobile2, while txtsendmobile5
	 * opens an email to the contact; callmobile1 to callmobile4 dial the matching number.
	 */
	private LinearLayout txtsendmobile1, txtsendmobile2, txtsendmobile5;
	private RelativeLayout companylayout;
	/**
	 * The contact being shown. A fresher record from the server is passed to initData but not
	 * stored here, so listeners built in initData use the fresh copy while report, share, favorite
	 * and call's contact counting keep reading this field.
	 */
	private ContactsModel model;
	/**
	 * Session token, converted to an AccountTokenModel for every request; its nodeCode and
	 * assiCompanyId are also stamped onto member records fetched from the server.
	 */
	private TokenEntity token;
	// 收藏列表是否加载成功
	private boolean isLoadCollectSuccess = false;
	// 是否正在添加或删除收藏
	private boolean isAddOrDeling = false;
	/**
	 * key goes into the avatar URL as it is; password is computed once, when the field is
	 * initialised, from key, so assigning key later would not change password.
	 */
	private long key = 0;
	private String password = MD5.crypt("YOUR_AUTH_CODE" + key);
	private ImageView vImageViewStatus;
	private TextView vTextViewMood;
	private TextView vTextViewStatus;
	/**
	 * Last status and mood received from GET_STATUS_AND_MOOD; curStauts values 0 to 4 select the
	 * status icon and label in refreshStatus.
	 */
	private String curMood;
	private int curStauts = 0;
	/**
	 * False until a DATA_KEY_IS_ADMIN reply carries exId "0"; it decides which correction menu is
	 * shown and whether the departure action deletes the member or files a correction.
	 */
	private boolean isAdmin = false;
	/**
	 * Only stored and returned through its getter and setter; nothing in this fragment reads it.
	 */
	private boolean lock;

	/**
	 * Request code used by editInfo; onActivityResult reloads the screen only for this code with
	 * RESULT_OK.
	 */
	public static final int EDIT_REQUEST_CDOE = 22;

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public ContactsModel getContactsModel() {
		return model;
	}

	/**
	 * Must be called before the view is created, because initUI and initData dereference the model
	 * straight away.
	 */
	public void setContactsModel(ContactsModel model) {
		this.model = model;
		L.d("dev", "---model=" + model);
	}

	public TokenEntity getToken() {
		return token;
	}

	public void setToken(TokenEntity token) {
		this.token = token;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return setContentView(R.layout.fragment_contactsdetail, inflater,
				container, savedInstanceState);
	}

	/**
	 * The three load methods must run first because they bind the view fields that initData writes
	 * to. The local model is then rendered at once so the screen is filled before any network
	 * reply. Online, the member refresh returns as DATA_KEY_GET_MEMBER and the admin check as
	 * DATA_KEY_IS_ADMIN. This method runs again after a successful edit.
	 */
	@Override
	public void initUI() {
		loadPersonalInformation();
		loadContactInformation();
		loadConfigInformation();

		// 获取最新的人员信息
		initData(model);
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			new MemberTask(getActivity()).getMember(ModelChangeUtils.tokenToAccountToken(token),
					String.valueOf(model.getContactId()), this);
			checkIsAdmin();
		} else if (model != null) {
			// Offline, the view is counted as an often-used contact here; online, each branch of
			// the DATA_KEY_GET_MEMBER handler does the counting instead.
			DbUtil.countOftenContact(getActivity(), model);
		}

	}

	/**
	 * Only binds the invite, share and correction rows; their click listeners are attached in
	 * initData, once the model is known.
	 */
	private void loadConfigInformation() {
		tvadvite = (TextView) findViewById(R.id.tvadvite);
		layoutadvite = (LinearLayout) findViewById(R.id.layoutadvite);
		layoutsubmitbug = (LinearLayout) findViewById(R.id.layoutsubmitbug);
		layoutshare = (LinearLayout) findViewById(R.id.layoutshare);

	}

	/**
	 * Opens the correction screen for the given model without asking for a result. The ids are
	 * read from the converted entity, whereas editInfo reads them from the model and waits for a
	 * result.
	 */
	protected void goTocorrection(ContactsModel model) {
		Intent intentEdit = new Intent(getActivity(),
				CorrectionActivity.class);
		ContactsEntity contact = ModelChangeUtils.contactsModelToContactsEntity(model);
		intentEdit.putExtra("contact", contact);
		intentEdit.putExtra("contactId", contact.contactId);
		intentEdit.putExtra("nodeCode", contact.nodeCode);
		intentEdit.putExtra("CompanyId", contact.companyID);
		intentEdit.putExtra("correctionType", "personCenter");
		L.i("trace", "MineFragment contactId===" + contact.contactId
				+ "nodeCode===" + contact.nodeCode + "companyId=="
				+ contact.companyID);
		startActivity(intentEdit);

	}

	/**
	 * Admins get two choices (edit, delete member), while others get three (report an error, edit,
	 * delete member). Both delete options go through depart, which branches on isAdmin again.
	 */
	private void showReMarkDialog(final ContactsModel model) {
		if (isAdmin) {
			DialogUtils.createSelectDialog(getActivity(), "请选择", "修改信息",
					getString(R.string.delete_member), new DialogOnClickListener() {

						@Override
						public void onClick(View v) {
							editInfo(model);
							dialog.dismiss();
						}
					}, new DialogOnClickListener() {

						@Override
						public void onClick(View v) {
							depart(model);
							dialog.dismiss();
						}
					}).show();
		} else {
			DialogUtils.createSelectDialog(getActivity(), "请选择", "信息报错",
					"修改信息", getString(R.string.delete_member),
					new DialogOnClickListener() {
						@Override
						public void onClick(View v) {
							report();
							dialog.dismiss();
						}
					}, new DialogOnClickListener() {
						@Override
						public void onClick(View v) {
							editInfo(model);
							dialog.dismiss();
						}
					}, new DialogOnClickListener() {
						@Override
						public void onClick(View v) {
							depart(model);
							dialog.dismiss();
						}
					}).show();
		}

	}

	/**
	 * Until this reply arrives isAdmin stays false, so a menu opened before then shows the
	 * non-admin choices.
	 */
	private void checkIsAdmin() {
		new MemberManagerTask(getActivity()).isAdminMember(
				ModelChangeUtils.tokenToAccountToken(token), this);
	}

	/**
	 * After the user confirms, an admin deletes the member on the server, with a loading indicator
	 * that the DATA_KEY_DELETE_MEMBER handler hides. A non-admin instead submits a correction
	 * whose remark says the colleague has resigned.
	 */
	private void depart(final ContactsModel model) {
		DialogUtils.createConfirmAndCanelDialog(getActivity(),
				getString(R.string.delete_member),
				getString(R.string.delete_member_content),
				new DialogOnClickListener() {

					@Override
					public void onClick(View v) {
						if (isAdmin) {
							showLoading();
							new MemberManagerTask(getActivity())
									.deleteMember(
											ModelChangeUtils.tokenToAccountToken(token),
											String.valueOf(model.getContactId()),
											ContactsDetaiFragment.this);
						} else {
							correction(model, "同事已经离职");
						}
						dialog.dismiss();
					}
				}, new DialogOnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Started for a result so that a successful edit refreshes the screen through
	 * onActivityResult.
	 */
	private void editInfo(final ContactsModel model) {
		Intent intentEdit = new Intent(getActivity(),
				CorrectionActivity.class);
		intentEdit.putExtra("contact",
				ModelChangeUtils.contactsModelToContactsEntity(model));

		intentEdit.putExtra("contactId", model.getContactId());
		intentEdit.putExtra("nodeCode", model.getNodeCode());
		intentEdit.putExtra("CompanyId", model.getCompanyID());
		intentEdit.putExtra("correctionType", "personCenter");
		L.i("trace", "ContactsDetailFragment contactId==="
				+ model.getContactId() + "nodeCode===" + model.getNodeCode()
				+ "companyId==" + model.getCompanyID());
		startActivityForResult(intentEdit, EDIT_REQUEST_CDOE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-running initUI rebinds every view, re-renders the stored model and fires all requests
		// again, including a new load of the favorites list.
		if (requestCode == EDIT_REQUEST_CDOE && resultCode ==Activity.RESULT_OK) {
			initUI();
		}
	}

	/**
	 * Uses the same extras as editInfo plus IS_REPORT set to true, reads the model field, and
	 * starts without a result, so no refresh follows.
	 */
	private void report() {
		Intent intentEdit = new Intent(getActivity(),
				CorrectionActivity.class);
		intentEdit.putExtra("contact",
				ModelChangeUtils.contactsModelToContactsEntity(model));

		intentEdit.putExtra("contactId", model.getContactId());
		intentEdit.putExtra("nodeCode", model.getNodeCode());
		intentEdit.putExtra("CompanyId", model.getCompanyID());
		intentEdit.putExtra("correctionType", "personCenter");
		intentEdit.putExtra("IS_REPORT", true);
		L.i("trace", "ContactsDetailFragment contactId==="
				+ model.getContactId() + "nodeCode===" + model.getNodeCode()
				+ "companyId==" + model.getCompanyID());
		startActivity(intentEdit);
	}

	/**
	 * The first option sends the contact's card by SMS through PhoneUtil; the second copies it to
	 * the clipboard.
	 */
	private void showShareDialog() {
		DialogUtils.createSelectDialog(getActivity(),
				"分享我的信息",
				"分享给手机联系人", "复制到剪切板",
				new DialogOnClickListener() {
					@Override
					public void onClick(View v) {
						PhoneUtil.sendExchangeSMS(getActivity(), model);
						dialog.dismiss();
					}
				}, new DialogOnClickListener() {
					@Override
					public void onClick(View v) {
						PhoneUtil.clipBoardExchangeSMS(getActivity(), model);
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Every corrected field is sent as "old//new" with both halves set to the current value, so
	 * only remark3 carries the reason. For example, office phone "123" is sent as "123//123". Text
	 * fields go through Utils.chinaToUnicode. A null token shows a toast and sends nothing;
	 * otherwise the reply arrives as DATA_KEY_CORRECTTION.
	 */
	private void correction(ContactsModel model, String remark) {
		if (token == null) {
			DialogUtils.showToast(getActivity(), "暂时无法纠错");
		} else {
			AccountTokenModel accountToken = ModelChangeUtils.tokenToAccountToken(token);

			CorrectionModel correction = new CorrectionModel();
			// 修改人的id
			correction.setMemberID(accountToken.getMemberId());
			// 助手号码
			correction.setAssistantID(accountToken.getAssiCompanyId());
			correction.setName(Utils.chinaToUnicode(accountToken.getName()));
			// 修改人的电话号码
			correction.setTelNumber(spu.getMobile());

			// 新旧值以 "//" 分隔，此处新旧值相同
			correction.setCorrectedName(Utils.chinaToUnicode(model.getName()
					+ "//" + model.getName()));
			correction.setGroupID(model.getDepartmentId());
			// The id is taken as a Long and narrowed with intValue, which keeps only its low 32
			// bits.
			correction.setCorrectedMemberId(Long.valueOf(model.getContactId()).intValue());
			correction.setCorrectedGroupName((Utils.chinaToUnicode(model
					.getDepartmentName()) + "//" + Utils
					.chinaToUnicode(model.getDepartmentName())));
			correction.setCorrectedGroupId(model.getDepartmentId());
			// The correction path also repeats the department id on both sides of the separator.
			correction.setCorrectionPath(model.getDepartmentId() + "//" + model.getDepartmentId());
			correction.setNodeCode(Utils.chinaToUnicode(accountToken
					.getNodeCode()));
			correction.setMobile1(model.getMobile1() + "//" + model.getMobile1());
			correction.setMobile2(model.getMobile2() + "//" + model.getMobile2());
			correction.setOfficePhone(model.getOfficePhone()
					+ "//" + model.getOfficePhone());
			correction.setHomeTel(model.getHomePhone()+ "//" + model.getHomePhone());
			correction.setDuty(Utils.chinaToUnicode(model.getPosition()
					+ "//" + model.getPosition()));
			correction.setEmail(model.getEmail()+ "//" + model.getEmail());
			// 纠错原因
			correction.setRemark3(Utils.chinaToUnicode(remark));
			L.d("trace", "correction.toString()" + correction.toString());
			new CorrecttionTask(getActivity()).correction(accountToken,
					correction, this);
		}
	}

	/**
	 * Renders the given model and rebuilds every click listener around that same object, so
	 * calling it again with a fresher record rewires the actions to the new values. It ends by
	 * requesting status and mood for mobile1.
	 */
	private void initData(final ContactsModel model) {
		L.i("trace", "detail model =" + model.toString());
		// The avatar download URL carries key, password, company id, node code, contact id and one
		// mobile number, which is mobile1 or, when mobile1 is empty, mobile2.
		String personalIconUrl = new StringBuilder(
				URLConfig.PERSONAL_ICON_SERVICE_URL)
				.append("/MemberLogoDownload?")
				.append("sourcefrom=mobile").append("&operate=downLoad")
				.append("&key=").append(key).append("&password=")
				.append(password).append("&assistantId=")
				.append(model.getCompanyID()).append("&nodeCode=")
				.append(model.getNodeCode()).append("&memberId=")
				.append(model.getContactId()).append("&mobileNum=")
				.append(CollectionUtils.isEmpty(model.getMobile1()) ? model.getMobile2() : model.getMobile1())
				.toString();
		// Sex "1" uses the male placeholder and "0" the female one; any other value uses the
		// unknown placeholder while the image loads or when it fails.
		if (model.getSex().equals("1"))
			ImageLoader.getInstance().displayImage(personalIconUrl, face,
					AppUtils.stubImageOptions(R.drawable.face));
		else if (model.getSex().equals("0"))
			ImageLoader.getInstance().displayImage(personalIconUrl, face,
					AppUtils.stubImageOptions(R.drawable.facefemale));
		else {
			ImageLoader.getInstance().displayImage(personalIconUrl, face,
					AppUtils.stubImageOptions(R.drawable.unknow));
		}
		if (model.isInstalled())
			isv.setVisibility(View.VISIBLE);
		else
			isv.setVisibility(View.GONE);
		nameTxt.setText(model.getName());
		positionTxt.setText(model.getPosition());
		// Each space in the company name becomes a line break, with the department on the last
		// line. For example, company "A B" and department "C" show as three lines: A, B, C.
		companyTxt.setText(model.getCompanyName().replaceAll(" ", "\n") + "\n"
				+ model.getDepartmentName());
		// Opens the organisation tree at this contact's department and finishes the host activity,
		// so pressing back does not return to this card.
		companylayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						ContanctsTreeActivity.class);
				L.i("trace", "token=" + token.toString() + "=model.getDepartmentId()==" + model.getDepartmentId());
				intent.putExtra("token", token);
				intent.putExtra("departmentId", model.getDepartmentId());
				intent.putExtra("departmentName",
						model.getDepartmentName());
				startActivity(intent);
				getActivity().finish();
			}
		});

		// Each of the five entries follows the same rule: its row is shown only when the value is
		// non-null and non-empty, and its action listeners are attached only then.
		if (model.getMobile1() != null && model.getMobile1().length() > 0) {
			layoutmobile1.setVisibility(View.VISIBLE);
			// Only 11-character numbers go through formatCellPhoneNumber; other lengths are shown
			// exactly as stored.
			if (model.getMobile1().length() == 11)
				txtmobile1.setText(AppUtils.formatCellPhoneNumber(model
						.getMobile1()));
			else
				txtmobile1.setText(model.getMobile1());
			callmobile1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call(model.getMobile1());
				}
			});
			txtsendmobile1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sms(model.getMobile1());
				}
			});
		} else {
			layoutmobile1.setVisibility(View.GONE);
		}
		if (model.getMobile2() != null && model.getMobile2().length() > 0) {
			layoutmobile2.setVisibility(View.VISIBLE);
			if (model.getMobile2().length() == 11)
				txtmobile2.setText(AppUtils.formatCellPhoneNumber(model
						.getMobile2()));
			else
				txtmobile2.setText(model.getMobile2());
			callmobile2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call(model.getMobile2());
				}
			});
			txtsendmobile2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sms(model.getMobile2());
				}
			});
		} else {
			layoutmobile2.setVisibility(View.GONE);
		}
		// Office and home phones get a call action only, with no SMS button; the email row only
		// gets a mail action.
		if (model.getOfficePhone() != null && model.getOfficePhone().length() > 0) {
			layoutmobile3.setVisibility(View.VISIBLE);
			txtmobile3.setText(model.getOfficePhone());
			callmobile3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call(model.getOfficePhone());
				}
			});
		} else {
			layoutmobile3.setVisibility(View.GONE);
		}

		if (model.getHomePhone() != null && model.getHomePhone().length() > 0) {
			layoutmobile4.setVisibility(View.VISIBLE);
			txtmobile4.setText(model.getHomePhone());
			callmobile4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call(model.getHomePhone());
				}
			});
		} else {
			layoutmobile4.setVisibility(View.GONE);
		}

		if (model.getEmail() != null && model.getEmail().length() > 0) {
			layoutmobile5.setVisibility(View.VISIBLE);
			txtmobile5.setText(model.getEmail());
			txtsendmobile5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					email(model.getEmail());
				}
			});
		} else {
			layoutmobile5.setVisibility(View.GONE);
		}

		// The invite label is greyed for contacts who already have the app installed; its listener
		// is still attached but does nothing for them.
		if (model.isInstalled()) {
			try {
				tvadvite.setTextColor(Color.GRAY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		layoutadvite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The invitation goes by SMS to mobile1 or, failing that, mobile2; with neither
				// number a toast says there is no valid number.
				if (!model.isInstalled()) {
					if (!Utils.isEmpty(model.getMobile1())) {
						PhoneUtil.sendShareSMS(getActivity(),
								new String[] { model.getMobile1() }, "联系人详情");
					} else if (!Utils.isEmpty(model.getMobile2())) {
						PhoneUtil.sendShareSMS(getActivity(),
								new String[] { model.getMobile2() }, "联系人详情");
					} else {
						showToast("Ta没有有效的电话号码哦。");
					}

				}
			}
		});

		layoutshare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				L.i("trace", "转发名片");
				showShareDialog();
			}
		});

		// Needs network access. After logging a usage event, it asks the server whether the member
		// comes from OA. If so, the server's memo is shown instead of the correction menu; a
		// resultCode other than 1 shows the network-failure text.
		layoutsubmitbug.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				L.i("trace", "我要纠错");
				if (!NetworkUtils.isNetworkAvailable(getActivity())) {
					DialogUtils.toastDialog(getActivity(),
							"网络连接异常，请检查网络情况后再试！");

				} else {
					MobileBeaviorStatUtils.onEvens(getActivity(), "MODULE",
							"我要纠错");

					new MemberTask(getActivity()).memberIsFromOA(ModelChangeUtils.tokenToAccountToken(getToken()), model, new UICallBack() {

						@Override
						public void callBack(String dataKey, int resultCode,
								Object data) {
							L.i("trace", "dataKey==" + dataKey + "==resultCode==" + resultCode
									+ "==data==" + data);
							if (resultCode == 1) {
								OaModel result = (OaModel) data;
								if (result.isiSOA()) {
									DialogUtils.toastDialog(getActivity(),
											result.getMemo());
								} else {
									showReMarkDialog(model);
								}
							} else {
								DialogUtils.toastDialog(getActivity(),
										getString(R.string.alert_dialog_net_fail));
							}
						}
					});
				}
			}
		});
		// R.id.statuTxt and R.id.descriTxt are the same ids bound to statuTxt and descriTxt in
		// loadPersonalInformation, so both pairs of fields point at the same widgets.
		vImageViewStatus = (ImageView) findViewById(R.id.iv_status);
		vTextViewStatus = (TextView) findViewById(R.id.statuTxt);
		vTextViewMood = (TextView) findViewById(R.id.descriTxt);
		
		// These views are made visible only when the GET_STATUS_AND_MOOD reply succeeds with data.
		new MemberExtendInfoTask(getActivity()).getStatusAndMood(model.getMobile1(), this);
	}

	/**
	 * Besides binding the header views, this starts loading the favorites list; onFinished
	 * receives the "CollectionContact" key when it completes.
	 */
	private void loadPersonalInformation() {
		face = (ImageView) findViewById(R.id.face);
		isv = (ImageView) findViewById(R.id.isv);
		nameTxt = (TextView) findViewById(R.id.nameTxt);
		positionTxt = (TextView) findViewById(R.id.positionTxt);
		statuTxt = (TextView) findViewById(R.id.statuTxt);
		descriTxt = (TextView) findViewById(R.id.descriTxt);
		companyTxt = (TextView) findViewById(R.id.companyTxt);
		laycollect = (LinearLayout) findViewById(R.id.laycollect);
		laycollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				tocollect();
			}
		});
		collectImg = (ImageView) findViewById(R.id.collectImg);
		companylayout = (RelativeLayout) findViewById(R.id.companylayout);
		new CollectionContact(getActivity(), this).init(false,
				"CollectionContact");
	}

	@Override
	public void onFinished(String key) {
		if ("CollectionContact".equals(key)) {// 读取常用联系人列表完成

			isLoadCollectSuccess = true;
			L.d("dev", "---getCompanyID\t=" + model.getCompanyID()
					+ ", getContactId=" + model.getContactId() + ", getNodeCode="
					+ model.getNodeCode());
			if (CollectionContact
					.isCollectionContact(ModelChangeUtils.contactsModelToContactsEntity(model))) {
				collectImg.setImageResource(R.drawable.ic_collected);
			} else {
				collectImg.setImageResource(R.drawable.ic_collect);
			}
		}
	}

	private void loadContactInformation() {
		txtmobile1 = (TextView) findViewById(R.id.txtmobile1);
		txtmobile2 = (TextView) findViewById(R.id.txtmobile2);
		txtmobile3 = (TextView) findViewById(R.id.txtmobile3);
		txtmobile4 = (TextView) findViewById(R.id.txtmobile4);
		txtmobile5 = (TextView) findViewById(R.id.txtmobile5);

		layoutmobile1 = (LinearLayout) findViewById(R.id.layoutmobile1);
		layoutmobile2 = (LinearLayout) findViewById(R.id.layoutmobile2);
		layoutmobile3 = (LinearLayout) findViewById(R.id.layoutmobile3);
		layoutmobile4 = (LinearLayout) findViewById(R.id.layoutmobile4);
		layoutmobile5 = (LinearLayout) findViewById(R.id.layoutmobile5);

		callmobile1 = (LinearLayout) findViewById(R.id.callmobile1);
		callmobile2 = (LinearLayout) findViewById(R.id.callmobile2);
		callmobile3 = (LinearLayout) findViewById(R.id.callmobile3);
		callmobile4 = (LinearLayout) findViewById(R.id.callmobile4);

		txtsendmobile1 = (LinearLayout) findViewById(R.id.txtsendmobile1);
		txtsendmobile2 = (LinearLayout) findViewById(R.id.txtsendmobile2);
		txtsendmobile5 = (LinearLayout) findViewById(R.id.txtsendmobile5);
	}

	/**
	 * Dispatches every task reply by dataKey. A resultCode of 1 means success in each branch, and
	 * unknown keys are ignored.
	 */
	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		// After an add or a delete, the busy flag is cleared and
		// ContanctsDetaiActivity.isFavoritesStatusChanged is set, even on failure. The favorites
		// list is then reloaded so that the next toggle sees the server's state.
		if (dataKey.equals("DATA_KEY_DEL_COMMON_OFTEN_MEMBER")) {// 删除常用联系人
			isAddOrDeling = false;
			ContanctsDetaiActivity.isFavoritesStatusChanged = true;
			if (resultCode == 1) {// 取消收藏成功
				collectImg.setImageResource(R.drawable.ic_collect);
				// 提示取消收藏成功
				DialogUtils.toastDialog(getActivity(), "取消收藏成功");
			} else {
				// 提示取消收藏失败
				DialogUtils.toastDialog(getActivity(), "取消收藏失败");
			}
			// 刷新收藏列表
			new CollectionContact(getActivity(), this).init(true,
					"CollectionContact");
		} else if (dataKey.equals("DATA_KEY_ADD_COMMON_OFTEN_MEMBER")) {// 添加收藏
			isAddOrDeling = false;
			ContanctsDetaiActivity.isFavoritesStatusChanged = true;
			if (resultCode == 1) {// 收藏成功
				collectImg.setImageResource(R.drawable.ic_collected);
				// 提示添加成功
				DialogUtils.toastDialog(getActivity(), "添加收藏成功");
			} else {
				// 提示添加收藏失败
				DialogUtils.toastDialog(getActivity(), "添加收藏失败");
			}
			// 刷新收藏列表
			new CollectionContact(getActivity(), this).init(true,
					"CollectionContact");
		} else if (dataKey.equals("DATA_KEY_GET_MEMBER")) {
			// On success the member becomes an entity. It keeps the old serial number when the
			// server's is empty, takes node code and company from the token, and is re-rendered,
			// saved locally and counted as often contacted. Null data or failure counts the stored
			// model instead.
			if (resultCode == 1) {
				if (data != null) {
					MemberModel member = (MemberModel) data;
					L.i("trace", "DATA_KEY_GET_MEMBER member=" + member.toString());
					ContactsEntity contactEntity = ModelChangeUtils.memeberToContacts(member);
					L.i("trace", "DATA_KEY_GET_MEMBER contactEntity=" + contactEntity.toString());
					if(TextUtils.isEmpty(contactEntity.serialNumber)) {
						contactEntity.serialNumber = model.getSerialNumber();
					}
					contactEntity.nodeCode = token.nodeCode ;
					contactEntity.companyID = token.assiCompanyId;
					initData(ModelChangeUtils.contactsEntityToContactsModel(contactEntity));
					L.i("trace", "DATA_KEY_GET_MEMBER contactEntity="
							+ contactEntity.toString());
					DbUtil.updateContacts(getActivity(), token, contactEntity, null);
					L.i("trace", "DATA_KEY_GET_MEMBER contactEntity="
							+ contactEntity.toString());
					DbUtil.countOftenContact(getActivity(),
							ModelChangeUtils.contactsEntityToContactsModel(contactEntity));
					L.i("trace", "DATA_KEY_GET_MEMBER contactEntity="
							+ contactEntity.toString());
				} else if (model != null) {
					DbUtil.countOftenContact(getActivity(), model);
				}
			} else if (model != null) {
				DbUtil.countOftenContact(getActivity(), model);
			}
		} else if (dataKey.equals("DATA_KEY_CORRECTTION")) {
			if (resultCode == 1)
				DialogUtils
						.toastDialog(getActivity(), "\u60a8\u53d1\u8d77\u7684\u7ea0\u9519\u5df2\u7ecf\u6210\u529f\u63d0\u4ea4\u540e\u53f0\uff0c\u7ecf\u5ba1\u6838\u901a\u8fc7\u540e\u5c06\u4fe1\u606f\u624d\u4f1a\u66f4\u65b0,\u611f\u8c22\u60a8\u7684\u652f\u6301\uff01");
			else
				DialogUtils
						.toastDialog(getActivity(), "\u7f51\u7edc\u4e0d\u7ed9\u529b\u6216\u8005\u5b58\u5728\u91cd\u590d\u7ea0\u9519\uff0c\u63d0\u4ea4\u7ea0\u9519\u5931\u8d25");
		} else if (dataKey.equals("GET_STATUS_AND_MOOD")) {
			if (resultCode == 1 && data != null) {
				vTextViewMood.setVisibility(View.VISIBLE);
				vImageViewStatus.setVisibility(View.VISIBLE);
				vTextViewStatus.setVisibility(View.VISIBLE);
				// Only the first account in the returned list is used for status and mood.
				List<PersonalAccountModel> personalAccounts = (List<PersonalAccountModel>) data;
				// 下面只取第一个元素
				PersonalAccountModel personalAccount = personalAccounts.get(0);
				// 用户状态
				curStauts = personalAccount.getUserStatus();
				refreshStatus();
				// 心情
				curMood = Utils.returnNotNull(personalAccount.getUserSign());
				// An empty mood clears the text, so a mood left over from an earlier render is not
				// kept.
				if (Utils.isEmpty(curMood)) {
					vTextViewMood.setText("");
				} else {
					vTextViewMood.setText(curMood);
				}
			}
		} else if (dataKey.equals("DATA_KEY_IS_ADMIN")) {
			if (resultCode == 1) {
				final ResultModel result = (ResultModel) data;
				// exId "0" marks the user as an admin; nothing here resets the flag to false, so
				// once set it holds for the fragment's lifetime.
				if (result.getExId().equals("0")) {
					isAdmin = true;
				}
			}
		} else if (dataKey.equals("DATA_KEY_DELETE_MEMBER")) {
			// hideLoading matches the showLoading in depart. Only exId "0" returns RESULT_OK to
			// the host and closes it; any other outcome leaves the screen open without a message.
			hideLoading();
			if (resultCode == 1) {
				ResultModel result = (ResultModel) data;
				if (result.getExId().equals("0")) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
		}
	}

	/**
	 * Status 0 means working, 1 busy, 2 on a trip, 3 on vacation and 4 in a meeting; any other
	 * value leaves the icon and label unchanged.
	 */
	private void refreshStatus() {
		switch (curStauts) {
		case 0:
			vImageViewStatus.setImageResource(R.drawable.ic_status_normal);
			vTextViewStatus.setText("工作中");
			break;
		case 1:
			vImageViewStatus.setImageResource(R.drawable.ic_status_busy);
			vTextViewStatus.setText("忙碌中");
			break;
		case 2:
			vImageViewStatus.setImageResource(R.drawable.ic_status_trip);
			vTextViewStatus.setText("出差中");
			break;
		case 3:
			vImageViewStatus.setImageResource(R.drawable.ic_status_vacation);
			vTextViewStatus.setText("休假中");
			break;
		case 4:
			vImageViewStatus.setImageResource(R.drawable.ic_status_metting);
			vTextViewStatus.setText("会议中");
			break;

		default:
			break;
		}
	}

	protected void sms(String mobile1) {
		AppUtils.sendSmsWithBody(getActivity(), mobile1, null, "联系人详情");
	}

	/**
	 * Dialling also counts the stored model as an often-used contact before the call is placed.
	 */
	protected void call(String mobile1) {
		DbUtil.countOftenContact(getActivity(), model);
		AppUtils.callPhone(getActivity(), mobile1, "联系人详情");

	}

	protected void email(String email) {
		AppUtils.sendEmailWithBody(getActivity(), email, null, null, "联系人详情");
	}

	/**
	 * Taps before the favorites list has loaded do nothing and show no message. While a request is
	 * pending, a "too frequent" toast is shown. Otherwise the busy flag is set and the contact is
	 * removed if it is already a favorite or added if not; callBack clears the flag.
	 */
	protected void tocollect() {
		// 判断是否正在添加或删除收藏
		if (isAddOrDeling) {
			DialogUtils.toastDialog(getActivity(), "操作太频繁，请稍候...");
		} else if (isLoadCollectSuccess == true) {
			// 操作 ，如果是收藏，则删除。如果没收藏，则添加
			isAddOrDeling = true;
			if (CollectionContact
					.isCollectionContact(ModelChangeUtils.contactsModelToContactsEntity(model))) {
				new MemberTask(getActivity()).delCommonMember(
						ModelChangeUtils.tokenToAccountToken(token),
						ModelChangeUtils.contactsModelToMemberModel(model), this);
			} else {
				new MemberTask(getActivity()).addCommonOftenMemberCompany(
						ModelChangeUtils.tokenToAccountToken(token),
						ModelChangeUtils.contactsModelToMemberModel(model), this);
			}
		}
	}
}
