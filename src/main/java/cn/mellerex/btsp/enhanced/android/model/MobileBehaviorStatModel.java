/*
 * Builds one record of a user action on the phone, filled at construction from the application's
 * first account token, the stored mobile number, the app version and the device brand and model.
 * Both constructors check the token first: if it is null they assign nothing, leaving strings null
 * and numbers 0. The no-argument constructor writes a fixed code and description and an unencoded
 * edition. The two-argument constructor takes the event code and description and URL-encodes the
 * description and edition.
 */
package cn.mellerex.btsp.enhanced.android.model;

import android.os.Build;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;

import cn.mellerex.btsp.enhanced.android.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

/**
 * 统计手机端的用户行为记录
 */
public class MobileBehaviorStatModel extends BaseModel {

    private String mobile;
    private String code; // 行为操作代码
    private String codeDesc;
    private long startTime; // 某行为操作的开始时间
    private long endTime; // 某行为操作的结束时间
    private int assistantId;
    private String nodeCode;
    private long createTime;
    private String edition;

    public MobileBehaviorStatModel() {
        // Every field below depends on this token, so a missing token yields an empty record
        // instead of an exception.
        AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();
        if (null != accountToken) {
            this.mobile = BTSPApplication.getInstance().getSharedPreferencesUtil().getMobile();
            this.code = "1";
            this.codeDesc = "测试";
            this.nodeCode = accountToken.getNodeCode();
            // Plain text of the form "[version brand model]", not URL-encoded, unlike the edition
            // built by the other constructor.
            this.edition = "[" + BTSPApplication.getInstance().getFullVersionName() + " " + Build.BRAND + " "
                    + Build.MODEL + "]";
            this.assistantId = accountToken.getAssiCompanyId();
            // Each timestamp comes from a separate Date, so the three values are milliseconds
            // since the epoch and may differ by a millisecond.
            this.startTime = new Date().getTime();
            this.endTime = new Date().getTime();
            this.createTime = new Date().getTime();
        }
    }

    /**
     * evenID is stored unchanged as code; only descript is encoded.
     */
    public MobileBehaviorStatModel(String evenID, String descript) {

        AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();
        if (null != accountToken) {
            this.mobile = BTSPApplication.getInstance().getSharedPreferencesUtil().getMobile();
            this.code = evenID;
            try {
                this.codeDesc = URLEncoder.encode(descript, "UTF-8");
                // Logs the edition in readable form under tag "mcm" before the encoded copy is
                // stored.
                L.i("mcm", "edition=[" + BTSPApplication.getInstance().getFullVersionName() + " " + Build.BRAND + " "
                        + Build.MODEL + "]");

                // Encoding turns the spaces into '+' and the brackets into %5B and %5D, so the
                // stored edition differs from the logged one.
                this.edition = URLEncoder.encode("[" + BTSPApplication.getInstance().getFullVersionName() + " "
                        + Build.BRAND + " " + Build.MODEL + "]", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            this.nodeCode = accountToken.getNodeCode();
            this.assistantId = accountToken.getAssiCompanyId();
            this.startTime = new Date().getTime();
            this.endTime = new Date().getTime();
            // Zero here, whereas the no-argument constructor stamps the current time.
            this.createTime = 0;
        }

    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeDesc() {
        return codeDesc;
    }

    public void setCodeDesc(String codeDesc) {
        this.codeDesc = codeDesc;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(int assistantId) {
        this.assistantId = assistantId;
    }

    public String getNodeCode() {
        return nodeCode;
    }

    public void setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    @Override
	public String toString() {
		// codeDesc and edition print in whatever form they were stored, which is encoded when they
		// came from the two-argument constructor.
		return "MobileBehaviorStatModel [mobile=" + mobile + ", code=" + code
				+ ", codeDesc=" + codeDesc + ", startTime=" + startTime
				+ ", endTime=" + endTime + ", assistantId=" + assistantId
				+ ", nodeCode=" + nodeCode + ", createTime=" + createTime
				+ ", edition=" + edition + "]";
	}

}
