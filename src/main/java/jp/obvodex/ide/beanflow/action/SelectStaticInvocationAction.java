/*
 * Picks a static method through StaticInvocationSelectionDialog, which needs no selected edit part
 * or flow, and builds a StaticMethodExpression. run first records the declaring type's fully
 * qualified name. It then reuses the inherited createResult, whose call to the overridden
 * createMethodExpression adds that type name, and finally calls executeAction.
 */
package jp.obvodex.ide.beanflow.action;

import jp.obvodex.ide.dialog.InvocationSelectionDialog;
import jp.obvodex.ide.dialog.StaticInvocationSelectionDialog;
import jp.obvodex.ide.util.WorkbenchUtil;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.SelectionDialog;

public class SelectStaticInvocationAction extends SelectInvocationAction {

    /**
     * Declaring type of the chosen method; it must be set before createResult runs, because
     * createMethodExpression reads it.
     */
    private String typeExpression;
    
    public SelectStaticInvocationAction(IWorkbenchPart workbenchPart, String id) {
        // No flow is passed; this run never uses it, since it opens its dialog without looking up
        // a target.
        super(workbenchPart, id, null, InvocationSelectionDialog.InvocationType.StaticMethod);
    }
    
    @Override
    public void run() {
        typeExpression = null;
        // Cleared so that a cancelled dialog leaves no earlier choice for the request.
        methodExpression = null;

        SelectionDialog selectionDialog = new StaticInvocationSelectionDialog(WorkbenchUtil.getShell());
        if (selectionDialog.open() == Window.OK) {
            Object[] result = selectionDialog.getResult();
            if (result == null || result.length != 1) {
                return;
            }
            IMethod method = (IMethod)result[0];
            // Set before createResult, so the expression built below gets this method's type
            // rather than null or an earlier one.
            typeExpression = method.getDeclaringType().getFullyQualifiedName();
            createResult(method);
            executeAction();
        }
    }


    @Override
    protected void createMethodExpression(String methodName, String[] parameterTypeNames) {
        // Replaces the base class's plain expression so the request also carries the declaring
        // type.
        methodExpression = new StaticMethodExpression(typeExpression, methodName, parameterTypeNames);
    }
}
