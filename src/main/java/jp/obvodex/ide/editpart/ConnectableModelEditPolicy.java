/*
 * Builds the commands that create and move connections between connectable models for the edit
 * part hosting this policy. Creating a connection takes two steps: the start step makes a
 * ConnectCommand holding the host as source and the request's new Connection, and the complete
 * step, run on the target's policy, takes that same command back and adds its host as target.
 * Reconnecting builds a fresh ReconnectCommand that sets only the end being moved. Subclasses can
 * supply other command types by overriding the two factory methods.
 */
package jp.obvodex.ide.editpart;

import jp.obvodex.ide.model.ConnectableModel;
import jp.obvodex.ide.model.Connection;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * Edit policy for connectable model
 * 
 */
public class ConnectableModelEditPolicy extends GraphicalNodeEditPolicy {

	@Override
	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		ConnectCommand command = this.createConnectCommand();
		command.setSource((ConnectableModel)getHost().getModel());
		command.setConnection((Connection)request.getNewObject());
		// Stored on the request so the complete step can finish this same command instead of
		// starting a new one.
		request.setStartCommand(command);
		return command;
	}

	@Override
	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		ConnectCommand command = (ConnectCommand)request.getStartCommand();
		command.setTarget((ConnectableModel)getHost().getModel());
		return command;
	}

	@Override
	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		ReconnectCommand command = this.createReconnectCommand();
		command.setConnection((Connection) request.getConnectionEditPart().getModel());
		// Only the source is set, so ReconnectCommand takes its source branch.
		command.setSource((ConnectableModel) getHost().getModel());
		return command;
	}

	@Override
	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		ReconnectCommand command = this.createReconnectCommand();
		command.setConnection((Connection) request.getConnectionEditPart().getModel());
		command.setTarget((ConnectableModel) getHost().getModel());
		return command;
	}
	
	/**
	 * Create connect command
	 * 
	 * @return connect command
	 */
	protected ConnectCommand createConnectCommand(){
		return new ConnectCommand();
	}
	
	/**
	 * Create reconnect command
	 * 
	 * @return reconnect command
	 */
	protected ReconnectCommand createReconnectCommand(){
		return new ReconnectCommand();
	}

}
