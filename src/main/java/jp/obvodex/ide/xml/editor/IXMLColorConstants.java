/*
 * RGB values of the XML source editor: quoted strings green, other text black.
 */
package jp.obvodex.ide.xml.editor;

import org.eclipse.swt.graphics.RGB;

public interface IXMLColorConstants {

	RGB STRING = new RGB(0, 128, 0);
	RGB DEFAULT = new RGB(0, 0, 0);

}
