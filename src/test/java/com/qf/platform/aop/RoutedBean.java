/*
 * Test bean whose methods each run a query under a different annotated source id, so the tests can
 * see where routing went. Calls to its own methods go through self, the injected proxy, because a
 * plain this call would skip the advice.
 */
package com.qf.platform.aop;

import com.qf.platform.annotation.DataSourceAnnotation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * The test's business bean, routed by DataSourceAnnotation.
 */
@Component
public class RoutedBean {
	@Autowired
	private JdbcTemplate jdbcTemplate;
	@Autowired
	private RoutedBean self;

	@DataSourceAnnotation("ds1")
	public String onDs1() {
		return jdbcTemplate.queryForObject("select database()", String.class);
	}

	@DataSourceAnnotation("ds2")
	public String onDs2AroundDs1() {
		// self.onDs1() runs first and switches to ds1. The second query is expected to be back on
		// ds2, which gives "platform_test_ds1 platform_test_ds2".
		return self.onDs1() + " " + jdbcTemplate.queryForObject("select database()", String.class);
	}

	@DataSourceAnnotation("nods")
	public String onUnknown() {
		return jdbcTemplate.queryForObject("select database()", String.class);
	}

	@DataSourceAnnotation("ds1")
	@Transactional
	public void insertOnDs1(boolean fail) {
		jdbcTemplate.update("INSERT INTO t VALUES (?)", 1);
		if (fail) {
			throw new IllegalStateException("rollback");
		}
	}

	@DataSourceAnnotation("ds1")
	public int countOnDs1() {
		return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM t", Integer.class);
	}
}
