/*
 * Rounded rectangle that draws its text label centred in its bounds, measured with the figure's
 * current font.
 */
package jp.obvodex.ide.figure;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.TextUtilities;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Rectangle with round corner (labeled)
 * 
 */
public class LabeledRoundedRectangle extends RoundedRectangle {

	protected String label;

	public LabeledRoundedRectangle(String label) {
		this.label = label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	protected void drawContents(Graphics graphics) {
		Dimension labelDimension = TextUtilities.INSTANCE.getStringExtents(label, getFont());
    	Rectangle bounds = this.getBounds();
    	Point point = new Point();
    	// Half the text extent is taken from the centre: a 100x40 box at (0,0) with a 30x10 label
    	// draws it at (35,15); integer division drops odd halves.
    	point.x = bounds.x + bounds.width / 2 - labelDimension.width / 2;
    	point.y = bounds.y + bounds.height / 2 - labelDimension.height / 2;
    	graphics.fillText(label, point);
	}
	
	
	
}
