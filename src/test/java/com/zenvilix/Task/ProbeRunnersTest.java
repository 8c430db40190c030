package com.zenvilix.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zenvilix.Task.appmonitor.AppMonitorResult;
import com.zenvilix.Task.dns.DnsResult;
import com.zenvilix.Task.netmonitor.NetworkStateMonitor;
import com.zenvilix.Task.web.HttpSocket;
import com.zenvilix.scan.CellInfoReader;
import com.zenvilix.scan.ScanSession;
import com.zenvilix.scan.SignalEntry;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

/** DNS, ping, traceroute, web page, app traffic, network-error and datalink runners, on 127.0.0.1. */
public class ProbeRunnersTest extends RunnerTestBase {

	/** A DNS responder on 127.0.0.1:53 that answers A queries for portal.nettest.example and records every query. */
	static List<String> startDnsResponder(final DatagramSocket socket) {
		final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		new Thread(() -> {
			byte[] b = new byte[512];
			while (!socket.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(b, b.length);
					socket.receive(p);
					StringBuilder name = new StringBuilder();
					int pos = 12;
					for (; b[pos] != 0; pos += b[pos] + 1) name.append(name.length() > 0 ? "." : "").append(new String(b, pos + 1, b[pos], "US-ASCII"));
					asked.add(name.toString());
					boolean known = name.toString().equals("portal.nettest.example");
					byte[] r = new byte[pos + 5 + (known ? 32 : 0)];
					System.arraycopy(b, 0, r, 0, pos + 5);
					r[2] = (byte) 0x81;
					r[3] = (byte) (known ? 0x80 : 0x83);
					r[7] = (byte) (known ? 2 : 0);
					for (int i = 0, at = pos + 5; known && i < 2; i++, at += 16) {
						byte[] answer = {(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 10, 1, 2, (byte) (3 + i)};
						System.arraycopy(answer, 0, r, at, 16);
					}
					socket.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
				} catch (Exception e) {
					// closed
				}
			}
		}).start();
		return asked;
	}

