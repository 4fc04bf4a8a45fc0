package com.BrasaLin.Action.JDBC;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Refraction.RefractionContext;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExecuteSqlActionTest {

	@TempDir
	Path dir;

	static ExecuteSqlAction sql(String statement) {
		ExecuteSqlAction action = new ExecuteSqlAction();
		action.parameters.string_put("sql", statement);
		return action;
	}

	@Test
	void runsTheStatementOnTheProjectDatabaseAndReportsSqlErrors() throws Exception {
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(dir.resolve("project").toString());
		try {
			assumeTrue(context.getDatabase() != null, "no database driver on the class path");
			assertTrue(new ActionRunner().execute(sql("CREATE TABLE picks (id INTEGER)")));
			assertTrue(new ActionRunner().execute(sql("INSERT INTO picks VALUES (1), (2)")));
			assertEquals(2, context.getDatabase().queryTable("picks", "SELECT * FROM picks", 0).row_count());

			ExecuteSqlAction bad = sql("DROP TABLE no_such_table");
			assertFalse(new ActionRunner().execute(bad));
			assertTrue(bad.failed);
			assertTrue(bad.errorMessage.contains("no_such_table"));
		} finally {
			context.close();
		}
	}
}
