package jp.obvodex.ide.editpart;

import jp.obvodex.ide.model.ConnectableModel;
import jp.obvodex.ide.model.Connection;

import org.eclipse.gef.commands.Command;

/**
 * Command for connect model
 * 
 */
public class ConnectCommand extends Command{

	protected ConnectableModel source;
	
	protected ConnectableModel target;
	
	protected Connection connection;
	
	/**
	 * setter for connection
	 * 
	 * @param connection connection for set
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}
	
	/**
	 * setter for source
	 * 
	 * @param source source model
	 */
	public void setSource(ConnectableModel source) {
		this.source = source;
	}
	
	/**
	 * setter for target
	 * 
	 * @param target target model
	 */
	public void setTarget(ConnectableModel target){
		this.target = target;
	}
	
	@Override
	public boolean canExecute(){
		// The command can run only once source, target and connection are all set; the target
		// arrives later, when the connection is completed on a second node.
		if (source == null || target == null || connection == null){
			return false;
		}
		return true;
	}
	
	@Override
	public void execute(){
		connection.setSource(source);
		connection.setTarget(target);
	}
	
	@Override
	public void undo(){
		// Undo detaches both ends again rather than restoring any earlier ends.
		connection.detachSource();
		connection.detachTarget();
	}
	
}
