/*
 * Lets the user type phone numbers and shows them in a list under the input. When the host
 * activity implements Selectable, adding and removing go through its selectItem and deselectItem,
 * and the list shows whatever set is passed to onSelectedItemsChange. Otherwise the fragment edits
 * its own numbers set and refreshes the adapter directly. The empty-tips view follows the
 * adapter's emptiness after selection changes and deletions.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.adapter.ManualNumberListAdapter;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class ManualFragment extends BaseFragment implements
        BaseFragment.Selecter<Serializable>, View.OnClickListener {

    private EditText vNumber;
    private ImageButton vAddNumber;
    private ListView vNumbers;
    private TextView vEmptyTips;
    /**
     * A HashSet, so a number entered twice is kept once and the list order is not tied to entry
     * order.
     */
    private Set<String> numbers = new HashSet<String>();
    private ManualNumberListAdapter manualNumberListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return setContentView(R.layout.fragment_manual, inflater, container,
                savedInstanceState);
    }

    @Override
    public void callBack(String dataKey, int resultCode, Object data) {

    }

    @Override
    public void initUI() {
        vNumber = (EditText) findViewById(R.id.number);
        vAddNumber = (ImageButton) findViewById(R.id.add_number);
        vAddNumber.setOnClickListener(this);
        vNumbers = (ListView) findViewById(android.R.id.list);
        vEmptyTips = (TextView) findViewById(R.id.empty_tips);
        manualNumberListAdapter = new ManualNumberListAdapter(getActivity(),
                this);
        vNumbers.setAdapter(manualNumberListAdapter);
        
        vNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action does the same as tapping the add button; returning
                // false leaves the default IME handling in place.
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    onClick(vAddNumber);
                }
                return false;
            }
        });

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    @Override
    public void onSelectedItemsChange(Set<Serializable> selectedItems) {
        // The set is rebuilt from the selection rather than merged, and non-String items are
        // skipped, so numbers holds just the String entries of selectedItems.
        numbers.clear();
        for (Serializable selectedItem : selectedItems) {
            if (selectedItem instanceof String) {
                numbers.add((String) selectedItem);
            }
        }
        manualNumberListAdapter.setData(numbers);
        manualNumberListAdapter.notifyDataSetChanged();
        vEmptyTips
                .setVisibility(manualNumberListAdapter.isEmpty() ? View.VISIBLE
                        : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_number:
                String number = vNumber.getEditableText().toString();
                // Empty input shows a toast and leaves both the list and the field as they are.
                if (Utils.isEmpty(number)) {
                    showToast("请先输入电话号码。");
                } else {
                    // With a Selectable host the number is only forwarded and the local set is not
                    // touched here; otherwise it is added to the set and the adapter is refreshed.
                    if (getActivity() instanceof Selectable) {
                        ((Selectable) getActivity()).selectItem(number);
                    } else {
                        numbers.add(number);
                        manualNumberListAdapter.setData(numbers);
                        manualNumberListAdapter.notifyDataSetChanged();
                    }
                    // In both branches the tip is hidden and the field is cleared, so the next
                    // number can be typed at once.
                    vEmptyTips.setVisibility(View.GONE);
                    vNumber.getEditableText().clear();
                }
                break;
            case R.id.delete:
                // The delete view's tag must hold the number as a String; the cast fails on any
                // other type.
                String target = (String) v.getTag();
                if (getActivity() instanceof Selectable) {
                    ((Selectable) getActivity()).deselectItem(target);
                } else {
                    numbers.remove(target);
                    manualNumberListAdapter.setData(numbers);
                    manualNumberListAdapter.notifyDataSetChanged();
                }
                // Unlike adding, deleting can empty the list, so the tip is set from the adapter's
                // emptiness rather than hidden.
                vEmptyTips
                        .setVisibility(manualNumberListAdapter.isEmpty() ? View.VISIBLE
                                : View.GONE);
                break;
        }
    }

}
