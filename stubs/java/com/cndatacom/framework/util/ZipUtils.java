// Stand-in for com.cndatacom.framework.util.ZipUtils (cndatacom framework, not served): unpacks a
// zip file with java.util.zip.
package com.cndatacom.framework.util;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	/** Unpacks every entry into destDir, keeping the entry paths. */
	public static void unZip(File zip, String destDir) throws IOException {
		unZip(zip, destDir, null);
	}

	/** Unpacks every file entry straight into destDir, its name being prefix + the entry's file name. */
	public static void unZip(File zip, String destDir, String prefix) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				File out = prefix == null ? new File(destDir, entry.getName())
						: new File(destDir, prefix + new File(entry.getName()).getName());
				out.getParentFile().mkdirs();
				FileUtils.copyFile(zipFile.getInputStream(entry), out.getPath());
			}
		} finally {
			zipFile.close();
		}
	}
}
