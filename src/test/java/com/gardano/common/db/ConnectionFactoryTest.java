/*
 * Checks that ConnectionFactory opens a working connection for a named entry, and returns null
 * rather than throwing for an empty, null or unknown name.
 */
package com.gardano.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class ConnectionFactoryTest {

	@Test
	public void connectsByName() throws Exception {
		// Needs a database reachable under the name local; SELECT 1 only proves it answers.
		try (Connection c = ConnectionFactory.getConnection("local");
				ResultSet rs = c.createStatement().executeQuery("SELECT 1")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	public void noConnectionWithoutSettings() {
		assertNull(ConnectionFactory.getConnection(""));
		assertNull(ConnectionFactory.getConnection(null));
		assertNull(ConnectionFactory.getConnection("missing"));
	}

}
