/*
 * Binds call-log records, held as string arrays, to an Android expandable list. Each group row
 * stands for one number, and its child rows are that number's individual calls. A caller fills the
 * adapter through setCallLogsGroups and setCallLogChildrenMap, where each child list is keyed by
 * the group array's element 1 (the number); getGroupView, getChildrenCount and getChild all read
 * the map through that key. Rows resolve display names first through EContactsCache, then through
 * LocalContactCache, and read icons from an ACache opened in the constructor. Button clicks dial,
 * send a text, open detail screens or start contact insertion, using the activity given to the
 * constructor.
 */
package cn.mellerex.btsp.enhanced.android.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.CallLog;
import android.provider.ContactsContract.Intents;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.action.LocalContactCache;
import cn.mellerex.btsp.enhanced.android.db.dao.DbUtil;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.request.NumberLocationCache;
import cn.mellerex.btsp.enhanced.android.ui.call.CallLogsDetailActivity;
import cn.mellerex.btsp.enhanced.android.ui.contact.ContanctsDetaiActivity;
import cn.mellerex.btsp.enhanced.android.ui.contact.LocalContactsDetailActivity;
import cn.mellerex.btsp.enhanced.android.util.ACache;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.EContactsCache;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Record arrays are read by position: 0 is an id, 1 the number, 2 a time in milliseconds, 3 a
 * duration passed to Utils.second2Time, 4 a CallLog.Calls type code and 5 an optional label. Every
 * method below relies on this layout.
 */
public class CallLogsExpandableListAdapter extends BaseExpandableListAdapter
{
    /**
     * The log tag comes from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();
    private LayoutInflater layoutInflater;

    private Activity activity;

    /**
     * Icon cache opened on the directory from CacheConfig.getIconPath. It stays null if opening
     * throws, which getGroupView checks before reading bitmaps.
     */
    private ACache cache;

