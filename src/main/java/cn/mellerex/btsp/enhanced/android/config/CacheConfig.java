/*
 * Gathers the app's shared constants (preference keys, status codes, database file, table and
 * column names) together with static helpers that build storage paths and per-company or per-user
 * database file names. Every storage path starts from getAppDataFolderPath, or repeats its test in
 * geContactCardFolderPath: external storage plus "btsp_3" when SDCardUtils reports the card
 * available, otherwise the context's internal files directory. The per-user names read the mobile
 * number held by the application's preferences util, so that number must be stored before they are
 * built. dbIsDownload joins getDbFolder and getDbFileName to test whether one company database
 * exists, and dbIdDownload repeats that test over a token list.
 */
package cn.mellerex.btsp.enhanced.android.config;

import android.content.Context;
import android.os.Environment;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;

import com.cndatacom.framework.util.SDCardUtils;
import cn.mellerex.btsp.enhanced.android.util.L;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * 缓存配置,存放一些缓存文件路径、缓存key，缓存数据库表名、字段名
 *
 */
public class CacheConfig {
    /**
     * The SPU_ keys store their own names as values, except SPU_IS_FIRST_USE_APP, whose value
     * drops the prefix; changing any value makes it a different key from one saved under the old
     * value.
     */
    public final static String SPU_UUID = "SPU_UUID";

    public static final String SPU_MOBILE = "SPU_MOBILE";

    public static final String SPU_TEMP_MOBILE = "SPU_TEMP_MOBILE";

    public final static String SPU_IS_FIRST_USE_APP = "IS_FIRST_USE_APP";

    public static final String SPU_AUTH = "SPU_AUTH";

    public static final String SPU_VISITOR = "SPU_VISITOR";

    public static final String GESTURE_PASSWORD = "GESTURE_PASSWORD";
    public static final int CHECK_CODE_HANDLE_KEY = 1001;
	//1:表示第一次登录,-1:表示次数登陆
    public static final String IS_FIRST_TIME_LOGIN = "isFirstTimeLogin";
    public static final int NoFirstTimeLogin = -1;
    public static final int FirstTimeLogin = 1;
    /**
     * The exit and check codes run 3 to 9 and differ from each other and from FirstTimeLogin (1)
     * and NoFirstTimeLogin (-1); new codes should stay distinct from all of these.
     */
    public static final int EXIT_FOR_SEVEN_DAY = 3;
    public static final int EXIT_FOR_TOKEN_CHANGE = 4;
    public static final int EXIT_FOR_UUID_CHANGE = 5;
    public static final int EXIT_FOR_NO_NOTIFY = 6;
    public static final int EXIT_FOR_NO_NET = 7;
    public static final int EXIT_FOR_TOKEN_NUM_CHANGE = 8;
    public static final int CHECK_BY_HOME = 9;
    public static final String CHECK_CODE = "checkCode";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String OLD_IMSI = "oldImsi";
    public static final String OLD_IMSI2 = "oldImsi2";
    public static final String IS_INCOMING_CALL = "isIncomingCall";


    public static final String PHONE_WIDTH = "Phone_width";
    public static final String PHONE_HEIGHT = "Phone_Height";
    public static final String IS_PRESSHOME = "is_presshome";
    public static final String IS_MANDATORY = "is_mandatory";
    //"yyyy-MM-dd HH:mm:ss.SSS"
    public static final String LONG_DATA_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";


    /**
     * PCA_NONE is 0; each other PCA code is a distinct two-digit number.
     */
    public static final int PCA_NONE = 0;
    public static final int PCA_BASE_21 = 21;
    public static final int PCA_INFO_22 = 22;
    public static final int PCA_BASE_31 = 31;
    public static final int PCA_INFO_32 = 32;
    public static final int PCA_SINGLE_51 = 51;
    public static final int PLATFORM_IOS = 0;
    public static final int PLATFORM_ANDROID = 1;
    
    /**
     * Zero means not yet authenticated and 1 means success; every failure state is negative (-1 to
     * -3).
     */
    public static final int AUTH_NOT_YET = 0;
    public static final int AUTH_SUCCESS = 1;
    public static final int AUTH_FAILED = -1;
    public static final int AUTH_VERTIFY_UNVAILABLE = -2;
    public static final int AUTH_VERTIFY_UNSEND = -3;
    /**
     * This tag is a String, not an int, so it must be compared with equals and not against a
     * numeric value.
     */
    public static final String TAG_UPDATE_ALL_CONTACTS = "-1000";

