/*
 * Spring service that passes the tenant datasource lookup straight to the DAO, with no caching or
 * filtering of the returned list.
 */
package com.qf.platform.service;

import com.qf.platform.dao.SysTenantDatasourceDao;
import com.qf.platform.entity.SysTenantDatasource;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysTenantDatasourceServiceImpl implements SysTenantDatasourceService {

	@Autowired private SysTenantDatasourceDao sysTenantDatasourceDao;

	@Override public List<SysTenantDatasource> findAllTenantDatasource() throws Exception {
		return sysTenantDatasourceDao.findAllTenantDatasource();
	}
}
