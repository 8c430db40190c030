/*
 * Draws the rows of the search screen's tips and history list. The row's type sets its look: type
 * 1 gets grey text on a white background with the summary area hidden, type 2 gets black text on a
 * selectable background with the summary area shown, and type 3 gets black text on white without
 * the summary area.
 */
package cn.mellerex.btsp.enhanced.android.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.SearchHistoryModel;
import cn.mellerex.btsp.enhanced.android.ui.AbstractAdapter;

import java.util.List;

public class SearchHistoryRecordAdapter extends AbstractAdapter<SearchHistoryModel> {

    public SearchHistoryRecordAdapter(Context context, List<SearchHistoryModel> dataList) {
        super(context, dataList);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so each branch sets
        // its views from layout defaults. A type outside 1 to 3 keeps those defaults.
        View view = LayoutInflater.from(context).inflate(R.layout.item_searchcompany, null);
        TextView nameTxt = (TextView) view.findViewById(R.id.nameTxt);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        View laysum = view.findViewById(R.id.laysum);
        SearchHistoryModel searchHistory = getItem(position);
        // The icon is hidden for every row type.
        icon.setVisibility(View.GONE);
        nameTxt.setText(searchHistory.getKeyword());
        if (searchHistory.getType() == 1) {
            laysum.setVisibility(View.GONE);
            nameTxt.setTextColor(Color.GRAY);
            view.setBackgroundResource(R.drawable.white);
        } else if (searchHistory.getType() == 2) {
            view.setBackgroundResource(R.drawable.baseitemselector);
            laysum.setVisibility(View.VISIBLE);
            nameTxt.setTextColor(Color.BLACK);
        } else if (searchHistory.getType() == 3) {
            laysum.setVisibility(View.GONE);
            nameTxt.setTextColor(Color.BLACK);
            view.setBackgroundResource(R.drawable.white);
        }

        return view;
    }
}
