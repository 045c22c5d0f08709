/*
 * Moves one end of an existing connection to another model.
 */
package jp.obvodex.ide.editpart;

import jp.obvodex.ide.model.ConnectableModel;
import jp.obvodex.ide.model.Connection;

import org.eclipse.gef.commands.Command;

/**
 * Command for reconnect model
 * 
 */
public class ReconnectCommand extends Command{

	protected ConnectableModel source;
	
	protected ConnectableModel target;
	
	protected Connection connection;

	public void setConnection(Connection connection) {
		this.connection = connection;
	}
	
	public void setSource(ConnectableModel source) {
		this.source = source;
	}
	
	public void setTarget(ConnectableModel target) {
		this.target = target;
	}
	
	public void execute(){
		// The source is checked first, so it wins if both ends are set; with neither set, execute
		// does nothing.
		if (source != null){
			connection.detachSource();
			connection.setSource(source);
		} else if (target != null){
			connection.detachTarget();
			connection.setTarget(target);
		}
	}
	
}
