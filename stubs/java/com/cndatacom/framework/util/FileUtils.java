// Stand-in for com.cndatacom.framework.util.FileUtils (cndatacom framework, not served): copies a
// stream into a file.
package com.cndatacom.framework.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/** Writes the whole stream to destPath (replacing it) and closes the stream. */
	public static void copyFile(InputStream in, String destPath) throws IOException {
		FileOutputStream out = new FileOutputStream(destPath);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
