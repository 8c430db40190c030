/*
 * Picks the server addresses the app talks to, and builds from them the request URLs and integer
 * command codes used elsewhere in the app. Each getter first asks stub() for a stub server
 * address; when one is set, the getter returns it plus a fixed suffix. Otherwise the getter
 * switches on BTSPApplication's environment type (0, 1, 2 or anything else) and picks a hard-coded
 * address. For several web pages, environment 0 and the default case instead read an online
 * parameter through MobclickAgent. The URL_ constants join a getter's result to a method path
 * once, when the class is initialised, so the stub and environment settings must be in place
 * before this class is first used.
 */
package cn.mellerex.btsp.enhanced.android.config;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;

import com.umeng.analytics.MobclickAgent;

/**
 * Has only static members and no instance state; each value comes either from a getter at call
 * time or from class initialisation.
 */
public class URLConfig {
	private static final String HOST_AND_PORT_PRODUCE = "api.example:8081";
	private static final String HOST_AND_PORT_EXPERIENCE = "203.0.113.76:13017";
	private static final String HOST_AND_PORT_FUNCTION = "10.18.97.27:8081";
	// 正式
	private static final String SERVICE_URL_PRODUCE = "https://" + "api.example:8081/mobileservices";
	/**
	 * getDbDownloadUrl returns this only for environment 0; because it is public, code that reads
	 * it directly gets it regardless of stub or environment.
	 */
	public static final String DB_PRODUCE_URL = "http://db.example/mobileservices";
	/**
	 * Version-check base; getLastVersonServiceUrl returns it for every environment type unless a
	 * stub is set.
	 */
	private static final String SERVICE_URL_PRODUCE_LAST_VERSON = "http://version.example/mobileBtsp-service";
	/**
	 * Company icon base for environment 0 and for every type except 1, including 2.
	 */
	public static final String COMPANY_ICON_SERVICE_URL_PRODUCE = "http://logo.example:8085/CompanyLogoDownload";
	
	// 体验
	private static final String SERVICE_URL_EXPERIENCE = "http://"+HOST_AND_PORT_EXPERIENCE+"/mobileservices";
	/**
	 * getDbDownloadUrl returns this for environment 1 and for every type other than 0, including
	 * 2.
	 */
	public static final String DB_INTERFACE_URL=  "http://203.0.113.76:13019/mobileservices";
	private static final String SERVICE_URL_EXPERIENCE_LAST_VERSON = "http://203.0.113.76:13263/mobileBtsp-manage"; //测试服务
	/**
	 * Icon base chosen only when the environment type is exactly 1.
	 */
	public static final String COMPANY_ICON_SERVICE_URL_EXPERIENCE = "http://203.0.113.76:13265/CompanyLogoDownload";
	// 环境设置
	private static final String SERVICE_URL_FUNCTION = "http://"+HOST_AND_PORT_FUNCTION+"/mobileservices";
	/**
	 * 桩服务器地址（BTSPApplication.getStubServerUrl）；设置后下面每个地址都指向它，环境 0-2 的地址不再使用
	 */
	private static String stub() {
		// Called anew on each use, so each getter reads the stub setting at call time rather than
		// caching it; a getter with a stub set calls it twice, once for the null check and once
		// for the returned value.
		return BTSPApplication.getInstance().getStubServerUrl();
	}
	/**
	 * 根据设置获取服务器地址
	 */
	public static String getServiceUrl() {
		if (stub() != null) return stub() + "/mobileservices";
		String serviceUrl = null;
		int environmentType = BTSPApplication.getInstance()
				.getEnvironmentType();
		// Values outside 0–2, such as 3 or -1, reach the default branch and get the production
		// URL, so an unset or unknown type behaves like production.
		switch (environmentType) {

		case 0: // 正式环境
			// Production is the only service URL built with https; the experience and
			// function-test URLs use http.
			serviceUrl = SERVICE_URL_PRODUCE;
			break;
		case 1: // 体验环境
			serviceUrl = SERVICE_URL_EXPERIENCE;
			break;

		case 2: // 功能测试环境
			serviceUrl = SERVICE_URL_FUNCTION;
			break;

		default:
			serviceUrl = SERVICE_URL_PRODUCE;
		}
		return serviceUrl;
	}
	/**
	 * Returns scheme, host and port with no path: https for production and unknown types, http for
	 * environments 1 and 2. With a stub set, the stub address comes back unchanged, with no suffix
	 * added.
	 */
	public static String getHostUrl() {
		if (stub() != null) return stub();
		String hostUrl = null;
		int environmentType = BTSPApplication.getInstance()
				.getEnvironmentType();
		switch (environmentType) {

		case 0:
			hostUrl = "https://" + HOST_AND_PORT_PRODUCE;
			break;
		case 1:
			hostUrl = "http://" + HOST_AND_PORT_EXPERIENCE;
			break;

		case 2:
			hostUrl = "http://" + HOST_AND_PORT_FUNCTION;
			break;

		default:
			hostUrl = "https://" + HOST_AND_PORT_PRODUCE;
		}
		return hostUrl;
	}
	

