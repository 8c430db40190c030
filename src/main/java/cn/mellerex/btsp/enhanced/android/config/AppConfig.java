/*
 * Gathers the app-wide values that other code reads by name: log tags, a few runtime flags, int
 * codes that tag events, string keys for extras and saved settings, broadcast action strings, size
 * and time limits, file and database names, and analytics event ids with their Chinese
 * descriptions. No logic runs here. The only shared state is the four public static fields
 * declared without final, which any class can reassign, and every reader then sees the new value.
 * Each key or action string is a contract between the code that writes it and the code that reads
 * it, so both sides should refer to the constant rather than copy the literal.
 */
package cn.mellerex.btsp.enhanced.android.config;

/***
 * 项目的配置文件
 * 
 */
public class AppConfig {

	/**
	 * TAG and TAGM hold the same string, so log lines written with either one show up under a
	 * single filter.
	 */
	public static final String TAG = "mcm";
	public static final String TAGM = "mcm";

	/**
	 * Call-related logging gets a separate tag so it can be filtered apart from the general one.
	 */
	public static final String TAG_CALL = "mcm_call";


	/**
	 * Not final: true is only the starting value, and since it is one static field, a change made
	 * anywhere is seen by every reader.
	 */
	public static boolean isDebug = true;

	/**
	 * Also not final, so 201 is only the initial page size and code may change it while running.
	 */
	public static int SEARCH_PAGE_SIZE = 201;

	/**
	 * Mutable int that starts at 0; any class may set it.
	 */
	public static int TIPS_DOWNLOAD = 0;

	public static boolean isShowIndexWithoutDownLoad = false;

	public static final String IS_REPORT = "IS_REPORT";
	
	// ----key-相关-----
	public static final int CHECK_CODE_HANDLE_KEY = 1001;
	
	/**
	 * Codes 1001 to 1006 are all distinct, so a receiver that branches on the code can tell each
	 * event apart; a new code must take an unused number.
	 */
	public static final int REFRESH_SELECTED_ITEM_COUNT = 1002;
	
	public static final int MAKE_A_CALL = 1003;

	/**
	 * The three HTTP codes use the consecutive values 1004, 1005 and 1006 for loading, success and
	 * failure.
	 */
	public static final int HTTP_LOADING = 1004;
	public static final int HTTP_SUCCESS = 1005;
	public static final int HTTP_FAILURE = 1006;

	// ----账号umeng聚合统计相关----
	public static final String KEY_UMENG_CHANNEL = "UMENG_CHANNEL";
	public static final String KEY_ENVIRONMENT_TYPE = "ENVIRONMENT_TYPE";

	// ----登陆参数相关----
	public static final String CHECK_CODE = "checkCode";
	public static final String ACCOUNT_TOKEN = "accountToken";
	public static final String ACCESS_NUMBER = "accessNumber";
	public static final String MOBILE_NUMBER = "mobileNumber";
	public static final String COMPANY_ID = "CompanyId";
	public static final String NODE_CODE = "nodeCode";
	public static final String IS_ADMIN = "IS_ADMIN";
	public static final String DEPARTMENT = "DEPARTMENT";
	public static final String IS_IMMEDIATE = "isImmediate";
	public static final String ASSI_COMPANY_NAME = "assiCompanyName";
	public static final String LOCK_TYPE = "LOCK_TYPE";
	public static final String NUMBER = "NUMBER";
	public static final String VERTIFY_MODE = "VERTIFY_MODE";
	public static final String TOKEN = "TOKEN";
	public static final String IS_DEBUG_MODEL = "isDebugModel";
	public static final String CACHE_DIR_NAME = "btsp_3";
	
	/**
	 * Built from CACHE_DIR_NAME when the class loads, giving "btsp_3/img/", so renaming the cache
	 * folder moves the image folder with it.
	 */
	public static final String IMG_DIR_NAME = CACHE_DIR_NAME + "/img/";
	public static final String DB_DIR_NAME = "db";
	public static final String ICON_DIR_NAME = "icon";
	public static final String TIPS = "tips";
	public static final String TOAST = "toast";
	public static final String MODEL_TIPS = "MODEL_TIPS";

