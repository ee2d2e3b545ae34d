/*
 * Collects every filter.* property into a map whose keys lack the prefix. The LinkedHashMap keeps
 * the properties in the order they were bound.
 */
package com.qf.platform.filter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * URL patterns of DynamicDataSourceFilter, bound from classpath:/config/filter.properties.
 */
@ConfigurationProperties(prefix = "filter")
public class FilterConfig {

	private Map<String, String> properties = new LinkedHashMap<String, String>();

	public Map<String, String> getProperties() {
		return properties;
	}
}
