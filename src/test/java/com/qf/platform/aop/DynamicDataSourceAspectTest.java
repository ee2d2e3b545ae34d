package com.qf.platform.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.qf.platform.PlatformTestBase;
import com.qf.platform.config.dataSource.DynamicDataSourceContextHolder;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Checks how DataSourceAnnotation switches the source around calls on RoutedBean: during the call,
 * after it, for an unknown id, for nested calls and inside a transaction. The key is cleared after
 * each test so that no key leaks from one test into the next on the shared thread.
 */
public class DynamicDataSourceAspectTest extends PlatformTestBase {

	@Autowired
	private RoutedBean routedBean;

	@Test
	public void annotatedMethodRunsOnItsSourceAndTheNextQueryOnTheDefault() {
		assertEquals("platform_test_ds1", routedBean.onDs1());
		// Back on the default afterwards, so the annotated call left no key behind.
		assertEquals("platform_test", database());
	}

	@After
	public void clearKey() {
		DynamicDataSourceContextHolder.clearDateSoureType();
	}

	@Test
	public void unknownIdKeepsTheCurrentSource() {
		// The key is set by hand. Because nods is not a registered source, ds2 is expected to stay
		// in force both inside and after the call.
		DynamicDataSourceContextHolder.setDateSoureType("ds2");
		assertEquals("platform_test_ds2", routedBean.onUnknown());
		assertEquals("platform_test_ds2", database());
	}

	@Test
	public void nestedCallRestoresTheOuterSource() {
		assertEquals("platform_test_ds1 platform_test_ds2", routedBean.onDs2AroundDs1());
		assertEquals("platform_test", database());
	}

	@Test
	public void transactionRollsBackOrCommitsOnTheChosenSource() {
		try {
			routedBean.insertOnDs1(true);
			fail();
		} catch (IllegalStateException expected) {
		}
		// Zero rows shows the thrown exception rolled back the insert made on ds1.
		assertEquals(0, routedBean.countOnDs1());
		routedBean.insertOnDs1(false);
		assertEquals(1, routedBean.countOnDs1());
	}
}