	// qrcode
	public static final String MICRO_SCANNING_KEY = "YOUR_MICRO_SCANNING_KEY";
	
	public static final String NO_AUTHORITY = "无查看权限";

	// 拨号相关
	public static final String BACK_DOOR = "+*#";
	/**
	 * Bulk SMS and cluster selections are each capped at 100 entries, while a conference call
	 * allows at most 5.
	 */
	public static final int BULK_SMS_MAX_COUNT = 100;
	public static final int CLUSTER_MAX_COUNT = 100;
	public static final int CONFENRENCE_CALL_MAX_COUNT = 5;
	public static final String SELECT_RECENT_NUMBER = "SELECT_RECENT_NUMBER";
	public static final String TYPES = "types";
	public static final String TYPE = "type";
	public static final String CLUSTER = "CLUSTER";
	public static final String MAX_COUNT = "maxCount";

	// 选择模式
	public static final String SELECT_MODE = "selectMode";
	public static final String SELECTED_ITEMS = "selectedItems";
	/**
	 * Select modes take the consecutive values 0 to 4, so each mode is identified by its number
	 * alone.
	 */
	public static final int SELECT_MODE_NORMAL = 0;
	public static final int SELECT_MODE_CONTACT = 1;
	public static final int SELECT_MODE_NUMBER = 2;
	public static final int SELECT_MODE_SINGLE_DEPARTMENT = 3;
	public static final int SELECT_MODE_SET_DEPARTMENT_INDEX = 4;

	// 性别
	public static final String SEX_WOMEN = "0";
	/**
	 * Gender codes are strings, not ints, so they must be compared with equals; "2" covers the
	 * unknown case.
	 */
	public static final String SEX_MAN = "1";
	public static final String SEX_UNKONW = "2";

	// session--msg
	public static final String CURRENT = "current";
	public static final String COUNT = "count";
	public static final String MESSAGE = "message";
	public static final String TITLE = "title";
	public static final String URL = "url";
	
	public static final String OPERATION_TYPE = "operationType";
	/**
	 * Operation types run from 1 to 4; none of them uses 0.
	 */
	public static final int OPERATION_TYPE_SHARE = 1;
	public static final int OPERATION_TYPE_BULK_SMS = 2;
	public static final int OPERATION_TYPE_CONFERENCE_CALL = 3;
	public static final int OPERATION_TYPE_SELECT_CONTACTS = 4;
	
	public static final java.lang.String NUMBERS = "NUMBERS";
	public static final java.lang.String GROUP_NAME = "GROUP_NAME";
	public static final java.lang.String CONTACT_IDS = "CONTACT_IDS";

	public static final int PCA_NONE = 0;
	public static final int PCA_BASE_21 = 21;
	public static final int PCA_INFO_22 = 22;
	public static final int PCA_BASE_31 = 31;
	public static final int PCA_INFO_32 = 32;
	public static final int PCA_SINGLE_51 = 51;
	public static final java.lang.String QRCODE = "qrcode";
	
	
	// 更新相关
	public static final int UPDATE_NUM_LIMIT = 2000; //更新限制数量
	public static final int UPDATE_TIP_NUM = 5000;  // 有更新的
	public static final int UPDATE_TIP_PERCENT = 20; //百分比
	/**
	 * Evaluated in int arithmetic before widening to long: 3 * 24 * 3600 * 1000 = 259,200,000,
	 * which is below the int maximum, so the three-day interval is exact.
	 */
	public static final long UPDATE_TIP_TIME_LENGTH = 3 * 24 * 3600 * 1000;  //提醒时间间隔
	public static final java.lang.String UPDATE_MANDATORY = "UPDATE_MANDATORY";
	/**
	 * 1 marks an enforced update and 0 an optional one.
	 */
	public static final int UPDATE_ENFORCE = 1;
	public static final int UPDATE_NO_ENFORCE = 0;
	public static final java.lang.String UPDATE_CONTENT = "UPDATE_CONTENT";
	public static final java.lang.String UPDATE_VERSION_INFO = "UPDATE_VERSION_INFO";
	
	
	// 增加的升级策略
	/** 策略类型 */
	public static final int UPDATE_SCALE_REQUSET = 0;
	/**
	 * The four strategy types take the values 0 to 3.
	 */
	public static final int UPDATE_SCALE_NO_REQUSET = 1;
	public static final int UPDATE_SCALE_NO_ENFORCE_MODE = 2;
	public static final int UPDATE_SCALE_ENFORCE_MODE = 3;
	
