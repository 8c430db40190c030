package cn.mellerex.btsp.enhanced.android.ui.contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.Phone;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.dao.DbUtil;
import cn.mellerex.btsp.enhanced.android.model.ContactHomeAdapterModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.MemberModel;
import cn.mellerex.btsp.enhanced.android.model.TelModel;
import cn.mellerex.btsp.enhanced.android.request.MemberTask;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

/** Contact detail, often contacts (fast call), favourites. */
public class ContactDetailJobsTest extends DirectoryTestBase {

	/** The home screen's company 示例科技 opened at the user's own department (综合部: 张伟, 王芳). */
	Activity ownDepartment(HomeActivity h) throws Exception {
		SharedPreferencesUtils.getInstance(ctx).setFirstGotoCompany("20001", true);
		Activity members = openCompany(h, KEJI);
		waitFor("members", 30000, () -> names(members).equals("[张伟, 王芳]"));
		return members;
	}

	/** Taps a member and shows the detail screen it opens, once the server's copy and status are in. */
	ActivityController<ContanctsDetaiActivity> detail(Activity members, int position) throws Exception {
		row(list(members), position).performClick();
		IntentForResult r = shadowOf(members).getNextStartedActivityForResult();
		assertEquals(1, r.requestCode);
		ActivityController<ContanctsDetaiActivity> c = Robolectric.buildActivity(ContanctsDetaiActivity.class, r.intent).setup();
		waitFor("status", 20000, () -> text(c.get(), R.id.statuTxt).equals("工作中"));
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
		return c;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent nextStarted() throws Exception {
		return startedIntent(Intent.ACTION_CALL, Intent.ACTION_SENDTO, Intent.ACTION_CHOOSER, "cn.mellerex.btsp.enhanced.android.ui.mine.CorrectionActivity");
	}

	@Test
	public void detailShowsTheProfileAndCallsMessagesSharesAndCorrects() throws Exception {
		Activity d = detail(ownDepartment(home()), 1).get();
		assertEquals("王芳", text(d, R.id.nameTxt));
		assertEquals("行政主管", text(d, R.id.positionTxt));
		assertEquals("示例科技有限公司\n综合部", text(d, R.id.companyTxt));
		d.findViewById(R.id.callmobile1).performClick();
		assertEquals("tel:13800000002", nextStarted().getData().toString());
		d.findViewById(R.id.txtsendmobile1).performClick();
		assertEquals("smsto:13800000002", nextStarted().getData().toString());
		d.findViewById(R.id.txtsendmobile5).performClick();
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("wangfang@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		d.findViewById(R.id.layoutshare).performClick();
		dialog().findViewById(R.id.layout_select_two).performClick();
		String card = ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
		assertTrue(card, card.contains("王芳") && card.contains("13800000002"));
		d.findViewById(R.id.layoutsubmitbug).performClick();
		waitFor("correction menu", 20000, () -> dialog().isShowing() && dialog().findViewById(R.id.layout_select_two) != null);
		dialog().findViewById(R.id.layout_select_one).performClick();
		Intent edit = nextStarted();
		assertEquals("cn.mellerex.btsp.enhanced.android.ui.mine.CorrectionActivity", edit.getComponent().getClassName());
		assertEquals(102, ((Number) edit.getExtras().get("contactId")).intValue());
	}

	/** The "type:number" pairs the server keeps for the listed member so named, in order. */
	String tels(Activity members, String name) throws Exception {
		ListAdapter a = list(members).getAdapter();
		int id = 0;
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof ContactsModel && name.equals(((ContactsModel) a.getItem(i)).getName())) id = ((ContactsModel) a.getItem(i)).getContactId();
		MemberModel[] got = new MemberModel[1];
		new MemberTask(ctx).getMember(BTSPApplication.getInstance().getAccountToken("GZ", 20001), "" + id, (k, r, d) -> got[0] = (MemberModel) d);
		waitFor("member " + name, 20000, () -> got[0] != null);
		List<String> t = new ArrayList<String>();
		for (TelModel tel : got[0].getTels()) t.add(tel.getType() + ":" + tel.getTelNumber());
		Collections.sort(t);
		return t.toString();
	}

	@Test
	public void adminAddsAMemberAndDeletesOneFromItsDetail() throws Exception {
		Activity members = ownDepartment(home());
		waitFor("admin's add", 20000, () -> members.findViewById(R.id.adddImg).getVisibility() == View.VISIBLE);
		members.findViewById(R.id.adddImg).performClick();
		dialog().findViewById(R.id.layout_select_one).performClick();
		IntentForResult r = shadowOf(members).getNextStartedActivityForResult();
		Activity add = Robolectric.buildActivity(AddMemberActivity.class, r.intent).setup().get();
		((TextView) add.findViewById(R.id.name)).setText("周杰");
		((TextView) add.findViewById(R.id.mobile1)).setText("13800000009");
		((TextView) add.findViewById(R.id.phs_phone)).setText("02088886661");
		((TextView) add.findViewById(R.id.fax_phone)).setText("02088886662");
		((TextView) add.findViewById(R.id.other_phone)).setText("02088886663");
		add.findViewById(R.id.commit).performClick();
		waitFor("added", 20000, () -> add.isFinishing());
		shadowOf(members).receiveResult(r.intent, shadowOf(add).getResultCode(), null);
		assertEquals("添加成员成功", ShadowToast.getTextOfLatestToast());
		waitFor("list with 周杰", 20000, () -> names(members).equals("[张伟, 王芳, 周杰]"));
		assertEquals("[2:13800000009, 3:02088886661, 5:02088886662, 6:02088886663]", tels(members, "周杰"));

		ActivityController<ContanctsDetaiActivity> c = detail(members, 1);
		c.get().findViewById(R.id.layoutsubmitbug).performClick();
		waitFor("correction menu", 20000, () -> dialog().isShowing() && dialog().findViewById(R.id.layout_select_two) != null);
		dialog().findViewById(R.id.layout_select_two).performClick();
		dialog().findViewById(R.id.confirmTxt).performClick();
		waitFor("deleted", 20000, () -> c.get().isFinishing());
		ShadowToast.reset();
		shadowOf(members).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), null);
		waitFor("list without 王芳", 20000, () -> names(members).equals("[张伟, 周杰]"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	static String fastCall(HomeActivity h, int slot) {
		int[] ids = { R.id.fastLayout1, R.id.fastLayout2, R.id.fastLayout3 };
		return ((TextView) ((ViewGroup) homeRow(h, ContactHomeAdapterModel.TYPE_FAST_CALL, null).findViewById(ids[slot])).getChildAt(1)).getText().toString();
	}

	static int hits() {
		return DbUtil.getOftenDao(RuntimeEnvironment.getApplication(), ZHANG, 1).queryAll(30).get(0).hitNum;
	}

	@Test
	public void oftenContactsAreCountedOnEachCallShownOnHomeListedAndDeleted() throws Exception {
		HomeActivity h = home();
		Activity d = detail(ownDepartment(h), 1).get();
		waitFor("fast-call bar", 20000, () -> find(h, ContactHomeAdapterModel.TYPE_FAST_CALL, null) >= 0);
		assertEquals("王芳", fastCall(h, 0));
		assertEquals("更多快拨", fastCall(h, 1));
		assertEquals(1, hits());
		d.findViewById(R.id.callmobile1).performClick();
		waitFor("counted", 20000, () -> hits() == 2);
		homeRow(h, ContactHomeAdapterModel.TYPE_FAST_CALL, null).findViewById(R.id.fastLayout1).performClick();
		dialog().findViewById(R.id.callmobile1).performClick();
		assertEquals("tel:13800000002", nextStarted().getData().toString());
		waitFor("counted from the bar", 20000, () -> hits() == 3);

		homeRow(h, ContactHomeAdapterModel.TYPE_FAST_CALL, null).findViewById(R.id.fastLayout2).performClick();
		Activity often = started(OftenContactsActivity.class).get();
		waitFor("list", 20000, () -> names(often).equals("[王芳]"));
		assertEquals(View.GONE, row(list(often), 0).findViewById(R.id.lay_select).getVisibility());
		often.findViewById(R.id.adddImg).performClick();
		assertEquals(View.VISIBLE, row(list(often), 0).findViewById(R.id.lay_select).getVisibility());
		row(list(often), 0).performClick();
		waitFor("one chosen", 20000, () -> text(often, R.id.commit).equals("删除(1)"));
		often.findViewById(R.id.commit).performClick();
		waitFor("deleted", 20000, () -> names(often).equals("[]"));
		homeCtl.pause().resume();
		assertEquals(-1, find(h, ContactHomeAdapterModel.TYPE_FAST_CALL, null));
	}

	@Test
	public void favouriteToggledOnTheDetailIsListedFromHomeAndRemoved() throws Exception {
		HomeActivity h = home();
		Activity d = detail(ownDepartment(h), 1).get();
		ImageView star = (ImageView) d.findViewById(R.id.collectImg);
		// the star answers once the favourites are read: tapped until it does
		boolean[] answered = { false };
		waitFor("favourite", 30000, () -> {
			answered[0] |= Phone.dialog().contains("操作太频繁") || Phone.dialog().contains("添加收藏");
			if (!answered[0]) d.findViewById(R.id.laycollect).performClick();
			return answered[0] && shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_collected;
		});
		tapRow(list(h), find(h, ContactHomeAdapterModel.TYPE_COLLECTION_CONTACT, null));
		Activity fav = started(CommonContactsActivity.class).get();
		waitFor("favourites", 20000, () -> names(fav).equals("[王芳]"));
		row(list(fav), 0).performLongClick();
		dialog().findViewById(R.id.confirmTxt).performClick();
		waitFor("removed", 20000, () -> names(fav).equals("[]"));
	}
}