	@Test
	public void dnsAsksTheDeviceResolverThenTheConfiguredServer() throws Exception {
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 53));
		try {
			List<String> asked = startDnsResponder(socket);
			// The device's own DNS server (what its network reports) is the responder too.
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			LinkProperties link = new LinkProperties();
			link.addDnsServer(InetAddress.getByName("127.0.0.1"));
			shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
			AbsTask t = run("DNS", "{\"DomName\":\"portal.nettest.example\",\"DNSserver\":\"127.0.0.1\",\"IsChecked\":true}", 20000);
			DnsResult r = (DnsResult) t.getReport();
			assertEquals("[portal.nettest.example, portal.nettest.example]", asked.toString());
			assertEquals("[[10.1.2.3, 10.1.2.4], [10.1.2.3, 10.1.2.4]]", r.addresses.toString());
			assertTrue(r.hasSuccess);
			assertEquals(0, r.status);

			t = run("DNS", "{\"DomName\":\"nowhere.nettest.example\",\"DNSserver\":\"127.0.0.1\",\"IsChecked\":true}", 20000);
			r = (DnsResult) t.getReport();
			assertEquals("[[], []]", r.addresses.toString());
			assertTrue(!r.hasSuccess && r.status == -1);
		} finally {
			socket.close();
		}
	}

	@Test
	public void pingProbesTheTargetTestCountTimes() throws Exception {
		AbsTask t = run("PING", "{\"SrvAddr\":\"127.0.0.1\",\"PakSize\":64,\"TestCount\":3,\"TimeOut\":2000}", 20000);
		JSONArray row = t.getResultJson();
		assertEquals("127.0.0.1", row.getString(2));
		assertEquals("3 3 0.00", row.getString(6) + " " + row.getString(7) + " " + row.getString(8));
		assertEquals(100.0, t.getSuccessRate(), 0);
		assertEquals("ePing:127.0.0.1", t.getGroupKey());
	}

	@Test
	public void tracerouteReachesLoopbackInOneHop() throws Exception {
		AbsTask t = run("Traceroute", "{\"DstAddr\":\"127.0.0.1\",\"Hops\":5,\"TestCount\":1,\"TimeOut\":5000}", 20000);
		JSONArray row = t.getResultJson();
		assertEquals("127.0.0.1 5 1 1", row.getString(2) + " " + row.getString(3) + " " + row.getString(4) + " " + row.getString(5));
		assertTrue(row.getJSONArray(8).toString(), row.getJSONArray(8).getJSONArray(0).toString().startsWith("[\"1\",\"1\",\"127.0.0.1\","));
	}

	@Test
	public void webLoadsThePageOverASocketAndTimesIt() throws Exception {
		String url = "http://127.0.0.1:" + server.port() + "/static/";
		AbsTask t = run("WEBSITE", "{\"URL\":\"" + url + "\",\"WebName\":\"门户\",\"BrowserType\":\"Mobile\",\"TestCount\":1,\"TimeOut\":10000}", 20000);
		JSONArray row = t.getResultJson();
		// success, http code, server address, bytes
		assertEquals("1 200 127.0.0.1", row.getString(4) + " " + row.getString(6) + " " + row.getString(7));
		assertTrue(Long.parseLong(row.getString(17)) > 100);
		assertEquals("200", t.appendRecordJson(null).getJSONArray(0).getString(6));
		assertEquals("eWeb:127.0.0.1:" + server.port(), t.getGroupKey());
		// An https address gives the same host and port: the scheme is not taken for a port.
		HttpSocket socket = new HttpSocket(app, new WebsiteTask("{\"URL\":\"https://127.0.0.1:" + server.port() + "/static/\"}"), app.getFilesDir() + "/https.html");
		assertTrue(socket.connect());
		socket.close();
	}

	@Test
	public void appMonitorListsAppsWithTraffic() throws Exception {
		long start = System.currentTimeMillis();
		AbsTask t = run("AppMonitor", "{\"TopN\":\"5\",\"Interval\":60}", 20000);
		// Robolectric reports no per-app traffic, so no app qualifies; the 3 s speed window still runs.
		assertEquals(0, ((AppMonitorResult) t.getReport()).apps.size());
		assertTrue(System.currentTimeMillis() - start >= 3000);
	}

	@Test
	public void netErrReportsConnectionLossAndFallback() throws Exception {
		// The runner: a probe window of 0 minutes closes at once and, with no event, reports nothing.
		AbsTask t = run("NetErr", "{\"NetSwitchDur\":0,\"NetSwitchCount\":3,\"WeakDur\":5,\"RSRP\":-105,\"Rx3G\":-95,\"Rx2G\":-95}", 20000);
		assertNull(t.getReport());
		// Its detection, fed with what the phone reports sample by sample.
		NetworkStateMonitor monitor = new NetworkStateMonitor(app, new NetErrTask(null), null, -1);
		CellInfoReader reader = new CellInfoReader(app);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		monitor.onNetworkInfo(reader);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EVDO_A);
		monitor.onNetworkInfo(reader);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EVDO_A, true, NetworkInfo.State.DISCONNECTED));
		monitor.onNetworkInfo(reader);
		monitor.onNetworkInfo(reader);
		String events = monitor.eventLog.events.toString();
		assertTrue(events, events.matches("\\[[^,]*Fallback4Gto3G[^,]*, [^,]*NetworkNoConnection[^,]*\\]"));
	}

	@Test
	public void datalinkKeepsOnlySignalsInsideTheSlice() throws Exception {
		// interval 0 s: no 5-minute slice to wait for, so the run ends at once with no samples.
		AbsTask t = run("DataLink", "{\"interval\":\"0\"}", 20000);
		assertNull(t.getReport());
		Map cells = t.scanSession.entries;
		assertEquals(1, cells.size());
		long sampled = ((SignalEntry) ((List) cells.values().iterator().next()).get(0)).timestamp;
		t.onMessage(11, new long[] {sampled - 1000, sampled + 1000});
		assertEquals(1, t.appendSignalJson(null, false).length());
		t.onMessage(11, new long[] {sampled + 1, sampled + 1000});
		assertEquals(0, t.appendSignalJson(null, false).length());
		assertEquals(1, t.appendCellJson(null, false).length());
		// The entry averages: type 1 reads each entry's gain for the signal and its current for the current.
		ScanSession session = new ScanSession();
		session.entries.put("cell", new ArrayList<>(Collections.singletonList(new SignalEntry(session, null, sampled, new CellInfoReader(app), null, 3.0, 1.0, 0, 0))));
		assertEquals(3.0, session.averageSignal(1), 0);
		assertEquals(1.0, session.averageCurrent(1), 0);
		// A sampler made without a context has no reader: it keeps its samples and tallies none.
		SignalSampler sampler = new SignalSampler();
		sampler.addSample(SignalStrengthBuilder.newBuilder().build(), 0);
		sampler.evaluateSamples();
		assertEquals(0, sampler.sampleCount);
	}
}
