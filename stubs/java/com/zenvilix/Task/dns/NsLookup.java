package com.zenvilix.Task.dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stands in for busybox's nslookup (that binary is not shipped with the app): takes the same command line
 * [busybox, nslookup, domain, (server)], sends one A-record query to the server's UDP port 53 and prints the
 * answer in nslookup's format; with no server given it asks the DNS server of the device's current network
 * (the LinkProperties ConnectivityManager reports). It is handed to DnsProber as a Process, whose logic for
 * reading the output and taking the addresses is unchanged.
 */
final class NsLookup extends Process {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
	private int exitValue;

	NsLookup(Context context, List<String> command) {
		String domain = command.get(2);
		PrintStream o = new PrintStream(out), e = new PrintStream(err);
		try {
			InetAddress server = command.size() > 3 ? InetAddress.getByName(command.get(3)) : systemDns(context);
			o.println("Server:    " + server.getHostAddress());
			o.println("Address 1: " + server.getHostAddress());
			o.println();
			List<String> addresses = query(server, domain);
			if (addresses.isEmpty()) {
				throw new IOException("can't resolve '" + domain + "'");
			}
			o.println("Name:      " + domain);
			for (int i = 0; i < addresses.size(); i++) {
				o.println("Address " + (i + 1) + ": " + addresses.get(i));
			}
		} catch (IOException ex) {
			e.println("nslookup: " + ex.getMessage());
			exitValue = 1;
		}
		o.flush();
		e.flush();
	}

	private static InetAddress systemDns(Context context) throws IOException {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		LinkProperties link = cm.getLinkProperties(cm.getActiveNetwork());
		if (link == null || link.getDnsServers().isEmpty()) {
			throw new IOException("no DNS server");
		}
		return link.getDnsServers().get(0);
	}

	/** One A-record query (5 s timeout); returns the IPv4 addresses in the answer */
	private static List<String> query(InetAddress server, String domain) throws IOException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		int id = new Random().nextInt(0x10000);
		request.write(new byte[] {(byte) (id >> 8), (byte) id, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0});
		for (String label : domain.split("\\.")) {
			request.write(label.length());
			request.write(label.getBytes("US-ASCII"));
		}
		request.write(new byte[] {0, 0, 1, 0, 1});
		byte[] buf = new byte[512];
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.setSoTimeout(5000);
			socket.send(new DatagramPacket(request.toByteArray(), request.size(), server, 53));
			DatagramPacket reply = new DatagramPacket(buf, buf.length);
			do {
				socket.receive(reply);
			} while (u16(buf, 0) != id);
		} finally {
			socket.close();
		}
		List<String> addresses = new ArrayList<String>();
		int pos = skipName(buf, 12) + 4;
		for (int i = u16(buf, 6); i > 0; i--) {
			pos = skipName(buf, pos);
			int length = u16(buf, pos + 8);
			if (u16(buf, pos) == 1 && length == 4) {
				addresses.add((buf[pos + 10] & 0xff) + "." + (buf[pos + 11] & 0xff) + "." + (buf[pos + 12] & 0xff) + "." + (buf[pos + 13] & 0xff));
			}
			pos += 10 + length;
		}
		return addresses;
	}

	private static int u16(byte[] b, int pos) {
		return (b[pos] & 0xff) << 8 | b[pos + 1] & 0xff;
	}

	private static int skipName(byte[] b, int pos) {
		while (b[pos] != 0) {
			if ((b[pos] & 0xc0) == 0xc0) {
				return pos + 2;
			}
			pos += (b[pos] & 0xff) + 1;
		}
		return pos + 1;
	}

	@Override
	public OutputStream getOutputStream() {
		return new ByteArrayOutputStream();
	}

	@Override
	public InputStream getInputStream() {
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public InputStream getErrorStream() {
		return new ByteArrayInputStream(err.toByteArray());
	}

	@Override
	public int waitFor() {
		return exitValue;
	}

	@Override
	public int exitValue() {
		return exitValue;
	}

	@Override
	public void destroy() {
	}
}
