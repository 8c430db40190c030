package com.zenvilix.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** FTP and HTTP download and upload runners against an FTP server and the stand-in on 127.0.0.1. */
public class SpeedRunnersTest extends RunnerTestBase {
	static FtpServer ftp;
	static int ftpPort;
	static File ftpHome;

	/** A local FTP server: user "tester" may write, each transfer runs at 1 MiB/s; a 32 MiB file to fetch. */
	@BeforeClass
	public static void startFtp() throws Exception {
		ftpHome = Files.createTempDirectory("ftp").toFile();
		RandomAccessFile big = new RandomAccessFile(new File(ftpHome, "big.bin"), "rw");
		big.setLength(32 << 20);
		big.close();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("secret");
		user.setHomeDirectory(ftpHome.getAbsolutePath());
		user.setAuthorities(Arrays.asList(new WritePermission(), new TransferRatePermission(1 << 20, 1 << 20)));
		users.save(user);
		factory.setUserManager(users);
		ftp = factory.createServer();
		ftp.start();
		ftpPort = factory.getListener("default").getPort();
	}

	@AfterClass
	public static void stopFtp() {
		ftp.stop();
	}

	String ftpConfig(String more) {
		return "{\"SrvAddr\":\"127.0.0.1\",\"Port\":" + ftpPort + ",\"UserName\":\"tester\",\"Pwd\":\"secret\",\"TestCount\":1," + more + "}";
	}

	@Test
	public void ftpDownloadSamplesSegmentsUntilTimeout() throws Exception {
		AbsTask t = run("FTP_D", ftpConfig("\"FileName\":\"big.bin\",\"ThreadCount\":2,\"TimeOut\":8000"), 30000);
		NetSpeedReport r = t.getReport();
		assertTrue(r.hasSuccess);
		// Two segments at 1 MiB/s each, sampled between 3 s and 5 s.
		assertTrue(r.sampleCount > 0);
		assertTrue(String.valueOf(r.getAverage()), r.getAverage() > 1.2e6 && r.getAverage() < 3e6);
		JSONArray row = t.getResultJson();
		assertEquals("big.bin", row.getString(4));
		assertEquals(String.valueOf(32 << 20), row.getString(10));
		assertEquals(r.getBytes() + "", row.getString(row.length() - 1));
	}

	@Test
	public void ftpUploadStoresTheGeneratedFile() throws Exception {
		AbsTask t = run("FTP_U", ftpConfig("\"FileSize\":2,\"TimeOut\":20000"), 30000);
		NetSpeedReport r = t.getReport();
		assertTrue(r.hasSuccess);
		assertEquals(2 << 20, r.getBytes());
		assertEquals(2 << 20, new File(ftpHome, "FtpUpLoadfile").length());
		// 2 MiB at 1 MiB/s: about two seconds. (How many speed samples fall in that time depends on
		// how much of the file the host's socket buffers take at once, so they are not counted.)
		assertTrue(r.getAverageDelay() + "", r.getAverageDelay() > 1500);
	}

	@Test
	public void httpDownloadFetchesRangesInThreads() throws Exception {
		String url = "http://127.0.0.1:" + server.port() + "/nettest/file?size=3000000&rate=1000000";
		AbsTask t = run("HTTP_D", "{\"URL\":\"" + url + "\",\"ThreadCount\":3,\"TestCount\":1,\"TimeOut\":20000}", 30000);
		NetSpeedReport r = t.getReport();
		assertTrue(r.hasSuccess);
		// Three ranges of 1 MB each, together the whole file once, at about 3 MB/s.
		assertEquals(3000000, r.getBytes());
		assertTrue(String.valueOf(r.getAverage()), r.getAverage() > 1.5e6 && r.getAverage() < 5e6);
		JSONArray row = t.getResultJson();
		assertEquals(url, row.getString(1));
		assertEquals("3000000", row.getString(row.length() - 1));
		assertEquals("eNetspeed:127.0.0.1", t.getGroupKey());
	}

	@Test
	public void httpDownloadFailsWhenARangeFails() throws Exception {
		// The whole-file request answers with its length; every range request is refused.
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", ex -> {
			boolean range = ex.getRequestHeaders().getFirst("Range") != null;
			ex.sendResponseHeaders(range ? 503 : 200, range ? -1 : 1000);
			if (!range) ex.getResponseBody().write(new byte[1000]);
			ex.close();
		});
		refusing.start();
		try {
			String url = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/file";
			AbsTask t = run("HTTP_D", "{\"URL\":\"" + url + "\",\"ThreadCount\":2,\"TestCount\":1,\"TimeOut\":5000}", 15000);
			assertFalse(t.getReport().hasSuccess);
			assertEquals("0", t.getResultJson().getString(8));
		} finally {
			refusing.stop(0);
		}
	}

	@Test
	public void httpUploadPostsFileSizeMiB() throws Exception {
		String url = "http://127.0.0.1:" + server.port() + "/nettest/sink?rate=1048576";
		AbsTask t = run("HTTP_U", "{\"SrvAddr\":\"" + url + "\",\"FileSize\":\"2\",\"TestCount\":1,\"TimeOut\":20000}", 30000);
		NetSpeedReport r = t.getReport();
		assertTrue(r.hasSuccess);
		assertEquals(2 << 20, r.getBytes());
		// The sink reads at 1 MiB/s, so the upload lasts about two seconds.
		assertTrue(r.getAverageDelay() + "", r.getAverageDelay() > 1500);
		assertEquals(url, t.getResultJson().getString(1));
	}
}
