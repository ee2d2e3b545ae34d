/*
 * Builds the data sources from the environment and registers one routing bean named dataSource
 * over them. When Spring hands over the Environment, the default source is built from
 * spring.datasource.* and each name listed in spring.custom.datasource.name from its own
 * sub-properties; each built source then receives the remaining shared spring.datasource.*
 * settings. registerBeanDefinitions then records every key in DynamicDataSourceContextHolder and
 * defines DynamicDataSource with the default as fallback and all sources as targets. It relies on
 * setEnvironment having run first, which Spring does for Aware registrars before asking them for
 * definitions.
 */
package com.qf.platform.config.dataSource;

import com.qf.platform.constant.DataSourceType;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.boot.autoconfigure.jdbc.DataSourceBuilder;
import org.springframework.boot.bind.RelaxedDataBinder;
import org.springframework.boot.bind.RelaxedPropertyResolver;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotationMetadata;

public class DynamicDataSourceRegister implements ImportBeanDefinitionRegistrar, EnvironmentAware {

	private final static Logger LOG = LoggerFactory.getLogger(DynamicDataSourceRegister.class);
	
	/**
	 * Separates custom source names without trimming: "a,b" yields keys a and b, but "a, b" yields
	 * a and " b".
	 */
	private final static String SEP = ",";
	
	/**
	 * Custom sources by name; a name whose build throws or returns null is left out.
	 */
	private Map<String,DataSource> customDataSources = new HashMap<String,DataSource>();
    /**
     * 转换器
     */
    private ConversionService conversionService = new DefaultConversionService();
    /*
     * 数据绑定对象
     */
    private PropertyValues dataSourcePropertyValue;
    /*
     * 默认数据源
     */
    private DataSource defaultDataSource;
    
	/**
	 * 默认数据源类型, used when a source, the default or a custom one, has no type setting.
	 */
    private static final Object DATASOURCE_TYPE_DEFAULT = "com.alibaba.druid.pool.DruidDataSource";

	private Environment environment;

	/**
	 * Builds every source as soon as the environment arrives, since registerBeanDefinitions only
	 * reads the fields these two steps fill.
	 */
	@Override
	public void setEnvironment(Environment environment) {
		this.environment = environment;
		initDefaultDataSource();
		initCustomDataSources();
	}
	
	public void initDefaultDataSource(){
		LOG.info("start create a default data source ...");
		RelaxedPropertyResolver resolver = new RelaxedPropertyResolver(environment, DataSourceType.DATA_SOUTCE_PREfIX_SYSTEM);
		Map<String, Object> resolverMap = new HashMap<String, Object>();
		// type may be null, in which case dataSourcebuild falls back to DATASOURCE_TYPE_DEFAULT;
		// the other four get a non-null default so dataSourcebuild's toString calls do not hit
		// null.
		resolverMap.put("type", resolver.getProperty(DataSourceType.DATA_SOURCE_TYPE));
		resolverMap.put("driverClassName", resolver.getProperty(DataSourceType.DATA_SOURCE_DRIVER, ""));
		resolverMap.put("url", resolver.getProperty(DataSourceType.DATA_SOURCE_URL, ""));
		resolverMap.put("username", resolver.getProperty(DataSourceType.DATA_SOURCE_USER_NAME, ""));
		resolverMap.put("password", resolver.getProperty(DataSourceType.DATA_SOURCE_PASSWORD, ""));
		try {
			// Only a missing type class is caught here; then defaultDataSource stays null and no
			// default target or dataSource key is registered.
			this.defaultDataSource = this.dataSourcebuild(resolverMap);
			if(null != defaultDataSource){
				dataSourceBinder(defaultDataSource, environment);
			}
			LOG.info("The default data source was created successfully ...");
		} catch (ClassNotFoundException e) {
			LOG.error("The default data source creation failed ...",e);
		}
	}
	
