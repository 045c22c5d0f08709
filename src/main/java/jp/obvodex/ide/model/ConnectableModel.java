/*
 * Keeps the outgoing (source) and incoming (target) connection lists of a diagram element and
 * fires a property change each time one is added or removed, so listeners can refresh. Adds pass
 * null as the old value and the connection as the new value; removals pass them the other way
 * round.
 */
package jp.obvodex.ide.model;

import java.util.ArrayList;
import java.util.List;

public class ConnectableModel extends EditableModel {

	public static final String SOURCE_CONNECTION = "_source_connection";
	public static final String TARGET_CONNECTION = "_target_connection";
	
	protected List<Connection> sourceConnections = new ArrayList<Connection>();
	protected List<Connection> targetConnections = new ArrayList<Connection>();

	public void addSourceConnection(Connection connection) {
		sourceConnections.add(connection);
		firePropertyChange(SOURCE_CONNECTION, null, connection);
	}
	
	public void addTargetConnection(Connection connection) {
		targetConnections.add(connection);
		firePropertyChange(TARGET_CONNECTION, null, connection);
	}
	
	public void removeSourceConnection(Connection connection) {
		sourceConnections.remove(connection);
		firePropertyChange(SOURCE_CONNECTION, connection, null);
	}

	public void removeTargetConnection(Connection connection) {
		targetConnections.remove(connection);
		firePropertyChange(TARGET_CONNECTION, connection, null);
	}

	/**
	 * Returns the live list held by this model, so changing it directly fires no event.
	 */
	public List<Connection> getSourceConnections() {
		return sourceConnections;
	}

	public List<Connection> getTargetConnections() {
		return targetConnections;
	}
}
