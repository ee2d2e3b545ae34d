/*
 * Service contract that returns all tenant datasource mappings; callers must handle its checked
 * Exception.
 */
package com.qf.platform.service;

import com.qf.platform.entity.SysTenantDatasource;

import java.util.List;

public interface SysTenantDatasourceService {

	List<SysTenantDatasource> findAllTenantDatasource() throws Exception;
}
