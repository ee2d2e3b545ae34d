package com.qf.platform.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qf.platform.PlatformTestBase;
import com.qf.platform.config.dataSource.DynamicDataSourceContextHolder;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Drives DynamicDataSourceFilter through real HTTP calls to the /database handler, and once
 * directly with mock request objects. It checks that the id in the tenant header is looked up in
 * the tenant rows, and that the resulting source key applies only while the request is handled.
 */
public class DynamicDataSourceFilterTest extends PlatformTestBase {

	@Autowired
	private TestRestTemplate restTemplate;
	@Autowired
	private DynamicDataSourceFilter dynamicDataSourceFilter;

	/**
	 * A null tenant sends no header at all.
	 */
	private String requestDatabase(String tenant) {
		HttpHeaders headers = new HttpHeaders();
		if (tenant != null) {
			headers.set("tenant", tenant);
		}
		return restTemplate.exchange("/database", HttpMethod.GET, new HttpEntity<Void>(headers), String.class).getBody();
	}

	@Test
	public void tenantHeaderRoutesTheRequestToItsSource() {
		// Header 1 matches the row with tdId 1. Its dsName, ds1, names a configured source that
		// points at platform_test_ds1.
		assertEquals("platform_test_ds1", requestDatabase("1"));
		assertEquals("platform_test_ds2", requestDatabase("2"));
	}

	@Test
	public void tenantsFailedToLoadAtStartAreLoadedByTheNextRequest() {
		// Setting the filter's tenant list to null imitates a failed load at startup. The next
		// request is expected to load the list again from the table.
		ReflectionTestUtils.setField(dynamicDataSourceFilter, "tenantDataSources", null);
		assertEquals("platform_test_ds1", requestDatabase("1"));
	}

	@Test
	public void unconfiguredSourceNoRowAndNoHeaderKeepTheDefault() {
		// Tenant 3 names nods, which has no configured source, and tenant 9 has no row. A request
		// with no header has nothing to look up, so all three cases stay on platform_test.
		assertEquals("platform_test", requestDatabase("3"));
		assertEquals("platform_test", requestDatabase("9"));
		assertEquals("platform_test", requestDatabase(null));
	}

	@Test
	public void keyDoesNotOutliveTheRequest() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("tenant", "1");
		final String[] seen = new String[1];
		dynamicDataSourceFilter.doFilter(request, new MockHttpServletResponse(),
				(req, res) -> seen[0] = DynamicDataSourceContextHolder.getDateSoureType());
		assertEquals("ds1", seen[0]);
		// doFilter ran on this thread, so a null key here shows the filter cleared it before
		// returning.
		assertNull(DynamicDataSourceContextHolder.getDateSoureType());
	}
}