    /**
     * Advertisement sizes are byte codes 0, 1 and 2, ordered from the largest size to the
     * smallest.
     */
    public static final byte ADVERTISMENT_SIZE_1280 = 0;
    public static final byte ADVERTISMENT_SIZE_720 = 1;
    public static final byte ADVERTISMENT_SIZE_640 = 2;
    
    public static final String TITLE = "title";
    public static final String URL = "url";
    
    
    public final static String SPU_IS_FIRST_OPEN_COMPANY = "SPU_IS_FIRST_OPEN_COMPANY";
    
    //公共号码库
    public final static String DB_NAME_PUBLIC_NUMBERS = "public_numbers.db";
    public final static String PUBLIC_NUMBERS_LAST_UPDATETIME = "PUBLIC_NUMBERS_LAST_UPDATETIME";
    /**
     * Version number for the public numbers database named above.
     */
    public final static int DB_VERSION_PUBLIC_NUMBERS = 1;

    /**
     * Table and column names for the public numbers database; COL_ACCESS_NUM_STR and
     * COL_AUTH_ACCOUNT_STR keep the COL_ prefix inside their values, unlike the other columns.
     */
    public final static String TABLE_PUBLIC_NUMBERS = "PUBLIC_NUMBERS";
    public final static String COL_ID = "_ID";
    public final static String COL_SERVER_ID = "SERVER_ID";
    public final static String COL_NAME = "NAME";
    public final static String COL_MOBILE1 = "MOBILE1";
    public final static String COL_MOBILE2 = "MOBILE2";
    public final static String COL_TYPE = "TYPE";
    public final static String COL_ACCESS_NUM = "ACCESS_NUM";
    public final static String COL_HIT_NUM = "HIT_NUM";
    public final static String COL_SUM = "SUM";
    public final static String COL_GROUP_ID = "GROUP_ID";
    public final static String COL_GROUP_COUNT = "GROUP_COUNT";
    public final static String COL_GROUP_SERIAL_NUMBER =
            "GROUP_SERIAL_NUMBER";
    public final static String COL_ASSISTANT_ID = "ASSISTANT_ID";
    public final static String COL_ASSI_COMPANY_ID = "ASSI_COMPANY_ID";
    public final static String COL_COMPANY_NAME = "COMPANY_NAME";
    public final static String COL_CREATE_DATE = "CREATE_DATE";
    public final static String COL_DESCRIPTION = "DESCRIPTION";
    public final static String COL_QUERIED_LEVEL = "QUERIED_LEVEL";
    public final static String COL_CONTACT_ID = "CONTACT_ID";
    public final static String COL_NODE_CODE = "NODE_CODE";
    public final static String COL_AUTH_TYPE = "AUTH_TYPE";//是否有加入公司应用的权限
    public final static String COL_INSTALLED = "INSTALLED";//是否安装本应用
    public final static String COL_FIRST_WORD = "FIRST_WORD";
    public final static String COL_IS_SHOW_ADVICE = "IS_SHOW_ADVICE";//是否带有创新建议的标记
    public final static String COL_ACCESS_NUM_STR = "COL_ACCESS_NUM_STR";
    public final static String COL_AUTH_ACCOUNT = "AUTH_ACCOUNT";//鉴权帐号
    public final static String COL_AUTH_ACCOUNT_STR = "COL_AUTH_ACCOUNT_STR";
    public final static String COL_GROUP_FILTER_SCOPE = "GROUP_FILTER_SCOPE";//是否过滤作用域
    public final static String COL_IS_GROUP_FILTER = "IS_GROUP_FILTER";// 作用域过滤权限

    public static final int WX_THUMB_SIZE = 120;

    public static final String IMAGE_FLASH = "flash.png";

    public final static String DB_NAME_NUMBER_LOCATION = "number_location.db";
    public final static String MP3_NAME_NUMBER_LOCATION = "number_location.mp3";
    public final static String ZIP_NAME_NUMBER_LOCATION = "numberLocationTemp.zip";

    public static final String COL_SERIAL_NUMBER = "SERIAL_NUMBER";

    public final static String COL_DEPARTMENT_SERIAL_NUMBER =
            "DEPARTMENT_SERIAL_NUMBER";