	/**
	 * 获取版本检测服务器地址
	 */
	public static String getLastVersonServiceUrl() {
		// The switch has only a default branch, so the environment type never changes the result:
		// without a stub every call returns SERVICE_URL_PRODUCE_LAST_VERSON. Under a stub the
		// suffix is /mobileBtsp-service, the same last path segment as the production version URL.
		if (stub() != null) return stub() + "/mobileBtsp-service";
		String serviceUrl =SERVICE_URL_PRODUCE_LAST_VERSON;
		int environmentType = BTSPApplication.getInstance()
				.getEnvironmentType();
		switch (environmentType) {
		default:
			serviceUrl = SERVICE_URL_PRODUCE_LAST_VERSON;
		}
		return serviceUrl;
	}

	/**
	 * Environment 2 has no case here, so it falls to default and gets the production icon address.
	 * getServiceUrl, by contrast, has its own environment 2 address. A stub gives stub +
	 * /CompanyLogoDownload.
	 */
	public static String getCompanyIconServiceUrl() {
		if (stub() != null) return stub() + "/CompanyLogoDownload";
		// Every branch below reassigns this value, so the initial value is only a placeholder.
		String serviceUrl = COMPANY_ICON_SERVICE_URL_PRODUCE;
		int environmentType = BTSPApplication.getInstance()
				.getEnvironmentType();
		switch (environmentType) {

		case 0:
			serviceUrl = COMPANY_ICON_SERVICE_URL_PRODUCE;
			break;
		case 1:
			serviceUrl = COMPANY_ICON_SERVICE_URL_EXPERIENCE;
			break;

		default:
			serviceUrl = COMPANY_ICON_SERVICE_URL_PRODUCE;
		}
		return serviceUrl;
	}
	/**
	 * 获取联系人、地址簿数据库更新服务器地址
	 */
	public static String getDbDownloadUrl() {
		// Under a stub this suffix equals getServiceUrl's, so the database base and the service
		// base become the same string. Without a stub, only type 0 gets DB_PRODUCE_URL; types 1, 2
		// and any other value get DB_INTERFACE_URL.
		if (stub() != null) return stub() + "/mobileservices";
		String serviceUrl = DB_INTERFACE_URL;
		int environmentType = BTSPApplication.getInstance()
				.getEnvironmentType();
		switch (environmentType) {

		case 0:
			serviceUrl = DB_PRODUCE_URL;
			break;
		case 1:
			serviceUrl = DB_INTERFACE_URL;
			break;

		default:
			serviceUrl = DB_INTERFACE_URL;
		}
		return serviceUrl;
	}
	/**
	 * Returns an announcement page URL whose query values stay as brace placeholders such as
	 * {memberId} and {sig}; nothing here fills them. Under a stub the page sits under the stub's
	 * /static/ path. Environment 1 uses a fixed address. Types 0, 2 and any other value read the
	 * online parameter announcement2_url, so there the result comes from MobclickAgent rather than
	 * from this class.
	 */
	public static String getAdviceUrl(){
		if (stub() != null) return stub() + "/static/announcement/informList.html?assiCompanyId={assiCompanyId}&nodeCode={nodeCode}&timestamp={timestamp}&memberId={memberId}&groupId={groupId}&sig={sig}";
		// Each branch of the switch assigns url, so this starting value is never returned as it
		// stands.
		String url = "http://203.0.113.76:13265/announcement/informList.html?assiCompanyId={assiCompanyId}&nodeCode={nodeCode}&timestamp={timestamp}&memberId={memberId}&groupId={groupId}&sig={sig}";
		int environmentType = BTSPApplication.getInstance().getEnvironmentType();
		switch (environmentType) {
		case 0:
			// The application instance's base context is the Context handed to the analytics
			// library for the parameter lookup.
			url = MobclickAgent.getConfigParams(BTSPApplication
					.getInstance().getBaseContext(), "announcement2_url");
			break;
		case 1:
			url = "http://203.0.113.76:13265/announcement/informList.html?assiCompanyId={assiCompanyId}&nodeCode={nodeCode}&timestamp={timestamp}&memberId={memberId}&groupId={groupId}&sig={sig}";
			break;
		default:
			url = MobclickAgent.getConfigParams(BTSPApplication
					.getInstance().getBaseContext(), "announcement2_url");
		}
		return url;
	}
	
