package com.Telrerix.Object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.CellInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import cn.mellerex.btsp.enhanced.android.AppTestBase;

/** Signal sampling as Home starts it: the serving cell and its signal sampled into a ScanSession and uploaded. */
public class SignalSamplingTest extends AppTestBase {

	@Test
	public void samplesCellAndSignalThenUploads() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The radio and the fix, as the phone would report them.
		CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(true)
				.setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("11").setTac(9001).setCi(123456).setPci(77).build())
				.setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRsrq(-9).build()).build();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.12);
		fix.setLongitude(113.26);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		SignalTestObject o = SignalTestObject.newInstance(app);
		o.testDuration = 4000;
		o.Init();
		shadowOf(tm).setAllCellInfo(Collections.singletonList(lte));
		o.Start();
		waitFor("sampling", 8000, () -> o.state == com.zenvilix.Task.common.TestState.eTesting);
		Thread.sleep(1100); // the session keeps one sample a second
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder()
				.setCellSignalStrengths(Collections.singletonList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-97).setRsrq(-10).build())).build());
		waitFor("signal upload", 15000, () -> server.nettestUploads().size() == 1);
		JsonObject up = server.nettestUploads().get(0);
		assertEquals("eSignal", up.get("job").getAsString());
		JsonObject r = up.getAsJsonObject("result");
		JsonArray cells = r.getAsJsonArray("cell");
		assertEquals(1, cells.size());
		String cell = cells.get(0).toString();
		assertTrue(cell, cell.contains("\"460\",\"11\",\"9001\",\"123456\",\"LTE\""));
		// One row at the start, one on the signal change.
		assertEquals(2, r.getAsJsonArray("signal").size());
		String signals = r.getAsJsonArray("signal").toString();
		assertTrue(signals, signals.contains("\"-95\",\"-95\",\"-9\"") && signals.contains("\"-97\",\"-97\",\"-10\"") && signals.contains("\"113.26\",\"23.12\""));
	}
}
