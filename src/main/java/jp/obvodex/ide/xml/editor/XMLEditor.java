/*
 * Text editor for XML source whose configuration builds one presentation reconciler. A single
 * damager-repairer runs XMLTagScanner over the default content type, and text the scanner does not
 * match gets the default colour. The ColorManager lives as long as the editor and is disposed with
 * it.
 */
package jp.obvodex.ide.xml.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * Text editor of the XML source, colouring quoted values through XMLTagScanner.
 */
public class XMLEditor extends TextEditor {

	private ColorManager colorManager;

	public XMLEditor() {
		colorManager = new ColorManager();
		setSourceViewerConfiguration(new XMLConfiguration());
	}

	@Override
	public void dispose() {
		// Colours are freed before the superclass tears the rest down; the reconciler's tokens
		// hold these Colors, so none may be drawn with after this.
		colorManager.dispose();
		super.dispose();
	}

	/**
	 * An inner class, so the scanner shares the editor's ColorManager; colours are made only when
	 * the viewer asks for the reconciler.
	 */
	private class XMLConfiguration extends SourceViewerConfiguration {

		@Override
		public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
			XMLTagScanner scanner = new XMLTagScanner(colorManager);
			scanner.setDefaultReturnToken(new Token(new TextAttribute(
					colorManager.getColor(IXMLColorConstants.DEFAULT))));

			PresentationReconciler reconciler = new PresentationReconciler();
			// One DefaultDamagerRepairer serves as both damager and repairer, so the region
			// rescanned after an edit is the one recoloured.
			DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
			reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
			reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
			return reconciler;
		}
	}
}
