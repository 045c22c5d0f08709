/*
 * Draws a model Connection as a gray antialiased polyline with an arrow decoration at the target
 * end, and lets it be deleted and have its endpoints dragged. Deleting goes through an inner
 * policy that wraps the model in a command which detaches both ends on execute and attaches them
 * again on undo.
 */
package jp.obvodex.ide.editpart;

import jp.obvodex.ide.model.Connection;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.PolylineDecoration;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.swt.SWT;

/**
 * Edit part for connection
 * 
 */
public class ConnectionEditPart extends AbstractConnectionEditPart{

	@Override
	protected IFigure createFigure() {
		// The decoration is a separate figure, so both anonymous subclasses set antialiasing and
		// gray before the inherited painting to keep line and arrowhead in one style.
		PolylineConnection connection = new PolylineConnection(){
			public void paintFigure(Graphics graphics) {
				graphics.setAntialias(SWT.ON);
				graphics.setForegroundColor(ColorConstants.gray);
				super.paintFigure(graphics);
			}
		};
		PolylineDecoration decoration = new PolylineDecoration(){
			public void paintFigure(Graphics graphics){
				graphics.setAntialias(SWT.ON);
				graphics.setForegroundColor(ColorConstants.gray);
				super.paintFigure(graphics);
			}
		};
		connection.setTargetDecoration(decoration);
		return connection;
	}

	@Override
	protected void createEditPolicies() {
		this.installEditPolicy(EditPolicy.CONNECTION_ROLE, new ConnectionEditPolicy());
		// The endpoint policy gives the selected connection handles at its ends for dragging them
		// elsewhere.
		this.installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionEndpointEditPolicy());
	}
	
	private class ConnectionEditPolicy extends org.eclipse.gef.editpolicies.ConnectionEditPolicy{

		@Override
		protected Command getDeleteCommand(GroupRequest request) {
			Connection connection = (Connection) getHost().getModel();
			return new DeleteCommand(connection);
		}
		
	}
	
	/**
	 * Delete command
	 */
	private class DeleteCommand extends Command{
		private Connection connection;
		public DeleteCommand(Connection connection){
			this.connection = connection;
		}
		public void execute(){
			connection.detachSource();
			connection.detachTarget();
		}
		/**
		 * attachSource and attachTarget take no arguments, so the ends restored are whatever the
		 * Connection itself still holds.
		 */
		public void undo(){
			connection.attachSource();
			connection.attachTarget();
		}
	}

}
