/*
 * Lists the public, non-abstract methods of a class in the current project and of its superclasses
 * below Object, filtered into setter-like properties, instance methods or static methods. The
 * three public finders share one recursive collector. It fills a map keyed by name plus parameter
 * signatures and visits a class before its superclass, so a subclass's declaration shadows an
 * inherited one with the same key. Lookup errors are printed, and whatever was collected so far is
 * returned.
 */
package jp.obvodex.ide.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jp.obvodex.ide.ProjectHandler;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

public class TypeUtil {
	/**
	 * Chooses which filter the recursive collector applies; every level of the hierarchy uses the
	 * same one.
	 */
	private enum MethodCategory {
		Property,
		Method,
		StaticMethod
	}

	private static final String ROOT_TYPE_FQN = Object.class.getName();

	public static final String SETTER_PREFIX = "set";
	private static final char PARAMETER_BEGIN = '(';
	private static final char PARAMETER_END = ')';

	public static final String JDT_TYPE_INT = "I";
	public static final String JDT_TYPE_STRING = "QString;";

	public static IMethod[] findProperties(String typeFqn) {
		return findMethods(typeFqn, MethodCategory.Property);
	}

	public static IMethod[] findMethods(String typeFqn) {
		return findMethods(typeFqn, MethodCategory.Method);
	}

	public static IMethod[] findStaticMethods(String typeFqn) {
		return findMethods(typeFqn, MethodCategory.StaticMethod);
	}

	private static IMethod[] findMethods(String typeFqn, MethodCategory category) {
		Map<String,IMethod> result = new HashMap<String,IMethod>();

		IJavaProject javaProject = ProjectHandler.getCurrentProject();

		try {
			findMethods(result, javaProject, typeFqn, category);
		}
		catch (JavaModelException e) {
			e.printStackTrace();
		}

		Collection<IMethod> collection = result.values();
		// The map's values come back in no particular order.
		return collection.toArray(new IMethod[collection.size()]);
	}

	private static void findMethods(Map<String,IMethod> result,
			IJavaProject javaProject, String typeFqn, MethodCategory category)
			throws JavaModelException {
		IType type = javaProject.findType(typeFqn);
		// Nothing is collected for an unknown name or for a type that is not a class, such as an
		// interface, and the climb stops there.
		if (type == null || !type.isClass()) {
			return;
		}

		for (IMethod method : type.getMethods()) {
			int flags = method.getFlags();
			if (!Flags.isPublic(flags)
					|| Flags.isAbstract(flags)) {
				continue;
			}

			StringBuilder sb = new StringBuilder();
			sb.append(method.getElementName());
			sb.append(PARAMETER_BEGIN);
			sb.append(Arrays.toString(method.getParameterTypes()));
			sb.append(PARAMETER_END);
			// The key is the name plus parameter signatures, e.g. setName([QString;]), so
			// overloads stay apart while an override and its superclass version share one key.
			String methodName = sb.toString();

			if (result.containsKey(methodName)) {
				// 既に子クラスで同名のメソッドが定義されていれば無視
				continue;
			}

			// The key begins with the method name, so the prefix test accepts any name starting
			// with set, settle included.
			if (category == MethodCategory.Property) {
				// 引数1個のsetter、または第1引数がintかStringで引数2個のsetterのみを対象とする
				if (methodName.startsWith(SETTER_PREFIX)) {
					String[] parameterTypes = method.getParameterTypes();
					int parameterSize = parameterTypes.length;
					if (parameterSize == 1 ||
							(parameterSize == 2
								&& (parameterTypes[0].equals(JDT_TYPE_INT)
										|| parameterTypes[0].equals(JDT_TYPE_STRING)))) {
						result.put(methodName, method);
					}
				}
			}
			else if (category == MethodCategory.Method) {
				// static以外
				if (!Flags.isStatic(flags)) {
					result.put(methodName, method);
				}
			}
			else if (category == MethodCategory.StaticMethod) {
				// static
				if (Flags.isStatic(flags)) {
					result.put(methodName, method);
				}
			}
		}

		String superClassFqn = type.getSuperclassName();
		// A source type gives the name as written, which is resolved against its package and
		// imports; a binary type gives it qualified already, and resolves to null.
		String[][] resolved = superClassFqn != null ? type.resolveType(superClassFqn) : null;
		if (resolved != null) {
			superClassFqn = Signature.toQualifiedName(resolved[0]);
		}
		// The walk ends at java.lang.Object or at a type with no superclass name, so Object's own
		// methods are never collected.
		if (superClassFqn != null && !superClassFqn.equals(ROOT_TYPE_FQN)) {
			findMethods(result, javaProject, superClassFqn, category);
		}
	}
}
