package com.qf.platform.filter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The test's handler: answers with the database that its query reached.
 */
@RestController
public class DatabaseController {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@GetMapping("/database")
	public String database() {
		return jdbcTemplate.queryForObject("select database()", String.class);
	}
}
