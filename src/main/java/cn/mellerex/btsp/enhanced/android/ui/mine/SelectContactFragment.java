/*
 * Shows a radio group of contact sources (local, enterprise, clusters, manual) and passes each tap
 * to the host activity as an int flag. initUI hides the enterprise and clusters rows unless the
 * user is authorised and not a visitor. It then gives each button its own left icon and a shared
 * right arrow. onCheckedChanged clears all four buttons, so the group acts as a set of tap targets
 * rather than keeping a selection. It then calls selectItemChange when the activity implements the
 * nested interface.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.util.Utils;

public class SelectContactFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup vRadioGroup;

	/**
	 * Host activities implement this to receive taps. The flag is one of SelectContactsActivity2's
	 * LOCALCONTACTSF, COMPANYLISTF, OFTENF or MANUALF.
	 */
	public interface selectContactsFragmentChange {
		void selectItemChange(int flag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		return setContentView(R.layout.fragment_select_contacts, inflater, container, savedInstanceState);
	}

	@Override
	public void initUI() {
		vRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		vRadioGroup.setOnCheckedChangeListener(this);

		// If auth is 1 and the user is not a visitor, all four rows stay visible. If auth is 1 for
		// a visitor, or auth has any other value, only the local and manual rows remain.
		if (spu.getAuth() == 1) {
			if (spu.isVisitor()) {
				vRadioGroup.findViewById(R.id.clusters).setVisibility(View.GONE);
				vRadioGroup.findViewById(R.id.enterprise_contacts).setVisibility(View.GONE);
				((RadioButton) vRadioGroup.findViewById(R.id.local_contacts)).setChecked(false);
			}
		} else {
			vRadioGroup.findViewById(R.id.clusters).setVisibility(View.GONE);
			vRadioGroup.findViewById(R.id.enterprise_contacts).setVisibility(View.GONE);
			((RadioButton) vRadioGroup.findViewById(R.id.local_contacts)).setChecked(false);
		}

		// setCompoundDrawables draws each drawable at its bounds, so every icon gets setBounds
		// first. The width and height here size both the left icons and the arrow.
		int leftW = Utils.formatDipToPx(super.getActivity(), 30);
		int leftH = Utils.formatDipToPx(super.getActivity(), 30);
		// One arrow Drawable instance serves as the right drawable of all four buttons, so its
		// bounds are set only once.
		Drawable rdPtt = getResources().getDrawable(R.drawable.ic_arrow);
		rdPtt.setBounds(0, 0, leftW, leftH);

		Drawable rdLocal = getResources().getDrawable(R.drawable.btn_mobile_contact);
		rdLocal.setBounds(0, 0, leftW, leftH);
		((RadioButton) vRadioGroup.findViewById(R.id.local_contacts)).setCompoundDrawables(rdLocal, null, rdPtt, null);

		Drawable rdCompany = getResources().getDrawable(R.drawable.btn_company);
		rdCompany.setBounds(0, 0, leftW, leftH);
		((RadioButton) vRadioGroup.findViewById(R.id.enterprise_contacts)).setCompoundDrawables(rdCompany, null, rdPtt, null);

		Drawable rdCluster = getResources().getDrawable(R.drawable.btn_fastcall);
		rdCluster.setBounds(0, 0, leftW, leftH);
		((RadioButton) vRadioGroup.findViewById(R.id.clusters)).setCompoundDrawables(rdCluster, null, rdPtt, null);

		Drawable rdManual = getResources().getDrawable(R.drawable.btn_manual);
		rdManual.setBounds(0, 0, leftW, leftH);
		((RadioButton) vRadioGroup.findViewById(R.id.manual)).setCompoundDrawables(rdManual, null, rdPtt, null);
	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
	}

	/**
	 * Because every button is unchecked straight away, tapping the same row again still counts as
	 * a change and reaches the activity.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// uncheck every item; the choice is passed on to the host activity
		vRadioGroup.setOnCheckedChangeListener(null);
		((RadioButton) vRadioGroup.findViewById(R.id.local_contacts)).setChecked(false);
		((RadioButton) vRadioGroup.findViewById(R.id.enterprise_contacts)).setChecked(false);
		((RadioButton) vRadioGroup.findViewById(R.id.manual)).setChecked(false);
		((RadioButton) vRadioGroup.findViewById(R.id.clusters)).setChecked(false);
		// The listener is reattached only after the clearing calls. Otherwise each
		// setChecked(false) could call back into this method while it is still running.
		vRadioGroup.setOnCheckedChangeListener(this);

		// If the fragment is detached or the activity lacks the interface, the tap is dropped and
		// nothing is reported.
		if (super.getActivity() instanceof selectContactsFragmentChange) {
			// A checkedId that matches none of the four buttons falls through without a callback.
			switch (checkedId) {
			case R.id.local_contacts:
				((selectContactsFragmentChange) super.getActivity()).selectItemChange(SelectContactsActivity2.LOCALCONTACTSF);
				break;
			case R.id.enterprise_contacts:
				((selectContactsFragmentChange) super.getActivity()).selectItemChange(SelectContactsActivity2.COMPANYLISTF);
				break;
			case R.id.clusters:
				((selectContactsFragmentChange) super.getActivity()).selectItemChange(SelectContactsActivity2.OFTENF);
				break;
			case R.id.manual:
				((selectContactsFragmentChange) super.getActivity()).selectItemChange(SelectContactsActivity2.MANUALF);
				break;
			}
		}
	}

}
