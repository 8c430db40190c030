/*
 * Backs the fixed six-row menu of the mine screen, where each row has an icon, a label and an
 * optional count badge. The constructor fills the rows once through loadItems, getItemViewType
 * returns each row's type constant, and getView uses that type to decide whether the badge
 * applies. setNewTips changes the count stored on a row but does not refresh the list, so callers
 * must call notifyDataSetChanged afterwards for the badge to change.
 */
package cn.mellerex.btsp.enhanced.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MineFragmentListAdapter extends BaseAdapter {
    private Context context;
    
    //布局加载器
    private LayoutInflater mInflater;

    //更多listview列表依赖数据实体
    private List<MineFragmentListItem> items = new ArrayList<MineFragmentListItem>();

    /**
     * 构造
     *
     * @param context
     */
    public MineFragmentListAdapter(Context context) {
        // Rows are loaded only when a context is given; with a null context the list stays empty
        // and getCount returns 0.
        if (context != null) {
            this.context = context;
            mInflater = LayoutInflater.from(context);

            //初始化列表
            loadItems();
        }
    }

    /**
     * 初始化列表，参加活动/我的奖励/通知公告/总机小蜜/我的纠错/更多设置
     */
    private void loadItems() {
		// The order of these calls is the display order, and each row's type constant is what
		// setNewTips and getView match on.
		items.add(new MineFragmentListItem(MineFragmentListItem.TYPE_EVENT, "参加活动", R.drawable.ic_event));
		items.add(new MineFragmentListItem(MineFragmentListItem.TYPE_PRIZE, "我的奖励", R.drawable.ic_prize));
		items.add(new MineFragmentListItem(MineFragmentListItem.TYPE_NOTICE, "通知公告", R.drawable.ic_notice));
		items.add(new MineFragmentListItem(MineFragmentListItem.TYPE_SECRETARY, "总机小蜜", R.drawable.ic_assistant));
		items.add(new MineFragmentListItem(MineFragmentListItem.TYPE_CORRECTION, "我的纠错", R.drawable.ic_correction));
		items.add(new MineFragmentListItem(MineFragmentListItem.TYPE_MORE, "更多设置", R.drawable.ic_more));
    }

    /**
     * view显示数量
     *
     * @return
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * 获取列表某行，列表对象
     *
     * @param position
     * @return
     */
    @Override
    public MineFragmentListItem getItem(int position) {
        return items.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Rows never move, so the position serves as the id.
        return position;
    }

    /**
     * 获取view
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MineFragmentListItem item = getItem(position);

        int itemType = getItemViewType(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            //加载item布局
            convertView = mInflater.inflate(R.layout.item_me_list_relative, null);
            // The icon is resized to 30 dp square only when a row is inflated; recycled rows keep
            // that size.
            holder.vIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            //重设置布局的大小
            Utils.setViewSize(holder.vIcon, Utils.dip2px(context, 30),Utils.dip2px(context, 30));
            holder.vName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.vNewTips = (TextView) convertView.findViewById(R.id.new_tips);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //判断哪个列表项需要显示新增提示
        L.i("mcm", "itemType=="+itemType);
        // Only notice, secretary and correction rows can show a badge; the default branch hides it
        // on every other row so that a recycled view never carries a stale badge.
        switch (itemType) {
            case MineFragmentListItem.TYPE_NOTICE:
            	 L.i("mcm", "itemType=="+itemType);
            	 L.i("mcm", "newCount=="+item.newCount);
                // The badge is shown only for a positive count and reads "n" above 99: a count of
                // 5 shows "5", 120 shows "n", and 0 hides it.
                holder.vNewTips.setVisibility(item.newCount > 0 ? View.VISIBLE : View.GONE);
                holder.vNewTips.setText(String.valueOf(item.newCount > 99 ? "n" : item.newCount));
                L.i("mcm", "显示提示");
                break;
            case MineFragmentListItem.TYPE_SECRETARY:
            	 L.i("mcm", "itemType=="+itemType);
            	 L.i("mcm", "newCount=="+item.newCount);
                holder.vNewTips.setVisibility(item.newCount > 0 ? View.VISIBLE : View.GONE);
                holder.vNewTips.setText(String.valueOf(item.newCount > 99 ? "n" : item.newCount));
                L.i("mcm", "显示提示");
                break;
            case MineFragmentListItem.TYPE_CORRECTION:
           	 L.i("mcm", "itemType=="+itemType);
           	 L.i("mcm", "newCount=="+item.newCount);
               holder.vNewTips.setVisibility(item.newCount > 0 ? View.VISIBLE : View.GONE);
               holder.vNewTips.setText(String.valueOf(item.newCount > 99 ? "n" : item.newCount));
               L.i("mcm", "显示提示");
               break;
            default:
                holder.vNewTips.setVisibility(View.GONE);
                break;
        }

        holder.vIcon.setImageResource(item.icon);
        holder.vName.setText(item.name);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the row's type constant, from 0 to 5, rather than a layout choice; every row
        // uses the same layout.
        return getItem(position).type;
    }

    /**
     * Sets newCount on the first row whose type matches; an unknown type changes nothing, and a
     * count of 0 or less hides that row's badge on the next getView.
     */
    public void setNewTips(int type, int count) {
    	L.i("mcm", "设置提示==type=="+type+"count"+count);
        if (!Utils.collectionIsNullOrEmpty(items)) {
            for (MineFragmentListItem items : items) {
                if (type == items.type) {
                    items.newCount = count;
                    break;
                }
            }
        }
    }

    /**
     * One menu row: type is one of the constants below, icon is a drawable resource id, and
     * newCount is the badge count, starting at 0.
     */
    public class MineFragmentListItem {
        public static final int TYPE_EVENT = 0;		//参加活动
        public static final int TYPE_PRIZE = 1;		//我的奖励
        public static final int TYPE_NOTICE = 2;		//通知公告
        public static final int TYPE_SECRETARY = 3; //总机小蜜
        public static final int TYPE_CORRECTION = 4; //我的纠错
        public static final int TYPE_MORE = 5;			//更多设置

        public int newCount = 0;
        public int type;
        public String name;
        public int icon;

        public MineFragmentListItem(int type, String name, int icon) {
            this.type = type;
            this.name = name;
            this.icon = icon;
        }
    }

    /**
     * Caches one row's icon, label and badge views in the row's tag.
     */
    public class ViewHolder {
        public ImageView vIcon;
        public TextView vName;
        public TextView vNewTips;
    }
}
