/*
 * Template for building a result from the XML files of the current Java project. search() takes
 * the project's non-Java resources and walks folders recursively. Each file with the xml extension
 * is parsed through DocumentUtil, and its root element goes to the subclass's searchDocument.
 * getResult() then supplies the return value, and a subclass may override isCreatedResult to stop
 * the walk early.
 */
package jp.obvodex.ide.util;

import jp.obvodex.ide.ProjectHandler;
import jp.obvodex.ide.xml.util.DocumentUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

abstract public class ProjectElementsManager<Result> {
	private static final String DEFINITION_FILE_EXTENSION = "xml";

	public Result search() throws CoreException {
		IJavaProject javaProject = ProjectHandler.getCurrentProject();

		IResource[] resources = (IResource[])javaProject.getNonJavaResources();
		search(resources);

		return getResult();
	}

	private void search(IResource[] resources) throws CoreException {
		for (IResource resource : resources) {
			// Checked before every resource, in nested folders too, so a true value ends the
			// current loop and each enclosing one in turn.
			if (isCreatedResult()) {
				break;
			}

			if (resource instanceof IFile) {
				IFile file = (IFile)resource;
				String fileExtension = file.getFileExtension();
				// The comparison is case-sensitive, so a file ending in .XML is not read.
				if (DEFINITION_FILE_EXTENSION.equals(fileExtension)) {
					Document document = null;
					try {
						document = DocumentUtil.read(file.getContents());
					}
					catch (Exception e) {
						// A file that cannot be read or parsed is reported on stderr and skipped,
						// and the walk goes on.
						e.printStackTrace();
					}

					if (document != null) {
						Element rootElement = document.getDocumentElement();
						if (rootElement != null) {
							searchDocument(rootElement);
						}
					}
				}
			}
			else if (resource instanceof IFolder) {
				IFolder folder = (IFolder)resource;
				// members(false) leaves out phantom resources; each subfolder is searched by the
				// same rules.
				IResource[] innerResources = folder.members(false);
				search(innerResources);
			}
		}
	}

	protected abstract void searchDocument(Element rootElement);

	protected boolean isCreatedResult() {
		return false;
	}

	protected abstract Result getResult();
}
