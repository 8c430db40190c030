package cn.mellerex.btsp.enhanced.android.ui.contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.service.AllDbUpdateService;
import cn.mellerex.btsp.enhanced.android.ui.more.DbUpdateTipDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import android.widget.ImageView;
import android.widget.ListView;
import cn.mellerex.btsp.enhanced.android.Phone;
import cn.mellerex.btsp.enhanced.android.service.SelectDbUpdateService;
import cn.mellerex.btsp.enhanced.android.ui.more.DownCompanyContactsActivity;
import cn.mellerex.btsp.enhanced.android.ui.more.MoreActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.dao.ContactsDao;
import cn.mellerex.btsp.enhanced.android.db.dao.DepartmentDao;
import cn.mellerex.btsp.enhanced.android.db.dao.VersionDao;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.VersionEntity;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ContactHomeAdapterModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsPackageMode;
import cn.mellerex.btsp.enhanced.android.model.MemberTelCompanyAll;
import cn.mellerex.btsp.enhanced.android.request.MemberManagerTask;
import cn.mellerex.btsp.enhanced.android.service.AllDbUpdateService2;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.util.NotAutoDeleteShareUtil;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

/** The company directory database: download, incremental update, services, manual update screen, delete. */
public class CompanyDbJobsTest extends DirectoryTestBase {

	AccountTokenModel keji() {
		return BTSPApplication.getInstance().getAccountToken("GZ", 20001);
	}

	/** On the server, the admin 张伟 adds 周杰 to 市场部 (1003) and deletes 王芳 (102): a member and its departments change. */
	void changeOnServer() throws Exception {
		Object[] done = new Object[2];
		new MemberManagerTask(ctx).addMember(keji(), new MemberTelCompanyAll("", "", "13800000009", "", "周杰", "市场专员", "", 1003), (k, r, d) -> done[0] = r);
		new MemberManagerTask(ctx).deleteMember(keji(), "102", (k, r, d) -> done[1] = r);
		waitFor("server changes", 20000, () -> done[0] != null && done[1] != null);
	}

	/** The DB holds the server's change: 周杰 in, 王芳 out, 市场部 counting 2, both versions moved past the download's. */
	void assertMerged(VersionEntity before) {
		Set<String> names = new TreeSet<String>();
		for (ContactsEntity c : new ContactsDao(ctx, keji()).queryAll()) names.add(c.name + c.departmentId);
		assertEquals("[刘洋1004, 周杰1003, 张伟1001, 李娜1002, 杨磊1004, 陈静1003]", names.toString());
		assertEquals(2, new DepartmentDao(ctx, keji()).queryDepartmentByDepartmentId(1003).count);
		VersionEntity after = new VersionDao(ctx, keji()).getVersionInfo();
		assertTrue(after.updateTime.after(before.updateTime));
		assertTrue(after.createDate.after(before.createDate));
	}

	@Test
	public void downloadFromTheCompanyRowThenUpdateMergesTheServersChanges() throws Exception {
		HomeActivity h = home();
		homeRow(h, ContactHomeAdapterModel.TYPE_COMPANY, KEJI).findViewById(R.id.statusLayout).performClick();
		Dialog d = dialog();
		assertEquals("通讯录下载", text(d, R.id.titleTxt));
		waitFor("size", 20000, () -> !text(d, R.id.sizeTxt).contains("查询中"));
		// without the storage card the download fails; with it back, 重新下载 downloads and the dialog follows
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		d.findViewById(R.id.opt1Txt).performClick();
		waitFor("failed", 30000, () -> text(d, R.id.opt1Txt).equals("重新下载"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		d.findViewById(R.id.opt1Txt).performClick();
		waitFor("downloaded", 30000, () -> text(d, R.id.opt1Txt).equals("开始使用"));
		assertEquals("100%", text(d, R.id.precentTxt));
		assertTrue(dbFile(20001, "GZ").exists());
		assertEquals("张伟", new ContactsDao(ctx, keji()).queryEContactByContactId(101).name);
		d.findViewById(R.id.opt1Txt).performClick();
		VersionEntity before = new VersionDao(ctx, keji()).getVersionInfo();

		changeOnServer();
		homeRow(h, ContactHomeAdapterModel.TYPE_COMPANY, KEJI).findViewById(R.id.statusLayout).performClick();
		Dialog u = dialog();
		assertEquals("通讯录更新", text(u, R.id.titleTxt));
		waitFor("update ratio", 20000, () -> u.findViewById(R.id.opt1Txt).isEnabled());
		u.findViewById(R.id.opt1Txt).performClick();
		waitFor("updated", 30000, () -> text(u, R.id.tip1Txt).equals("更新成功"));
		assertMerged(before);
	}

	/** Once 立即下载 is tapped it stays disabled: the dialog's own start broadcast (status 20) does not offer a second download. */
	@Test
	public void theDownloadButtonStaysDisabledWhileTheDownloadRuns() throws Exception {
		homeRow(home(), ContactHomeAdapterModel.TYPE_COMPANY, KEJI).findViewById(R.id.statusLayout).performClick();
		Dialog d = dialog();
		waitFor("size", 20000, () -> text(d, R.id.sizeTxt).equals("0.00M/0.01M"));
		d.findViewById(R.id.opt1Txt).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(d.findViewById(R.id.opt1Txt).isEnabled());
		waitFor("downloaded", 30000, () -> text(d, R.id.opt1Txt).equals("开始使用"));
		settle();
	}

	@Test
	public void openingTheAppUpdatesDownloadedCompaniesInTheBackground() throws Exception {
		download(home(), KEJI);
		VersionEntity before = new VersionDao(ctx, keji()).getVersionInfo();
		changeOnServer();
		NotAutoDeleteShareUtil.getInstance(ctx).setIsDbAutoUpdateViaWifi(ZHANG, true);
		home();
		runService(AllDbUpdateService2.class);
		waitFor("update finished", 30000, () -> !SharedPreferencesUtils.getInstance(ctx).getIsDbUpdateIng());
		assertMerged(before);
	}

	/** More → 通讯录手动更新: the manual update screen once its packages are listed. */
	DownCompanyContactsActivity updateScreen() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.layout_man_update).performClick();
		DownCompanyContactsActivity s = DirectoryTestBase.<DownCompanyContactsActivity>started(DownCompanyContactsActivity.class).get();
		waitFor("packages", 20000, () -> ((ListView) s.findViewById(R.id.listView)).getCount() == 2);
		return s;
	}