	/**
	 * Follows the same pattern as getAdviceUrl, using the key exchange_gift_url. The difference is
	 * that environment 2 has its own fixed page rather than reading the online parameter.
	 */
	public static String getExchangeGiftUrl(){
		if (stub() != null) return stub() + "/static/shareActivities/index.html";
		String url = "http://203.0.113.76:13265/shareActivities/index.html";
		int environmentType = BTSPApplication.getInstance().getEnvironmentType();
		switch (environmentType) {
		case 0:
			url = MobclickAgent.getConfigParams(BTSPApplication
					.getInstance().getBaseContext(), "exchange_gift_url");
			break;
		case 1:
			url = "http://203.0.113.76:13265/shareActivities/index.html";
			break;
		case 2:
			// This page is on port 8084 of the function-test host, not the 8081 port that host's
			// service URL uses.
			url = "http://10.18.97.27:8084/shareActivities/index.html";
			break;
		default:
			url = MobclickAgent.getConfigParams(BTSPApplication
					.getInstance().getBaseContext(), "exchange_gift_url");
		}
		return url;
	}
	
	public static String getPortalUrl(){
		if (stub() != null) return stub() + "/static/";
		String url = "http://203.0.113.76:13265/";
		int environmentType = BTSPApplication.getInstance().getEnvironmentType();
		switch (environmentType) {
		case 0:
			url = MobclickAgent.getConfigParams(BTSPApplication
					.getInstance().getBaseContext(), "portal_url");
			break;
		case 1:
			url = "http://203.0.113.76:13265/";
			break;
		default:
			url = MobclickAgent.getConfigParams(BTSPApplication
					.getInstance().getBaseContext(), "portal_url");
		}
		return url;
	}
	
	/**
	 * Environment 1 gets a fixed page; types 0, 2 and others read function_intro_url online. A
	 * stub gives the page under /static/shareActivities/.
	 */
	public static String getFunctionIntroUrl(){
		if (stub() != null) return stub() + "/static/shareActivities/functionIntro.html";
		String url = "http://203.0.113.76:13265/shareActivities/functionIntro.html";
		int environmentType = BTSPApplication.getInstance().getEnvironmentType();
		switch (environmentType) {
		case 0:
			url = MobclickAgent.getConfigParams(BTSPApplication
					.getInstance().getBaseContext(), "function_intro_url");
			break;
		case 1:
			url = "http://203.0.113.76:13265/shareActivities/functionIntro.html";
			break;
		default:
			url = MobclickAgent.getConfigParams(BTSPApplication
					.getInstance().getBaseContext(), "function_intro_url");
		}
		return url;
	}
	
	// 个人账号信息图标地址
	public final static String PERSONAL_ICON_SERVICE_URL = getServiceUrl().substring(0, getServiceUrl().lastIndexOf("/"));
	
	public static final String URL_ACCOUNT_AUTH_V201411 = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.AccountAuthService.accountAuth_v201411";
	

	/**
	 * The set, login, update and existence-check password URLs all target MobileCPasswordService
	 * and differ only in the method name after the dot.
	 */
	public static final String URL_SET_PSW = getServiceUrl()+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MobileCPasswordService.setPwd201411";
	
	public static final String URL_LOGIN_BY_PSW = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MobileCPasswordService.loginByPwd201411";

	public static final String URL_UPDATE_PSW = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MobileCPasswordService.updatePwd201411";
	
	public static final String URL_IS_EXIST_PSW = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MobileCPasswordService.isExistNewPwd201411";
	

