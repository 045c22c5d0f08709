package jp.obvodex.ide.beanflow.editor;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.obvodex.ide.ProjectHandler;
import jp.obvodex.ide.beanflow.model.Flow;
import jp.obvodex.ide.beanflow.model.FlowCollection;
import jp.obvodex.ide.util.ErrorHandler;
import jp.obvodex.ide.xml.editor.XMLEditor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.views.properties.PropertySheet;

/**
 * Holds one graphical page per flow followed by a final Source page, so the last index is always
 * the text editor.
 */
public class BeanFlowEditor extends MultiPageEditorPart implements
		IResourceChangeListener {

	public static final String EDITOR_ID;

	private FlowCollection flows;
	private XMLEditor textEditor;
	/**
	 * Stays -1 until the first page change.
	 */
	private int currentPageIndex = -1;
	/**
	 * Guards against re-entry, because setActivePage and page removal or insertion can call
	 * pageChange again.
	 */
	private AtomicBoolean pageChanging = new AtomicBoolean(false);
	private PropertySheet propertySheet;

	static {
		EDITOR_ID = BeanFlowEditor.class.getName();
	}

	public BeanFlowEditor() {
	}

	@Override
	protected void createPages() {

		// Flows are read before any graphical page is built; a read failure is reported and pages
		// are built from whatever flows holds.
		flows = new FlowCollection((FileEditorInput) getEditorInput());
		try {
			flows.read();
		} catch (Exception e) {
			ErrorHandler.handle(this, e);
		}

		for (Flow flow : flows.getFlows()) {
			GraphicalEditor graphicalEditor = createGraphicalEditor(flow);
			addPage(graphicalEditor, flow.getName());
		}

		// テキストエディタの作成
		textEditor = new XMLEditor();
		// Added last so Source always sits at index pageCount - 1.
		addPage(textEditor, "Source");
	}

	@Override
	public void init(IEditorSite site, IEditorInput editorInput)
			throws PartInitException {

		// Registered before super.init and removed again in dispose.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);

		super.init(site, editorInput);
		setPartName(getEditorInput().getName());

		// カレントプロジェクトの決定
		loadProject();
	}

	private void loadProject() {

		IProject project = ((IFileEditorInput) getEditorInput()).getFile().getProject();
		IJavaProject javaProject = JavaCore.create(project);
		ProjectHandler.setCurrentProject(javaProject);

		try {
			javaProject.findElement(new Path(""));
		} catch (JavaModelException e) {
			ErrorHandler.handle(getSite().getShell(), e);
		}
	}

	@Override
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);

		super.dispose();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	@Override
	protected void pageChange(int newPageIndex) {
		// Nested calls made during a change are ignored.
		if (!pageChanging.get()) {
			pageChanging = new AtomicBoolean(true);
			int pageCount = getPageCount();
			// Leaving Source reparses the text into new graphical pages; entering Source
			// regenerates the text from the flows.
			if (currentPageIndex == pageCount - 1)
				synchronizeWithTextEditor();
			else if (newPageIndex == pageCount - 1)
				synchronizeWithGraphicalEditors();

			// Rebuilt pages leave the Source tab selected, and super.pageChange activates the site of
			// the selected tab, so the tab is selected first. This triggers pageChange again, which
			// the flag above turns into a no-op.
			setActivePage(newPageIndex);
			super.pageChange(newPageIndex);
			currentPageIndex = newPageIndex;
			pageChanging = new AtomicBoolean(false);
		}

		// The Source page's text editor sets its Undo and Redo as handlers of the action bars that
		// all pages share. They are kept only while Source is shown; on a diagram page the page's own
		// key handler does its undo and redo. Nested calls, as when pages are removed, get here too.
		boolean source = getActivePage() == getPageCount() - 1;
		IActionBars actionBars = getEditorSite().getActionBars();
		for (String id : new String[] { ActionFactory.UNDO.getId(), ActionFactory.REDO.getId() }) {
			actionBars.setGlobalActionHandler(id, source ? textEditor.getAction(id) : null);
		}
		actionBars.updateActionBars();
	}

	private boolean isDirtyInGraphicalEditors() {
		boolean dirty = false;
		int pageCount = getPageCount();
		// pageCount - 1 leaves out the Source page.
		for (int i = 0; i < pageCount - 1; i++) {
			IEditorPart editor = getEditor(i);
			if (editor.isDirty()) {
				dirty = true;
				break;
			}
		}

		return dirty;
	}

	private void synchronizeWithGraphicalEditors() {
		// グラフィックエディタ同期
		if (isDirtyInGraphicalEditors()) {
			updateTextEditor();
		}
	}

	private void updateTextEditor() {
		IDocumentProvider provider = textEditor.getDocumentProvider();
		IDocument document = provider.getDocument(getEditorInput());
		try {
			// When generation fails, the document keeps its old text.
			document.set(flows.getContentAsString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void synchronizeWithTextEditor() {
		// テキストエディタ同期
		if (textEditor.isDirty()) {
			IDocumentProvider provider = textEditor.getDocumentProvider();
			IDocument document = provider.getDocument(getEditorInput());

			// ソースページ以外のページを削除
			while (getPageCount() > 1) {
				removePage(0);
			}
			{
				// The bytes are in the charset that the text's XML declaration names, which the
				// parser reads them in.
				String text = document.get();
				ByteArrayInputStream bis = new ByteArrayInputStream(text.getBytes(getCharset(text)));
				BufferedInputStream bufferedInputStream = new BufferedInputStream(bis);
				try {
					flows.read(bufferedInputStream);
				} catch (Exception e) {
					// The pages below are rebuilt from what flows still holds.
					ErrorHandler.handle(this, e);
				} finally {
					try {
						if (bufferedInputStream != null) {
							bufferedInputStream.close();
						}
						if (bis != null) {
							bis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			List<Flow> flowList = flows.getFlows();
			// insertPage always inserts at index 0, so inserting in reverse restores the order:
			// flows A, B are inserted as B then A, giving A, B, Source.
			Collections.reverse(flowList);
			for (Flow flow : flowList) {
				GraphicalEditor graphicalEditor = createGraphicalEditor(flow);
				insertPage(graphicalEditor, flow.getName());

				activateGraphicalEditor(graphicalEditor);
			}
			// The rebuild leaves Source shown, so leaving it next parses the text again.
			currentPageIndex = getPageCount() - 1;
		}
	}

	/**
	 * The charset that the XML declaration of the text names, as a save writes the text in; UTF-8
	 * when it names none or none that is known.
	 */
	private Charset getCharset(String text) {
		try {
			IContentDescription description = Platform.getContentTypeManager().getDescriptionFor(
					new StringReader(text), getEditorInput().getName(), new QualifiedName[] { IContentDescription.CHARSET });
			return Charset.forName(description.getCharset());
		} catch (Exception e) {
			return StandardCharsets.UTF_8;
		}
	}

	private void activateGraphicalEditor(GraphicalEditor graphicalEditor) {
		if (propertySheet != null) {
			try {
				propertySheet.partActivated(graphicalEditor);
			} catch(Exception e){
				// 例外は無視する
			}
		}
	}

	private GraphicalEditor createGraphicalEditor(Flow flow) {

		BeanFlowGraphicalEditor graphicalEditor = new BeanFlowGraphicalEditor(this, flow);

		return graphicalEditor;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {

		synchronizeForSave();

		// テキストの保存
		textEditor.doSave(monitor);

		saveGraphicalEditors(monitor);
	}

	private void synchronizeForSave() {
		// The flag stops page removal and insertion during sync from running pageChange.
		pageChanging = new AtomicBoolean(true);

		// Text edits are parsed first, then any dirty graphical changes are written back into the
		// text. Leaving Source has already parsed the text, so it is parsed here only while Source is
		// shown; parsing it again on a diagram page would drop that page's edits.
		if (getActivePage() == getPageCount() - 1)
			synchronizeWithTextEditor();
		synchronizeWithGraphicalEditors();

		pageChanging = new AtomicBoolean(false);
	}

	private void saveGraphicalEditors(IProgressMonitor monitor) {
		// フローの保存
		int pageCount = getPageCount();
		// Only graphical pages are saved here; the caller saves the Source page.
		for (int i = 0; i < pageCount; i++) {
			IEditorPart editorPart = getEditor(i);
			if (editorPart instanceof BeanFlowGraphicalEditor) {
				if (editorPart.isDirty())
					editorPart.doSave(monitor);
			}
		}
	}

	/**
	 * Brings the diagram edits into the text, lets the Source page ask for the new file and write
	 * it, then moves this editor to that file. A cancelled dialog changes nothing.
	 */
	@Override
	public void doSaveAs() {
		synchronizeForSave();

		// A cancelled Save As dialog leaves the status line's monitor cancelled, which would stop
		// the text editor from writing the file this time.
		getEditorSite().getActionBars().getStatusLineManager().getProgressMonitor().setCanceled(false);
		textEditor.doSaveAs();

		IEditorInput input = textEditor.getEditorInput();
		if (!input.equals(getEditorInput())) {
			setInputWithNotify(input);
			setPartName(input.getName());
			saveGraphicalEditors(null);
		}
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// 未実装
	}

	private void addPage(IEditorPart editor, String title) {
		try {
			int index = addPage(editor, getEditorInput());
			setPageText(index, title);
		} catch (PartInitException e) {
			ErrorHandler.handle(this, e);
		}
	}

	private void insertPage(IEditorPart editor, String title) {
		try {
			// Always inserts at the front, ahead of existing pages.
			addPage(0, editor, getEditorInput());
			setPageText(0, title);
		} catch (PartInitException e) {
			ErrorHandler.handle(this, e);
		}
	}

	private void refresh() {
		pageChanging = new AtomicBoolean(true);

		// The changed model is written into the document first, so when that makes the text editor
		// dirty, the rebuild below includes the added or removed flow.
		updateTextEditor();
		synchronizeWithTextEditor();

		pageChanging = new AtomicBoolean(false);
	}

	public void addFlow(String name) {
		flows.addFlow(name);
		refresh();
	}

	public void removeFlow(String name) {
		flows.removeFlow(name);
		refresh();
	}

	public IEditorPart getActiveEditorPart() {
		return getActiveEditor();
	}

}
