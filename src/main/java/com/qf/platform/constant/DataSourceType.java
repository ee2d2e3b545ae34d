/*
 * Property names the data source setup reads: the system and custom prefixes, the bare
 * spring.datasource prefix whose sub-properties bind onto each source, the custom name-list key,
 * and five connection keys.
 */
package com.qf.platform.constant;

public class DataSourceType {
	public final static String DATA_SOUTCE_PREfIX_CUSTOM = "spring.custom.datasource.";
	public final static String DATA_SOUTCE_PREfIX_SYSTEM = "spring.datasource.";
	public final static String DATA_SOUTCE_SYSTEM = "spring.datasource";
	public final static String DATA_SOUTCE_CUSTOM_NAME = "name";
	public final static String DATA_SOURCE_TYPE = "type";
	public final static String DATA_SOURCE_DRIVER = "driverClassName";
	public final static String DATA_SOURCE_URL = "url";
	public final static String DATA_SOURCE_USER_NAME = "username";
	public final static String DATA_SOURCE_PASSWORD = "password";
}
