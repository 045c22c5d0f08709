/*
 * Stand-in for the Draw2d class org.eclipse.draw2d.TextUtilities, which GEF/Draw2d 3.2.100 (the
 * only GEF on Maven Central) lacks. It holds only what figure/LabeledRoundedRectangle calls and
 * measures with Draw2d 3.2's own FigureUtilities.
 */
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Font;

public class TextUtilities {

	public static final TextUtilities INSTANCE = new TextUtilities();

	public Dimension getStringExtents(String s, Font f) {
		return new Dimension(FigureUtilities.getStringExtents(s, f));
	}

}