    public CallLogsExpandableListAdapter (Activity activity)
    {
        layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
        // A failure to open the cache is only printed, so construction goes on and organisation
        // icons keep their default drawable.
        try
        {
            cache = ACache.get(new File(CacheConfig.getIconPath(activity)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Child records per number, keyed by a group's element 1. A group with no entry here counts as
     * zero children in getChildrenCount.
     */
    private Map<String, List<String[]>> callLogChildrenMap = new HashMap<String, List<String[]>>();

    private Map<String, Bitmap> iconMap = new HashMap<String, Bitmap>();

    /**
     * Group records in display order; a group's position in this list also serves as its id.
     */
    private List<String[]> callLogsGroups = new ArrayList<String[]>();

    @Override
    public View getGroupView (int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Any exception while binding, such as a non-numeric type or time field, is caught and
        // logged below, and the view is returned with whatever was bound before the failure.
        try
        {
            final String[] callLog = getGroup(groupPosition);
            CallLogGroupHolder holder;
            // A fresh row is inflated and its child views are cached in a holder. A recycled row
            // reuses the holder from its tag, so every view state set below has to be set again on
            // each call, or it keeps the previous group's data.
            if (convertView == null)
            {
                holder = new CallLogGroupHolder();
                convertView = layoutInflater.inflate(R.layout.item_call_log_group, null);
                holder.vCallType = (ImageView) convertView.findViewById(R.id.call_type);
                holder.vLable = (TextView) convertView.findViewById(R.id.lable);
                holder.vCount = (TextView) convertView.findViewById(R.id.count);
                holder.vNumber = (TextView) convertView.findViewById(R.id.number);
                holder.vOrgInfo = (ViewGroup) convertView.findViewById(R.id.org_info);
                holder.vLocation = (TextView) convertView.findViewById(R.id.location);
                holder.vTime = (TextView) convertView.findViewById(R.id.time);
                holder.vCall = (Button) convertView.findViewById(R.id.call);
                convertView.setTag(holder);
            }
            else
            {
                holder = (CallLogGroupHolder) convertView.getTag();
            }

            // Types other than outgoing, incoming and missed show no icon.
            if (Integer.parseInt(callLog[4]) == CallLog.Calls.OUTGOING_TYPE)
            {
                holder.vCallType.setImageResource(R.drawable.call_type_out);
            }
            else if (Integer.parseInt(callLog[4]) == CallLog.Calls.INCOMING_TYPE)
            {
                holder.vCallType.setImageResource(R.drawable.call_type_in);
            }
            else if (Integer.parseInt(callLog[4]) == CallLog.Calls.MISSED_TYPE)
            {
                holder.vCallType.setImageResource(R.drawable.call_type_missed);
            }
            else
            {
                holder.vCallType.setImageDrawable(null);
            }

            // Initial label: the record's own label when present, otherwise the number. The number
            // line shows only when a label takes the first line. Contact lookups further down may
            // override both.
            if (!Utils.isEmpty(callLog[5]))
            {
                holder.vLable.setText(callLog[5]);
            }
            else
            {
                holder.vLable.setText(callLog[1]);
            }
            // Shows the full record count for this number, while getChildrenCount caps expansion
            // at five. A number with 8 calls therefore reads 8 but expands to 5 rows.
            holder.vCount.setText((callLogChildrenMap.get(getGroup(groupPosition)[1])).size() + "");
            if (!Utils.isEmpty(callLog[5]))
            {
                holder.vNumber.setText(callLog[1]);
                holder.vNumber.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.vNumber.setVisibility(View.GONE);
            }

            // EContactsCache is queried with the first "+86" removed, so "+86" followed by digits
            // is looked up by the digits alone. LocalContactCache and NumberLocationCache below
            // receive the number unchanged.
            final NameNumberPair nameNumberPair = EContactsCache.getNameNumberPair(callLog[1].replaceFirst(
                    "\\+86", ""));
            if (nameNumberPair != null)
            {
                // Clears the rows added for a previously bound group; a recycled view would
                // otherwise keep accumulating them.
                holder.vOrgInfo.removeAllViews();
                int orgSize = nameNumberPair.orgInfos.size();
                // At most three organisation rows are built. With 5 entries, showOrgSize is 3 and
                // the overflow row further down is added as well.
                int showOrgSize = orgSize >3 ?3 : orgSize;
                for (int i = 0; i < showOrgSize; i++)
                {
                    final LinearLayout vLayoutOrgInfo = new LinearLayout(activity);
                    LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    vLayoutOrgInfo.setLayoutParams(paramsLayout);
                    vLayoutOrgInfo.setOrientation(LinearLayout.HORIZONTAL);
                    vLayoutOrgInfo.setGravity(Gravity.CENTER_VERTICAL);

                    final  ImageView vImageViewIcon= new ImageView(activity);
                    LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(
                            Utils.formatDipToPx( activity,15), Utils.formatDipToPx( activity,15));
                    vImageViewIcon.setLayoutParams(paramsIcon );
                    vImageViewIcon.setImageResource(R.drawable.logo_mini);
                    vLayoutOrgInfo.addView(vImageViewIcon);

                    final TextView vtextViewOrgInfo = new TextView(activity);
                    LinearLayout.LayoutParams paramsOrgInfo = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    paramsOrgInfo.setMargins( Utils.formatDipToPx( activity,5), 0, 0, 0);
                    vtextViewOrgInfo.setLayoutParams(paramsOrgInfo);
                    vtextViewOrgInfo.setSingleLine();
                    vtextViewOrgInfo.setTextColor(activity.getResources().getColor(R.color.black));
                    vtextViewOrgInfo.setTextSize(14);
                    vLayoutOrgInfo.addView(vtextViewOrgInfo);
                    holder.vOrgInfo.addView(vLayoutOrgInfo);
                    // iconKeys is read at the same index as orgInfos, so it needs at least
                    // showOrgSize entries. When a key is set but the cache is missing or has no
                    // bitmap for it, the icon keeps the logo_mini drawable instead of being
                    // hidden.
                    if(!Utils.isEmpty(nameNumberPair.iconKeys.get(i)))
                    {
                        Bitmap b = null;
                        if(cache !=null)
                        {
                            b = cache.getAsBitmap(nameNumberPair.iconKeys.get(i));
                        }
                        if (b != null)
                        {
                            vImageViewIcon.setImageBitmap(b);
                        }
                        vImageViewIcon.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        vImageViewIcon.setVisibility(View.GONE);
                    }
                    if(!Utils.isEmpty(nameNumberPair.orgInfos.get(i)))
                    {
                        vtextViewOrgInfo.setText(nameNumberPair.orgInfos.get(i));
                        vtextViewOrgInfo.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        vtextViewOrgInfo.setVisibility(View.GONE);
                    }
                }

                // Overflow row of dots whose icon is INVISIBLE rather than GONE. It still takes
                // its 15dp width, so the dots line up with the text of the rows above.
                if(orgSize >showOrgSize)
                {
                    final LinearLayout vLayoutOrgInfo = new LinearLayout(activity);
                    LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    vLayoutOrgInfo.setLayoutParams(paramsLayout);
                    vLayoutOrgInfo.setOrientation(LinearLayout.HORIZONTAL);
                    vLayoutOrgInfo.setGravity(Gravity.CENTER_VERTICAL);

                    final  ImageView vImageViewIcon= new ImageView(activity);
                    LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(
                            Utils.formatDipToPx( activity,15), Utils.formatDipToPx( activity,15));
                    vImageViewIcon.setLayoutParams(paramsIcon );
                    vImageViewIcon.setImageResource(R.drawable.logo_mini);
                    vImageViewIcon.setVisibility( View.INVISIBLE);
                    vLayoutOrgInfo.addView(vImageViewIcon);

                    final TextView vtextViewOrgInfo = new TextView(activity);
                    LinearLayout.LayoutParams paramsOrgInfo = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    paramsOrgInfo.setMargins( Utils.formatDipToPx( activity,5), 0, 0, 0);
                    vtextViewOrgInfo.setLayoutParams(paramsOrgInfo);
                    vtextViewOrgInfo.setSingleLine();
                    vtextViewOrgInfo.setTextColor(activity.getResources().getColor(R.color.black));
                    vtextViewOrgInfo.setTextSize(14);
                    vLayoutOrgInfo.addView(vtextViewOrgInfo);
                    holder.vOrgInfo.addView(vLayoutOrgInfo);
                    vtextViewOrgInfo.setText("••••••");
                    vtextViewOrgInfo.setVisibility(View.VISIBLE);
                }

                // A match in EContactsCache overrides both the label and the number, and shows the
                // number line even when the record had no label.
                holder.vLable.setText(nameNumberPair.name);
                holder.vNumber.setText(nameNumberPair.number);
                holder.vNumber.setVisibility(View.VISIBLE);
                holder.vOrgInfo.setVisibility(View.VISIBLE);
            }
            else
            {
                // Without an EContactsCache match, the organisation area is hidden, and a
                // LocalContactCache match then supplies the name and number.
                holder.vOrgInfo.setVisibility(View.GONE);
                NameNumberPair localNameNumberPair = LocalContactCache.getNameNumberPair(callLog[1]);
                if (localNameNumberPair != null)
                {
                    holder.vLable.setText(localNameNumberPair.name);
                    holder.vNumber.setText(localNameNumberPair.number);
                    holder.vNumber.setVisibility(View.VISIBLE);
                }
                else if ("-1".equals(callLog[1]))
                {
                    holder.vLable.setText("主叫被隐藏");
                    holder.vNumber.setVisibility(View.GONE);
                }
            }

            // Location text comes from NumberLocationCache for the raw number, and the line is
            // hidden when the result is empty.
            final String location = NumberLocationCache.getNumberLocation(callLog[1]);
            if (!Utils.isEmpty(location))
            {
                holder.vLocation.setText(location);
                holder.vLocation.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.vLocation.setVisibility(View.GONE);
            }

            // Element 2 is parsed as epoch milliseconds and shown as month/day with 24-hour time,
            // without a year or seconds.
            holder.vTime.setText(Utils.formatDate(new Date(Long.parseLong(callLog[2])), "M/d H:mm"));

            // A new listener is set on each bind, so a recycled button dials the group shown now.
            // The click also passes the pair captured at bind time to DbUtil.countOftenContact.
            holder.vCall.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick (View v)
                {
                    call(callLog[1]);

                    DbUtil.countOftenContact(activity, ModelChangeUtils.nameNumberPairToContactsModel(nameNumberPair));
                }
            });
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        return convertView;
    }

    @Override
    public View getChildView (int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent)
    {
        try
        {
            // Uses the same holder reuse as getGroupView, with a separate holder type for the
            // child layout.
            final String[] callLog = getChild(groupPosition, childPosition);
            CallLogChildHolder holder;
            if (convertView == null)
            {
                holder = new CallLogChildHolder();
                convertView = layoutInflater.inflate(R.layout.item_call_log_child, null);
                holder.vRecordLayout = (RelativeLayout) convertView.findViewById(R.id.record_layout);
                holder.vOperationBar = convertView.findViewById(R.id.operation_bar);
                holder.vOperationCall = convertView.findViewById(R.id.operation_call);
                holder.vOperationSms = convertView.findViewById(R.id.operation_sms);
                holder.vOperationContactDetail = convertView.findViewById(R.id.operation_contact_detail);
                holder.vOperationAddContact = convertView.findViewById(R.id.operation_add_contact);
                holder.vOperationDetail = convertView.findViewById(R.id.operation_detail);
                holder.vTime = (TextView) convertView.findViewById(R.id.time);
                holder.vType = (TextView) convertView.findViewById(R.id.type);
                holder.vDuration = (TextView) convertView.findViewById(R.id.duration);
                convertView.setTag(holder);
            }
            else
            {
                holder = (CallLogChildHolder) convertView.getTag();
            }

            // The operation bar shows only on the first child row, so each expanded group has one
            // set of action buttons above its calls.
            if (childPosition == 0)
            {
                holder.vOperationBar.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.vOperationBar.setVisibility(View.GONE);
            }

            // Here EContactsCache gets the number as stored, with no "+86" removal. Add-contact
            // shows only when neither cache knows the number; otherwise contact detail shows.
            final NameNumberPair nameNumberPair = EContactsCache.getNameNumberPair(callLog[1]);
            if (nameNumberPair == null)
            {
                NameNumberPair localNameNumberPair = LocalContactCache.getNameNumberPair(callLog[1]);
                if (localNameNumberPair == null)
                {
                    holder.vOperationAddContact.setVisibility(View.VISIBLE);
                    holder.vOperationContactDetail.setVisibility(View.GONE);
                }
                else
                {
                    holder.vOperationAddContact.setVisibility(View.GONE);
                    holder.vOperationContactDetail.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                holder.vOperationAddContact.setVisibility(View.GONE);
                holder.vOperationContactDetail.setVisibility(View.VISIBLE);
            }

            holder.vOperationCall.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick (View v)
                {
                    call(callLog[1]);

                    DbUtil.countOftenContact(activity, ModelChangeUtils.nameNumberPairToContactsModel(nameNumberPair));
                }
            });
            holder.vOperationSms.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick (View v)
                {
                    sms(callLog[1]);
                }

            });
            // Both caches are queried again at click time, so the screen that opens reflects the
            // caches as they are then. EContactsCache takes precedence, and a number found in
            // neither cache makes the click do nothing.
            holder.vOperationContactDetail.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick (View v)
                {
                    try
                    {
                        NameNumberPair nameNumberPair = EContactsCache.getNameNumberPair(callLog[1]);
                        if (nameNumberPair != null)
                        {
                            Intent intent = new Intent(activity, ContanctsDetaiActivity.class);
                            intent.putExtra("contactId", nameNumberPair.contactId);
                            intent.putExtra("CompanyId", nameNumberPair.assiCompanyId);
                            intent.putExtra("nodeCode", nameNumberPair.nodeCode);
                            ContactsModel model = ModelChangeUtils.nameNumberPairToContactsModel(nameNumberPair);
                            intent.putExtra("model", model);
                            activity.startActivity(intent);
                        }
                        else
                        {
                            NameNumberPair localNameNumberPair = LocalContactCache
                                    .getNameNumberPair(callLog[1]);
                            if (localNameNumberPair != null)
                            {
                                Intent intent = new Intent(activity, LocalContactsDetailActivity.class);
                                intent.putExtra("contactId", localNameNumberPair.contactId);
                                activity.startActivity(intent);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }

            });
            // Opens the system insert-or-edit contact screen with the number prefilled as the
            // phone value.
            holder.vOperationAddContact.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick (View v)
                {
                    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.setType(android.provider.ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                    intent.putExtra(Intents.Insert.PHONE, callLog[1]);
                    activity.startActivity(intent);
                }
            });


            // Opens the per-number call detail screen, passing the number in the "NUMBER" extra.
            holder.vOperationDetail.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick (View v)
                {
                    Intent mIntent = new Intent(activity, CallLogsDetailActivity.class);
                    mIntent.putExtra("NUMBER", callLog[1]);
                    activity.startActivity(mIntent);
                }
            });

