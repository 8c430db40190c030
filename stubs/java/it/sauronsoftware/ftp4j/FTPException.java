// Stand-in for ftp4j's FTPException (ftp4j is not served by any registry): the server answered
// with an error reply; getCode() gives the reply code.
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {
	private final int code;

	public FTPException(int code, String message) {
		super(code + " " + message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
