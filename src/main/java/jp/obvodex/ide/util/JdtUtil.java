/*
 * Resolves the compiler binding of a Java model member by parsing its source, or its class file
 * when it has no compilation unit, and asking the parser for bindings of that one element.
 */
package jp.obvodex.ide.util;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.IBinding;

public class JdtUtil {
	public static IBinding getBinding(IMember member) {
		ASTParser parser = ASTParser.newParser(AST.JLS3);

		ICompilationUnit compilationUnit = member.getCompilationUnit();
		if (compilationUnit != null) {
			parser.setSource(compilationUnit);
		}
		else {
			parser.setSource(member.getClassFile());
		}
		parser.setKind(ASTParser.K_COMPILATION_UNIT);

		NullProgressMonitor monitor = new NullProgressMonitor();
		IBinding[] targetBindings = parser.createBindings(
				new IJavaElement[] {member}, monitor);

		// createBindings returns one entry per requested element, so index 0 is the member's
		// binding; null is returned when nothing comes back.
		return (targetBindings == null || targetBindings.length <= 0) ? null : targetBindings[0];
	}
}
