package cn.mellerex.btsp.enhanced.android.ui.contact;

import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.db.action.DbUpdateManager;
import cn.mellerex.btsp.enhanced.android.db.dao.ContactsDao;
import cn.mellerex.btsp.enhanced.android.db.dao.DepartmentDao;
import cn.mellerex.btsp.enhanced.android.db.dao.VersionDao;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactUpdateJson;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.DepartmentUpdateJson;
import cn.mellerex.btsp.enhanced.android.db.task.ContactDbTask;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ContactHomeAdapterModel;
import cn.mellerex.btsp.enhanced.android.request.DbInfoTask;
import cn.mellerex.btsp.enhanced.android.request.MemberTask;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.DownFileThread;
import cn.mellerex.btsp.enhanced.android.util.DownModel;

/** The rules and error paths the directory jobs rest on: DB update merge, download failure, paging end and empty results, encoded phone lookup. */
public class DirectoryRulesTest extends DirectoryTestBase {

	AccountTokenModel keji() {
		return BTSPApplication.getInstance().getAccountToken("GZ", 20001);
	}

	/** Downloads a company's DB through the app's key request and download thread; returns the last status broadcast. */
	int fetch(String key) throws Exception {
		int[] status = { 0 };
		BroadcastReceiver r = new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				status[0] = ((DownModel) i.getSerializableExtra("data")).getStatus();
			}
		};
		ctx.registerReceiver(r, new IntentFilter("cn.mellerex.btsp.enhanced.android.downloaddb"));
		ContactHomeAdapterModel row = new ContactHomeAdapterModel(ContactHomeAdapterModel.TYPE_COMPANY, "示例科技有限公司", "GZ", 20001, -1, true);
		new DownFileThread(ctx, row, AppUtils.createDbDownloadUrl(ctx, keji(), key)).start();
		waitFor("download ends", 20000, () -> status[0] == DownModel.STATUS_DOWNLOAD_SUCCESS || status[0] == DownModel.STATUS_DOWNLOAD_FAIL);
		ctx.unregisterReceiver(r);
		return status[0];
	}

	void download() throws Exception {
		String[] key = { null };
		new DbInfoTask(ctx).getDownloadKey(keji(), (k, r, d) -> key[0] = String.valueOf(d));
		waitFor("key", 20000, () -> key[0] != null);
		assertEquals(DownModel.STATUS_DOWNLOAD_SUCCESS, fetch(key[0]));
	}

	Set<String> contacts() {
		Set<String> names = new TreeSet<String>();
		for (ContactsEntity c : new ContactsDao(ctx, keji()).queryAll()) names.add(c.contactId + c.name);
		return names;
	}

	/** A download whose key the server does not know fails, leaving no DB behind. */
	@Test
	public void downloadWithAnUnknownKeyFails() throws Exception {
		assertEquals(DownModel.STATUS_DOWNLOAD_FAIL, fetch("nokey"));
		assertFalse(downloaded(20001, "GZ"));
	}

	/** Operate 3 deletes, any other operate replaces; the newest time becomes the version; a batch without times writes nothing. */
	@Test
	public void updateBatchesMergeIntoTheDb() throws Exception {
		download();
		Gson g = new Gson();
		long t = new VersionDao(ctx, keji()).getVersionInfo().updateTime.getTime();
		List<Serializable> members = new ArrayList<Serializable>(Arrays.asList(
				g.fromJson("{id:102,operate:3,updateTime:" + (t + 5) + "}", ContactUpdateJson.class),
				g.fromJson("{id:103,operate:2,updateTime:" + (t + 9) + ",name:'李娜娜',groupId:1002,assistantId:20001,companyName:'示例科技有限公司',sex:0,tels:[]}", ContactUpdateJson.class),
				g.fromJson("{id:999,operate:1,updateTime:" + (t + 7) + ",name:'新人',groupId:1003,assistantId:20001,companyName:'示例科技有限公司',sex:1,tels:[]}", ContactUpdateJson.class)));
		List<Serializable> departments = new ArrayList<Serializable>(Arrays.asList(
				g.fromJson("{id:1004,operate:3,updateTime:" + (t + 4) + "}", DepartmentUpdateJson.class),
				g.fromJson("{id:1003,operate:2,updateTime:" + (t + 6) + ",name:'市场营销部',parentId:1000,showOrder:3}", DepartmentUpdateJson.class)));
		DbUpdateManager.getInstance(ctx).addDepartmentTask(keji(), departments);
		DbUpdateManager.getInstance(ctx).addContactTask(keji(), members);
		waitFor("merged", 20000, () -> contacts().contains("999新人"));
		assertEquals("[101张伟, 103李娜娜, 104刘洋, 105陈静, 106杨磊, 999新人]", contacts().toString());
		DepartmentDao depts = new DepartmentDao(ctx, keji());
		assertNull(depts.queryDepartmentByDepartmentId(1004));
		assertEquals("市场营销部", depts.queryDepartmentByDepartmentId(1003).departmentName);
		waitFor("versions", 20000, () -> new VersionDao(ctx, keji()).getVersionInfo().updateTime.getTime() == t + 9
				&& new VersionDao(ctx, keji()).getVersionInfo().createDate.getTime() == t + 6);

		DbUpdateManager.getInstance(ctx).addContactTask(keji(), new ArrayList<Serializable>(Arrays.asList(
				g.fromJson("{id:101,operate:3,updateTime:0}", ContactUpdateJson.class))));
		DbUpdateManager.getInstance(ctx).addContactTask(keji(), new ArrayList<Serializable>(Arrays.asList(
				g.fromJson("{id:1000,operate:1,updateTime:" + (t + 20) + ",name:'标记',groupId:1001,assistantId:20001,companyName:'示例科技有限公司',sex:1,tels:[]}", ContactUpdateJson.class))));
		waitFor("marker merged", 20000, () -> contacts().contains("1000标记"));
		assertTrue(contacts().contains("101张伟"));
	}

	/** Numbers are stored encoded: a lookup by a plain number (with or without dashes) still finds the colleague, decoded. */
	@Test
	public void phoneLookupMatchesTheEncodedNumbers() throws Exception {
		download();
		ContactsDao dao = new ContactsDao(ctx, keji());
		assertEquals("王芳", dao.queryEContactByMobile("13800000002").get(0).name);
		assertEquals("13800000002", dao.queryEContactByMobile("138-0000-0002").get(0).mobile1);
		assertTrue(dao.queryEContactByMobile("13999999999").isEmpty());
		// A keyword search pages: page 2 of one row is the second match, not the first again.
		String first = dao.queryContactsByKeyword("a", 1, 1).get(0).name;
		assertNotEquals(first, dao.queryContactsByKeyword("a", 2, 1).get(0).name);
	}

	/** A department's last page (short, or empty) ends paging: the DB answers an empty list, the server -3. */
	@Test
	public void emptyDepartmentsEndPaging() throws Exception {
		download();
		Object[] got = new Object[2];
		new ContactDbTask(ctx).querycontactsList(BTSPApplication.getInstance().getToken("GZ", 20001), 1000, 1, 1, 20, (k, r, d) -> got[0] = d);
		new MemberTask(ctx).queryMembersByOrder(keji(), 1000, 1, 1, 20, (k, r, d) -> got[1] = r);
		waitFor("answers", 20000, () -> got[0] != null && got[1] != null);
		assertTrue(((List<?>) got[0]).isEmpty());
		assertEquals(-3, got[1]);
	}
}