	public static final java.lang.String ADVERISTMENT = "ADVERISTMENT";
	
	
	
	// 设置相关
	public static final java.lang.String IS_NEW = "isNew";
	
	/**
	 * Each input kind pairs a delay with a minimum search length. All three delays are 1000, while
	 * the lengths rise from 1 for ZW to 2 for letters and 3 for numbers.
	 */
	public static final int DELAYED_TIME_ZW = 1000;
	public static final int SEARCH_LENGTH_ZW = 1;
	public static final int DELAYED_TIME_LETTER = 1000;
	public static final int SEARCH_LENGTH_LETTER = 2;
	public static final int DELAYED_TIME_NUMBER = 1000;
	public static final int SEARCH_LENGTH_NUMBER = 3;

	/**
	 * Both are long literals, so they compare against long counts or times without a cast.
	 */
	public static final long MAX_SEARCH_RECORD = 5L;
	public static final long TIME_FLASH = 1000L;
	
	public static final java.lang.String HISTORY_ENTITY = "HISTORY_ENTITY";
	
	// 密码
	public static final java.lang.String SIG_PWD = "YOUR_SIG_PWD";
	public static final java.lang.String DB_PWD = "YOUR_DB_PWD";
	public static final java.lang.String IMG_DOWNLOAD_PWD = "YOUR_IMG_DOWNLOAD_PWD";
	public static final java.lang.String PREFIX_UNZIP_DB_NAME = "cndatacom_";
	public static final java.lang.String DB_DOWNLOAD_PWD = "YOUR_DB_DOWNLOAD_PWD";  //db name zip pwd
	
	//数据库
	public static final java.lang.String DB_NAME_NUMBER_LOCATION = "number_location.db";
	public static final int DB_VERSION_NUMBER_LOCATION = 1;
	public static final java.lang.String TABLE_NUMBER_LOCATION = "NUMBER_LOCATION";
	/**
	 * The table has NUMBER and CITY columns. COL_NUMBER holds the same string as the NUMBER key
	 * above, but the two serve different roles.
	 */
	public static final java.lang.String COL_NUMBER = "NUMBER";
	public static final java.lang.String COL_CITY = "CITY";

	// 接收广播
	public static final java.lang.String BROADCAST_UPDATE_CONTACT = "cn.mellerex.btsp.enhanced.android.updateContact";
	public static final java.lang.String BROADCAST_UPDATE_DEPARTMENT = "cn.mellerex.btsp.enhanced.android.updateDepartment";
	public static final java.lang.String BROADCAST_DOWNLOAD_DB = "cn.mellerex.btsp.enhanced.android.downloaddb";
	public static final java.lang.String BROADCAST_RECOVERY_INDEX = "cn.mellerex.btsp.enhanced.android.recovery_index";
	public static final java.lang.String BROADCAST_ACTION_REFRESH_NEW_ADVICE_TIPS = "BROADCAST_ACTION_REFRESH_NEW_ADVICE_TIPS";
	public static final java.lang.String YIXIN_APP_ID = "YOUR_YIXIN_APP_ID";
	public static final java.lang.String BROADCAST_ACTION_REFRESH_CORRECTION_TIPS = "BROADCAST_ACTION_REFRESH_CORRECTION_TIPS";
	public static final java.lang.String BROADCAST_ACTION_REFRESH_VCARD = "BROADCAST_ACTION_REFRESH_VCARD";
	public static final java.lang.String BROADCAST_ACTION_NEW_PERSON_NOTICE_COUNT = "BROADCAST_ACTION_NEW_PERSON_NOTICE_COUNT";

