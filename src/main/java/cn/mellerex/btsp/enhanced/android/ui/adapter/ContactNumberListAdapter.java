/*
 * Lists a contact's phone numbers and email addresses in one Android list, where each item is
 * either a PhoneNumber or an Email held as Serializable. A caller supplies the items, and
 * optionally the ContactsEntity they belong to, through setData. getView then picks the row text
 * and action icons by the item's type. Click handling is left to the single listener given to the
 * constructor: each action view carries its number or address as a tag, so that listener tells
 * rows apart by reading the tags.
 */
package cn.mellerex.btsp.enhanced.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.dto.Email;
import cn.mellerex.btsp.enhanced.android.db.dto.PhoneNumber;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.util.PhoneUtil;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactNumberListAdapter extends BaseAdapter
{
    private List<Serializable> numberOrEmail = new ArrayList<Serializable>();
    private LayoutInflater inflater;

    private OnClickListener onClickListener;
    private Activity activity;

    private ContactsEntity contact;

    /**
     * 构造函数
     * @param activity 不能为空
     * @param onClickListener 监听
     */
    public ContactNumberListAdapter (Activity activity, OnClickListener onClickListener)
    {
        // With a null activity, every field stays unset, including the inflater that getView uses.
        if (activity != null)
        {
            inflater = LayoutInflater.from(activity);
            this.activity = activity;
            this.onClickListener = onClickListener;
        }
    }

    /**
     * 数据
     */
    public List<Serializable> getData ()
    {
        // Returns the live list, so changes made through it show on the next refresh.
        return numberOrEmail;
    }

    /**
     * 控件
     */
    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        Serializable numberOrEmail = getItem(position);
        Holder holder = null;
        // Inflates and caches views only for a fresh row; recycled rows reuse the holder from the
        // tag.
        if (convertView == null)
        {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_contact_number, null);
            holder.vType = (TextView) convertView.findViewById(R.id.type);
            holder.vNumber = (TextView) convertView.findViewById(R.id.number);
            holder.vCall = convertView.findViewById(R.id.call);
            holder.vSms = convertView.findViewById(R.id.sms);
            holder.vEmail = convertView.findViewById(R.id.email);
            holder.vYixin = convertView.findViewById(R.id.yixin);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        // Phone rows show the call and SMS icons, hide the email icon, and show the R.id.yixin
        // icon only when PhoneUtil.getMobileSP returns a positive value.
        if (numberOrEmail instanceof PhoneNumber)
        {
            PhoneNumber phoneNumber = (PhoneNumber) numberOrEmail;
            holder.vType.setText(phoneNumber.phoneTypeStr);
            // The number is masked only when a contact has been set and its isOpen flag is false.
            // With no contact ever set, the filtered number shows in full.
            if ((contact != null) && (contact == null || (!contact.isOpen)))
            {
                holder.vNumber.setText(Utils.maskNumber(PhoneUtil.phoneNumberFilter(phoneNumber.phoneNumber,
                        phoneNumber.phoneType)));
            }
            else
            {
                holder.vNumber.setText((PhoneUtil.phoneNumberFilter(phoneNumber.phoneNumber, phoneNumber.phoneType)));
            }
            holder.vCall.setVisibility(View.VISIBLE);
            holder.vSms.setVisibility(View.VISIBLE);
            int mobileSP = PhoneUtil.getMobileSP(phoneNumber.phoneNumber);
            if( mobileSP >0)
            {
                holder.vYixin.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.vYixin.setVisibility(View.GONE);
            }
            holder.vEmail.setVisibility(View.GONE);
            // Tags carry the raw number rather than the shown text, plus its phone type under key
            // R.id.type, for the shared listener to read.
            holder.vCall.setTag(phoneNumber.phoneNumber);
            holder.vCall.setTag(R.id.type, phoneNumber.phoneType);
            holder.vSms.setTag(phoneNumber.phoneNumber);
            holder.vSms.setTag(R.id.type, phoneNumber.phoneType);
            holder.vYixin.setTag(phoneNumber.phoneNumber);
        }
        else if (numberOrEmail instanceof Email)
        {
            // Email rows show only the email icon and tag it with the address.
            Email email = (Email) numberOrEmail;
            holder.vType.setText(email.emailTypeStr);
            holder.vNumber.setText(email.email);
            holder.vEmail.setVisibility(View.VISIBLE);
            holder.vCall.setVisibility(View.GONE);
            holder.vSms.setVisibility(View.GONE);
            holder.vYixin.setVisibility(View.GONE);
            holder.vEmail.setTag(email.email);
        }
        // All four action views share the one listener, which is set on every bind whatever the
        // item type.
        holder.vCall.setOnClickListener(onClickListener);
        holder.vSms.setOnClickListener(onClickListener);
        holder.vEmail.setOnClickListener(onClickListener);
        holder.vYixin.setOnClickListener(onClickListener);
        return convertView;
    }

    /**
     * 内部类
     *
     */
    private class Holder
    {
        /** 号码类型 */
        public TextView vType;
        /** 号码 */
        public TextView vNumber;
        /** 邮件icon */
        public View vEmail;
        /** 电话icon */
        public View vCall;
        /** 短信icon */
        public View vSms;
        /** 翼信icon */
        public View vYixin;
    }

    @Override
    public int getCount ()
    {
        return numberOrEmail.size();
    }

    @Override
    public Serializable getItem (int position)
    {
        return numberOrEmail.get(position);
    }

    @Override
    public long getItemId (int position)
    {
        // Item ids are simply positions.
        return position;
    }

    /**
     * Swaps only the list; a contact set earlier stays and still decides masking.
     */
    public void setData (List<Serializable> numberOrEmail)
    {
        this.numberOrEmail = numberOrEmail;
    }

    /**
     * Sets the list and its owning contact together, so masking follows that contact's isOpen
     * flag.
     */
    public void setData (List<Serializable> numberOrEmail, ContactsEntity contact)
    {
        this.numberOrEmail = numberOrEmail;
        this.contact = contact;
    }
}