	/**
	 * Two OA checks coexist, memberIsFromOA and newMemberIsFromOA (next constant), so the constant
	 * a caller picks decides which server method runs.
	 */
	public static final String URL_IS_OA = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.NewMemberService.memberIsFromOA";
	
	public static final String URL_IS_OA_NEW = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.NewMemberService.newMemberIsFromOA";

	/**
	 * checkIsLogin, getIsOpenScreenTokens and getLogin below all go through AccountAuthService, as
	 * do both accountAuth versions.
	 */
	public static final String URL_IS_FIRST_LOGIN = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.AccountAuthService.checkIsLogin";
	








	
	public static final String URL_CHECK_OPEN_SCREEN = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.AccountAuthService.getIsOpenScreenTokens";
	
	
	

	public static final String URL_IS_USER_EXIST = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.AccountAuthService.getLogin";
	


	//获取所有彩信模板类型
	public static final String URL_GET_ALL_SMS_TMPLE_TYPE = getServiceUrl()+"/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.ISmsTempleService.getAllSmsTempleType";
	//获取一类彩信模板
	public static final String URL_GET_SMS_TMPLE_BY_TYPE = getServiceUrl()+"/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.ISmsTempleService.getSmsTempleByType";
	/**
	 * CMD日志安装跟踪接口
	 */
	public static final String URL_MOBILE_INSTALL_NEW = getServiceUrl() +
			"/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MobileInstallService.mobileInstallNew";
	
	// 请求用户帐号相关信息接口
	public static final String URL_ACCOUNT_AUTH_V201206 = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.AccountAuthService.accountAuth_v201206";
	// 请求公司联系人树接口
	public static final String URL_QUERY_GROUPTREES_V20120401 = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.GroupTreeService.queryGroupTrees_v20120401";
	// 查询子节点接口
	public static final String URL_QUERY_GROUPS_SUB_V20120401 = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.GroupSubService.queryGroups_v20120401";
	// 查询联系人明细列表接口
	public static final String URL_QUERY_GROUPS_V20120401 = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.GroupService.queryGroups_v20120401";

	// 常用部门接口
	public static final String URL_QUERY_OFTEN_DEPARTMENT = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.GroupService.queryCommonOftenGroup";

	// 增加常用部门接口
	public static final String URL_ADD_OFTEN_DEPARTMENT = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.GroupService.addCommonOftenGroup";
	
	// 删除常用部门接口
	public static final String URL_DEL_OFTEN_DEPARTMENT = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.GroupService.delCommonOftenGroup";

	

	// 查询联系人接口
	public static final String URL_QUERY_MEMBERS = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.NewMemberService.queryMembers";
	//查询全公司联系人接口
	public static final String URL_QUERY_ALL_MEMBERS = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.NewMemberService.queryAllCompanyMembers";
	//查询全公司联系人按字母顺序排好
	public static final String URL_QUERY_MEMBERS_BYORDER = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.NewMemberService.queryMembersByOrder";

	// 常用联系人接口
	public static final String URL_QUERY_COMMON_OFTEN_MEMBER = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.NewMemberService.queryCommonOftenMemberCompany";
	/**
	 * Named after MemberService, while the member query constants above call NewMemberService.
	 */
	public static final String URL_GET_MEMBER = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MemberService.getMemberCompany";
	
	// 增加常用联系人接口
	public static final String URL_ADD_COMMON_OFTEN_MEMBER = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MemberService.addCommonOftenMemberCompany";
	
	// 删除常用联系人接口
	public static final String URL_DEL_COMMON_OFTEN_MEMBER = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MemberService.delCommonOftenMemberCompany";

	// 查询一起集团轻应用列表
	public static final String URL_QUERY_COMPANY = getServiceUrl()
			+ "?method=cn.btsp.mobile.iface.mobileWorkplace.service.CompanyQueryService.queryCompanys";

	// 新增一起集团轻应用接口
	public static final String URL_ADD_COMPANY = getServiceUrl()
			+ "?method=cn.btsp.mobile.server.mobileWorkplace.service.FeedbackServiceImpl.saveFeedback";

	// 查询指定分组信息，返回一棵更改后包含当前客户端分组树的的树结构接口
	public static final String URL_QUERY_UPDATE_GROUPS = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.GroupUpdateService.queryUpdateGroups_v20120401";
	
