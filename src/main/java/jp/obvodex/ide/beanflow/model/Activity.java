/*
 * Adds a fixed-size switch to a connectable model: while it is on, size changes are dropped and a
 * new bounds rectangle only moves the activity.
 */
package jp.obvodex.ide.beanflow.model;

import jp.obvodex.ide.model.ConnectableModel;

import org.eclipse.draw2d.geometry.Rectangle;

public class Activity extends ConnectableModel {

	protected boolean fixedSize = false;

	public boolean isFixedSize() {
		return fixedSize;
	}

	public void setFixedSize(boolean fixedSize) {
		this.fixedSize = fixedSize;
	}

	@Override
	public void setBounds(Rectangle bounds) {
		if (!fixedSize) {
			super.setBounds(bounds);

		} else {
			// Only x and y are taken: bounds (10, 20, 300, 50) moves the activity to (10, 20) and
			// keeps its current size.
			setLocation(bounds.x, bounds.y);
		}
	}

	@Override
	public void setSize(int width, int height) {
		if (!fixedSize) {
			super.setSize(width, height);
		}
	}

}
