package jp.obvodex.ide.editpart;

import java.beans.PropertyChangeListener;

import jp.obvodex.ide.model.AbstractModel;

import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * Graphical edit part that listens to its model's property changes while it is active.
 */
public abstract class AbstractEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener {

	@Override
	public void activate() {
		super.activate();
		((AbstractModel) getModel()).addPropertyChangeListener(this);
	}

	@Override
	public void deactivate() {
		((AbstractModel) getModel()).removePropertyChangeListener(this);
		super.deactivate();
	}

}
