/*
 * Shows the departments cached as common departments for an account token and lets the user rename
 * them, open one in the organization tree, or select and delete several. loadData builds a fresh
 * DepartmentAdapter from IndexCacheUtils.getIndexByToken, with rows sorted by show order.
 * showButton then shows either the list or an add button, depending on whether any rows exist.
 * normalMode and delMode switch the adapter's select mode; row checkboxes and the header
 * select-all box feed the shared selectedItems list, which delCompany removes from the cache and
 * the view. Renaming goes through setNickName, which deletes and then re-adds the cache entry and
 * reloads on success.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.DepartmentModel;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.IndexCacheUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 常用部门添加界面
 */
public class AddCommonDepartmentFragment extends BaseFragment implements OnClickListener {

    /**
     * Delete bar button; delMode labels it "删除" when rows exist and "返回" when there are none.
     */
    private Button vDel;
    /**
     * Container of the delete button, visible only in delete mode.
     */
    private View vLayoutDel;
    /**
     * Header text, switched between the delete prompt and the local-department prompt.
     */
    private TextView vDescript;
    private ListView vListDepartment;

    /*--------设置一栏----*/
    private View vLayoutSelect;
    /**
     * Select-all box in the header row; checking it copies every model into the adapter's
     * selectedItems.
     */
    private CheckBox vSelect;
    /*--------设置一栏----*/

    /*-------添加-----*/
    private Button btnAdd;
    /*-------添加-----*/

    private DepartmentAdapter adapter;
    /**
     * Token used when deleting or rewriting cache entries; it is assigned only through setToken,
     * while loadData reads its token from the host activity.
     */
    private TokenEntity token;

    public TokenEntity getToken() {
        return token;
    }

    public void setToken(TokenEntity token) {
        this.token = token;
    }

