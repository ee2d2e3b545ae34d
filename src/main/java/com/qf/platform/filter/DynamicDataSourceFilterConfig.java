/*
 * Registers DynamicDataSourceFilter as a servlet filter. Its URL patterns come from the values of
 * FilterConfig's properties map, with config/filter.properties added as a property source.
 */
package com.qf.platform.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource("classpath:/config/filter.properties")
@EnableConfigurationProperties({FilterConfig.class})
public class DynamicDataSourceFilterConfig {

	@Autowired
	private FilterConfig filterConfig;

	@Bean
	public FilterRegistrationBean filterRegistrationBean(DynamicDataSourceFilter dynamicDataSourceFilter) {

		FilterRegistrationBean filterRegistrationBean = new FilterRegistrationBean();
		filterRegistrationBean.setFilter(dynamicDataSourceFilter);
		filterRegistrationBean.setEnabled(true);

		List<String> urlPatterns = new ArrayList<String>();

		if (null != filterConfig) {

			Map<String, String> filterConfigs = filterConfig.getProperties();

			// Only the map values are used and the keys are ignored, so two keys holding the same
			// pattern add it twice.
			for (Map.Entry<String, String> config : filterConfigs.entrySet()) {

				urlPatterns.add(config.getValue());
			}
			// Patterns are set only when filterConfig was injected; otherwise the registration
			// keeps the bean's default mapping.
			filterRegistrationBean.setUrlPatterns(urlPatterns);
		}
		return filterRegistrationBean;
	}
}