	// 查询联系人更改接口
	public static final String URL_QUERY_UPDATE_MEMBERS = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.NewMemberUpdateService.queryUpdateMembers";

	// 查询键值接口
	public static final String URL_QUERY_MEMBER_COUNTS = getServiceUrl()+"/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MemberUpdateService.queryMemberUpdateInfo";
	// 通过SIM卡号查询绑定手机号码
	public static final String URL_QUERY_TELNUMBER_4SIMNUMBER = getServiceUrl()+"/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.SimCardServerService.queryTelNumber4SimNumber";

	// 获取下载密钥接口
	public static final String URL_GET_DOWNLOAD_KEY = getDbDownloadUrl()+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.ISmsTempleService.getDownloadKey";

	/**
	 * The download-key URL just above is built on getDbDownloadUrl, but this database-size URL
	 * uses the general service base. The two bases differ outside a stub and are equal under one.
	 */
	public static final String URL_QUERY_DB_SIZE = getServiceUrl()+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MemberUpdateService.getDatabaseInfo";

	
	// 2.2.加载消息接口
	public static final String URL_LOAD_MESSAGE = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.FeedbackService.PersonNoticeQueryByTypes";
	/**
	 * The feedback query shares FeedbackService with the load, delete and add message URLs around
	 * it; only the method name differs.
	 */
	public static final String URL_QUERY_FEEDBACK = getServiceUrl()
			+"/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.FeedbackService.newQueryFeedback20150125";

	/**
	 * Delete and add here (PersonNoticeDel, PersonNoticeAdd) pair with PersonNoticeQueryByTypes in
	 * URL_LOAD_MESSAGE.
	 */
	public static final String URL_DELETE_MESSAGE = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.FeedbackService.PersonNoticeDel";

	public static final String URL_ADD_MESSAGE = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.FeedbackService.PersonNoticeAdd";

	// 2.3.公告 2.10.2安全保密问题2级接口
	public static final String URL_LOAD_ADVICE = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.AnnouncementService.getNotices_v201310";

	// 1.获取地址分享转发人列表接口 2.转发成功后客户端调此接口
	public static final String URL_QUERY_REFEREES_LIST = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.AddressShareService.queryShareList";

	// 地址分享转发人信息保存接口
	public static final String URL_SAVE_REFEREES_INFO = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.AddressShareService.successShare";

	// 2.保存意见反馈　接口
	public static final String URL_SAVE_FEED_BACK = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.FeedbackService.saveFeedback";
	// 1.1.获取个人账号信息接口
	public static final String URL_GET_MOBILE_PERSONAL_INFO = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.PersonalAccountService.getPersonalAccount";
	// 1.2.个人状态更新接口
	public static final String URL_UPDATE_PERSONAL_STATE = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.PersonalAccountService.updatePersonalAccount";
	// 1.3保存地址分享记录接口
	public static final String URL_SAVE_SHARE_RECORD = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.AddressShareService.saveAddressShare";
	// 3.1.个人心情更新接口
	public static final String URL_UPDATE_PERSONAL_MOOD = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.PersonalAccountService.updatePersonalAccount";

	// 多方呼叫接口
	public static final String URL_MULTIPARTY_CALLS = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MeetingService.Meeting";
	
	// 提交纠错接口
	public static final String URL_SEND_CORRECTION = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.CorrectionService.sendCorrection";
	// 提交纠错/通讯录接口
	public static final String URL_SEND_CORRECTION_DIRECT = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.CorrectionService.correctionDirectBoth";
	// 纠错处理接口
	public static final String URL_DISPOSE_CORRECTION = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.CorrectionService.disposeCorrectionClient20150203";

	// 纠错所有类型查询接口
	public static final String URL_QUERY_CORRECTION_ALL = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.CorrectionService.queryCorrectionAll";
	// 纠错所有类型按日查询接口
	public static final String URL_QUERY_CORRECTION_NEW_QEURY = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.CorrectionService.newQueryCorrectionClient20150201";
	//分享活动档期查询
	public static final String URL_QUERY_ACTIVITY_LIST = getServiceUrl()
			+"/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.PersonalAccountService.queryActivityList";
	
	// 纠错解决接口
	public static final String URL_DUE_CORRECTION_ = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.CorrectionService.disposeCorrectionClient20150203";
	
