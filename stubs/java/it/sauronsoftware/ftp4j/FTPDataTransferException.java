// Stand-in for ftp4j's FTPDataTransferException: the data connection failed during a transfer.
package it.sauronsoftware.ftp4j;

public class FTPDataTransferException extends Exception {
	public FTPDataTransferException(String message, Throwable cause) {
		super(message, cause);
	}
}
