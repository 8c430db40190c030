package cn.mellerex.btsp.enhanced.android.util;

import android.app.Dialog;
import android.view.View;

/**
 * 对话框按钮监听：DialogUtils 在绑定前通过 setDialog 传入所属对话框，子类可用 dialog 关闭它。
 */
public abstract class DialogOnClickListener implements View.OnClickListener {

	protected Dialog dialog;

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
}