	// 版本检测接口
	public static final String URL_GET_LAST_VERSION = getLastVersonServiceUrl() + "/services?method=cn.mellerex.bnet.mobile.mobileBtsp.service.AppVersionService.getLastAppVersion";
	//版本增量更新(东莞端更新过程码)
	public static final String URL_GET_UPDATE_SCALE = getServiceUrl() + "/services?method=cn.btsp.mobile.iface.mobileWorkplace.service.AppIsUpdateService.queryPartAppUpgradeDTO";
	
	// 上传联系人
	public static final String URL_UPLOAD_CONTACT = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.LocalContactService.saveLocalContacts";
	// 下载联系人
	public static final String URL_DOWNLOAD_CONTACT = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.LocalContactService.getLocalContactsFile";
	
	// 下载联系人老接口
	public static final String URL_DOWNLOAD_CONTACT_OLD = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.LocalContactService.getBackupMembers";

	// 业务平台统计
	public static final String URL_BUSINESS_STAT = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MobileBusinessService.queryStat";
	// 业务平台使用量TOP10
	public static final String URL_BUSINESS_TOP_10 = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MobileBusinessService.queryTop10WithAcitve";
	// 节点机使用量TOP10
	public static final String URL_BUSINESS_TOP_10_NODE = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MobileBusinessService.queryTop10ByNodeWithAcitve";
	// 业务动态
	public static final String URL_BUSINESS_NEW = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MobileBusinessService.queryNewBusiness";

	// 行为统计
	public static final String URL_BEHAVIOR_STAT = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MobileBehaviorStatService.saveBehaviorStat";


	// 通讯助手 登录
	public static final String URL_COMMUNICATION_ASSISTANT_LOGIN = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.GetongServiceIface.login";   //login
	// 通讯助手 免打扰
	public static final String URL_COMMUNICATION_ASSISTANT_POLITEOFF = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.GetongServiceIface.politeOff";   //politeOff
	// 通讯助手 转移号码查询接口
	public static final String URL_COMMUNICATION_ASSISTANT_SHOWCALLFORWARD = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.GetongServiceIface.showCallforward";   //showCallforward
	// 通讯助手 转移号码设置接口
	public static final String URL_COMMUNICATION_ASSISTANT_SHOWCALLCONFIG = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.GetongServiceIface.callForwardConfig";   //callForwardConfig
	
	/**
	 * 签到接口
	 */
	public static final String URL_SIGN = getServiceUrl() +
			"/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.CorrectionService.QDintergal";
	
	// 活动接口
	public static final String URL_FLASH_DATA = getServiceUrl() + 
			"/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.AssiLogoService.getSplashScreen";
	
	// 广告接口
	public static final String URL_ADVERTISMENT_DATA = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.ClientAdvertService.queryClientAdverts";
	
	// 按照类型，获取集群接口
	public static final String URL_CLUSTER_BY_TYPE = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MobileClusterService.queryClusterByType";
	
	// 集群更新接口
	public static final String URL_CLUSTER_UPDATE = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MobileClusterService.uptCluster";

	// 新增集群接口
	public static final String URL_CLUSTER_ADD = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MobileClusterService.addCluster";	
	// 删除集群接口
	public static final String URL_CLUSTER_DELETE = getServiceUrl() + "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MobileClusterService.delCluster";	
	
	// 查询集群成员接口
	public static final String URL_QUERY_CLUSTER_MEMBER = getServiceUrl()
			+ "/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.NewMemberService.queryClusterMember";
			
	/**
	 * 新增集群成员接口
	 */
	public static final String URL_ADD_CLUSTER_MEMBER = getServiceUrl() + 
			"/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MobileClusterMemberService.addClusterMember";
	
	/**
	 * 删除集群成员接口
	 */
	public static final String URL_DEL_CLUSTER_MEMBER = getServiceUrl() + 
			"/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MobileClusterMemberService.delClusterMember";
	
	/**
	 * 是否管理员接口
	 */
	public static final String URL_IS_ADMIN = getServiceUrl() +
			"/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.AdministratorManagerService.isAdministrator";

	/**
	 * 删除人员接口
	 */
	public static final String URL_DEL_MEMBER = getServiceUrl() +
			"/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.AdministratorManagerService.deleteMember";

	/**
	 * 添加人员接口
	 */
	public static final String URL_ADD_MEMBER = getServiceUrl() +
			"/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.AdministratorManagerService.addMember";