	static boolean chosen(DownCompanyContactsActivity s, String company) {
		ListView lv = (ListView) s.findViewById(R.id.listView);
		for (int i = 0; i < lv.getCount(); i++)
			if (((ContactsPackageMode) lv.getItemAtPosition(i)).getComName().equals(company)) return ((ContactsPackageMode) lv.getItemAtPosition(i)).isChecked();
		return false;
	}

	/** Taps the package of this company on the update screen. */
	static void tapPackage(DownCompanyContactsActivity s, String company) {
		ListView lv = (ListView) s.findViewById(R.id.listView);
		for (int i = 0; i < lv.getCount(); i++)
			if (((ContactsPackageMode) lv.getItemAtPosition(i)).getComName().equals(company)) tapRow(lv, i);
	}

	/** Taps 更新通讯录 (confirming mobile data use), runs the update service and waits for the screen to unlock. */
	void update(DownCompanyContactsActivity s) throws Exception {
		s.findViewById(R.id.btn_update).performClick();
		if (dialog() != null && dialog().isShowing()) dialog().findViewById(R.id.btn_confirm).performClick();
		runService(SelectDbUpdateService.class);
		waitFor("updated", 30000, () -> !SharedPreferencesUtils.getInstance(ctx).getIsDbUpdateIng() && s.findViewById(R.id.btn_update).isClickable());
	}

	@Test
	public void manualUpdateScreenDownloadsUpdatesAndDeletesTheChosenCompanies() throws Exception {
		download(home(), KEJI);
		VersionEntity before = new VersionDao(ctx, keji()).getVersionInfo();
		changeOnServer();
		DownCompanyContactsActivity s = updateScreen();
		assertTrue(Phone.screen(s), Phone.screen(s).contains("示例物流有限公司 | 0.00M/0.01M | 0%") && Phone.screen(s).contains("示例科技有限公司 | 0.01M | 66%"));
		tapPackage(s, KEJI);
		tapPackage(s, "示例物流有限公司");
		update(s);
		assertTrue(downloaded(20002, "GZ"));
		assertMerged(before);
		waitFor("list again", 20000, () -> Phone.screen(s).contains("示例物流有限公司 | 0.00M | 100%"));
		// a leftover update may still hold the screen: choose and delete once it takes taps again
		long[] clicked = {0};
		waitFor("deleted", 20000, () -> {
			if (!chosen(s, "示例物流有限公司")) tapPackage(s, "示例物流有限公司");
			else if (System.currentTimeMillis() - clicked[0] > 2000) {
				clicked[0] = System.currentTimeMillis();
				s.findViewById(R.id.btn_delete).performClick();
			}
			return !downloaded(20002, "GZ");
		});
		assertTrue(downloaded(20001, "GZ"));
	}

	/** A download whose follow-up update finds nothing changed still ends: busy flag cleared, list read again. */
	@Test
	public void downloadWithNothingToUpdateEnds() throws Exception {
		DownCompanyContactsActivity s = updateScreen();
		tapPackage(s, "示例物流有限公司");
		update(s);
		waitFor("list again", 20000, () -> Phone.screen(s).contains("示例物流有限公司 | 0.00M | 100%"));
	}

	/** The update prompt as the home builds it (nothing in the app opens it now): its confirm runs AllDbUpdateService. */
	@Test
	public void updatePromptRunsTheUpdateService() throws Exception {
		download(home(), KEJI);
		VersionEntity before = new VersionDao(ctx, keji()).getVersionInfo();
		changeOnServer();
		HashMap<TokenEntity, Integer> counts = new HashMap<TokenEntity, Integer>();
		counts.put(BTSPApplication.getInstance().getToken("GZ", 20001), 2);
		Activity tip = Robolectric.buildActivity(DbUpdateTipDialog.class, new Intent(ctx, DbUpdateTipDialog.class).putExtra("data", counts)).setup().get();
		assertEquals("通讯录需更新2条数据，约1KB，是否立即下载？", ((TextView) tip.findViewById(R.id.tx_msg)).getText().toString());
		tip.findViewById(R.id.btn_confirm).performClick();
		runService(AllDbUpdateService.class);
		waitFor("update finished", 30000, () -> !SharedPreferencesUtils.getInstance(ctx).getIsDbUpdateIng());
		assertMerged(before);
		assertEquals("通讯录已自动更新2条数据！", ShadowToast.getTextOfLatestToast());
	}
}
