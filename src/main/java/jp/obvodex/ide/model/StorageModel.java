/*
 * Loads and saves the XML DOM document behind an editor's workspace file, resolving that file to
 * its local filesystem path for both reading and writing. read must run before write or
 * getContentAsString, since both use the document it sets. Subclasses reach the document through
 * the protected field and can attach error markers to the file.
 */
package jp.obvodex.ide.model;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import jp.obvodex.ide.xml.util.DocumentUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Document;

@SuppressWarnings("restriction")
public class StorageModel {

	private IFile file;
	protected Document document;
	
	public StorageModel(FileEditorInput editorInput) {
		file = editorInput.getFile();
	}

	public void read() throws Exception {
		InputStream inputStream = new FileInputStream(getFilePath(file));
		read(inputStream);
	}

	public void read(InputStream inputStream) throws Exception {
		document = DocumentUtil.read(inputStream);
	}

	public void write() throws Exception {
		OutputStream outputStream = new FileOutputStream(getFilePath(file));
		DocumentUtil.write(outputStream,document);
	}
	
	public String getContentAsString() throws Exception {
		return DocumentUtil.convert(document);
	}
	
	/**
	 * Adds a problem marker with error severity and the given text to the file, so it appears in
	 * the Problems view.
	 */
	protected void createErrorMarker(String message) throws CoreException {
		IMarker m = file.createMarker(IMarker.PROBLEM);
	    m.setAttribute(IMarker.MESSAGE, message);
	    m.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
	}

	private String getFilePath(IFile file) {
		return file.getLocation().toOSString();
	}

}
