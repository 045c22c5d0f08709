package jp.obvodex.ide.test;

import static org.junit.Assert.*;

import java.util.Arrays;

import jp.obvodex.ide.beanflow.model.Flow;
import jp.obvodex.ide.beanflow.model.Step;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

public class SourceTest extends EditorTestCase {

	private IEditorPart sourceEditor() throws Exception {
		return (IEditorPart) call("getEditor", pageCount() - 1);
	}

	@Test
	public void theSourcePageShowsTheXmlWithQuotedValuesColoured() throws Exception {
		open("s.xml", DiagramTest.FLOWS);
		String text = source();
		assertTrue(text.contains("<flow name=\"A\">"));
		StyledText widget = (StyledText) sourceEditor().getAdapter(Control.class);
		int quoted = widget.getText().indexOf("\"A\"");
		assertEquals(new RGB(0, 128, 0), widget.getStyleRangeAtOffset(quoted + 1).foreground.getRGB());
		int tag = widget.getText().indexOf("<flow ");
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
		document.set(text.replace("name=\"A\"", "name=\"Z\""));
		showPage(0);
		assertEquals(Arrays.asList("Z", "B", "Source"), pageTexts());
		assertEquals("Z", ((Flow) flowPart().getModel()).getName());
	}

	@Test
	public void aStepInsertedOnTheDiagramShowsInTheSourceAndCtrlSWritesIt() throws Exception {
		IFile file = file("s.xml", DiagramTest.FLOWS);
		open(file);
		dropOnArrowFrom(((Flow) flowPart().getModel()).getActivities().get(0), Step.class);
		assertEquals("Step2", xpath("/flows/flow[@name='A']/step[1]/@name"));
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("org.eclipse.ui.file.save", null);
		flush();
		assertFalse(editor.isDirty());
		assertTrue(contents(file).contains("<step name=\"Step2\"/>"));
	}
}
