/*
 * Servlet filter that chooses a datasource for each request from its "tenant" header. The
 * tenant-to-datasource list is loaded through the service in init. If that list is still null when
 * a request with a tenant header arrives, it is loaded again. The matching entry's datasource name
 * is set in DynamicDataSourceContextHolder before the chain runs, and it is cleared in a finally
 * block afterwards.
 */
package com.qf.platform.filter;

import com.qf.platform.config.dataSource.DynamicDataSourceContextHolder;
import com.qf.platform.entity.SysTenantDatasource;
import com.qf.platform.service.SysTenantDatasourceService;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DynamicDataSourceFilter implements Filter {

    private static final Logger LOG = LoggerFactory.getLogger(DynamicDataSourceFilter.class);

    @Autowired private SysTenantDatasourceService sysTenantDatasourceService;

    /**
     * Stays null if loading failed, which lets doFilter retry the load later.
     */
    private List<SysTenantDatasource> tenantDataSources = null;

    private static final String TENANT = "tenant";

    @Override
    public void init(javax.servlet.FilterConfig filterConfig) throws ServletException {

        try {
            tenantDataSources =sysTenantDatasourceService.findAllTenantDatasource();
        } catch (Exception e) {
            LOG.error("Gets all data source exceptions ...", e);
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        HttpServletRequest httpServletRequest = (HttpServletRequest) request;

        String tenant_id = httpServletRequest.getHeader(TENANT);

        // The retry runs only when a tenant header is present, so requests without one never
        // trigger a load.
        if (null == tenantDataSources && !StringUtils.isBlank(tenant_id)) {
            init(null);
        }

        if (!StringUtils.isBlank(tenant_id) && null != tenantDataSources) {
            for (SysTenantDatasource tenant : tenantDataSources) {
                // The header is compared with the id's string form, so header "3" matches tdId 3.
                // The loop does not stop at a match, so a later matching entry with a configured
                // datasource overrides an earlier one.
                if (tenant_id.equals(String.valueOf(tenant.getTdId()))) {
                    if (!DynamicDataSourceContextHolder.existDateSoure(tenant.getDsName())) {
                        LOG.error("the data source 【 " + tenant.getDsName() + " 】 is not configured ...");
                        continue;
                    }
                    DynamicDataSourceContextHolder.setDateSoureType(tenant.getDsName());
                }
            }
        }

        try {
            chain.doFilter(request, response);
        } finally {
            // Clearing in finally stops the selection from outlasting this request, even when the
            // chain throws.
            DynamicDataSourceContextHolder.clearDateSoureType();
        }
    }

    @Override
    public void destroy() {
        DynamicDataSourceContextHolder.clearDateSoureType();
    }

}
