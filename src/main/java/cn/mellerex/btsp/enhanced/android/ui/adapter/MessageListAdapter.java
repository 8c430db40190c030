/*
 * Binds a list of NoticeMessage records to a chat-style ListView, one row per record, with
 * service-team text in the left bubble and the user's own text in the right bubble. getView reuses
 * rows through the MessageHolder kept in each row's tag and formats createTime, which is epoch
 * milliseconds as a string, for the time line. For user rows it also builds a MemberLogoDownload
 * URL from the ContactsModel, the signing fields and the stored mobile number, and hands that URL
 * to ImageLoader. notifyDataSetChanged sorts the shared list by ascending createTime with
 * PersonNoticeComparator before refreshing, and that comparator also records the compared ids as
 * read through FileUtils. After setData, notifyDataSetChanged must be called for the new list to
 * be ordered and shown.
 */
package cn.mellerex.btsp.enhanced.android.ui.adapter;

import android.app.Activity;
import android.net.ParseException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.NoticeMessage;
import cn.mellerex.btsp.enhanced.android.util.FileUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.TimeUtil;
import cn.mellerex.btsp.enhanced.android.util.Utils;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;

import com.cndatacom.framework.util.MD5;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	//布局加载器
    private LayoutInflater mInflater;
    /**
     * Held by reference, so the sort in notifyDataSetChanged reorders the caller's own list.
     */
    private List<NoticeMessage> messages;
    private Activity activity;
    
    /**
     * Supplies the ids placed in the avatar URL and the sex that picks the placeholder image; only
     * the three-argument constructor sets it, so with the two-argument one it stays null.
     */
    private ContactsModel contact;

	private final String TAG = "MessageListAdapter";
	
	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.S");
	private PersonNoticeComparator personNoticeComparator = new PersonNoticeComparator();
	
	/**
	 * key and password fill the avatar URL's key and password parameters; password is the MD5 of a
	 * fixed prefix followed by key, computed once per adapter.
	 */
	private long key = 0;
	private String password = MD5.crypt("SIGN_KEY_PLACEHOLDER" + key);

    /**
     * 构造
     *
     * @param ac
     * @param messages
     */
    public MessageListAdapter(Activity ac, List<NoticeMessage> messages) {
        // Nothing is stored unless the activity is non-null, since the inflater is taken from it.
        if (ac != null) {
            this.messages = messages;
            mInflater = LayoutInflater.from(ac);
            this.activity = ac;
        }
    }
    
    public MessageListAdapter(Activity ac, List<NoticeMessage> messages, ContactsModel contact) {
        if (ac != null) {
            this.messages = messages;
            mInflater = LayoutInflater.from(ac);
            this.activity = ac;
            this.contact = contact;
        }
    }

    /**
     * Rows of type 1 show only the left bubble with the message content; every other type shows
     * both bubbles, with the user's content on the right and, on the left, the reply or a fixed
     * notice that the feedback is being handled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //初始化
        final NoticeMessage p = getItem(position);

        //取得view
        MessageHolder holder;
        // A row is inflated only when there is no recycled view; otherwise the holder saved in its
        // tag gives the child views without another findViewById lookup.
        if (convertView == null) {
            holder = new MessageHolder();

            //加载布局
            convertView = mInflater.inflate(R.layout.item_message_dialog, null);
            holder.vIcon_Right = (ImageView) convertView.findViewById(R.id.icon_right);
            holder.vName_Right = (TextView) convertView.findViewById(R.id.name_right);
            holder.vContent_Right = (TextView) convertView.findViewById(R.id.content_right);
            holder.vTime = (TextView) convertView.findViewById(R.id.time);
            holder.vIcon_Left = (ImageView) convertView.findViewById(R.id.icon);
            holder.vName_Left = (TextView) convertView.findViewById(R.id.name);
            holder.vContent_Left = (TextView) convertView.findViewById(R.id.content);
            holder.Layout_Right = convertView.findViewById(R.id.layout_content_right);
            holder.Layout_Left = convertView.findViewById(R.id.layout_content_left);

            //保存到view
            convertView.setTag(holder);
        } else {
            //从view中取出tag
            holder = (MessageHolder) convertView.getTag();
        }
        
        //设置头像
        if (p.getType() == 1) {
        	holder.Layout_Right.setVisibility(View.GONE);
        	holder.Layout_Left.setVisibility(View.VISIBLE);
        	holder.vName_Left.setText("总机服务团队");
        	holder.vIcon_Left.setImageResource(R.drawable.logo_small);
        	holder.vContent_Left.setText(p.getContent());
			try {
				// createTime must be epoch milliseconds as a decimal string. A null or non-numeric
				// value is caught below and leaves the time view empty.
				holder.vTime.setText("");
				holder.vTime.setText(TimeUtil.formatDate(new Date(Long.parseLong(p.getCreateTime()))));
				holder.vTime.setVisibility(View.VISIBLE);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
        } else {
        	holder.Layout_Right.setVisibility(View.VISIBLE);
        	holder.Layout_Left.setVisibility(View.VISIBLE);

			try {
				// Cleared first so that a recycled row never keeps the previous message's time
				// when parsing this one fails.
				holder.vTime.setText("");
				holder.vTime.setText(TimeUtil.formatDate(new Date(Long.parseLong(p.getCreateTime()))));
				holder.vTime.setVisibility(View.VISIBLE);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
        	holder.vName_Right.setText("我");
        	// Stays null if building the URL throws, for example when contact is null, and the
        	// image calls below then receive that null.
        	String personalIconUrl = null;
			try {
				personalIconUrl = new StringBuilder(String.valueOf(URLConfig.PERSONAL_ICON_SERVICE_URL))
				.append("/MemberLogoDownload?").append("sourcefrom=mobile").append("&operate=downLoad")
				.append("&key=").append(key).append("&password=").append(password)
				.append("&assistantId=").append(contact.getCompanyID())
				.append("&nodeCode=").append(contact.getNodeCode())
				.append("&memberId=").append(contact.getContactId())
				.append("&mobileNum=").append(BTSPApplication.getInstance().getSharedPreferencesUtil().getMobile()).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(contact != null){
					// The sex picks the placeholder: "1" uses face, "0" uses facefemale, and
					// anything else uses unknow; a null sex throws, and the catch below falls back
					// to unknow.
					if(contact.getSex().equals("1")){
						ImageLoader.getInstance().displayImage(personalIconUrl, holder.vIcon_Right, AppUtils.stubImageOptions(R.drawable.face));
					}else if(contact.getSex().equals("0")){
						ImageLoader.getInstance().displayImage(personalIconUrl, holder.vIcon_Right, AppUtils.stubImageOptions(R.drawable.facefemale));
					}else{
						ImageLoader.getInstance().displayImage(personalIconUrl, holder.vIcon_Right, AppUtils.stubImageOptions(R.drawable.unknow));
					}
				}else{
					ImageLoader.getInstance().displayImage(personalIconUrl, holder.vIcon_Right, AppUtils.stubImageOptions(R.drawable.unknow));
				}
			} catch (Exception e) {
				e.printStackTrace();
				ImageLoader.getInstance().displayImage(personalIconUrl, holder.vIcon_Right, AppUtils.stubImageOptions(R.drawable.unknow));
			}
        	holder.vName_Left.setText("总机服务团队");
        	// In these rows the left bubble shows the service team's reply, not the message
        	// content.
        	if(p.getReplyContent() != null){
        		holder.vContent_Left.setText(p.getReplyContent());
        	}else{
        		holder.vContent_Left.setText("你的反馈已经受理，请等待回复，谢谢您的支持");
        	}
			//去掉内容中最后一个“[”及其之后的部分
			try {
				// Only content that names 总机服务 and holds both brackets is cut at its last "[": for
				// instance "总机服务 反馈[3]" is shown as "总机服务 反馈".
				if (p.getContent().contains("总机服务") && p.getContent().contains("[") && p.getContent().contains("]")) {
					String contentTmep = p.getContent().substring(0, p.getContent().lastIndexOf("["));
					holder.vContent_Right.setText(contentTmep);
				} else {
					holder.vContent_Right.setText(p.getContent());
				}
			} catch (Exception e) {
				e.printStackTrace();
				holder.vContent_Right.setText(p.getContent());
			}
        }

        //保存view tag
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public NoticeMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the message's own id, so they follow the record rather than its
        // position after sorting.
        return getItem(position).getId();
    }

    /**
     * Caches the child views of one inflated row; both bubbles exist in every row, and getView
     * toggles their visibility.
     */
    public class MessageHolder {
    	public ImageView vIcon_Right;
    	public TextView vName_Right;
    	public TextView vContent_Right;
    	public TextView vTime;
    	public ImageView vIcon_Left;
    	public TextView vName_Left;
    	public TextView vContent_Left;
    	public View Layout_Right;
    	public View Layout_Left;
    }

    /**
     * Swaps the list reference only; the view is neither sorted nor refreshed until
     * notifyDataSetChanged is called.
     */
    public void setData(List<NoticeMessage> personnotices) {
        this.messages = personnotices;
    }

    /**
     * 按照通知的时间对列表进行排序
     */
    @Override
    public void notifyDataSetChanged() {
    	// Sorting is skipped for a null or empty list, but the base refresh still runs.
    	if(!Utils.collectionIsNullOrEmpty(messages)){
    		Collections.sort(messages, personNoticeComparator);
    	}
    	super.notifyDataSetChanged();
    }
	/**
	 * Orders messages by ascending numeric createTime, so the earliest timestamp comes first.
	 */
	private class PersonNoticeComparator implements Comparator<NoticeMessage> {
		@Override
		public int compare(NoticeMessage personNotice1,
				NoticeMessage personNotice2) {
			int result = 0;
			try {
				Date date1 = new Date(Long.parseLong(personNotice1
						.getCreateTime()));
				Date date2 = new Date(Long.parseLong(personNotice2
						.getCreateTime()));

				// 所有通知排序的时候，本地记录已读信息
				FileUtils
						.addReadMessageId(activity, personNotice1.getId());
				FileUtils
						.addReadMessageId(activity, personNotice2.getId());

				// Reached only when both times parse; otherwise neither id is recorded and an
				// unparseable time sorts before every parseable one.
				result = date1.compareTo(date2);
			} catch (ParseException e) {
				L.e("mcm", e.getMessage(), e);
				result = Long.valueOf(timeOf(personNotice1)).compareTo(timeOf(personNotice2));
			} catch (Exception e) {
				// The NumberFormatException from parseLong is not an android.net.ParseException,
				// so bad times land here; both values then go through timeOf, and two unparseable
				// times compare equal, which the stable Collections.sort leaves in their previous
				// order.
				e.printStackTrace();
				result = Long.valueOf(timeOf(personNotice1)).compareTo(timeOf(personNotice2));
			}
			return result;
		}
	}

	/**
	 * Returns createTime as a long, or Long.MIN_VALUE when it is null or not a decimal number.
	 */
	private long timeOf(NoticeMessage message) {
		try {
			return Long.parseLong(message.getCreateTime());
		} catch (Exception e) {
			return Long.MIN_VALUE;
		}
	}
}
