/*
 * Shape with 8x8 rounded corners, a half-transparent fill and a gray antialiased outline, after
 * which drawContents lets subclasses paint on top. Each step saves and restores the Graphics
 * settings it changes.
 */
package jp.obvodex.ide.figure;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * Rectangle with round corner
 * 
 */
public class RoundedRectangle extends Shape {

	private Dimension corner = new Dimension(8, 8);
	
    @Override
    public void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);
        this.drawContents(graphics);
    }

	@Override
	protected void fillShape(Graphics graphics) {
		Rectangle bounds = getBounds();
		int alpha = graphics.getAlpha();
		// 128 is half opacity; the earlier alpha is put back so later drawing on this Graphics is
		// not faded.
		graphics.setAlpha(128);
		graphics.fillRoundRectangle(bounds, corner.width, corner.height);
		graphics.setAlpha(alpha);
	}

	@Override
	protected void outlineShape(Graphics graphics) {
		// Antialias and foreground colour are saved here and restored after drawing for the same
		// reason.
		int antialias = graphics.getAntialias();
		graphics.setAntialias(SWT.ON);
		Color color = graphics.getForegroundColor();
		graphics.setForegroundColor(ColorConstants.gray);
		Rectangle bounds = getBounds();
		// SINGLETON is a shared static rectangle, so it is overwritten here and must not be kept.
		Rectangle outlineBounds = Rectangle.SINGLETON;
		// The outline is inset by half the line width so the stroke stays inside the bounds; with
		// width 1, lineWidth / 2 is 0 and only the size shrinks by 1.
		outlineBounds.x = bounds.x + lineWidth / 2;
		outlineBounds.y = bounds.y + lineWidth / 2;
		outlineBounds.width = bounds.width - lineWidth;
		outlineBounds.height = bounds.height - lineWidth;
		graphics.drawRoundRectangle(outlineBounds, corner.width, corner.height);
		graphics.setForegroundColor(color);
		graphics.setAntialias(antialias);
	}

    /**
     * Draw contents
     * 
     * @param graphics graphics context
     */
    protected void drawContents(Graphics graphics){
    }
	
}