    public final static String COL_TYPE_ORDER = "TYPE_ORDER";

    public final static String COL_LEVEL = "LEVEL";

    public final static String COL_EMAIL = "EMAIL";

    public final static String COL_MEMBER_ID = "MEMBER_ID";

    public final static String COL_DEPARTMENT_ID = "DEPARTMENT_ID";

    public final static String COL_DEPARTMENT_NAME = "DEPARTMENT_NAME";

    public final static String COL_COMPANY_ID = "COMPANY_ID";

    public final static String COL_POWER_LEVEL = "POWER_LEVEL";

    public final static String COL_IS_GO_DEPARTMENT =
            "COL_IS_GO_DEPARTMENT";

    public final static String COL_LAST_DEPARTMENT_ID = "LAST_DEPARTMENT_ID";

    /** 共通字段 */
    public final static String COL_STR_RESERVE = "STR_RESERVE";

    public final static String COL_INT_RESERVE = "INT_RESERVE";

    /**
     * Suffix appended by every database file name builder below, so each of those names ends in
     * "_btsp.db".
     */
    public static final String DB_BTSP = "_btsp.db";

    public static final String TABLE_DEPARTMENT = "DEPARTMENT";

    public final static String COL_PARENT_ID = "PARENT_ID";

    public final static String COL_ROOT_ID = "ROOT_ID";

    public static final String COL_UPDATE_TIME = "UPDATE_TIME";

    public final static String TABLE_OFTEN_CONTACTS = "OFTEN_CONTACTS";

    //固话
    public final static String COL_OFFICE_PHONE = "OFFICE_PHONE";

    //附属手机
    public final static String COL_OTHER_PHONE = "OTHER_PHONE";

    //传真
    public final static String COL_FAX_PHONE = "FAX_PHONE";

    //PHS
    public final static String COL_PHS_PHONE = "PHS_PHONE";

    public final static String COL_HOME_PHONE = "HOME_PHONE";

    public final static String COL_AMOUNT = "AMOUNT";

    public final static String COL_COUNT = "COL_COUNT";

    public final static int VERSION_OFTEN_CONTACT = 1;

    /**
     * Separator string for search records, kept apart from the keys built by getSearchRecordKey.
     */
    public final static String SPLIT_SEARCH_RECORD = ":";
    /**
     * token为空时返回全部公司的key,否则用nodeCode_assiCompanyId区分
     */
    public static String getSearchRecordKey(TokenEntity token) {
        // A null token gives the shared key "all_company"; otherwise, for example, nodeCode "A1"
        // and assiCompanyId 7 give "A1_7". A null nodeCode would appear as the text "null" in the
        // key.
        return token == null ? "all_company" :
                token.nodeCode + "_" + token.assiCompanyId;
    }

    /**
     * A compile-time constant true, so Java folds any condition on it when the code is compiled.
     */
    public final static boolean IS_ONLINE_QUERY = true;

    public static String APP_UPDATE_TEMPFILE_PATH(Context context) {
        // Appends "/update/" with a literal slash instead of File.separator, and ends with a slash
        // so file names can be added directly.
        return getAppDataFolderPath(context) + "/update/";
    }

    /**
     * Upper bound of 5000 for contact updates.
     */
    public final static int MAX_CONTACT_UPDATE = 5000;

    //插件缓存文件夹路径
    public static String getPluginsTempfilePath(Context context) {
        // Plugin folder under the same data root, ending with a slash.
        return getAppDataFolderPath(context) + "/plugins/";
    }

    /**
     * 根据sdcard是否可用 选择缓存数据目录
     *
     * @param context
     * @return
     */
    public static String getAppDataFolderPath(
            Context context) {//cn.mellerex.btsp.enhanced.android/files/
        // Chooses the root again on every call, so if storage availability changes between calls,
        // files written under one root are not found under the other. The result has no trailing
        // separator, which is why callers add one before each subfolder.
        return SDCardUtils.isSDCardAvailable() ?
                (Environment.getExternalStorageDirectory()
                        + File.separator
                        + "btsp_3")
                : context.getFilesDir().getPath();
    }

    //名片缓存文件夹路径
    public static String geContactCardFolderPath(Context context) {
        // The external branch is the app data root plus "contactCard" and ends with a separator.
        // The fallback is the internal files directory plus "contactCard", also ending with a separator.
        return SDCardUtils.isSDCardAvailable() ?
                (Environment.getExternalStorageDirectory()
                        + File.separator
                        + "btsp_3"
                        + File.separator
                        + "contactCard"
                        + File.separator)
                : context.getFilesDir().getPath()
                        + File.separator
                        + "contactCard"
                        + File.separator;
    }

