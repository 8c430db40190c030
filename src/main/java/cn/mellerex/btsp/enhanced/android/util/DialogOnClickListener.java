package cn.mellerex.btsp.enhanced.android.util;

import android.app.Dialog;
import android.view.View;

/**
 * Dialog button listener: DialogUtils passes in the owning dialog through setDialog before binding, so
 * subclasses can close it through dialog.
 */
public abstract class DialogOnClickListener implements View.OnClickListener {

	protected Dialog dialog;

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
}
