package cn.mellerex.btsp.enhanced.android.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.mellerex.btsp.enhanced.android.AppTestBase;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.ui.more.DownloadingTips;
import cn.mellerex.btsp.enhanced.android.ui.more.MoreAboutActivity;
import cn.mellerex.btsp.enhanced.android.ui.more.UpdateRecommandationActivity;
import cn.mellerex.btsp.stub.StubServer;

/** The version check, the update screen or dialog, the APK download and its install button. */
public class UpdateJobsTest extends AppTestBase {

	/** The server publishes version code 2 of the app (the installed one is 1). */
	static void offerVersion(int isMandatory, String url) throws Exception {
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/stub-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject v = data.getAsJsonObject("versions").getAsJsonObject("10");
		v.addProperty("version", "3.1.0");
		v.addProperty("versionCode", 2);
		v.addProperty("isMandatory", isMandatory);
		v.addProperty("url", url);
		File f = File.createTempFile("stub-data", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		server = server.reset(f.getPath());
	}

	@Test
	public void forcedUpdateFromHomeDownloadsAndInstalls() throws Exception {
		offerVersion(1, "/static/BTSP.apk");
		loginAs("13800000001");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Home starts the check; the service asks the server and opens the forced update screen.
		Robolectric.buildService(CheckVersionService.class, nextService(CheckVersionService.class)).create().startCommand(0, 1);
		Intent[] screen = new Intent[1];
		waitFor("update screen", 20000, () -> (screen[0] = nextActivity(UpdateRecommandationActivity.class)) != null);
		UpdateRecommandationActivity update = Robolectric.buildActivity(UpdateRecommandationActivity.class, screen[0]).setup().get();
		assertEquals("立即升级", ((TextView) update.findViewById(R.id.update)).getText().toString());
		assertEquals("退出应用", ((TextView) update.findViewById(R.id.no_update)).getText().toString());
		update.findViewById(R.id.layout_update).performClick();
		assertFalse(update.findViewById(R.id.layout_update).isClickable());

		// Back on Home while the forced update runs, the screen comes back (without its extra) in its updating state.
		home.pause().resume();
		UpdateRecommandationActivity again = Robolectric.buildActivity(UpdateRecommandationActivity.class, nextActivity(UpdateRecommandationActivity.class)).setup().get();
		assertEquals("退出应用", ((TextView) again.findViewById(R.id.no_update)).getText().toString());
		assertFalse(again.findViewById(R.id.layout_update).isClickable());

		// The download runs, then hands the APK to the installer.
		Intent download = nextService(UpdateService.class);
		assertTrue(download.getStringExtra("downloadUrl").endsWith("/static/BTSP.apk"));
		Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		waitFor("installer", 20000, () -> (install[0] = nextInstaller()) != null);
		assertNotNull(new ZipFile(install[0].getData().getPath()).getEntry("assets/package.txt"));
		assertTrue(UpdateService.isFinished);

		// The notification opens the progress screen, whose install button hands the APK over and stops the download service.
		Intent tips = shadowOf(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.string.app_name_standard).contentIntent).getSavedIntent();
		DownloadingTips downloading = Robolectric.buildActivity(DownloadingTips.class, tips).setup().get();
		waitFor("install button", 20000, () -> downloading.findViewById(R.id.install_btn).getVisibility() == View.VISIBLE);
		assertEquals(100, ((ProgressBar) downloading.findViewById(R.id.update_dialog_progress)).getProgress());
		downloading.findViewById(R.id.install_btn).performClick();
		assertEquals(install[0].getData(), nextInstaller().getData());
		assertEquals(UpdateService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void versionCheckRules() throws Exception {
		// The installed version is the newest: a check from About says so and leaves no check pending.
		MoreAboutActivity about = Robolectric.buildActivity(MoreAboutActivity.class).setup().get();
		about.findViewById(R.id.layout_check_update).performClick();
		CheckVersionService check = Robolectric.buildService(CheckVersionService.class, nextService(CheckVersionService.class)).create().startCommand(0, 1).get();
		waitFor("no update", 20000, () -> shadowOf(check).isStoppedBySelf());
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		assertFalse(BTSPApplication.getInstance().isCheckingVersion());

		// An optional update: a dialog with 更新 and 跳过; a second check meanwhile asks nothing.
		offerVersion(0, "/static/BTSP.apk");
		about.findViewById(R.id.layout_check_update).performClick();
		Robolectric.buildService(CheckVersionService.class, nextService(CheckVersionService.class)).create().startCommand(0, 1);
		waitFor("update dialog", 20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本3.1.0，请点击更新", shadowOf(dialog).getTitle().toString());
		assertEquals(View.VISIBLE, about.findViewById(R.id.new_tips).getVisibility());
		CheckVersionService second = Robolectric.buildService(CheckVersionService.class).create().startCommand(0, 2).get();
		assertFalse(shadowOf(second).isStoppedBySelf());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(BTSPApplication.getInstance().isCheckingVersion());
		assertNull(nextService(UpdateService.class));
		assertEquals(CheckVersionService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

		// The server unreachable: the check says once that it failed.
		int port = server.port();
		server.stop();
		about.findViewById(R.id.layout_check_update).performClick();
		CheckVersionService failed = Robolectric.buildService(CheckVersionService.class, nextService(CheckVersionService.class)).create().startCommand(0, 1).get();
		waitFor("check failed", 30000, () -> shadowOf(failed).isStoppedBySelf());
		server = StubServer.start(port, "stubs/server/stub-data.json");
		assertEquals("检查更新失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void failedDownloadIsReported() throws Exception {
		Intent download = new Intent(app(), UpdateService.class).putExtra("downloadUrl", System.getProperty("stub.server.url") + "/static/missing.html");
		UpdateService service = Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("failure notice", 20000, () -> "下载失败。".equals(shadowOf(shadowOf(nm).getNotification(R.string.app_name_standard)).getContentText().toString()));
		assertTrue(UpdateService.isFinished);
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertFalse(shadowOf(service).isStoppedBySelf());
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The next started service of class c (earlier ones of other classes are passed over), or null. */
	static Intent nextService(Class<?> c) {
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return i;
		}
		return null;
	}

	/** The next screen started to view a file (the installer), past any other screen started meanwhile. */
	static Intent nextInstaller() {
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;) {
			if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
		}
		return null;
	}

	static Intent nextActivity(Class<?> c) {
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return i;
		}
		return null;
	}
}
