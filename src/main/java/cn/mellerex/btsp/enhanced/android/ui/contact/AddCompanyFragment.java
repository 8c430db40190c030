/*
 * Collects a name and a message for a request to join a company's contact directory and submits
 * them through AddCompanyTask. initUI reads the first account token and the stored mobile number,
 * fills the prompt from the company model, and wires a name watcher that enables submit once the
 * name has at least two characters. toADD checks that both fields are filled before sending.
 * callBack turns the task's result into a success dialog, a daily-limit notice or a failure
 * dialog.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.SearchCompanyModel;
import cn.mellerex.btsp.enhanced.android.request.AddCompanyTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.util.DialogOnClickListener;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

public class AddCompanyFragment extends BaseFragment {

    private Button btn_submit;
    private TextView tvtishi;
    private TextView tvtel;
    private EditText editname; // 姓名
    private EditText editinfo; // 申请信息
    private String tel;
    private AccountTokenModel acctoken;
    /**
     * Set by the name watcher; true only while the name has two or more characters.
     */
    private boolean canSub = false;
    /**
     * Must be set before initUI, which calls getName() on it.
     */
    private SearchCompanyModel cm;

    public SearchCompanyModel getCm() {
        return cm;
    }

    public void setCm(SearchCompanyModel cm) {
        this.cm = cm;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public AccountTokenModel getAcctoken() {
        return acctoken;
    }

    public void setAcctoken(AccountTokenModel acctoken) {
        this.acctoken = acctoken;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return setContentView(R.layout.fragment_addcompany, inflater, container, savedInstanceState);
    }

    @Override
    public void initUI() {
        // The token and mobile are read here, so any values given earlier through setAcctoken or
        // setTel are overwritten.
        acctoken = BTSPApplication.getInstance().getFirstAccountToken();
        tel = SharedPreferencesUtils.getInstance(getActivity()).getMobile();
        tvtishi = (TextView) findViewById(R.id.tvtishi);
        tvtishi.setText("申请加入" + cm.getName() + "的通讯录，请填写您的姓名以便确认。");
        tvtel = (TextView) findViewById(R.id.tvtel);
        tvtel.setText(tel);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                // Taps while disabled are ignored; the gray background only signals that state.
                if (canSub) {
                    toADD();
                }
            }
        });

        editname = (EditText) findViewById(R.id.editname);
        editname.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Example: a one-character name has length 1, so submit stays disabled and gray,
                // and a second character enables it with the green background. The message field
                // does not affect this.
                if (s.length() < 2) {
                    canSub = false;
                    btn_submit.setBackgroundResource(R.color.btngray);
                } else {
                    canSub = true;
                    btn_submit.setBackgroundResource(R.drawable.btn_green_round);
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            public void afterTextChanged(Editable s) {

            }
        });

        editinfo = (EditText) findViewById(R.id.editinfo);


    }

    /**
     * Only results keyed DATA_KEY_ADDCOMPANY are handled. With resultCode 1, a returned "0" counts
     * as accepted and its dialog closes the activity, while any other value is reported as the
     * three-per-day limit. Any other result code shows a retry dialog that only dismisses itself.
     */
    public void callBack(String dataKey, int resultCode, Object data) {

        if (dataKey.equals("DATA_KEY_ADDCOMPANY")) {
            if (resultCode == 1) {
                String result = data.toString();
                if (result != null && "0".equals(result)) {
                    DialogUtils
                            .createConfirmAndCanelDialog(
                                    getActivity(),
                                    "温馨提示",
                                    "申请提交成功！\n我们将尽快确认您的申请，请留意客服通知，感谢您对总机服务的支持！",
                                    new DialogOnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            getActivity().finish();
                                        }
                                    }).show();

                } else {
                    DialogUtils.toastDialog(getActivity(), "一天之内只可以申请3次加入企业");
                }

            } else {

                DialogUtils
                        .createConfirmAndCanelDialog(
                                getActivity(),
                                "温馨提示",
                                "提交失败！\n非常抱歉，由于系统繁忙，请您稍后再试！",
                                new DialogOnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }

        }
    }

    public void toADD() {
        final String name = editname.getText().toString();
        final String info = editinfo.getText().toString();
        // Checked again here because canSub covers only the name; an empty message blocks
        // submission with a prompt.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(info)) {
            DialogUtils.toastDialog(getActivity(), "请将申请信息填写完整");
        } else {
            AddCompanyTask task = new AddCompanyTask(getActivity());
            // The fragment is passed as the callback, so the task's result arrives in callBack.
            task.addCompany(acctoken, tel, editname.getText().toString(), editinfo.getText().toString(), cm.getName(), this);
        }

    }
}
