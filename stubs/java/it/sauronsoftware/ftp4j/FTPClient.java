// Stand-in for ftp4j's FTPClient (ftp4j is not served by any registry), doing the work on the
// served commons-net FTPClient: passive mode, binary type, SIZE, REST + RETR, STOR, ABOR.
// Only the members the network-test module calls.
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FTPClient {
	private org.apache.commons.net.ftp.FTPClient ftp;
	private final List<FTPCommunicationListener> listeners = new ArrayList<FTPCommunicationListener>();
	private String charset;
	private boolean authenticated;
	private volatile Closeable dataStream;
	private volatile boolean aborted;

	public void addCommunicationListener(FTPCommunicationListener listener) {
		listeners.add(listener);
	}

	public void setCharset(String charset) {
		this.charset = charset;
		if (ftp != null) {
			ftp.setControlEncoding(charset);
		}
	}

	public boolean isConnected() {
		return ftp != null && ftp.isConnected();
	}

	public boolean isAuthenticated() {
		return authenticated && isConnected();
	}

	private void check(boolean ok) throws FTPException {
		if (!ok) {
			throw new FTPException(ftp.getReplyCode(), String.valueOf(ftp.getReplyString()).trim());
		}
	}

	public void connect(String host, int port) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (isConnected()) {
			throw new IllegalStateException("already connected");
		}
		ftp = new org.apache.commons.net.ftp.FTPClient();
		ftp.setConnectTimeout(10000);
		if (charset != null) {
			ftp.setControlEncoding(charset);
		}
		ftp.addProtocolCommandListener(new ProtocolCommandListener() {
			@Override
			public void protocolCommandSent(ProtocolCommandEvent event) {
				for (FTPCommunicationListener l : listeners) {
					l.sent(event.getMessage().trim());
				}
			}

			@Override
			public void protocolReplyReceived(ProtocolCommandEvent event) {
				for (FTPCommunicationListener l : listeners) {
					l.received(event.getMessage().trim());
				}
			}
		});
		authenticated = false;
		try {
			ftp.connect(host, port);
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				FTPException e = new FTPException(ftp.getReplyCode(), String.valueOf(ftp.getReplyString()).trim());
				ftp.disconnect();
				throw e;
			}
		} catch (MalformedServerReplyException e) {
			ftp.disconnect();
			throw new FTPIllegalReplyException(e.getMessage());
		}
	}

	public void login(String user, String password) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (!isConnected()) {
			throw new IllegalStateException("not connected");
		}
		try {
			check(ftp.login(user, password));
			ftp.enterLocalPassiveMode();
			check(ftp.setFileType(FTP.BINARY_FILE_TYPE));
			authenticated = true;
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException(e.getMessage());
		}
	}

	public long fileSize(String path) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		check(FTPReply.isPositiveCompletion(ftp.sendCommand("SIZE", path)));
		try {
			return Long.parseLong(ftp.getReplyString().trim().substring(4).trim());
		} catch (RuntimeException e) {
			throw new FTPIllegalReplyException(ftp.getReplyString());
		}
	}

	/** Downloads from restartAt on; the local file is appended to when restartAt is above 0. */
	public void download(String remote, File local, long restartAt, FTPDataTransferListener listener) throws IllegalStateException,
			FileNotFoundException, IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
		OutputStream out = new FileOutputStream(local, restartAt > 0);
		try {
			ftp.setRestartOffset(restartAt);
			InputStream in = ftp.retrieveFileStream(remote);
			check(in != null);
			copy(in, out, in, listener);
		} finally {
			out.close();
		}
	}

	/** Stores the file under its own name in the current remote directory. */
	public void upload(File file, FTPDataTransferListener listener) throws IllegalStateException, FileNotFoundException,
			IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
		InputStream in = new FileInputStream(file);
		try {
			OutputStream out = ftp.storeFileStream(file.getName());
			check(out != null);
			copy(in, out, out, listener);
		} finally {
			in.close();
		}
	}

	private void copy(InputStream in, OutputStream out, Closeable data, FTPDataTransferListener listener)
			throws IOException, FTPException, FTPDataTransferException, FTPAbortedException {
		aborted = false;
		dataStream = data;
		if (listener != null) {
			listener.started();
		}
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				if (listener != null) {
					listener.transferred(n);
				}
			}
			data.close();
		} catch (IOException e) {
			try {
				data.close();
			} catch (IOException ignored) {
			}
			if (aborted) {
				if (listener != null) {
					listener.aborted();
				}
				throw new FTPAbortedException();
			}
			if (listener != null) {
				listener.failed();
			}
			throw new FTPDataTransferException("data transfer failed", e);
		} finally {
			dataStream = null;
		}
		if (!ftp.completePendingCommand()) {
			if (listener != null) {
				listener.failed();
			}
			check(false);
		}
		if (listener != null) {
			listener.completed();
		}
	}

	/** Closes the running transfer's data connection, and with sendAborCommand also sends ABOR. */
	public void abortCurrentDataTransfer(boolean sendAborCommand) throws IOException, FTPIllegalReplyException {
		Closeable data = dataStream;
		if (data == null) {
			return;
		}
		aborted = true;
		data.close();
		if (sendAborCommand) {
			ftp.abort();
		}
	}

	public void logout() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		authenticated = false;
		if (isConnected()) {
			ftp.logout();
		}
	}

	public void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		authenticated = false;
		if (isConnected()) {
			if (sendQuitCommand) {
				try {
					ftp.logout();
				} catch (IOException ignored) {
				}
			}
			ftp.disconnect();
		}
	}
}