            // The child time adds month and day markers and seconds, so it is more detailed than
            // the group format.
            holder.vTime.setText(Utils.formatDate(new Date(Long.parseLong(callLog[2])), "M月d日 H:mm:ss"));
            // Types other than the three below show empty type and duration text.
            if (Integer.parseInt(callLog[4]) == CallLog.Calls.OUTGOING_TYPE)
            {
                // Outgoing and incoming rows prefix the duration with a talk label, and missed
                // rows with a ring label. Element 3 goes through Utils.second2Time in all three
                // cases.
                holder.vType.setText("呼出");
                holder.vDuration.setText("通话" + Utils.second2Time(Long.parseLong(callLog[3])));
            }
            else if (Integer.parseInt(callLog[4]) == CallLog.Calls.INCOMING_TYPE)
            {
                holder.vType.setText("呼入");
                holder.vDuration.setText("通话" + Utils.second2Time(Long.parseLong(callLog[3])));
            }
            else if (Integer.parseInt(callLog[4]) == CallLog.Calls.MISSED_TYPE)
            {
                holder.vType.setText("未接");
                holder.vDuration.setText("响铃" + Utils.second2Time(Long.parseLong(callLog[3])));
            }
            else
            {
                holder.vType.setText("");
                holder.vDuration.setText("");
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        return convertView;
    }

