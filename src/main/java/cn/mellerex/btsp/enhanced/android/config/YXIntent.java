/*
 * Holds only string constants for launching and talking to an external messaging app: two intent
 * actions that open a one-to-one or a group chat, extras that carry the mobile number, group id,
 * member number and a flag to skip its password check, and the permission its broadcasts require.
 */
package cn.mellerex.btsp.enhanced.android.config;

public interface YXIntent {

    /** P2P 聊天 action, 通过接口打开聊天窗口 */
    public static final String ACTION_SESSION_P2P = "im.yixin.intent.action.launcher.SESSION_P2P";
    /** 群聊 action, 通过接口打开聊天窗口 */
    public static final String ACTION_SESSION_TEAM = "im.yixin.intent.action.launcher.SESSION_TEAM";
    /** 需要打开聊天会话窗口的手机号码 */
    public static final String EXTRA_MOBILE = "im.yixin.intent.extra.launcher.YIXIN_MOBILE";
    /** 需要打开某个群会话窗口的群号 */
    public static final String EXTRA_SESSION_TID = "im.yixin.intent.extra.launcher.YIXIN_SESSION_TEAM_ID";
    /** 群会话成员的手机号码 **/
    public static final String EXTRA_SESSION_MOBILE= "im.yixin.intent.extra.launcher.YIXIN_SESSION_MOBILE";

    /** 通过extra告诉易信 需要跳过密码验证 */
    public static final String EXTRA_NO_AUTH = "im.yixin.intent.extra.launcher.YIXIN_NO_AUTH";

    /** 易信广播所需的权限 */
    public static final String PERMISSION_BROADCAST = "im.yixin.permission.YIXIN_BROADCAST"; // 权限


}
