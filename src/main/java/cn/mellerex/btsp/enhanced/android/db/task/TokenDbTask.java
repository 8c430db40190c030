/*
 * Stores and reads TokenEntity rows on worker threads and reports back through a Handler bound to
 * the caller's thread. Both operations also set the visitor flag in SharedPreferencesUtils. The
 * flag is true when the list is null, or when it holds exactly one entry whose company id equals
 * the visitor enterprise id. Otherwise the flag is false. Querying also removes entries that
 * repeat the same node code and company id before handing the list to the callback.
 */
package cn.mellerex.btsp.enhanced.android.db.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.db.dao.TokenDao;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class TokenDbTask extends BaseDbTask {

	public TokenDbTask(Context context) {
		super(context);
	}

	/**
	 * 添加TOKEN
	 */
	public final static String DATA_KEY_ADD_ALL = "DATA_KEY_ADD_ALL";

	/**
	 * 初始化用户
	 * <p>
	 * <li>去除当前用户的TOKEN数据</li>
	 * <li>保存传入的token并设置访客状态</li>
	 * 
	 * @param callBack
	 */
	public void addAll(final List<TokenEntity> tokenList, final UICallBack callBack) {
		// The callback receives null data and, as written, only the success code is ever sent.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 回调界面
				callBack.callBack(DATA_KEY_ADD_ALL, msg.what, null);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// 清空数据
				TokenDao tokenDao = new TokenDao(context);
				// All stored tokens are removed before the new list is added, so the table ends up
				// holding exactly the given list.
				tokenDao.deleteAll();
				L.e("mcm", "addAll=" + tokenList);
				L.i("mcm", "TokenDao tokenList.size()" + (tokenList == null ? 0 : tokenList.size()));
				// 添加token
				new TokenDao(context).addAll(tokenList);
				// An empty but non-null list falls through to the final branch and clears the
				// visitor flag.
				if (tokenList == null) {
					SharedPreferencesUtils.getInstance(context).setVisitor(true);
				}
				else if (tokenList != null && tokenList.size() == 1 && tokenList.get(0).assiCompanyId == BTSPApplication.getInstance().getVistorEnterpriseId()) {
					SharedPreferencesUtils.getInstance(context).setVisitor(true);
				} else {
					SharedPreferencesUtils.getInstance(context).setVisitor(false);
				}
				handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 查询所有TOKEN
	 */
	public final static String DATA_KEY_QUERY_ALL = "DATA_KEY_QUERY_ALL";

	private List<TokenEntity> tokenList;
	List<TokenEntity> tokens;

	public void queryAll(final UICallBack callBack) {
		tokenList = null;
		tokens = null;
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 回调界面  tokens value is removal duplicates token data
				tokens = (List<TokenEntity>) msg.obj;
				callBack.callBack(DATA_KEY_QUERY_ALL, msg.what, tokens);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// 查询所有TOKEN
				TokenDao tokenDao = new TokenDao(context);
				// This local list shadows the field of the same name, so the field stays null.
				List<TokenEntity> tokenList = tokenDao.queryAll();
				List<TokenEntity> tokens = null;
				// In both visitor branches tokens remains null, so the callback gets null instead
				// of the single visitor token.
				if(tokenList == null){
					SharedPreferencesUtils.getInstance(context).setVisitor(true);
				}
				else if(tokenList != null && tokenList.size() == 1 && tokenList.get(0).assiCompanyId == BTSPApplication.getInstance().getVistorEnterpriseId()){
					SharedPreferencesUtils.getInstance(context).setVisitor(true);
				}
				else {
					SharedPreferencesUtils.getInstance(context).setVisitor(false);
					// 去除List中重复数据
					tokens = new ArrayList<TokenEntity>(tokenList);

					// For each entry, any later entry with the same nodeCode and assiCompanyId is
					// removed, so the first occurrence survives. Scanning j downward keeps the
					// indexes still to be checked valid after a removal. For example, [A/1, B/1,
					// A/1, A/2] becomes [A/1, B/1, A/2].
					for (int i = 0; i < tokens.size(); i++) {
						for (int j = tokens.size() - 1; j > i; j--) {
							if (tokens.get(i).nodeCode.equals(tokens.get(j).nodeCode)
									&& tokens.get(i).assiCompanyId == tokens.get(j).assiCompanyId) {
								tokens.remove(j);
							}
						}
					}
				}
				handler.sendMessage(handler.obtainMessage(BaseDbTask.RESULT_CODE_SUCCESS, tokens));
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
}
