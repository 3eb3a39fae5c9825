/*
 * Stand-in for Oracle's DBMS_SESSION package on H2: a test registers SET_IDENTIFIER with
 * CREATE SCHEMA DBMS_SESSION and
 * CREATE ALIAS DBMS_SESSION.SET_IDENTIFIER FOR "stubs.oracle.DbmsSession.setIdentifier".
 * It keeps each session's client identifier, and the values set in order. Not packaged in the jar.
 */
package stubs.oracle;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbmsSession {

	/** client identifier of each session (H2 SESSION_ID()) that set one */
	public static final Map<Integer, String> IDENTIFIERS = Collections.synchronizedMap(new HashMap<Integer, String>());

	/** every identifier set, in order; null where one was cleared */
	public static final List<String> SET_IDENTIFIERS = Collections.synchronizedList(new ArrayList<String>());

	public static void setIdentifier(Connection connection, String clientId) throws SQLException {
		Statement statement = connection.createStatement();
		try {
			ResultSet session = statement.executeQuery("SELECT SESSION_ID()");
			session.next();
			if (clientId == null) {
				IDENTIFIERS.remove(session.getInt(1));
			} else {
				IDENTIFIERS.put(session.getInt(1), clientId);
			}
			SET_IDENTIFIERS.add(clientId);
		} finally {
			statement.close();
		}
	}
}
