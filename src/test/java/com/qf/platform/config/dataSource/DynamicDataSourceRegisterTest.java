package com.qf.platform.config.dataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.druid.pool.DruidDataSource;
import com.qf.platform.PlatformTestBase;
import com.qf.platform.service.SysTenantDatasourceService;

import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.SimpleBeanDefinitionRegistry;
import org.springframework.mock.env.MockEnvironment;

/**
 * Tests registration of the data sources in two ways. The first uses the running context, checking
 * the routed DataSource bean, the known ids and the tenant table. The second drives
 * DynamicDataSourceRegister by hand with a MockEnvironment and a SimpleBeanDefinitionRegistry. It
 * then reads the defaultTargetDataSource and targetDataSources properties from the resulting
 * dataSource definition.
 */
public class DynamicDataSourceRegisterTest extends PlatformTestBase {

	@Autowired
	private DataSource dataSource;
	@Autowired
	private SysTenantDatasourceService sysTenantDatasourceService;

	@Test
	public void startsWithEverySourceAndReadsTheTenantTable() throws Exception {
		assertTrue(dataSource instanceof DynamicDataSource);
		// The default source counts as a known id under the name dataSource, alongside ds1 and
		// ds2.
		for (String id : new String[] { "dataSource", "ds1", "ds2" }) {
			assertTrue(id, DynamicDataSourceContextHolder.existDateSoure(id));
		}
		// Three rows means ds1, ds2 and nods were read from platform_test. That database is the
		// only one holding the tenant table, so the service's query ran on the default source.
		assertEquals(3, sysTenantDatasourceService.findAllTenantDatasource().size());
	}

	@Test
	public void sourcesWithoutATypeAreDruidAndWithoutSettingsOrWithABadTypeAreSkipped() {
		// Three custom ids are listed. good has full settings, none has no properties at all, and
		// bad only names a pool class that cannot be loaded.
		MockEnvironment env = new MockEnvironment()
				.withProperty("spring.datasource.url", "jdbc:mariadb://127.0.0.1:3306/a")
				.withProperty("spring.datasource.username", "root")
				.withProperty("spring.datasource.password", "")
				.withProperty("spring.datasource.driverClassName", "org.mariadb.jdbc.Driver")
				.withProperty("spring.datasource.maxActive", "5")
				.withProperty("spring.custom.datasource.name", "good,none,bad")
				.withProperty("spring.custom.datasource.good.url", "jdbc:mariadb://127.0.0.1:3306/b")
				.withProperty("spring.custom.datasource.good.username", "root")
				.withProperty("spring.custom.datasource.good.password", "")
				.withProperty("spring.custom.datasource.good.driverClassName", "org.mariadb.jdbc.Driver")
				.withProperty("spring.custom.datasource.bad.type", "no.such.Pool");
		DynamicDataSourceRegister register = new DynamicDataSourceRegister();
		// The environment is set before registering, since every property comes only from it.
		register.setEnvironment(env);
		SimpleBeanDefinitionRegistry registry = new SimpleBeanDefinitionRegistry();
		// No annotation metadata is passed, and a fresh registry means the assertions see only
		// what this one call adds.
		register.registerBeanDefinitions(null, registry);

		assertTrue(registry.containsBeanDefinition("dataSource"));
		// No spring.datasource.type is given, so getting a DruidDataSource for the default shows
		// the fallback pool type.
		assertTrue(registry.getBeanDefinition("dataSource").getPropertyValues()
				.getPropertyValue("defaultTargetDataSource").getValue() instanceof DruidDataSource);
		assertTrue(DynamicDataSourceContextHolder.existDateSoure("good"));
		// The source with no settings and the one with an unusable type are both left out of the
		// known ids, and registration carries on without throwing.
		assertFalse(DynamicDataSourceContextHolder.existDateSoure("none"));
		assertFalse(DynamicDataSourceContextHolder.existDateSoure("bad"));
		// the shared binding keeps each source's own url
		Map<?, ?> targets = (Map<?, ?>) registry.getBeanDefinition("dataSource").getPropertyValues()
				.getPropertyValue("targetDataSources").getValue();
		DruidDataSource good = (DruidDataSource) targets.get("good");
		assertEquals("jdbc:mariadb://127.0.0.1:3306/b", good.getUrl());
		// good sets no maxActive of its own, so the 5 can only come from
		// spring.datasource.maxActive on the default source.
		assertEquals(5, good.getMaxActive());
	}
}
