// Stand-in for the bdf framework's ExceptionUtil (the framework is not served by any registry).
package com.melnelor.bdf.util.base;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ExceptionUtil {

	public static String getStackTrace(Throwable throwable) {
		return ExceptionUtils.getStackTrace(throwable);
	}
}
