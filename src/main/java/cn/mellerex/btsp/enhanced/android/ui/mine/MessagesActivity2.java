/*
 * Shows a pull-to-refresh list of notice messages for the message types passed in the launching
 * intent, and lets the user submit feedback and delete messages. initUI reads the types, wires the
 * views and, if no list is held yet, starts an initial feedback query through AnnouncementTask.
 * The task reports each outcome through callBack, which stores the list in personNotices and calls
 * loadDataToUI to bind it to the adapter. A welcome entry built locally with id -1 is appended
 * when type 1 is among the types, and the id >= 0 checks keep that entry out of the delete dialog.
 * Feedback outcomes become handler messages that show toasts.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.FeedBackMessage;
import cn.mellerex.btsp.enhanced.android.model.NoticeMessage;
import cn.mellerex.btsp.enhanced.android.request.AnnouncementTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.WebViewHolderActivity;
import cn.mellerex.btsp.enhanced.android.ui.adapter.MessageListAdapter;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.FileUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MessagesActivity2 extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    private PullToRefreshListView vMessages; // 公告或总机小蜜数据
    private EditText vContent;
    private TextView vCount;
    private Button vSubmit;
    private ImageButton vHelpButton;
    private MessageListAdapter messageListAdapter;
    private String title;
    /**
     * Null until the first list arrives from the server. Each load result replaces it, and initUI
     * checks it to decide whether to issue the initial query.
     */
    private List<NoticeMessage> personNotices;
    /**
     * Message types from the intent extra "types". Any value of 1 sets isSecretary, and the whole
     * array is passed to every loadMessage call.
     */
    private byte[] typeArr;
    private boolean isSecretary = false;// 点击的item是否是总机小蜜
    private TokenEntity token; // 登录信息
    private AnnouncementTask announcementTask; // 公告数据Task
    /**
     * Holds the last submitted text; sendFeedback appends the version and device suffix to it
     * before sending.
     */
    private String feedback;
    private TextView tipsTitle, tipsNumber; // 添加客服电话
    private TextView vEmptyTips; // 提示
    private TextView vTitle; // 标题
    /**
     * Stays null when the remote config has no welcome text; otherwise it is built once in initUI
     * and reused on every load.
     */
    private NoticeMessage welcomeInfo; // 总机小蜜欢迎信息
    private NoticeMessage addMessage; // 总机小蜜新添加信息
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the superclass runs its creation step, so any view lookups made
        // during that step find inflated views.
        setContentView(R.layout.layout_messages2);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initUI() {
        // A missing or empty types array ends the activity at once, because every later load
        // depends on it.
        typeArr = getIntent().getByteArrayExtra("types");
        L.d("mcm", "title=" + title + " typeArr=" + Arrays.toString(typeArr));

        if (typeArr == null || typeArr.length == 0) {
            showLongToast("缺少参数【types】");
            finish();
            return;
        }

        showBack();
        vTitle = (TextView) findViewById(R.id.pageTitleTxt);
        vTitle.setText("总机小蜜");
        vEmptyTips = (TextView) findViewById(R.id.empty_tips);
        // 添加客户电话
        tipsTitle = (TextView) findViewById(R.id.descrip);
        tipsNumber = (TextView) findViewById(R.id.telNum);
        tipsTitle.setText(CacheConfig.getTipsTitle());
        tipsNumber.setText(CacheConfig.getTelNumber(this));

        vContent = (EditText) findViewById(R.id.et_feedback);
        vContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // vCount is assigned a few lines below; the watcher only fires on later edits, by
                // which time the field is set. Typing 12 characters shows "12/150".
                vCount.setText(s.length() + "/150");

            }
        });
        vCount = (TextView) findViewById(R.id.tv_count);
        vSubmit = (Button) findViewById(R.id.btn_submit);
        vSubmit.setOnClickListener(this);

        vHelpButton = (ImageButton) findViewById(R.id.searchImg);
        vHelpButton.setVisibility(View.VISIBLE);
        vHelpButton.setOnClickListener(this);
        vHelpButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_android_help));
        // 默认没带总机小蜜
        for (byte type : typeArr) {
            if (type == 1) {
                L.i("mcm", "显示总机小蜜信息");
                isSecretary = true;
                break;
            }
        }

        token = BTSPApplication.getInstance().getFirstToken();
        announcementTask = new AnnouncementTask(this);

        vMessages = (PullToRefreshListView) findViewById(R.id.messages);
        vMessages.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // When the network test fails, the refresh indicator is stopped here straight
                // away; otherwise loadDataToUI stops it once a non-empty result is bound.
                if (NetIOUtils.httpTest(MessagesActivity2.this)) {
                    showProgressDialog();
                    announcementTask.loadMessage(typeArr, MessagesActivity2.this);
                } else {
                    vMessages.onRefreshComplete();
                }
            }
        });
        vMessages.setOnItemClickListener(this);

        if (personNotices == null) {
            if (NetIOUtils.httpTest(MessagesActivity2.this)) {
                // A fresh one-element array, so the value passed is 0.
                byte[] arr = new byte[1];
                announcementTask.newQueryFeedback20150125(this, arr[0]);
            }
        }

        // The welcome text comes from the analytics remote config; an empty value skips building
        // the entry.
        String welcomeInfoContent = MobclickAgent.getConfigParams(this, "new_user_welcome_info");
        if (!Utils.isEmpty(welcomeInfoContent)) {
            welcomeInfo = new NoticeMessage();
            Date now = new Date(); // 获取当前时间
            L.i("mcm", "now.toString()=" + now.toString());
            sdf.format(now);
            // The creation time is stored as the epoch milliseconds of the moment initUI ran,
            // written as a decimal string.
            welcomeInfo.setCreateTime(String.valueOf(now.getTime()));
            welcomeInfo.setContent(welcomeInfoContent);
            // The negative id marks this entry as local, so onItemClick and onItemLongClick never
            // offer to delete it.
            welcomeInfo.setId(-1);
            welcomeInfo.setType(1);
            // Fields are copied from the first login token, so the token must be non-null whenever
            // welcome text is configured.
            welcomeInfo.setAssiId(token.assiCompanyId);
            welcomeInfo.setNodeCode(token.nodeCode);
            welcomeInfo.setMerberId(token.memberId);
        }

        // Broadcasts a count of 0, presumably so listeners can clear their unread badge once this
        // screen is open.
        Intent intent = new Intent("BROADCAST_ACTION_NEW_PERSON_NOTICE_COUNT");
        intent.putExtra("count", 0);
        sendBroadcast(intent);
    }

    /**
     * What codes for the feedback handler; callBack maps task result codes onto these three
     * values.
     */
    private final int SUCCESS = 1;
    private final int FAILED = 0;
    private final int EXCEEDED_LIMIT = -1;
    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that built the activity, and the toasts are shown there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SUCCESS:
                L.i("mcm", "意见反馈成功");
                showToast("意见反馈成功");
                break;

            case FAILED:
                showToast("提交反馈意见失败，请重新提交");
                L.i("mcm", "意见反馈失败");
                break;
            case EXCEEDED_LIMIT:
                L.i("mcm", "意见反馈失败，受限");
                showToast("提交反馈意见失败，感谢您对总机服务的支持，每天只能提交3条意见哦，明天再来吧。");
                break;
            }
        }
    };

    /**
     * Dispatches on dataKey. Every branch except a failed delete reaches the final
     * dismissProgressDialog.
     */
    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
        L.d("mcm", "dataKey=" + dataKey + " result=" + resultCode);
        if (AnnouncementTask.DATA_KEY_LOAD_MESSAGE.equals(dataKey)) {
            personNotices = (List<NoticeMessage>) data;
            loadDataToUI();
            if (!Utils.collectionIsNullOrEmpty(personNotices)) {
                for (NoticeMessage personNoticeNewDTO : personNotices) {
                    FileUtils.addReadMessageId(this, personNoticeNewDTO.getId());
                }
            }
        } else if (AnnouncementTask.DATA_KEY_DELECT_MESSAGE.equals(dataKey)) {
            // On a failed delete the early return skips the dismissProgressDialog at the end of
            // this method.
            if (resultCode != 1) {
                DialogUtils.toastDialog(this, "删除失败");
                return;
            } else {
                DialogUtils.toastDialog(this, "删除成功");
                // A successful delete reloads the full list for the same types, which refreshes
                // the view through the DATA_KEY_LOAD_MESSAGE branch.
                announcementTask.loadMessage(typeArr, this);
                dismissProgressDialog();
            }
        } else if (AnnouncementTask.DATA_KEY_FEED_BACK.equals(dataKey)) {
            L.i("mcm", "意见反馈");
            if (resultCode == 1) {
                handler.sendEmptyMessage(SUCCESS);
            } else if (resultCode == -1 && ((Integer) data) == -40) {
                handler.sendEmptyMessage(EXCEEDED_LIMIT);
            } else if (resultCode == -1) {
                handler.sendEmptyMessage(FAILED);
            }
        } else if (AnnouncementTask.DATA_KEY_ADD_MESSAGE.equals(dataKey)) {
            // After a message is added, the list is reloaded only on result 1.
            if (resultCode == 1) {
                announcementTask.loadMessage(typeArr, this);
            }
        } else if (AnnouncementTask.DATA_KEY_QUERY_FEEDBACK.equals(dataKey)) {
            // Query results are bound only on result 1; other codes leave the current list
            // untouched.
            if (resultCode == 1) {
                L.i("mcm", "DATA_KEY_QUERY_FEEDBACK success");
                personNotices = (List<NoticeMessage>) data;
                loadDataToUI();
                if (!Utils.collectionIsNullOrEmpty(personNotices)) {
                    for (NoticeMessage personNoticeNewDTO : personNotices) {
                        FileUtils.addReadMessageId(this, personNoticeNewDTO.getId());
                    }
                }
            }
        }
        dismissProgressDialog();
    }

    /**
     * 显示界面数据
     */
    private void loadDataToUI() {
        // A null result becomes an empty list, so an empty or failed load still shows the empty
        // tip.
        if (personNotices == null) {
            personNotices = new ArrayList<NoticeMessage>();
        }

        // The welcome entry is appended only for type 1 and only if the list does not already
        // contain it. Because each load brings a new list, it ends up as the last row of every
        // load.
        if (welcomeInfo != null && !personNotices.contains(welcomeInfo) && isSecretary) {
            personNotices.add(welcomeInfo);
        }
        if (Utils.collectionIsNullOrEmpty(personNotices)) {
            L.i("mcm", "personNotices == Empty");
            vEmptyTips.setVisibility(View.VISIBLE);
            vMessages.setVisibility(View.GONE);
        } else {
            // The adapter is created on the first non-empty load and reused afterwards through
            // setData.
            if (messageListAdapter == null) {
                L.i("mcm", "messageListAdapter == null");
                messageListAdapter = new MessageListAdapter(MessagesActivity2.this, personNotices);
                vMessages.setAdapter(messageListAdapter);
            } else {
                L.i("mcm", "messageListAdapter ！= null");
                messageListAdapter.setData(personNotices);
            }
            messageListAdapter.notifyDataSetChanged();
            L.i("mcm", "messageListAdapter.isEmpty()=" + messageListAdapter.isEmpty());
            vMessages.onRefreshComplete();
            // Blocking descendant focus lets the rows themselves receive item clicks rather than
            // focusable views inside them.
            vMessages.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            vEmptyTips.setVisibility(View.GONE);
            vMessages.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit:
            if (!NetIOUtils.httpTest(this)) {
                showToast("您当前网络异常，请检查网络情况后再试！");
                return;
            }
            feedback = vContent.getText().toString();
            // Accepts 10 to 150 characters inclusive: 9 is rejected, 150 is sent. The check runs
            // before sendFeedback adds its suffix, so the sent text can exceed 150 characters.
            if (feedback.length() < 10 || feedback.length() > 150) {

                DialogUtils.toastDialog(this, "对不起，字数不符要求，为了有效理解并快捷处理您的问题，请提供10-150字详细信息，谢谢！");
                return;
            }
            sendFeedback();
            break;
        // FIXME the searchImg has been taken by android help.
        case R.id.searchImg:
            // The help URL comes from the remote config and opens in WebViewHolderActivity only
            // when the network test passes.
            if (NetIOUtils.httpTest(this)) {
                String android_help_ulr = MobclickAgent.getConfigParams(BTSPApplication.getInstance().getBaseContext(),
                        "url_android_help");
                Intent intentFunction = new Intent(this, WebViewHolderActivity.class);
                intentFunction.putExtra("url", android_help_ulr);
                startActivity(intentFunction);
            }
            break;
        }
    }

    /**
     * 反馈信息至服务器
     */
    private void sendFeedback() {
        // Repeats the network test, because this method can be called apart from the click check.
        if (!NetIOUtils.httpTest(this)) {
            return;
        }
        FeedBackMessage feedBackMessage = new FeedBackMessage();
        // Appends the app version, device brand and model in brackets. A later submission rereads
        // the field from vContent, so the suffix is not stacked.
        feedback = feedback + "【" + BTSPApplication.getInstance().getFullVersionName() + " "
                + Build.BRAND + " " + Build.MODEL + "】";
        feedBackMessage.setStatus(0);
        feedBackMessage.setContent(feedback);
        announcementTask.sendFeedBack(feedBackMessage, this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final NoticeMessage personNoticeNew = (NoticeMessage) parent.getAdapter().getItem(position);
        // Only entries with id >= 0 are offered for deletion; the local welcome entry uses -1.
        if (personNoticeNew.getId() >= 0) {
            new AlertDialog.Builder(this)
                    .setTitle("选择操作")
                    .setItems(new String[] { "删除消息" }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                if (NetIOUtils.httpTest(MessagesActivity2.this)) {
                                    NoticeMessage personNotice = new NoticeMessage();
                                    personNotice.setId(personNoticeNew.getId());
                                    // Only the id is copied into a new message for the delete
                                    // request, and the result comes back through callBack under
                                    // DATA_KEY_DELECT_MESSAGE.
                                    announcementTask.delectMessage(MessagesActivity2.this, personNotice);
                                }
                                break;
                            }
                        }
                    }).show();
        }
        // Returns false, leaving the long press unconsumed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final NoticeMessage personNoticeNew = (NoticeMessage) parent.getAdapter().getItem(position);
        // Behaves the same as onItemLongClick, but on a normal tap, which is the only item
        // listener registered in initUI.
        if (personNoticeNew.getId() >= 0) {
            new AlertDialog.Builder(this)
                    .setTitle("选择操作")
                    .setItems(new String[] { "删除消息" }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                // With no network, choosing delete does nothing and shows no
                                // message.
                                if (NetIOUtils.httpTest(MessagesActivity2.this)) {
                                    NoticeMessage personNotice = new NoticeMessage();
                                    personNotice.setId(personNoticeNew.getId());
                                    announcementTask.delectMessage(MessagesActivity2.this, personNotice);
                                }
                                break;
                            }
                        }
                    }).show();
        }
    }
}