	//应用下载相关
	public static final java.lang.String BROADCAST_ACTION_REFRESH_PLUGIN_DOWNLOAD_PROGRESS = "BROADCAST_ACTION_REFRESH_PLUGIN_DOWNLOAD_PROGRESS";
	public static final java.lang.String BROADCAST_ACTION_REFRESH_COMPANY_ICONS = "REFRESH_COMPANY_ICONS";
	public static final java.lang.String BROADCAST_ACTION_REFRESH_PERSONAL_COMMUNICATIONS_ASSISTANT_STATUS = "refreshPersonalCommunicationsAssistantStatus";
	public static final java.lang.String DEPARTMENT_NAME = "departmentName";
	
	public static final java.lang.String CORRECTION_ID = "CORRECTION_ID";

	public static final java.lang.String CORRECTION_TYPE = "correctionType";

	// 错误提示信息
	public static final java.lang.String NO_SIM = "NO_SIM";

	public static final java.lang.String EXCEPTION = "exception";

	/**
	 * Three button keys, BUTTON1 to BUTTON3, each equal to its own name.
	 */
	public static final java.lang.String BUTTON1 = "BUTTON1";

	public static final java.lang.String BUTTON2 = "BUTTON2";

	public static final java.lang.String BUTTON3 = "BUTTON3";

	public static final java.lang.String BROADCAST_ACTION_REFRESH_LOCAL_CONTACTS = "REFRESH_LOCAL_CONTACTS";

	public static final java.lang.String REFRESH_OFTEN_CONTACT = "REFRESH_OFTEN_CONTACT";
	
	// 多方通话
	public static final java.lang.String CONFERENCE_NAME = "CONFERENCE_NAME";
	public static final java.lang.String CONFERENCE_TIME = "CONFERENCE_TIME";
	
	
	public static final java.lang.String BROADCAST_ACTION_REFRESH_NEW_VERSION_TIPS = "BROADCAST_ACTION_REFRESH_NEW_VERSION_TIPS";

	public static final java.lang.String BROADCAST_ACTION_TOGGLE_DIAL_PAD = "toggleDialPad";
	public static final java.lang.String BROADCAST_ACTION_SHOW_DIAL_PAD = "showDiaLPad";
	public static final java.lang.String BROADCAST_ACTION_AUTH_SUCCESS = "BROADCAST_ACTION_AUTH_SUCCESS";
	public static final java.lang.String BROADCAST_ACTION_REFRESH_CALLS_LOG = "refreshCallsLog";
	/**
	 * This action string is "MAKE_A_CALL". It has nothing to do with the int code MAKE_A_CALL
	 * (1003) defined above.
	 */
	public static final java.lang.String BROADCAST_ACTION_MAKE_A_CALL_FROM_DIAL_PAD = "MAKE_A_CALL";

	public static final java.lang.String CONTACT = "contact";

	public static final java.lang.String CONTACT_CARD = "contactCard";

	public static final java.lang.String CONTACT_ID = "contactId";
	public static final java.lang.String DEPARTMENT_LIST = "DEPARTMENT_LIST";
	public static final java.lang.String ENTERPRISE_CONTACTS = "enterpriseContacts";
	