	public void initCustomDataSources(){
		LOG.info("custom data source initialization ...");
		RelaxedPropertyResolver property = new RelaxedPropertyResolver(environment,DataSourceType.DATA_SOUTCE_PREfIX_CUSTOM);
		// A blank or missing name list leaves customDataSources empty, so only the default is
		// routed.
		String dataSourceNames = property.getProperty(DataSourceType.DATA_SOUTCE_CUSTOM_NAME);
		if(StringUtils.isBlank(dataSourceNames)){
			return;
		}
		for(String dataSourceName:dataSourceNames.split(SEP)){
			try {
				// Keys under spring.custom.datasource.<name>. lose that prefix, e.g.
				// spring.custom.datasource.a.url becomes url. A missing driverClassName, url,
				// username or password makes dataSourcebuild throw on toString, and the catch
				// below logs it and moves on to the next name.
				Map<String, Object> dsMaps = property.getSubProperties(dataSourceName+".");
				DataSource ds = dataSourcebuild(dsMaps);
				if(null!=ds){
					customDataSources.put(dataSourceName,ds);
					dataSourceBinder(ds, environment);
				}
				LOG.info("Data source initialization 【" + dataSourceName + "】 successfully ...");
			} catch (Exception e) {
				LOG.error("Data source initialization【" + dataSourceName + "】 failed ...",e);
			}
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public DataSource dataSourcebuild(Map<String, Object> dsMaps) throws ClassNotFoundException {
		// An empty map yields null, which both callers skip.
		if(MapUtils.isEmpty(dsMaps)){
			return null;
		}
		Object type = dsMaps.get("type");
		if (type == null){
			type = DATASOURCE_TYPE_DEFAULT;// 默认DataSource
		}
		// The named class must be on the classpath, or ClassNotFoundException reaches the caller.
		Class<? extends DataSource> dataSourceType = (Class<? extends DataSource>) Class.forName((String) type);
		String driverClassName = dsMaps.get("driverClassName").toString();
		String url = dsMaps.get("url").toString();
		String username = dsMaps.get("username").toString();
		String password = dsMaps.get("password").toString();
		DataSourceBuilder builder = DataSourceBuilder.create().driverClassName(driverClassName)
				.url(url).username(username).password(password).type(dataSourceType);
		return builder.build();
	}

	/**
	 * 特性配置绑定数据源
	 * @param ds
	 * @param environment
	 */
	public void dataSourceBinder(DataSource ds,Environment environment){
		// Copies the shared settings onto ds by property name. Unknown names are skipped, but a
		// setting for a property that exists and cannot be set fails the bind.
		RelaxedDataBinder dataBinder = new RelaxedDataBinder(ds);
        dataBinder.setConversionService(this.conversionService);
		dataBinder.setIgnoreInvalidFields(false);
		dataBinder.setIgnoreNestedProperties(false);
		dataBinder.setIgnoreUnknownFields(true);
		// The shared settings are read once and cached, so every source, default and custom, gets
		// the same values.
		if (null == dataSourcePropertyValue) {
			// With prefix spring.datasource, getSubProperties(".") strips "spring.datasource.",
			// e.g. spring.datasource.maxActive becomes maxActive; the five connection keys are
			// removed below because dataSourcebuild already applied them per source.
			Map<String, Object> dataSourcesValues = new RelaxedPropertyResolver(environment, DataSourceType.DATA_SOUTCE_SYSTEM)
					.getSubProperties(".");
			if(MapUtils.isNotEmpty(dataSourcesValues)){
				Map<String, Object> values = new HashMap<String,Object>(dataSourcesValues);
				values.remove(DataSourceType.DATA_SOURCE_TYPE);
				values.remove(DataSourceType.DATA_SOURCE_DRIVER);
				values.remove(DataSourceType.DATA_SOURCE_URL);
				values.remove(DataSourceType.DATA_SOURCE_USER_NAME);
				values.remove(DataSourceType.DATA_SOURCE_PASSWORD);
				dataSourcePropertyValue = new MutablePropertyValues(values);
			}
		}
		dataBinder.bind(dataSourcePropertyValue);
	}

	@Override
	public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
		LOG.info("start dynamic Data Source Registration ...");
		Map<Object, Object> targetDataSources = new HashMap<Object, Object>();
		try {
			GenericBeanDefinition bean = new GenericBeanDefinition();
			bean.setBeanClass(DynamicDataSource.class);
			bean.setSynthetic(true);
			MutablePropertyValues mutablePropertyValues = bean.getPropertyValues();
			if (null != defaultDataSource) {
				targetDataSources.put("dataSource", defaultDataSource);
				// The default is reachable both as the fallback and by the explicit key
				// dataSource.
				DynamicDataSourceContextHolder.datasourceId.add("dataSource");
				mutablePropertyValues.addPropertyValue("defaultTargetDataSource", defaultDataSource);
			}
			if(null != customDataSources){
				// A custom source named dataSource replaces the default in this map, although the
				// default still remains the fallback target.
				targetDataSources.putAll(customDataSources);
				for(String key:customDataSources.keySet()){
					DynamicDataSourceContextHolder.datasourceId.add(key);
				}
				// For custom names a and b the targets are {dataSource, a, b}, and each of these
				// keys was also added to datasourceId.
				mutablePropertyValues.addPropertyValue("targetDataSources", targetDataSources);
			}
			// Registered as dataSource, the name MybatisSqlSessionFactoryConfig qualifies its
			// injection with.
			registry.registerBeanDefinition("dataSource", bean);
			LOG.info("Dynamic Data Source Registration successfully ...");
		} catch (BeanDefinitionStoreException e) {
			LOG.error("Dynamic Data Source Registration failed ...",e);
		}
	}
}
