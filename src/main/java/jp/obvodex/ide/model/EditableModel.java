/*
 * Holds an element's bounds rectangle and fires a BOUNDS property change on every update, passing
 * a copy of the previous rectangle as the old value, or null the first time.
 */
package jp.obvodex.ide.model;

import org.eclipse.draw2d.geometry.Rectangle;

public class EditableModel extends AbstractModel {

	public static final String BOUNDS = "_bounds";
	private Rectangle bounds;

	public EditableModel() {
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		Rectangle oldBounds = null;
		if (this.bounds != null) {
			oldBounds = this.bounds.getCopy();
		}
		this.bounds = bounds;
		firePropertyChange(BOUNDS, oldBounds, bounds);
	}

	/**
	 * Creates an empty rectangle when none exists yet and then resizes it in place; the copy is
	 * taken before the change so listeners can compare old and new.
	 */
	public void setSize(int width,int height) {
		Rectangle oldBounds = null;
		if (bounds != null) {
			oldBounds = bounds.getCopy();
		} else {
			bounds = new Rectangle();
		}
		bounds.setSize(width,height);
		firePropertyChange(BOUNDS, oldBounds, bounds);
	}

	public void setLocation(int x, int y) {
		Rectangle oldBounds = null;
		if (bounds != null) {
			oldBounds = bounds.getCopy();
		} else {
			bounds = new Rectangle();
		}
		bounds.setLocation(x,y);
		firePropertyChange(BOUNDS, oldBounds, bounds);
	}
}
