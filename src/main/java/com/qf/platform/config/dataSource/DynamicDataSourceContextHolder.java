/*
 * Keeps the routing key for each thread in a ThreadLocal. It also keeps one static set of known
 * source ids, which existDateSoure checks against. A key set on one thread stays there until it is
 * cleared on that same thread.
 */
package com.qf.platform.config.dataSource;

import java.util.HashSet;
import java.util.Set;

/**
 * 当前线程的数据源key; DynamicDataSourceRegister fills datasourceId with every registered id.
 */
public class DynamicDataSourceContextHolder {

	private static final ThreadLocal<String> contextHolder = new ThreadLocal<String>();

	public static Set<String> datasourceId = new HashSet<String>();

	public static void setDateSoureType(String dataSourceType) {
		contextHolder.set(dataSourceType);
	}

	public static String getDateSoureType() {
		return contextHolder.get();
	}

	public static void clearDateSoureType() {
		// Uses remove rather than set(null) so the thread's entry is dropped. Without this, a
		// pooled thread would carry the key into the next request.
		contextHolder.remove();
	}

	public static boolean existDateSoure(String dataSourceId) {
		return datasourceId.contains(dataSourceId);
	}
}
