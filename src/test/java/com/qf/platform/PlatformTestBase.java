/*
 * Shared base class for the integration tests. A static initializer rebuilds three MariaDB
 * databases and inserts the tenant rows before any Spring context exists. The context then starts
 * on a random port, with the default source, ds1 and ds2 each pointed at one of those databases.
 * database() reports which database a plain query on the injected JdbcTemplate lands on.
 */
package com.qf.platform;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * One context for all tests, on databases of their own: made with the tenant rows once per JVM,
 * before the server starts the filter, which reads them.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = {
		"spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/platform_test",
		"spring.custom.datasource.ds1.url=jdbc:mariadb://127.0.0.1:3306/platform_test_ds1",
		"spring.custom.datasource.ds2.url=jdbc:mariadb://127.0.0.1:3306/platform_test_ds2" })
public abstract class PlatformTestBase {

	static {
		// Connects with no database selected, because the statements below drop and create whole
		// databases.
		try (Connection conn = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "")) {
			Statement st = conn.createStatement();
			for (String db : new String[] { "platform_test", "platform_test_ds1", "platform_test_ds2" }) {
				// Dropping first gives every run empty databases, so counts such as the rows in t
				// start from zero.
				st.execute("DROP DATABASE IF EXISTS " + db);
				st.execute("CREATE DATABASE " + db);
				// Each database gets its own table t, so a query can name the same table wherever
				// routing sends it.
				st.execute("CREATE TABLE " + db + ".t (v INT)");
			}
			// The catalog is switched first so the script runs against platform_test, the default
			// source's database.
			conn.setCatalog("platform_test");
			ScriptUtils.executeSqlScript(conn, new ClassPathResource("schema.sql"));
			PreparedStatement insert = conn.prepareStatement("INSERT INTO sys_tenant_datasource VALUES (?, ?)");
			// Ids are i + 1, so tenants 1, 2 and 3 map to ds1, ds2 and nods. No source is
			// configured under the name nods.
			String[] dsNames = { "ds1", "ds2", "nods" };
			for (int i = 0; i < dsNames.length; i++) {
				insert.setLong(1, i + 1);
				insert.setString(2, dsNames[i]);
				insert.execute();
			}
		} catch (SQLException e) {
			// A static initializer can only throw unchecked exceptions. Throwing here makes the
			// class fail to load, so no test runs against a half-built database.
			throw new IllegalStateException(e);
		}
	}

	@Autowired
	protected JdbcTemplate jdbcTemplate;

	protected String database() {
		return jdbcTemplate.queryForObject("select database()", String.class);
	}
}
