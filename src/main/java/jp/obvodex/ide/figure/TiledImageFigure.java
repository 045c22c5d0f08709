/*
 * Paints a background image repeated over the canvas's visible area, with a logo in the lower
 * right corner. The area is the viewport's client area moved to the current view location, so
 * tiles and logo follow scrolling and stay in view.
 */
package jp.obvodex.ide.figure;

import jp.obvodex.ide.Resources;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Tiled image figure.
 *
 */
public class TiledImageFigure extends ImageFigure{

	private static final int PADDING_LOGO = 8;
	
	private FigureCanvas parentCanvas;
	
	public TiledImageFigure(FigureCanvas parentCanvas, Image image){
		super(image);
		this.parentCanvas = parentCanvas;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// background
		Rectangle imageBounds = this.getImage().getBounds();
		org.eclipse.draw2d.geometry.Rectangle clientArea = this.getValidClientArea();
		// One extra tile covers the remainder: a 250-wide area with 100-wide tiles gives 250 / 100
		// + 1 = 3 columns, at offsets 0, 100 and 200.
		int repeatX = clientArea.width / imageBounds.width + 1;
		int repeatY = clientArea.height / imageBounds.height + 1;
		for (int x = 0; x < repeatX; x++){
			for (int y = 0; y < repeatY; y++){
				graphics.drawImage(this.getImage(), clientArea.x + imageBounds.width * x, clientArea.y + imageBounds.height * y);
			}
		}
		// logo
		Image logoImage = Resources.getImage(Resources.IMAGE_LOGO);
		Rectangle logoImageBounds = logoImage.getBounds();
		// The logo sits PADDING_LOGO pixels in from the right and bottom edges of the visible
		// area.
		graphics.drawImage(logoImage, clientArea.x + clientArea.width - logoImageBounds.width - TiledImageFigure.PADDING_LOGO, clientArea.y + clientArea.height - logoImageBounds.height - TiledImageFigure.PADDING_LOGO);
	}

	
	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		// Preferred size is a set value first, then the layout manager's answer, otherwise the
		// current size, rather than anything taken from the image.
		if (prefSize != null){
			return prefSize;
		}
		if (getLayoutManager() != null){
			Dimension d = getLayoutManager().getPreferredSize(this, wHint, hHint);
			if (d != null){
				return d;
			}
		}
		return getSize();
	}
	
	private org.eclipse.draw2d.geometry.Rectangle getValidClientArea() {
		Viewport viewport = parentCanvas.getViewport();
		org.eclipse.draw2d.geometry.Rectangle result = viewport.getClientArea().getCopy();
		Point point = viewport.getViewLocation();
		result.x = point.x;
		result.y = point.y;
		return result;
	}

}
