// Stand-in for the bdf framework's FileUtil (the framework is not served by any registry).
package com.melnelor.bdf.util.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

import org.springframework.util.FileCopyUtils;
import org.springframework.util.StreamUtils;

public class FileUtil {

	/**
	 * Reads the whole reader into a string, then closes it.
	 */
	public static String toString(Reader reader) throws IOException {
		return FileCopyUtils.copyToString(reader);
	}

	/**
	 * Copies the input to the output; both streams stay open.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		StreamUtils.copy(in, out);
	}
}
