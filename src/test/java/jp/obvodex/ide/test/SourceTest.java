/*
 * Tests the Source page, the editor's last page: its colouring, how text edits rebuild the diagram
 * pages when the page is left, reading a declared encoding, reporting XML that does not parse, and
 * how diagram edits and saves reach the text and the file. Text is changed through the XML
 * editor's document, and pages are switched with showPage so the rebuild runs as it does for a
 * user.
 */
package jp.obvodex.ide.test;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import jp.obvodex.ide.beanflow.model.Flow;
import jp.obvodex.ide.beanflow.model.Resource;
import jp.obvodex.ide.beanflow.model.Step;
import jp.obvodex.ide.xml.util.DocumentUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

public class SourceTest extends EditorTestCase {

	private IEditorPart sourceEditor() throws Exception {
		// The last page's editor, taken to be the XML editor.
		return (IEditorPart) call("getEditor", pageCount() - 1);
	}

	@Test
	public void theSourcePageShowsTheXmlWithQuotedValuesColoured() throws Exception {
		open("s.xml", DiagramTest.FLOWS);
		String text = source();
		assertTrue(text.contains("<flow name=\"A\">"));
		StyledText widget = (StyledText) sourceEditor().getAdapter(Control.class);
		int quoted = widget.getText().indexOf("\"A\"");
		// The character after the opening quote lies inside the quoted value, which is styled
		// green.
		assertEquals(new RGB(0, 128, 0), widget.getStyleRangeAtOffset(quoted + 1).foreground.getRGB());
		int tag = widget.getText().indexOf("<flow ");
		// No style range means default text, which counts as black.
		RGB plain = widget.getStyleRangeAtOffset(tag) == null ? new RGB(0, 0, 0)
				: widget.getStyleRangeAtOffset(tag).foreground.getRGB();
		assertEquals(new RGB(0, 0, 0), plain);
	}

	@Test
	public void renamingAFlowInTheSourceRebuildsTheDiagramPages() throws Exception {
		open("s.xml", DiagramTest.FLOWS);
		String text = source();
		IDocument document = ((org.eclipse.ui.texteditor.ITextEditor) sourceEditor()).getDocumentProvider()
				.getDocument(editor.getEditorInput());
		// Renames A to Z in the text; the rebuild happens only on leaving Source, here for page 0.
		document.set(text.replace("name=\"A\"", "name=\"Z\""));
		showPage(0);
		// One page per flow, then Source, with the renamed flow first.
		assertEquals(Arrays.asList("Z", "B", "Source"), pageTexts());
		assertEquals("Z", ((Flow) flowPart().getModel()).getName());
	}

	@Test
	public void sourceTextIsReadInTheEncodingItDeclaresAndTextThatDoesNotParseIsReported() throws Exception {
		IFile file = file("sjis.xml", "");
		// Written as raw Shift_JIS bytes rather than through file(), which encodes UTF-8.
		file.setContents(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>\n"
				+ "<flows><flow name=\"受注\"><step name=\"読込\"/></flow></flows>\n").getBytes("Shift_JIS")), true, false, null);
		open(file);
		IDocument document = ((ITextEditor) sourceEditor()).getDocumentProvider().getDocument(editor.getEditorInput());
		document.set(source().replace("読込", "書込"));
		showPage(0);
		assertEquals(Arrays.asList("受注", "Source"), pageTexts());
		assertEquals("書込", ((Step) part(m -> m instanceof Step).getModel()).getName());

		String[] shown = { null };
		// Registered before leaving Source, because the parse error dialog opens during the page
		// switch.
		onDialog("ERROR", shell -> {
			shown[0] = labels(shell).toString();
			press(shell, "OK");
		});
		source();
		// Removing the closing tag stops the text from parsing; the pages keep the last flow that
		// parsed.
		document.set(document.get().replace("</flows>", ""));
		showPage(0);
		assertNotNull(shown[0]);
		assertEquals(Arrays.asList("受注", "Source"), pageTexts());
	}

	@Test
	public void aDiagramEditShowsInTheSourceWhoseTextReadsAndWritesBackUnchanged() throws Exception {
		open("s.xml", "<flows>\n  <flow name=\"A\">\n    <resource name=\"db\"/>\n    <step name=\"Step1\">\n"
				+ "      <attribute name=\"Size\"> 10 20 </attribute>\n    </step>\n  </flow>\n</flows>\n");
		runAction(ActionFactory.DELETE.getId(), part(m -> m instanceof Resource));
		String written = source();
		assertEquals("0", xpath("count(//resource)"));
		// A read and write of the written text gives it back unchanged, and so does a second pass.
		// Whitespace inside the property's text is kept.
		String again = DocumentUtil.convert(DocumentUtil.read(stream(written)));
		assertEquals(written, again);
		assertEquals(again, DocumentUtil.convert(DocumentUtil.read(stream(again))));
		assertTrue(again.contains("<attribute name=\"Size\"> 10 20 </attribute>"));
	}

	@Test
	public void sourceTextEditedAfterAnAddedFlowOrASaveReachesTheDiagramAndTheNextSaveKeepsBoth() throws Exception {
		IFile file = file("s.xml", DiagramTest.FLOWS);
		open(file);
		// Adds flow C, giving the pages A, B, C and Source.
		onDialog("新規フロー", shell -> {
			type(shell, 0, "C");
			press(shell, "OK");
		});
		runAction("_add_flow", flowPart());
		IDocument document = ((ITextEditor) sourceEditor()).getDocumentProvider().getDocument(editor.getEditorInput());
		// Renames step S to T in the text, then shows page 1, whose step is read back.
		document.set(document.get().replace("name=\"S\"", "name=\"T\""));
		showPage(1);
		assertEquals("T", ((Step) part(m -> m instanceof Step).getModel()).getName());

		// Saves from a diagram page while the Source text is dirty keep that page's edits.
		page().saveEditor(editor, false);
		source();
		// Back on Source, renames C to D and returns to a diagram page.
		document.set(document.get().replace("name=\"C\"", "name=\"D\""));
		showPage(0);
		assertEquals(Arrays.asList("A", "B", "D", "Source"), pageTexts());
		runAction(ActionFactory.DELETE.getId(), part(m -> m instanceof Resource));
		// This save must contain both the text rename and the diagram delete.
		page().saveEditor(editor, false);
		String saved = contents(file);
		assertTrue(saved.contains("name=\"D\""));
		assertFalse(saved.contains("resource"));
	}
}