    /**
     * Finds the group's list by its number, then indexes it. childPosition stays below 5 because
     * getChildrenCount caps the count.
     */
    @Override
    public String[] getChild (int groupPosition, int childPosition)
    {
        return callLogChildrenMap.get(getGroup(groupPosition)[1]).get(childPosition);
    }

    /**
     * Child ids come from record element 0 parsed as a long, so a non-numeric id throws here.
     */
    @Override
    public long getChildId (int groupPosition, int childPosition)
    {
        return Long.parseLong(getChild(groupPosition, childPosition)[0]);
    }

    /**
     * Counts the number's records with a cap of five, so only the first five in list order expand:
     * 12 records give 5. A number missing from the map gives 0.
     */
    @Override
    public int getChildrenCount (int groupPosition)
    {
        int count = 0;
        if (callLogChildrenMap.get(getGroup(groupPosition)[1]) != null)
        {
            count = (callLogChildrenMap.get(getGroup(groupPosition)[1])).size();
            if (count > 5)
            {
                count = 5;
            }
        }
        return count;
    }

    @Override
    public String[] getGroup (int groupPosition)
    {
        return callLogsGroups.get(groupPosition);
    }

    /**
     * Reports 0 when setCallLogsGroups was given null.
     */
    @Override
    public int getGroupCount ()
    {
        return callLogsGroups != null ? callLogsGroups.size() : 0;
    }