    /** 数据库文件夹 */
    public static String getDbFolder(Context context) {
        // Gives "<root>/db/" with a trailing separator, so it can serve as a File parent or be
        // joined with getDbFileName.
        return getAppDataFolderPath(context) + File.separator + "db" +
                File.separator;
    }

    /** 存放头像图标 */
    public static String getIconPath(Context context) {
        // Icon folder "<root>/icon/", ending with a separator like getDbFolder.
        return getAppDataFolderPath(context) + File.separator + "icon" +
                File.separator;
    }

    /** 通话历史信息 */
    public static final String TABLE_CONFERENCE_HOSTORY =
            "CONFERENCE_HOSTORY";

    public static final String COL_CONFERENCE_NAME = "CONFERENCE_NAME";

    public static final String COL_CONFERENCE_TIME = "CONFERENCE_TIME";

    public static final String COL_CONFERENCE_TYPE = "CONFERENCE_TYPE";

    public static final String COL_CONFERENCE_ITEM = "CONFERENCE_ITEM";

    //版本信息
    public static final String TABLE_VERSIONINFO = "VERSIONINFO";
    /**
     * Column names for the version info table; COL_IS_SHOW's value "ISSHOW" has no underscore,
     * unlike most columns.
     */
    public static final String COL_LAST_VERSION  = "LAST_VERSION";
    public static final String COL_IS_SHOW  = "ISSHOW";
    public static final String COL_ISOPEN = "ISOPEN";
    public static final String COL_NOTICE = "NOTICE";
    public static final String COL_HONOR_NAME = "HONOR_NAME";
    public static final String COL_SEX = "SEX";
    public static final String COL_POSITION = "POSITION";
    public static final String COL_NUMBER1 = "NUMBER1";
    public static final String COL_NUMBER2 = "NUMBER2";
    public static final String COL_HAS_COMPANY_PWD = "HAS_COMPANY_PWD";
    public static final String COL_HAS_PERSON_PWD = "HAS_PERSON_PWD";
    public static final String COL_SHOW_ORDER = "SHOW_ORDER";
    /**
     * Each sort key column has a _NUM partner, for both the full and the easy sort keys.
     */
    public static final String COL_SORT_KEY = "SORT_KEY";
    public static final String COL_SORT_KEY_NUM = "SORT_KEY_NUM";
    public static final String COL_EASY_SORT_KEY = "EASY_SORT_KEY";
    public static final String COL_EASY_SORT_KEY_NUM = "EASY_SORT_KEY_NUM";
    public static final String COL_BEHAVIOR_STAT_EDITION = "BEHAVIOR_STAT_EDITION";
    /** 手机行为统计 */
    public static final String TABLE_BEAHAVIOR_STAT =
            "BEAHAVIOR_STAT";
    /**
     * 首页提示条的标题
     *
     * @return
     */
    public static String getTipsTitle(){
        // Returns a fixed literal and takes no context, unlike the contact helpers below it.
        return "总机服务团队全国热线：";
    }

    public static String getTelNumber(Context context) {
        // The phone, QQ and WeChat contact numbers all come from AppUtils with the given context;
        // this class holds none of them.
        return AppUtils.getVoiceCheckCodePhoneNumber(context);
    }

    public static String getQQNumber(Context context) {
        return AppUtils.getQQNumber(context);
    }

    public static String getWeChatNumber(Context context) {
        return AppUtils.getWeChatNumber(context);
    }

    /** 手机行为统计的表列 */
    public static final String COL_BEHAVIOR_STAT_CODE =
            "BEHAVIOR_STAT_CODE";
    /**
     * Behaviour-statistics columns all share the BEHAVIOR_STAT_ prefix so they do not clash with
     * the generic column names above.
     */
    public static final String COL_BEHAVIOR_STAT_NODE_CODE =
            "BEHAVIOR_STAT_NODE_CODE";
    public static final String COL_BEHAVIOR_STAT_ASSISTANTID =
            "BEHAVIOR_STAT_ASSISTANTID";
    public static final String COL_BEHAVIOR_STAT_MOBILE =
            "BEHAVIOR_STAT_MOBILE";
    public static final String COL_BEHAVIOR_STAT_CODE_DESC =
            "BEHAVIOR_STAT_CODE_DESC";
    public static final String COL_BEHAVIOR_STAT_START_TIME =
            "BEHAVIOR_STAT_START_TIME";
    public static final String COL_BEHAVIOR_STAT_END_TIME =
            "BEHAVIOR_STAT_END_TIME";
    public static final String COL_BEHAVIOR_STAT_CREATE_TIME =
            "BEHAVIOR_STAT_CREATE_TIME";

