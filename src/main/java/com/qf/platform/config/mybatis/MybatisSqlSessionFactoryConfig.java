/*
 * Wires MyBatis and transactions onto the routing dataSource bean. Importing
 * DynamicDataSourceRegister defines that bean. sqlSessionFactory builds a factory over it with
 * type aliases and mapper XML locations read from spring.mybatis.* properties, and
 * sqlSessionTemplate wraps that factory. annotationDrivenTransactionManager, exposed through
 * TransactionManagementConfigurer, makes @Transactional methods use a DataSourceTransactionManager
 * over the same routing bean.
 */
package com.qf.platform.config.mybatis;

import com.qf.platform.config.dataSource.DynamicDataSourceRegister;

import java.io.IOException;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.annotation.TransactionManagementConfigurer;

@Configuration()
@Import(DynamicDataSourceRegister.class)
@EnableTransactionManagement
public class MybatisSqlSessionFactoryConfig implements TransactionManagementConfigurer {

	private final static Logger LOG = LoggerFactory.getLogger(MybatisSqlSessionFactoryConfig.class);
	
	/**
	 * Qualified by name so the routing bean, not one of its targets, is injected.
	 */
	@Autowired
	@Qualifier(value = "dataSource")
	private DataSource dataSource;
	@Autowired
	private Environment env;

	/**
	 * 创建sqlSessionFactory
	 */
	@Bean
	public SqlSessionFactory sqlSessionFactory() {
		SqlSessionFactoryBean sqlSessionFactoryBean = new SqlSessionFactoryBean();
		sqlSessionFactoryBean.setDataSource(dataSource);

		// 类型别名包与mapper位置从配置读取
		sqlSessionFactoryBean.setTypeAliasesPackage(env.getProperty("spring.mybatis.typeAliasesPackage"));
		ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		try {
			sqlSessionFactoryBean.setMapperLocations(resolver.getResources(env.getProperty("spring.mybatis.mapperLocations")));
			return sqlSessionFactoryBean.getObject();
		} catch (IOException e) {
			LOG.error("Mybatis Failed to scan the XML file ...", e);
		} catch (Exception e) {
			LOG.error("Mybatis sqlSessionFactory Setting failed ...",e);
		}
		// Reached only after one of the catches has logged; throwing stops startup instead of
		// going on without a factory.
		throw new IllegalStateException("Mybatis sqlSessionFactory could not be created ...");
	}

	@Bean
	public SqlSessionTemplate sqlSessionTemplate(SqlSessionFactory sqlSessionFactory) {
		return new SqlSessionTemplate(sqlSessionFactory);
	}


	/**
	 * 使用 DataSourceTransactionManager 作事务管理
	 */
	@Bean(name = "annotationDrivenTransactionManager")
	@Override
	public PlatformTransactionManager annotationDrivenTransactionManager() {
		// The manager takes a connection from the routing source when a transaction begins, so a
		// key set by DynamicDataSourceAspect takes effect only if that advice runs before the
		// transaction advice, as its Order -1 arranges. Inside a transaction already begun,
		// changing the key does not change the bound connection.
		return new DataSourceTransactionManager(dataSource);
	}

}