    /**
     * The fragment-level callback does nothing; cache results are handled by the anonymous
     * UICallBack instances created in setNickName.
     */
    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        L.i("mcm", "departmentFragmentDf onCreateView ==0");
        return setContentView(R.layout.fragment_add_common_department, inflater, container, savedInstanceState);
    }

    @Override
    public void initUI() {
        vLayoutDel = this.findViewById(R.id.layout_del);

        vDel = (Button) this.findViewById(R.id.btn_del);
        vDel.setOnClickListener(this);
        vDescript = (TextView) this.findViewById(R.id.descrip);

        vListDepartment = (ListView) this.findViewById(R.id.list_company);

        vLayoutSelect = this.findViewById(R.id.lay_select);
        vSelect = (CheckBox) this.findViewById(R.id.select);

        // 添加
        btnAdd = (Button) this.findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);

        // A click on this box also reaches onClick, where its id matches no case; the
        // checked-change listener below does the actual work.
        vSelect.setOnClickListener(this);

        vSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // CompoundButton.setChecked does not notify when the state is unchanged, so
                // re-setting the same value here does not recurse.
                buttonView.setChecked(isChecked);
                selectAll(isChecked);
            }
        });

    }

    @Override
    public void onResume() {

        // loadData must run before normalMode, because normalMode calls adapter.setSelectMode and
        // the adapter is only created in loadData. Each resume therefore also drops any selection
        // and leaves delete mode.
        loadData();
        normalMode();
        super.onResume();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads when the fragment becomes visible, so the list matches the cache at that moment;
        // hiding reloads nothing.
        if (!hidden) {
            loadData();
        }
        super.onHiddenChanged(hidden);
    }

    public void loadData() {
        showLoading();
        // A new adapter on every load discards the previous selection and select-mode flag; the
        // empty map gives it no initial rows.
        adapter = new DepartmentAdapter(this.getActivity(), new HashMap<DepartmentModel, List<DepartmentModel>>());
        // Leaves the adapter at zero rows before setMap appends the cached keys; it empties the
        // fresh HashMap passed just above, not any cached data.
        adapter.deleteData();
        vListDepartment.setAdapter(adapter);
        // The cache is read only when the host is AddCommonDepartmentActivity, whose token selects
        // the entries; under any other host the list stays empty and the add button shows.
        if (this.getActivity() instanceof AddCommonDepartmentActivity) {
            adapter.setMap(IndexCacheUtils.getIndexByToken(((AddCommonDepartmentActivity) this.getActivity()).getToken()));
        }
        showButton();
        hideLoading();
    }

    /**
     * Exactly one of the list and the add button is visible: zero rows show only the button, and
     * one or more rows show only the list.
     */
    private void showButton() {
        if (adapter.getCount() == 0) {
            btnAdd.setVisibility(View.VISIBLE);
            vListDepartment.setVisibility(View.GONE);
        } else {
            vListDepartment.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.GONE);
        }
    }

    /**
     * Enters delete mode: shows the delete bar and the select-all box and switches rows to
     * checkbox mode. With no rows the button reads "返回", so pressing it makes delCompany go
     * straight back to normal mode.
     */
    public void delMode() {
        vLayoutDel.setVisibility(View.VISIBLE);
        vDescript.setText(getString(R.string.choose_delete_department));
        vLayoutSelect.setVisibility(View.VISIBLE);
        adapter.setSelectMode(true);
        if (Utils.collectionIsNullOrEmpty(adapter.models)) {
            vDel.setText("返回");
        } else {
            vDel.setText("删除");
        }
    }

    /**
     * Leaves delete mode; the select-all row becomes INVISIBLE rather than GONE, so it keeps its
     * space in the layout.
     */
    private void normalMode() {
        vLayoutDel.setVisibility(View.GONE);
        vLayoutSelect.setVisibility(View.INVISIBLE);
        vDescript.setText(getString(R.string.choose_local_department));
        adapter.setSelectMode(false);
        showButton();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            // The add button delegates to the host's addCompany, and only when the host is
            // AddCommonDepartmentActivity.
            case R.id.btn_add:
                if (this.getActivity() instanceof AddCommonDepartmentActivity) {
                    ((AddCommonDepartmentActivity) AddCommonDepartmentFragment.this.getActivity()).addCompany();
                }
                break;
            case R.id.btn_del:
                delCompany();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the selection with every visible model or empties it, then redraws so each row's
     * checkbox follows selectedItems. Example: with 4 rows, checking the header gives a size of 4,
     * and unchecking gives 0.
     */
    public void selectAll(boolean isSelect) {
        if (isSelect) {
            adapter.selectedItems.clear();
            adapter.selectedItems.addAll(adapter.models);
        } else {
            adapter.selectedItems.clear();
        }
        adapter.notifyDataSetChanged();
        L.i("mcm", "selectedItems.size" + adapter.selectedItems.size());
    }

    /**
     * An empty selection stays in delete mode, unless the list is empty and the button reads "返回",
     * in which case the screen returns to normal mode. Otherwise the entries are removed
     * from the cache without waiting for a result, dropped from the displayed list, and the screen
     * returns to normal mode.
     */
    private void delCompany() {
        if (adapter.selectedItems.size() == 0) {
            if (Utils.collectionIsNullOrEmpty(adapter.models)) {
                normalMode();
            }
            return;
        }

        IndexCacheUtils.delIndexByToken(getActivity(), adapter.selectedItems,
                token, null);

        // delSelectItem removes rows only from models; selectedItems and the map keep the deleted
        // entries until the next loadData replaces the adapter.
        adapter.delSelectItem();
        normalMode();
    }

    /**
     * Adapter over a map of top-level departments to their child lists. models holds the keys in
     * display order, map gives each key's children, and selectedItems holds the keys ticked in
     * select mode.
     */
    class DepartmentAdapter extends BaseAdapter {

        Context context;
        Map<DepartmentModel, List<DepartmentModel>> map = new HashMap<DepartmentModel, List<DepartmentModel>>();

        List<DepartmentModel> selectedItems = new ArrayList<DepartmentModel>();
        /**
         * Row order: filled from the map keys, and sorted by show order when filled through
         * setMap.
         */
        List<DepartmentModel> models = new ArrayList<DepartmentModel>();//用于排序

        private ItemComparator itemComparator = new ItemComparator();

        private boolean isSelectMode = false;

        /**
         * Copies the map's keys into models without sorting; a null map leaves models empty.
         */
        public DepartmentAdapter(Context context,
                                 Map<DepartmentModel, List<DepartmentModel>> map) {
            this.context = context;

            this.map = map;
            if (map != null) {
                Iterator<Entry<DepartmentModel, List<DepartmentModel>>> ite = map
                        .entrySet().iterator();
                while (ite.hasNext()) {
                    Entry<DepartmentModel, List<DepartmentModel>> entry = ite.next();
                    models.add(entry.getKey());
                }
            }

        }
        /**
         * map.clear() empties the caller's own map object, which is why loadData passes a newly
         * created HashMap.
         */
        public void deleteData(){
            map.clear();
            selectedItems.clear();
            models.clear();
            notifyDataSetChanged();
        }
        /**
         * Returns the child departments of a top-level department, or null when there is no map or
         * no such key.
         */
        private List<DepartmentModel> getDepartmentList(DepartmentModel model) {
            return map == null ? null : map.get(model);
        }

        public boolean isSelectMode() {
            return isSelectMode;
        }

        /**
         * Removes every selected model from the visible rows without touching map or
         * selectedItems.
         */
        public void delSelectItem() {
            models.removeAll(selectedItems);
            notifyDataSetChanged();
        }

        public void setSelectMode(boolean isSelectMode) {
            this.isSelectMode = isSelectMode;
            notifyDataSetChanged();
        }

        /**
         * Keys are appended to whatever models already holds, so this expects an empty adapter, as
         * loadData provides. A null map leaves the rows unchanged but is still stored, so
         * getDepartmentList then returns null.
         */
        public void setMap(Map<DepartmentModel, List<DepartmentModel>> map) {
            this.map = map;
            if (map != null) {
                Iterator<Entry<DepartmentModel, List<DepartmentModel>>> ite = map
                        .entrySet().iterator();
                while (ite.hasNext()) {
                    Entry<DepartmentModel, List<DepartmentModel>> entry = ite.next();
                    models.add(entry.getKey());
                }
                Collections.sort(models, itemComparator);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return Utils.collectionIsNullOrEmpty(models) ? 0 : models.size();
        }

        @Override
        public DepartmentModel getItem(int position) {
            return Utils.collectionIsNullOrEmpty(models) ? null : models.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the department id as the row id, or 0 when there are no rows.
            return Utils.collectionIsNullOrEmpty(models) ? 0 : models.get(
                    position).getDepartmentId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view and ViewHolder are inflated only when convertView is null,
            // otherwise the holder stored in the tag is reused. Every per-row state below must
            // therefore be set on each call.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_department_index, null);
                holder.nameTxt = (TextView) convertView
                        .findViewById(R.id.nameTxt);
                holder.nickNameTxt = (TextView) convertView
                        .findViewById(R.id.nicknameTxt);
                holder.vSelect = (CheckBox) convertView
                        .findViewById(R.id.select_all);
                holder.layContent = (LinearLayout) convertView.findViewById(R.id.lay_select);
                holder.vPen = (ImageView) convertView
                        .findViewById(R.id.btn_pen);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DepartmentModel model = getItem(position);
            holder.nameTxt.setText(model.getDepartmentName());
            holder.nameTxt.setVisibility(View.VISIBLE);
            // Cleared first so a recycled view never keeps another row's nickname; when a nickname
            // exists it is shown and the department name is hidden.
            holder.nickNameTxt.setText("");
            if (!TextUtils.isEmpty(model.getNickName())) {
                holder.nickNameTxt.setText(model.getNickName());
                holder.nameTxt.setVisibility(View.GONE);
            }

            final ViewHolder holder1 = holder;
            // One listener serves both the row and its checkbox, and it checks isSelectMode at
            // click time, not at bind time.
            OnClickListener clickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isSelectMode()) {
                        Intent it = new Intent(
                                AddCommonDepartmentFragment.this.getActivity(),
                                OrganizationTreeActivity.class);
                        // Passes the chosen department's child list, which is null when the map
                        // lacks the key.
                        it.putExtra("DEPARTMENT_LIST",
                                (Serializable) adapter
                                        .getDepartmentList(model));
                        L.i("mcm", "adapter.getDepartmentList(model)model)="
                                + adapter.getDepartmentList(model));
                        AddCommonDepartmentFragment.this.getActivity()
                                .startActivity(it);
                        // The current activity is finished after the launch, so choosing a
                        // department leaves this screen.
                        AddCommonDepartmentFragment.this.getActivity().finish();
                    } else {
                        // A click on the checkbox itself has already toggled it, so only row
                        // clicks toggle here; the resulting checked state then adds the model to
                        // selectedItems or removes it.
                        if (v != holder1.vSelect) {
                            holder1.vSelect.toggle();
                        }
                        if (holder1.vSelect.isChecked()) {
                            DepartmentAdapter.this.selectedItems.add(model);
                        } else {
                            DepartmentAdapter.this.selectedItems.remove(model);
                        }
                    }
                }
            };
            if (isSelectMode()) {

                holder.layContent.setVisibility(View.VISIBLE);
                // The tick is derived from selectedItems on every bind, so recycled rows show the
                // right state.
                holder.vSelect.setChecked(selectedItems.contains(model));
                holder.vSelect.setOnClickListener(clickListener);
            } else {//非选择模式
                holder.layContent.setVisibility(View.GONE);
                holder.vPen.setVisibility(View.VISIBLE);
            }

            convertView.setOnClickListener(clickListener);
            holder.vPen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSetNameDialog(model);
                }
            });
            // Rename is offered by long press as well as by the pen icon, in either mode;
            // returning true consumes the long press so no click follows.
            convertView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showSetNameDialog(model);
                    return true;
                }
            });
            return convertView;
        }

        /**
         * Prefills the dialog with the nickname when one is set, otherwise with the department
         * name. A resultCode of 1 carries the entered text as a String.
         */
        protected void showSetNameDialog(final DepartmentModel model) {
            String name = model.getDepartmentName();
            if (!TextUtils.isEmpty(model.getNickName())) {
                name = model.getNickName();
            }
            DialogUtils.createIndexNickNameDialog(
                    AddCommonDepartmentFragment.this.getActivity(), "修改名称",
                    name, new UICallBack() {
                        @Override
                        public void callBack(String dataKey, int resultCode,
                                             Object data) {
                            if (resultCode == 1) {
                                String nickName = (String) data;
                                setNickName(model, nickName);
                            }
                        }
                    }).show();
        }

        class ViewHolder {
            TextView nameTxt;
            TextView nickNameTxt;
            CheckBox vSelect;
            LinearLayout layContent;
            ImageView vPen;
        }

    }

    /**
     * Orders departments by ascending show order. Equal orders return 0, and Collections.sort is
     * stable, so such departments keep the map's iteration order. Example: orders 5 and 2 give
     * compare = 1, putting the order-2 department first.
     */
    private class ItemComparator implements Comparator<DepartmentModel> {
        /**
         * 排序
         */
        @Override
        public int compare(DepartmentModel cm1,
                           DepartmentModel cm2) {
            int result = 0;
            if (cm1.getShowOrder() == cm2.getShowOrder()) {
                result = 0;
            } else if (cm1.getShowOrder() < cm2.getShowOrder()) {
                result = -1;
            } else {
                result = 1;
            }
            L.i("mcm", "group1=" + cm1.getDepartmentName() + "group1.order" + cm1.getShowOrder() + "=group2=" + cm2.getDepartmentName() + "group2.order" + cm2.getShowOrder() + "=result=" + result);
            return result;

        }
    }

    /**
     * Renames a cached department by deleting its cache entry and re-adding the same model with
     * the new nickname, then reloading the list when both steps succeed.
     */
    private void setNickName(final DepartmentModel model, final String name) {
        // Calling run() executes the Runnable directly on the calling thread; no new thread is
        // started.
        new Thread(new Runnable() {
            public void run() {

                List<DepartmentModel> list = new ArrayList<DepartmentModel>();
                list.add(model);

                // The nickname is set on the model before the cache calls, so the in-memory object
                // carries the new name even if either cache step fails.
                model.setNickName(name);
                IndexCacheUtils.delIndexByToken(getActivity(),
                        list, token, new UICallBack() {

                            @Override
                            public void callBack(String dataKey,
                                                 int resultCode, Object data) {
                                if (resultCode == 1) {
                                    // The model is re-added only after the delete reports
                                    // resultCode 1, so a failed delete leaves the old entry in the
                                    // cache.
                                    IndexCacheUtils.setIndexByToken(
                                            getActivity(),
                                            null, model, token,
                                            new UICallBack() {

                                                @Override
                                                public void callBack(
                                                        String dataKey,
                                                        int resultCode,
                                                        Object data) {
                                                    if (resultCode == 1) {
                                                        // Reloads from the cache so the list shows the new
                                                        // nickname.
                                                        loadData();
                                                    } else {
                                                        DialogUtils.showToast(getActivity(),
                                                                "添加常用部门别名失败请重试");
                                                        L.e(
                                                                "mcm",
                                                                "setIndexByToken添加常用部门别名失败请重试");
                                                    }
                                                }
                                            });
                                } else {
                                    L.e("mcm",
                                            "delIndexByToken添加常用部门别名失败请重试");
                                    DialogUtils.showToast(getActivity(),
                                            "添加常用部门别名失败请重试");
                                }

                            }

                        });
                L.i("mcm", "setNickName=" + name);
            }
        }).run();
    }
}
