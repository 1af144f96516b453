// Stand-in for the bdf framework's StringUtil (the framework is not served by any registry).
package com.melnelor.bdf.util.base;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

	public static boolean isNotBlank(CharSequence str) {
		return StringUtils.isNotBlank(str);
	}

	public static boolean equals(CharSequence str1, CharSequence str2) {
		return StringUtils.equals(str1, str2);
	}
}