    /**
     * Version number of the per-user database.
     */
    public static final int VERSION_USER_DB = 1;
    public static final String TABLE_CONTACTS = "CONTACTS";
    public static final String TABLE_TOKEN = "TOKEN";

    /**
     * Up to 200 frequent contacts are saved, but MAX_OFTEN_CONTACT_DISPLAY below limits the
     * display to 30; both are long values.
     */
    public static final long MAX_OFTEN_CONTACT_SAVE = 200;
    public static final int DELAYED_TIME_NUMBER = 1000;

    public static final long MAX_OFTEN_CONTACT_DISPLAY = 30;//常用联系人最多显示30人
	public static final String COL_GROUP_DESC ="GROUP_DESC";

    public static final int VERSION_COMPANY_DB = 1;

	/**
	 * Builds "cdc_<nodeCode>_<id>_btsp.db"; for example nodeCode "N" and id 12 give
	 * "cdc_N_12_btsp.db".
	 */
	public static String getDbFileName(String nodeCode, int assistantId) {
        return "cdc_" + nodeCode + "_" + assistantId + DB_BTSP;
    }

    /**
     * Gives the same name as the int overload when the string holds the same digits, so "12" and
     * 12 refer to the same file.
     */
    public static String getDbFileName(String nodeCode, String assistantId) {
        return "cdc_" + nodeCode + "_" + assistantId + DB_BTSP;
    }

    /**
     * Frequent-contacts database named by mobile number, for example "often_<mobile>_btsp.db".
     */
    public static String getOftenDbFileName(String mobile) {
        return "often_" + mobile + DB_BTSP;
    }

    public static String getUserDbName(Context context) {
        // Ignores the context and reads the mobile number from the application singleton; if no
        // number is stored, string concatenation gives "null_btsp.db".
        return BTSPApplication.getInstance().getSharedPreferencesUtil().getMobile() + DB_BTSP;

    }

    public static String getConferenceHistoryDbFileName(Context context) {
        // Reads the mobile number twice, once to log it and once to build the name, so both reads
        // must agree for the log to match the returned file name.
        L.i("mcm", "mobile=" + BTSPApplication.getInstance().getSharedPreferencesUtil().getMobile());
        return "conferenceHistory_" + BTSPApplication.getInstance().getSharedPreferencesUtil().getMobile() + DB_BTSP;
    }

    public static String getMobileBehaviorStatDbFileName(Context context) {
        // Same pattern as the conference history name, with the "behaviorStat_" prefix.
        L.i("mcm", "mobile=" + BTSPApplication.getInstance().getSharedPreferencesUtil().getMobile());
        return "behaviorStat_" + BTSPApplication.getInstance().getSharedPreferencesUtil().getMobile() + DB_BTSP;
    }

    /** 公司数据库文件是否已下载 */
    public static boolean dbIsDownload(Context context, String nodeCode, int companyId) {
        // The companyId argument goes into the assistantId position of the file name; the parent
        // folder from getDbFolder ends with a separator, so File joins it cleanly.
        File file = new File(getDbFolder(context), getDbFileName(nodeCode, companyId));
        return file.exists();
    }

    /** 列表中任一公司的数据库已下载则返回true */
    public static boolean dbIdDownload(Context context, List<TokenEntity> tokenList) {
        // A null or empty list returns false, and the loop stops at the first token whose database
        // file exists.
        if (tokenList != null) {
            Iterator<TokenEntity> iterator = tokenList.iterator();
            while (iterator.hasNext()) {
                TokenEntity token = iterator.next();
                // Checks each token by its nodeCode and assiCompanyId, the same pair that
                // getSearchRecordKey uses in its key.
                if (dbIsDownload(context, token.nodeCode, token.assiCompanyId)) {
                    return true;
                }
            }
        }
        return false;
    }

}
