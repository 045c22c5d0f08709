/*
 * Supplies GEF with a node's connections and anchors. The incoming and outgoing connection lists
 * come straight from the ConnectableModel behind the part. Every anchor, whatever the connection
 * or request, is a ChopboxAnchor on the part's figure, so lines meet the figure's bounding box on
 * their way to its centre.
 */
package jp.obvodex.ide.editpart;

import java.util.List;

import jp.obvodex.ide.model.ConnectableModel;
import jp.obvodex.ide.model.Connection;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;

/**
 * Edit part of a node: its connections are the model's, anchored on its figure.
 */
public abstract class ConnectableModelEditPart extends EditableModelEditPart implements NodeEditPart {

	@Override
	protected List<Connection> getModelSourceConnections() {
		// The model must be a ConnectableModel or the cast throws ClassCastException; GEF makes
		// one connection edit part for each element of the returned list.
		return ((ConnectableModel) getModel()).getSourceConnections();
	}

	@Override
	protected List<Connection> getModelTargetConnections() {
		return ((ConnectableModel) getModel()).getTargetConnections();
	}

	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		// A new anchor is made on each call, and the request overloads give the same kind, so a
		// line being drawn already ends at the figure's edge.
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}

}
