/*
 * Routing data source that picks its target from the key DynamicDataSourceContextHolder currently
 * returns, falling back to the default target on a null key.
 */
package com.qf.platform.config.dataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class DynamicDataSource extends AbstractRoutingDataSource{
	
	@Override
	protected Object determineCurrentLookupKey() {
		return DynamicDataSourceContextHolder.getDateSoureType();
	}

}
