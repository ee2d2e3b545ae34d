/*
 * Repository interface whose single query returns every tenant-to-datasource mapping as a list.
 */
package com.qf.platform.dao;

import com.qf.platform.annotation.QfBatisRepository;
import com.qf.platform.entity.SysTenantDatasource;

import java.util.List;

@QfBatisRepository
public interface SysTenantDatasourceDao {

	List<SysTenantDatasource> findAllTenantDatasource() throws Exception;
}
