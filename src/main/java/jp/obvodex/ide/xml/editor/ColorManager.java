/*
 * Caches SWT colours by RGB, so one Color per value is made on the current display, and frees them
 * all in dispose.
 */
package jp.obvodex.ide.xml.editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Creates each colour once and disposes them all with the editor.
 */
public class ColorManager {

	private Map<RGB, Color> colorTable = new HashMap<RGB, Color>();

	/**
	 * Must run on the UI thread, since Display.getCurrent() is null elsewhere; callers share the
	 * returned Color and must not dispose it.
	 */
	public Color getColor(RGB rgb) {
		Color color = colorTable.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			colorTable.put(rgb, color);
		}
		return color;
	}

	public void dispose() {
		for (Color color : colorTable.values()) {
			color.dispose();
		}
	}
}
