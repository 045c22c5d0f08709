package jp.obvodex.ide;

import org.eclipse.jdt.core.IJavaProject;

/**
 * The Java project of the flow file opened last, which the type and file searches run against.
 */
public class ProjectHandler {

	private static IJavaProject currentProject;

	public static IJavaProject getCurrentProject() {
		return currentProject;
	}

	public static void setCurrentProject(IJavaProject project) {
		currentProject = project;
	}

}