	// umeng 事件
	public static final java.lang.String EVEN_ID_MODULE = "MODULE";                // 模块使用记录
	/**
	 * Event ids are short ASCII codes. The EVEN_DESCRIPTION values that follow are Chinese labels
	 * that go with them.
	 */
	public static final java.lang.String EVEN_ID_LAUNCH_CLIENT = "LAUNCH_CLIENT";
	public static final java.lang.String EVEN_ID_MAKE_CALL = "MAKE_CALL";
	public static final java.lang.String EVEN_ID_SEND_EMAIL = "SEND_EMAIL";
	public static final java.lang.String EVEN_ID_SEND_SMS = "SEND_SMS";
	public static final java.lang.String EVEN_ID_SHARE_CLIENT = "SHARE_CLIENT";
	public static final java.lang.String EVEN_DESCRIPTION_HOME = "主页面";
	public static final java.lang.String EVEN_DESCRIPTION_HISTORY = "通话记录";
	public static final java.lang.String EVEN_DESCRIPTION_DIAL = "拨号盘";
	public static final java.lang.String EVEN_DESCRIPTION_MORE = "更多页面-分享";
	public static final java.lang.String EVEN_DESCRIPTION_MY_ACTIVITY = "我的活动-分享有礼";
	public static final java.lang.String EVEN_DESCRIPTION_SHARE_MY_CARD = "分享名片";
	public static final java.lang.String EVEN_DESCRIPTION_MY_PRIZE = "我的奖励";
	public static final java.lang.String EVEN_DESCRIPTION_SECRETARY = "总机小秘书";
	public static final java.lang.String EVEN_DESCRIPTION_DIAL_MANUAL = "拨号盘人工服务";
	public static final java.lang.String EVEN_DESCRIPTION_CALL_INDENTIFICATION = "来电弹屏";
	public static final java.lang.String EVEN_DESCRIPTION_MISSING_CALL_SET = "漏话设置";
	public static final java.lang.String EVEN_DESCRIPTION_CALL_INDENTIFICATION_SET = "来去电弹屏设置";
	public static final java.lang.String EVEN_DESCRIPTION_LAUNCH_CLIENT = "启动客户端";
	public static final java.lang.String EVEN_DESCRIPTION_SEARCH = "搜索";
	
	public static final java.lang.String EVEN_DESCRIPTION_SMS_CARD = "短信名片";
	public static final java.lang.String EVEN_DESCRIPTION_CONTACT_SEARCH = "搜索联系人 ";
	public static final java.lang.String EVEN_DESCRIPTION_DIAL_SEARCH = "拨号搜索列表";
	public static final java.lang.String EVEN_DESCRIPTION_CONTACT_DEATAIL = "联系人详情";
	public static final java.lang.String EVEN_DESCRIPTION_EDIT_MY_INFO = "编辑我的信息";
	public static final java.lang.String EVEN_DESCRIPTION_SHARE_MY_INFO = "分享我的信息";
	public static final java.lang.String EVEN_DESCRIPTION_FEEDBACK = "意见反馈";
	public static final java.lang.String EVEN_DESCRIPTION_PUBLIC = "迷你黄页";
	public static final java.lang.String EVEN_DESCRIPTION_ERROE_CORRECTION = "我要纠错";
	public static final java.lang.String EVEN_DESCRIPTION_MY_CORRECTION = "我的纠错";
	public static final java.lang.String EVEN_DESCRIPTION_MY_REPORT = "我要报错";
	public static final java.lang.String EVEN_DESCRIPTION_UPDATE_ADDRESS_BOOK = "更新通讯录";
	public static final java.lang.String EVEN_DESCRIPTION_BACKUP_LOCAL_ADDRESS_BOOK = "备份本地通讯录";
	public static final java.lang.String EVEN_DESCRIPTION_DOWNLOAD_ADDRESS_BOOK = "下载通讯录";
	public static final java.lang.String EVEN_DESCRIPTION_COMPANY_ADDRESS_BOOK = "单位通讯录列表";
	public static final java.lang.String EVEN_DESCRIPTION_FAST_DIAL = "快拨页面";
	public static final java.lang.String EVEN_DESCRIPTION_LOCAL_ADDRESS_BOOK = "手机通讯录列表";
	public static final java.lang.String EVEN_DESCRIPTION_RESTORE_LOCAL_ADDRESS_BOOK = "恢复本地通讯录";
	public static final java.lang.String EVEN_DESCRIPTION_CONFERENCE_CALL = "多方通话";
	/**
	 * Label for the voice verification-code event. Unlike its neighbours, its name has no
	 * DESCRIPTION part.
	 */
	public static final java.lang.String EVEN_VOICE_CALL = "语音验证码";
	public static final java.lang.String EVEN_DESCRIPTION_NOTICE = "通知公告";
}
