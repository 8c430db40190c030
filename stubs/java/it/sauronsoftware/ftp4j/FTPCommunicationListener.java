// Stand-in for ftp4j's FTPCommunicationListener: receives each command sent and each reply line.
package it.sauronsoftware.ftp4j;

public interface FTPCommunicationListener {
	void sent(String statement);

	void received(String statement);
}