	/***
	 * 是否有微型名片功能
	 */
	public static final String URL_MICRO_SWITCHS = getServiceUrl() +
			"/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MicrocardManagerService.microcardCompanySwitches";

	/***
	 * 扫描二维码
	 */
	public static final String URL_MICRO_SCANNING = getServiceUrl() +
			"/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MicrocardManagerService.microcardScanning";

	/***
	 * 获取二维码
	 */
	public static final String URL_MICRO_Qrcard = getServiceUrl() +
			"/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MicrocardManagerService.microcardMyQrcode";

	/***
	 * 微型名片首页开关
	 */
	public static final String URL_MICRO_SWITCH = getServiceUrl() +
			"/mobileservices?method=cn.btsp.mobile.iface.mobileWorkplace.service.MicrocardManagerService.microcardCompanySwitches";

	// 以下cmd命令
	
	




	public static final int CMD_GET_MEMBER = 0xC4;
	/**
	 * Integer command codes written in hex. Several values are shared: 0x00 by the two contact
	 * codes, 0x63 by the logo and auth codes, 0x6A by meeting and feedback, 0x9F by the two
	 * add-cluster codes, and 0xA1 by the two delete-cluster codes. Java rejects duplicate case
	 * labels, so a switch over these constants can hold only one name from each pair.
	 */
	public static final int CMD_MEMBER_KEY_QUERY_REQ_CMD = 0x68;
	public static final int CMD_MEMBER_QUERY_REQ = 0x67;

	public static final int CMD_MEMBER_QUERY_ALL_AUTH_REQ_CMD = 0xB4;

	public static final int CMD_QUERY_MEMBER_COUNTS = 0xC6;
	/**
	 * CMD_UPLOAD_CONTACT on the next line has the same value, 0x00, so these two codes cannot tell
	 * upload from download.
	 */
	public static final int CMD_DOWNLOAD_CONTACT = 0x00;
	public static final int CMD_UPLOAD_CONTACT = 0x00;
	public static final int CMD_GET_DATABASE_SIZE_REQ = 0xC5;

	// 查询常用部门
	public static final int CMD_QUERY_OFTEN_DEPARTMENT = 0xB9;

	// 增加常用部门
	public static final int CMD_ADD_OFTEN_DEPARTMENT = 0xB7;
	
	// 删除常用部门
	public static final int CMD_DEL_OFTEN_DEPARTMENT = 0xB8;

	

	

	// 增加常用联系人
	public static final int CMD_ADD_COMMON_OFTEN_MEMBER = 0xBA;
	
	// 删除常用联系人
	public static final int CMD_DEL_COMMON_MEMBER = 0xBB;
	
	//增加集群成员
	public static final int CMD_MOBILE_ADD_CLUSTER = 0x9F;
	
	//更新集群
	public static final int CMD_MOBILE_UPDATE_CLUSTER = 0xA0;
	
	//删除集群
	public static final int CMD_MOBILE_DELETE_CLUSTER = 0xA1;
	
	// 查询常用联系人
	public static final int CMD_QUERY_OFTEN_MEMBER = 0xBC;

	public static final int CMD_COMING_LOGO = 0x02;

	/**
	 * The same value, 0x63, is used by CMD_AUTH_NO_CODE_REQ further down.
	 */
	public static final int CMD_COMPANY_LOGO = 0x63;
	
	public static final int CMD_GROUP_AND_SELF_QUERY_REQ = 0xBE;

	/**
	 * 发送地址簿养位短信模板类型
	 */
	public static final int CMD_ASSISTANT_SMS_TYPE_QUERY_REQ_CMD = 0x7A;
	/**
	 * 根据地址簿养位短信模板类型返回多条短信模板
	 */
	public static final int CMD_ASSISTANT_SMS_TEMPLE_QUERY_REQ_CMD = 0x7B;
	
