/*
 * Plain bean for one tenant row: a numeric tenant id paired with the name of a data source.
 */
package com.qf.platform.entity;

/**
 * 租户数据源 (sys_tenant_datasource)
 */
public class SysTenantDatasource {

	private Long tdId;

	private String dsName;

	public Long getTdId() {
		return tdId;
	}

	public void setTdId(Long tdId) {
		this.tdId = tdId;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}
}
