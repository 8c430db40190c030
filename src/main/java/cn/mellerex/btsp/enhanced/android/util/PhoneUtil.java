/*
 * Phone-number and SMS helpers that classify mainland mobile numbers by carrier prefix, add
 * international prefixes in the cmg build, map numeric phone types to display labels, and open the
 * system SMS screen or the clipboard with share text or a contact card. Carrier prefixes, share
 * text and download links are read from MobclickAgent online config parameters. The build is
 * chosen by comparing BTSPApplication's app-name resource with the standard and cmg strings. Share
 * flows run sendShareSMS → getShare → getShareContent and getUrl, then fill in placeholders. Card
 * flows build a '|' separated text through one of the two getString overloads.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.dto.Email;
import cn.mellerex.btsp.enhanced.android.db.dto.PhoneNumber;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.request.ShareTask;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtil {
    /**
     * 判断是否包含中文字符
     * 
     * @param str
     * @return true,包含中文字符;false,不包含中文字符;
     */
    public static boolean isChineseChar(String str) {
        // The pattern is searched anywhere in the string, so "abc中" gives true. A null str makes
        // Pattern.matcher throw a NullPointerException, which is caught, so the result is false.
        boolean temp = false;
        try {
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
            Matcher m = p.matcher(str);
            if (m.find()) {
                temp = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * 判断是否为以1开头的11位手机号码
     * 
     * @param mobileNumber
     * @return boolean
     */

    public static boolean isPhoneNumber(String mobileNumber) {
        // Only emptiness, the first character and the length are checked, so any 11-character
        // string starting with "1" is accepted, digits or not.
        if (TextUtils.isEmpty(mobileNumber)) {
            return false;
        }
        if (!mobileNumber.startsWith("1")) {
            return false;
        }
        if (mobileNumber.length() != 11) {
            return false;
        }
        return true;
    }

    /**
     * 判断电话号码所属运营商，电信号段可通过云配置参数phoneSP扩展 <br/>
     * 1, 电信 <br/>
     * 2, 移动 <br/>
     * 3, 联通 <br/>
     * 4, 1700号段<br/>
     * 5, 1705号段<br/>
     * 6, 1709号段<br/>
     * 
     * @param mobileNumber
     * @return 0,其它类型;1,电信;2,移动;3,联通;4,1700号段;5,1705号段;6,1709号段;
     */
    public static int getMobileSP(String mobileNumber) {
        // The optional "phoneSP" config value is spliced into the telecom pattern below; a null
        // value becomes "" so the pattern stays valid.
        String str = MobclickAgent.getConfigParams(
                BTSPApplication.getInstance().getApplicationContext(), "phoneSP");
        if (str == null) {
            str = "";
        }
        L.e("mcm", "str=" + str);
        if (!Utils.isEmpty(mobileNumber)) {
            // Hyphens are stripped first, so "133-1234-5678" becomes "13312345678", matches the
            // telecom pattern and returns 1.
            mobileNumber = mobileNumber.replaceAll("-", "");
            // The config text lands inside the outer alternation group right after the last
            // alternative, so extra prefixes must arrive as further alternatives such as "|(199)".
            // Telecom is tested first, so a prefix added here wins over any later group.
            Pattern p = Pattern.compile("^((133)|(153)|(177)|(173)|(18[0,1,9])" + str + ")\\d{8}$");
            Matcher m = p.matcher(mobileNumber);
            if (m.find()) {
                L.e("mcm", "电信用户=");
                return 1;
            } else {
                // Each later pattern runs only if every earlier one failed, so the order of these
                // checks decides which carrier code an overlapping prefix gets.
                p = Pattern.compile("^((13[4-9])|(147)|(15[0-2,7-9])|(178)|(18[2-4,7,8]))\\d{8}$");
                m = p.matcher(mobileNumber);
                if (m.find()) {
                    return 2;
                } else {
                    p = Pattern.compile("^((13[0-2])|(145)|(15[5,6])|(176)|(18[5,6]))\\d{8}$");
                    m = p.matcher(mobileNumber);
                    if (m.find()) {
                        return 3;
                    } else {
                        // The 1700, 1705 and 1709 groups use four-digit prefixes plus seven
                        // digits, still 11 digits in all, and no earlier group covers the 170
                        // prefix.
                        p = Pattern.compile("^(1700)\\d{7}$");
                        m = p.matcher(mobileNumber);
                        if (m.find()) {
                            return 4;
                        } else {
                            p = Pattern.compile("^(1705)\\d{7}$");
                            m = p.matcher(mobileNumber);
                            if (m.find()) {
                                return 5;
                            } else {
                                p = Pattern.compile("^(1709)\\d{7}$");
                                m = p.matcher(mobileNumber);
                                if (m.find()) {
                                    return 6;
                                }
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 调用系统短信界面发送短信
     */
    public static void sendSMS(Context mContext, String content, String numbers, String fromWhere) {

        // Both statistics events are logged before the SMS screen opens, tagged with the caller's
        // fromWhere value.
        MobclickAgent.onEvent(mContext, "send_sms_from_us", fromWhere);
        MobileBeaviorStatUtils.onEvens(mContext, "SEND_SMS", fromWhere);
        // ACTION_SENDTO with an smsto: URI makes the system SMS app open with these recipients and
        // wait for the user to send.
        Uri smsToUri = Uri.parse("smsto:" + Utils.returnNotNull(numbers));

        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);

        if (!Utils.isEmpty(content)) {

            intent.putExtra("sms_body", content.toString());
        }

        mContext.startActivity(intent);

    }

    /**
     * 为号码补全国际区号
     * 
     * @param number 待处理号码
     * @return 返回处理后的号码
     */
    public static String phoneNumberFilter(String number, int phoneType) {

        // 空号码
        if (Utils.isEmpty(number)) {
            return number;
        }

        // 标准版
        if (BTSPApplication.getInstance().getAppNameRes() == R.string.app_name_standard) {
            // The standard build and phone type 5 (labelled as a short number in the cmg build by
            // getPhoneType) are returned unchanged.
            return number;
        }

        // 类型5不处理
        if (phoneType == 5) {
            return number;
        }

        // 仅cmg版本处理
        if (BTSPApplication.getInstance().getAppNameRes() == R.string.app_name_cmg) {
            // For example "13312345678" becomes "+8613312345678". A number that already starts
            // with "+86" gets carrier 0 because every carrier pattern requires a leading 1, and no
            // later branch matches it either, so it is left unchanged.
            if (getMobileSP(number) > 0 && !number.startsWith("+86")) {
                number = "+86" + number;
            } else if (getMobileSP(number) == 0 && number.startsWith("00")) {
                number = number.replaceFirst("00", "+");
            } else if (getMobileSP(number) == 0 && number.startsWith("0") && !number.startsWith("00")) {
                number = number.replaceFirst("0", "+86");
            } else if (getMobileSP(number) == 0 && number.startsWith("9") && number.length() == 8) {
                number = "+852" + number;
            }
        }

        return number;

    }

    /**
     * 电话类型
     * @param type
     * @return
     */
    public static String getPhoneType(int type) {

        // Unlisted type codes, and builds other than standard and cmg, leave the label as "". The
        // same code maps to different labels in the two builds; for example 4 is a home phone in
        // standard and a mobile in cmg.
        String phoneType = "";

        if (BTSPApplication.getInstance().getAppNameRes() == R.string.app_name_standard) {
            switch (type) {
                case 1:
                    phoneType = "办公电话";
                    break;
                case 2:
                    phoneType = "手机1";
                    break;
                case 3:
                    phoneType = "小灵通";
                    break;
                case 4:
                    phoneType = "家庭电话";
                    break;
                case 5:
                    phoneType = "传真";
                    break;
                case 6:
                    phoneType = "其它电话";
                    break;
                case 10:
                    phoneType = "手机2";
                    break;
            }
        } else if (BTSPApplication.getInstance().getAppNameRes() == R.string.app_name_cmg) {
            switch (type) {
                case 1:
                    phoneType = "办公电话";
                    break;
                case 2:
                    phoneType = "公务手机";
                    break;
                case 3:
                    phoneType = "办公电话2";
                    break;
                case 4:
                    phoneType = "手机";
                    break;
                case 5:
                    phoneType = "短号";
                    break;
                case 6:
                    phoneType = "短号2";
                    break;
                case 10:
                    phoneType = "手机2";
                    break;
            }
        }
        return phoneType;
    }

    public static void sendShareSMS(Context mContext, String[] numbers, String fromWhere) {

        // Reads the share template from config and delegates to the overload below, which only
        // checks that the template is non-empty.
        String content = getShareContent(mContext);

        sendShareSMS(mContext, content, numbers, fromWhere);
    }

    public static String getShareContent(Context context) {
        // The key "share_sms_content" holds a template with {name} and {url} placeholders that
        // getShare fills in.
        return MobclickAgent.getConfigParams(
                context,
                "share_sms_content");
    }

    public static String getUrl(Context context) {
        String url = "";

        // Each build reads its own download-link key. Other builds get "".
        if (BTSPApplication.getInstance().getAppNameRes() == R.string.app_name_standard) {
            url = MobclickAgent.getConfigParams(
                context,
                "down_url");
        } else if (BTSPApplication.getInstance().getAppNameRes() == R.string.app_name_cmg) {
            url = MobclickAgent.getConfigParams(
                    context,
                    "down_url_cmg");
        }

        return url;
    }

    public static String getShare(Context context) {

        String content;

        String url;

        content = getShareContent(context);

        url = getUrl(context);

        SharedPreferencesUtils spu = SharedPreferencesUtils.getInstance(context);

        // Both the template and the link must be non-empty. Otherwise the user sees a toast and ""
        // is returned, so callers must expect an empty string.
        if (!Utils.isEmpty(content) && !Utils.isEmpty(url)) {

            // Auth value 1 fills in the first account's name and the stored mobile. Any other
            // value blanks the name and puts "experiencer" into the link's {mobile} slot.
            if (spu.getAuth() == 1) {
                content = content.replace("{name}", BTSPApplication.getInstance().getFirstAccountToken().getName());
                url = url.replace("{mobile}", spu.getMobile());
            } else {
                content = content.replace("{name}", "");
                url = url.replace("{mobile}", "experiencer");
            }

            // {url} is replaced after {mobile} has been resolved, so the link inserted into the
            // text is already complete.
            content = content.replace("{url}", url);
        } else {
            Toast.makeText(context, "分享链接获取失败，也许现在服务比较繁忙，请稍后再试。", Toast.LENGTH_LONG).show();
            content = "";
        }

        return content;
    }

    /**
     * 发送分享短信
     * 
     * @param mContext Activity上下文
     * @param content 短信内容
     * @param numbers 要分享的联系人电话号码
     */
    public static void sendShareSMS(Context mContext, String content, String[] numbers, String fromWhere) {
        SharedPreferencesUtils spu = SharedPreferencesUtils.getInstance(mContext);
        // All numbers are joined with the platform-specific separator from Utils.getSmsSeparator
        // into one smsto: URI.
        Uri smsToUri = Uri.parse("smsto:" + Utils.array2String(numbers, Utils.getSmsSeparator()));
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        String url;

        url = getUrl(mContext);

        // The passed content is only checked for emptiness. The message body is rebuilt by
        // getShare, which reads the template and link again.
        if (!Utils.isEmpty(content) && !Utils.isEmpty(url)) {

            intent.putExtra("sms_body", getShare(mContext));

            // The event count is the number of recipients, or 1 when numbers is null.
            MobclickAgent.onEvent(mContext, "share_our_app", fromWhere, (numbers != null) ? numbers.length : 1);

            MobileBeaviorStatUtils.onEvens(mContext, "SHARE_CLIENT", fromWhere);

            mContext.startActivity(intent);

            // The shared numbers are reported through ShareTask only for auth value 1, after the
            // SMS screen has been launched.
            if (spu.getAuth() == 1) {
                new ShareTask(mContext).shareNumbers(numbers, null);
            }
        } else {
            Toast.makeText(mContext, "分享链接获取失败，也许现在服务比较繁忙，请稍后再试。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 批量发送短信
     */
    public static void buldSMS(Context mContext, String type, String numbers, String... content) {
        // The recipient count comes from splitting numbers on the SMS separator; an empty string
        // counts as 1.
        MobclickAgent.onEvent(mContext, "batch_send_sms", type,
                Utils.isEmpty(numbers) ? 1 : numbers.split(Utils.getSmsSeparator()).length);

        Uri smsToUri = Uri.parse("smsto:" + Utils.returnNotNull(numbers));
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        // Only the first content argument becomes the message body. Extra arguments are ignored,
        // and none means an empty message.
        if (content != null && content.length > 0) {
            intent.putExtra("sms_body", content[0]);
        }
        mContext.startActivity(intent);
    }

    /**
     * 短信发送联系人名片
     * @param name
     *        名片所属姓名
     * @param listNumber
     *        PhoneNumber与Email对象列表
     */
    public static void sendExchangeSMS(Context context, String name, List<Serializable> listNumber) {
        MobclickAgent.onEvent(context, "module", "名片分享-短信");

        MobileBeaviorStatUtils.onEvens(context, "MODULE", "分享名片");
        // A null list means no card data, so a toast asks the user to edit the card instead of
        // opening the SMS screen.
        if (listNumber != null) {
            sendSMS(context,
                    getString(name, listNumber).toString(), null, "短信名片");
        }
        else
            Toast.makeText(context, "没有找到您的名片信息哦，请先编辑您的名片。", Toast.LENGTH_LONG).show();
    }

    /**
     * 短信发送联系人名片
     * @param contactsModel
     *        联系人model
     */
    public static void sendExchangeSMS(Context context, ContactsModel contactsModel) {
        MobclickAgent.onEvent(context, "module", "名片分享-短信");

        MobileBeaviorStatUtils.onEvens(context, "MODULE", "分享名片");
        if (contactsModel != null) {
            sendSMS(context,
                    getString(contactsModel).toString(), null, "短信名片");
        }
        else
            Toast.makeText(context, "没有找到您的名片信息哦，请先编辑您的名片。", Toast.LENGTH_LONG).show();
    }

    /**
     * 名片信息复制到剪切板
     * @param name
     * @param listNumber
     */
    @SuppressLint("NewApi")
    public static void clipBoardExchangeSMS(Context context, String name, List<Serializable> listNumber) {
        MobclickAgent.onEvent(context, "module", "名片分享-短信");

        MobileBeaviorStatUtils.onEvens(context, "MODULE", "分享名片");
        if (listNumber != null) {

            // android.content.ClipboardManager.setText is the API-11 clipboard method; the NewApi
            // lint warning is suppressed on this method.
            ClipboardManager clip = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            clip.setText(getString(name, listNumber).toString());

            DialogUtils.showToast(context, "您的名片信息已复制到剪贴板。");
        }
        else {
            Toast.makeText(context, "没有找到您的名片信息哦，请先编辑您的名片。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 名片信息复制到剪切板
     * @param contactsModel
     *        联系人model
     */
    @SuppressLint("NewApi")
    public static void clipBoardExchangeSMS(Context context, ContactsModel contactsModel) {

        MobclickAgent.onEvent(context, "module", "名片分享-短信");
        MobileBeaviorStatUtils.onEvens(context, "MODULE", "分享名片");

        if (contactsModel != null) {
            ClipboardManager clip = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            clip.setText(getString(contactsModel).toString());

            DialogUtils.showToast(context, "您的名片信息已复制到剪贴板。");
        }
        else {
            Toast.makeText(context, "没有找到您的名片信息哦，请先编辑您的名片。", Toast.LENGTH_LONG).show();
        }
    }

    private static StringBuffer getString(String name, List<Serializable> listNumber) {
        StringBuffer content = new StringBuffer();

        if (!Utils.isEmpty(name)) {
            content.append("姓名：").append(name).append("|");
        }

        // Only PhoneNumber and Email entries are used. Other Serializable objects, and entries
        // with an empty number or address, are skipped.
        for (Serializable numberOrEmail : listNumber) {
            if (numberOrEmail instanceof PhoneNumber) {
                PhoneNumber phoneNumber = (PhoneNumber) numberOrEmail;
                if (!Utils.isEmpty(phoneNumber.phoneNumber)) {
                    content.append(phoneNumber.phoneTypeStr + ": ");
                    content.append(phoneNumber.phoneNumber);
                    content.append("|");
                }
            }
            else if (numberOrEmail instanceof Email) {
                Email email = (Email) numberOrEmail;
                if (!Utils.isEmpty(email.email)) {
                    content.append(email.emailTypeStr + ": ");
                    content.append(email.email);
                    content.append("|");
                }
            }
        }

        // 去掉末尾的分隔符
        if (content.length() > 0) {
            // Dropping one character removes the trailing "|". An all-empty card stays "".
            content.setLength(content.length() - 1);
        }

        return content;
    }

    private static StringBuffer getString(ContactsModel contactsModel) {
        StringBuffer content = new StringBuffer();

        if (!Utils.isEmpty(contactsModel.getName())) {
            content.append("姓名：").append(contactsModel.getName()).append("|");
        }

        // Both mobiles share one "手机：" entry and are joined by "、" only when both are present, for
        // example "手机：13800000000、13900000000".
        if (!Utils.isEmpty(contactsModel.getMobile1()) || !Utils.isEmpty(contactsModel.getMobile2())) {
            content.append("手机：");
            if (!Utils.isEmpty(contactsModel.getMobile1())) {
                content.append(contactsModel.getMobile1());
            }

            if (!Utils.isEmpty(contactsModel.getMobile1()) && !Utils.isEmpty(contactsModel.getMobile2())) {
                content.append("、");
            }

            if (!Utils.isEmpty(contactsModel.getMobile2())) {
                content.append(contactsModel.getMobile2());
            } 
            
            content.append("|");
        }

        // Later parts always follow the same fixed order: office phone, home phone, email,
        // company, department, position.
        if (!Utils.isEmpty(contactsModel.getOfficePhone())) {
            content.append("办公电话：").append(contactsModel.getOfficePhone()).append("|");
        }
        if (!Utils.isEmpty(contactsModel.getHomePhone())) {
            content.append("家庭电话：").append(contactsModel.getHomePhone()).append("|");
        }
        if (!Utils.isEmpty(contactsModel.getEmail())) {
            content.append("邮箱：").append(contactsModel.getEmail()).append("|");
        }

        if (!Utils.isEmpty(contactsModel.getCompanyName())) {
            content.append("公司：").append(contactsModel.getCompanyName()).append("|");
        }

        if (!Utils.isEmpty(contactsModel.getDepartmentName())) {
            content.append("部门：").append(contactsModel.getDepartmentName()).append("|");
        }

        if (!Utils.isEmpty(contactsModel.getPosition())) {
            content.append("职位：").append(contactsModel.getPosition()).append("|");
        }

        // 去掉末尾的分隔符
        if (content.length() > 0) {
            content.setLength(content.length() - 1);
        }

        return content;
    }
    
    /**
     * 获取IMSI
     */
    public static String getImsi(Context context) {  
        // getSubscriberId needs the READ_PHONE_STATE permission and can return null, for example
        // when no SIM is present.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);   
        String imsi = telephonyManager.getSubscriberId();   
        return imsi;    
    } 
}
