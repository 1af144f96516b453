// Stand-in for the bdf framework's CollectionUtil (the framework is not served by any registry).
package com.melnelor.bdf.util.base;

import java.util.Collection;

import org.springframework.util.CollectionUtils;

public class CollectionUtil {

	public static boolean isEmpty(Collection<?> collection) {
		return CollectionUtils.isEmpty(collection);
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !CollectionUtils.isEmpty(collection);
	}
}