    @Override
    public long getGroupId (int groupPosition)
    {
        return groupPosition;
    }

    /**
     * Ids are not stable because group ids are positions, which shift when the group list changes.
     */
    @Override
    public boolean hasStableIds ()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable (int groupPosition, int childPosition)
    {
        return true;
    }

    /**
     * Replaces the map reference without calling notifyDataSetChanged. Its keys must equal the
     * groups' element 1.
     */
    public void setCallLogChildrenMap (Map<String, List<String[]>> callLogChildrenMap)
    {
        this.callLogChildrenMap = callLogChildrenMap;
    }

    /**
     * Replaces the group list reference; no change notification is sent from here.
     */
    public void setCallLogsGroups (List<String[]> callLogsGroups)
    {
        this.callLogsGroups = callLogsGroups;
    }

    /**
     * Holds the group row's views in the row tag, so rebinding skips findViewById.
     */
    public class CallLogGroupHolder
    {
        public ImageView vCallType;
        public TextView vLable;
        public TextView vCount;
        public TextView vNumber;
        public ViewGroup vOrgInfo;
        public TextView vLocation;
        public TextView vTime;

        public Button vCall;
    }

    /**
     * Holds the child row's views in the row tag for reuse across rebinds.
     */
    public class CallLogChildHolder
    {
        public RelativeLayout vRecordLayout;
        public View vOperationBar;
        public View vOperationCall;
        public View vOperationSms;
        public View vOperationContactDetail;
        public View vOperationAddContact;
        public View vOperationDetail;
        public TextView vTime;
        public TextView vType;
        public TextView vDuration;
    }

    /**
     * Dials through AppUtils.callPhone, passing the activity and a fixed call-log source label.
     */
    protected void call (String mobile)
    {
        AppUtils.callPhone(activity, mobile, "通话记录");
    }

    /**
     * Starts a text message through AppUtils.sendSmsWithBody with a null body argument and the
     * same source label.
     */
    protected void sms (String mobile)
    {
        AppUtils.sendSmsWithBody(activity, mobile, null, "通话记录");
    }
}
