/*
 * Hands out pooled PostgreSQL connections, with one lazily built pool per name. getConnection
 * looks the name up in a shared concurrent map. On a miss, loadConnection builds a pool from the
 * db.<name>.host, port, database, user and password properties and registers it. Failures return
 * null rather than throw.
 */
package com.gardano.common.db;

import com.gardano.common.config.Configuration;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * Use this class to retrieve a pooled connection to a db,
 * based on the settings defined in the configuration properties.
 * 
 */
public class ConnectionFactory {
	
	private static final String JDBC_URI = "jdbc:postgresql://%s:%s/%s";
	private static final String PGSQL_DRIVER = "org.postgresql.Driver";
	private static Properties prop;
	private static Map<String, BasicDataSource> poolMap;
	
	static {
		
		try {
			Class.forName(PGSQL_DRIVER);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		
		prop = Configuration.prop;
		poolMap = new ConcurrentHashMap<String, BasicDataSource>();
		
	}
	
	public static Connection getConnection(String name) {
		
		// ConcurrentHashMap rejects null keys, so a null name must be stopped here.
		if (name == null || name.isEmpty())
			return null;
		
		BasicDataSource connectionPool = poolMap.get(name);
		if (connectionPool == null) {
			connectionPool = loadConnection(name);
			if (connectionPool == null) {
				return null;
			}
		}
		
		try {
			return connectionPool.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
		
	}

	private static BasicDataSource loadConnection(String name) {
		
		BasicDataSource result = new BasicDataSource();
		
		String uri = String.format(JDBC_URI, prop.getProperty("db." + name + ".host"), prop.getProperty("db." + name + ".port"), prop.getProperty("db." + name + ".database"));
		String user = Configuration.decode(prop.getProperty("db." + name + ".user"));
		String password = Configuration.decode(prop.getProperty("db." + name + ".password"));
		
		result.setDriverClassName(PGSQL_DRIVER);
		result.setUrl(uri);
		result.setUsername(user);
		result.setPassword(password);
		
		// a pool that another thread has made meanwhile is kept, and this one, still unused, dropped
		BasicDataSource existing = poolMap.putIfAbsent(name, result);
		
		// Either way the caller gets the pool stored in the map, so each name keeps one pool.
		return existing == null ? result : existing;
		
	}

}