	/**
	 * The authentication codes use 0x63, 0x64 and 0x65, so the range overlaps CMD_COMPANY_LOGO at
	 * 0x63.
	 */
	public static final int CMD_AUTH_GET_AUTH_CODE_REQ = 0x64;
	public static final int CMD_AUTH_NO_CODE_REQ = 0x63;
	public static final int CMD_AUTH_REQ = 0x65;
	public static final int CMD_GROUP_TREE_REQ = 0x6E;
	public static final int CMD_GROUP_SUB_QUERY_REQ = 0x78;
	public static final int CMD_QUERY_UPDATE_GROUPS = 0x71;
	public static final int CMD_QUERY_UPDATE_MEMBERS = 0x70;
	public static final int CMD_GET_DOWNLOAD_KEY_REQ = 0x7F;
	/**
	 * 多方呼叫 / 意见反馈
	 */
	public static final int MEETING_REQ_CMD = 0x6A;
	/**
	 * Equal to MEETING_REQ_CMD, which the shared doc comment above describes as covering both
	 * multiparty call and feedback.
	 */
	public static final int MOBILE_SAVE_FEEDBACK = 0x6A;
	/**
	 * 扫描二维码
	 */
	public static final int CMD_MICRO_SCANNING = 0x190;

	public static final int CMD_MOBILE_SAVE_ADDRESS_SHARE = 0x72;

	/**
	 * 小纠错,当前账号类型，第一个字节
	 */
	public static final int MEMBER_CORRECTION_REQ_CMD = 0x6B;
	/**
	 * 集群成员查找
	 */
	public static final int CMD_MOBILE_CLUSTER_MEMBER_QUERY_CMD = 0x89;
	/**
	 * 集群成员添加CMD
	 */
	public static final int CMD_MOBILE_CLUSTER_MEMBER_ADD_CMD = 0x9F;
	/**
	 * 集群成员删除CMD
	 */
	public static final int CMD_MOBILE_CLUSTER_MEMBER_DEL_CMD = 0xA1;

	public static final int CMD_MOBILE_INSTALL_NEW = 0x93;

	public static final int CMD_MOBILE_GET_SPLASH_SCREEN = 0xC3;

	public static final int CMD_MOBILE_QUERY_CLUSTER_BY_TYPE = 0xC2;

	/**
	 * 地址簿详细
	 */
	public static final int CMD_GET_MOBILE_PERSONAL_STATUS = 0xA6;
	/**
	 * Personal status, sign and info take the consecutive codes 0xA6, 0xA7 and 0xA8.
	 */
	public static final int CMD_GET_MOBILE_PERSONAL_SIGN = 0xA7;
	public static final int CMD_GET_MOBILE_PERSONAL_INFO = 0xA8;

	/**
	 * The constants in this class use 0xC0–0xC6 and 0xCC–0xCF. Nothing here rejects a repeated
	 * value, so a new code has to be checked by hand against every existing one.
	 */
	public static final int MOBILE_QUERY_ACTIVITY_CMD = 0xC0;
	public static final int MOBILE_QUERY_ALL_CORRECTION_CMD = 0xC1;
	public static final int CMD_MOBILE_NewQueryFeedback = 0xCD;
	public static final int MOBILE_NEW_QUERY_CORRECTION_CMD = 0xCE;
	public static final int DISPOSE_CORRECTION_CMD = 0xCF;
	/**
	 * 纠错和服务号校正
	 */
	public static final int CMD_MOBILE_CORRECTION_ISOA = 0xCC;
	/**
	 * Most codes here are below 0x100. The admin codes 0x12C–0x12E and the QR scan code 0x190
	 * (400) are larger, so narrowing these ints to a byte would change those values.
	 */
	public static final int CMD_MOBILE_QUERY_ALL_NOTICES = 0xAD;
	/**
	 * 直接提交纠错
	 */
	public static final int MOBILE_CORRECTION_DIRECTBOTH_CMD = 0xD2;
	/**
	 *  获取版本增量更新的范围
	 */
	public static final int CMD_PARTAPP_UPGRADECONFIG = 0xD1;
	/**
	 *  统计分析
	 */
	public static final int CMD_MOBILE_BEHAVIOR_STAT = 0xD0;

	/**
	 * 是否管理员
	 */
	public static final int CMD_MOBILE_IS_ADMIN = 0x12D;
	/**
	 * 删除指定人员
	 */
	public static final int CMD_MOBILE_DEL_MEMBER = 0x12C;

	/**
	 * 添加人员
	 */
	public static final int CMD_MOBILE_ADD_MEMBER = 0x12E;

	/**
	 * 是否弹出开屏页
	 */
	public static final int CMD_MOBILE_IS_OPENSCREEN_REQ = 0xD4;
}
