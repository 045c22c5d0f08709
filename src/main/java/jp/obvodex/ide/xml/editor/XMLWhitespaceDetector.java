/*
 * Counts space, tab, line feed and carriage return as whitespace for rule-based scanners.
 */
package jp.obvodex.ide.xml.editor;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

public class XMLWhitespaceDetector implements IWhitespaceDetector {

	public boolean isWhitespace(char c) {
		return (c == ' ' || c == '\t' || c == '\n' || c == '\r');
	}
}
