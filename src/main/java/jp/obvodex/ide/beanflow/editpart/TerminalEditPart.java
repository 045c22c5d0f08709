/*
 * Serves as the edit part for the terminal nodes that start and end a flow. Both kinds are drawn
 * as 20x20 gray circles without an outline, and the end terminal also gets a white inner ring.
 * Model events refresh the bounds or connections. Only the graphical node policy is installed, so
 * terminals can be connected but have no component policy.
 */
package jp.obvodex.ide.beanflow.editpart;

import java.beans.PropertyChangeEvent;

import jp.obvodex.ide.beanflow.model.Terminal;
import jp.obvodex.ide.editpart.ConnectableModelEditPart;
import jp.obvodex.ide.editpart.ConnectableModelEditPolicy;
import jp.obvodex.ide.model.ConnectableModel;
import jp.obvodex.ide.model.EditableModel;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class TerminalEditPart extends ConnectableModelEditPart {
	private static final int DEFAULT_WIDTH = 20;
	private static final int DEFAULT_HEIGHT = 20;

	@Override
	protected IFigure createFigure() {
		Terminal terminal = (Terminal) getModel();
		
		Shape figure = null;
		if(terminal.isBegin()) {
			figure = new Ellipse() {
				@Override
				protected void fillShape(Graphics graphics) {
					// The previous antialias setting is saved and restored so that later painting
					// with the same Graphics is not affected.
					int oldAntialias = graphics.getAntialias();
					graphics.setAntialias(SWT.ON);
					super.fillShape(graphics);
					graphics.setAntialias(oldAntialias);
				}
			};
		} else {
			figure = new Ellipse() {
				private static final int INNER_SIZE = 12;
				@Override
				protected void fillShape(Graphics graphics) {
					int oldAntialias = graphics.getAntialias();
					graphics.setAntialias(SWT.ON);
					super.fillShape(graphics);
					// The foreground colour and line width are restored afterwards for the same
					// reason as the antialias setting.
					Color oldColor = graphics.getForegroundColor();
					int oldLineWidth = graphics.getLineWidth();
					graphics.setForegroundColor(ColorConstants.white);
					graphics.setLineWidth(4);
					// The ring is centred in the bounds. For 20x20 bounds at (0,0), x = 0 + 10 − 6
					// = 4, so the 12x12 oval spans 4 to 16 with a 4-pixel white stroke.
					graphics.drawOval(new Rectangle(bounds.x + bounds.width / 2 - INNER_SIZE / 2, bounds.y + bounds.height / 2 - INNER_SIZE / 2, INNER_SIZE, INNER_SIZE)); 
					graphics.setLineWidth(oldLineWidth);
					graphics.setForegroundColor(oldColor);
					graphics.setAntialias(oldAntialias);
				}
			};
		}
		figure.setOutline(false);
		figure.setBackgroundColor(ColorConstants.gray);
		// Only the size is set here; the location is left for the bounds refresh to apply.
		figure.getBounds().setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		
		return figure;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if (prop.equals(EditableModel.BOUNDS)) {
			refreshBounds();
		} else if(prop.equals(ConnectableModel.SOURCE_CONNECTION)) {
			refreshSourceConnections();
		} else if(prop.equals(ConnectableModel.TARGET_CONNECTION)) {
			refreshTargetConnections();
		}
	}
	
	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE,
				new ConnectableModelEditPolicy());
	}
}
