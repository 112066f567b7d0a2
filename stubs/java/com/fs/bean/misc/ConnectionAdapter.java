/*
 * Replaces the maker's class com.fs.bean.misc.ConnectionAdapter (not shipped with this project).
 * Written from its callers in src/main/java: only the members the project calls.
 */
package com.fs.bean.misc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Replaces the maker's class com.fs.bean.misc.ConnectionAdapter, written from its callers
 * (ImportExportHandler.getNewConnection, DBConnection). A java.sql.Connection that delegates to a
 * physical connection and remembers the section and the connection properties (driver, user, url;
 * never the password).
 * <p>
 * release decides what close() does: true (the default) only ends this adapter and leaves the
 * physical connection open for whoever lent it; false closes the physical connection as well.
 */
public class ConnectionAdapter implements Connection {
	private final Connection connection;
	private final String section;
	private final Properties info;
	private boolean release = true;
	private boolean closed = false;

	public ConnectionAdapter(Connection connection, String section, Properties info) {
		this.connection = connection;
		this.section = section;
		this.info = info;
	}

	public void setRelease(boolean release) {
		this.release = release;
	}

	private Connection physical() throws SQLException {
		if (closed) throw new SQLException("Connection is closed (" + section + ")", "08003");
		return connection;
	}

	public void close() throws SQLException {
		if (closed) return;
		closed = true;
		if (!release) connection.close();
	}

	public boolean isClosed() throws SQLException {
		return closed || connection.isClosed();
	}

	public String toString() {
		return "ConnectionAdapter[section=" + section + ", "
				+ (info == null ? null : info.getProperty("url")) + "]";
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) return iface.cast(this);
		return physical().unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || physical().isWrapperFor(iface);
	}

	public Statement createStatement() throws SQLException {
		return physical().createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return physical().prepareStatement(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		return physical().prepareCall(sql);
	}

	public String nativeSQL(String sql) throws SQLException {
		return physical().nativeSQL(sql);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		physical().setAutoCommit(autoCommit);
	}

	public boolean getAutoCommit() throws SQLException {
		return physical().getAutoCommit();
	}

	public void commit() throws SQLException {
		physical().commit();
	}

	public void rollback() throws SQLException {
		physical().rollback();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return physical().getMetaData();
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		physical().setReadOnly(readOnly);
	}

	public boolean isReadOnly() throws SQLException {
		return physical().isReadOnly();
	}

	public void setCatalog(String catalog) throws SQLException {
		physical().setCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		return physical().getCatalog();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		physical().setTransactionIsolation(level);
	}

	public int getTransactionIsolation() throws SQLException {
		return physical().getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		return physical().getWarnings();
	}

	public void clearWarnings() throws SQLException {
		physical().clearWarnings();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return physical().createStatement(resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		return physical().prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return physical().prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return physical().getTypeMap();
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		physical().setTypeMap(map);
	}

	public void setHoldability(int holdability) throws SQLException {
		physical().setHoldability(holdability);
	}

	public int getHoldability() throws SQLException {
		return physical().getHoldability();
	}

	public Savepoint setSavepoint() throws SQLException {
		return physical().setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return physical().setSavepoint(name);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		physical().rollback(savepoint);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		physical().releaseSavepoint(savepoint);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		return physical().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return physical().prepareStatement(sql, resultSetType, resultSetConcurrency,
				resultSetHoldability);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		return physical().prepareCall(sql, resultSetType, resultSetConcurrency,
				resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		return physical().prepareStatement(sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return physical().prepareStatement(sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		return physical().prepareStatement(sql, columnNames);
	}

	public Clob createClob() throws SQLException {
		return physical().createClob();
	}

	public Blob createBlob() throws SQLException {
		return physical().createBlob();
	}

	public NClob createNClob() throws SQLException {
		return physical().createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return physical().createSQLXML();
	}

	/**
	 * A closed adapter gives false here without checking the timeout, whereas java.sql.Connection
	 * asks for a SQLException when the timeout is negative. The check is left to the physical
	 * connection only while this adapter is open.
	 */
	public boolean isValid(int timeout) throws SQLException {
		return !closed && connection.isValid(timeout);
	}

	/**
	 * Unlike the other methods, this one does not check closed, so after close() the call still
	 * reaches the physical connection; the java.sql.Connection contract instead asks for a
	 * SQLClientInfoException when the connection is closed. The overload below behaves the same
	 * way.
	 */
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		connection.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		connection.setClientInfo(properties);
	}

	public String getClientInfo(String name) throws SQLException {
		return physical().getClientInfo(name);
	}

	public Properties getClientInfo() throws SQLException {
		return physical().getClientInfo();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return physical().createArrayOf(typeName, elements);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return physical().createStruct(typeName, attributes);
	}

	public void setSchema(String schema) throws SQLException {
		physical().setSchema(schema);
	}

	public String getSchema() throws SQLException {
		return physical().getSchema();
	}

	public void abort(Executor executor) throws SQLException {
		closed = true;
		connection.abort(executor);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		physical().setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException {
		return physical().getNetworkTimeout();
	}
}
