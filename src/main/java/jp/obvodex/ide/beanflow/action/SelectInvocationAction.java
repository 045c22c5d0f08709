/*
 * Lets the user pick a method through InvocationSelectionDialog for the single selected step (or a
 * result inside a step) and passes the choice on as an edit request. run resolves the step's
 * target to the expression given to the dialog and opens it. On OK, createResult turns the chosen
 * IMethod into a MethodExpression, and executeAction hands control to the inherited run.
 * createRequest then copies the invocation type, method expression and indexer into the request's
 * extended data. Subclasses can change the dialog flow or the expression built by overriding run
 * or createMethodExpression.
 */
package jp.obvodex.ide.beanflow.action;

import java.util.List;
import java.util.Map;

import jp.obvodex.ide.action.EditAction;
import jp.obvodex.ide.beanflow.editpart.ResultEditPart;
import jp.obvodex.ide.beanflow.editpart.StepEditPart;
import jp.obvodex.ide.beanflow.model.Flow;
import jp.obvodex.ide.beanflow.model.ReferenceType;
import jp.obvodex.ide.beanflow.model.Step;
import jp.obvodex.ide.beanflow.model.Target;
import jp.obvodex.ide.beanflow.util.BeanFlowUtil;
import jp.obvodex.ide.dialog.InvocationSelectionDialog;
import jp.obvodex.ide.dialog.InvocationSelectionDialog.InvocationType;
import jp.obvodex.ide.util.JdtUtil;
import jp.obvodex.ide.util.WorkbenchUtil;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.SelectionDialog;

public class SelectInvocationAction extends EditAction {

    /**
     * Key under which createRequest stores the indexer expression; it is used next to the shared
     * keys in Actions.
     */
    public static final String DATA_INDEXER = "_data_indexer";
    
    private Flow                            flow;
    protected InvocationType                invocationType;
    /**
     * Built by createMethodExpression and read by createRequest; it stays null unless a method was
     * chosen in the current run.
     */
    protected MethodExpression              methodExpression;
    /**
     * Set only for Property invocations; otherwise it keeps the null set at the start of run.
     */
    private String                          indexerExpression;
    
    public SelectInvocationAction(IWorkbenchPart workbenchPart, 
                                  String         id, 
                                  Flow           flow, 
                                  InvocationType invocationType) {
        
        super(workbenchPart, id);
        this.flow           = flow;
        this.invocationType = invocationType;
    }
    
    @Override
    public void run() {
        // Both values are cleared so that a cancelled or rejected dialog leaves no choice from an
        // earlier run in the next request.
        methodExpression = null;
        indexerExpression = null;
        
        List<EditPart> editPartList = getSelectedObjects();
        // Only a single selected edit part is handled; nothing selected or several parts selected
        // end the action silently.
        if (editPartList == null || editPartList.size() != 1) {
            return;
        }
        EditPart editPart = editPartList.get(0);        
        Target target = null;
        if (editPart instanceof StepEditPart) {
            Step step = (Step)editPart.getModel();
            target = step.getTarget();
        } else if (editPart instanceof ResultEditPart) {
            Step step = (Step)editPart.getParent().getModel();
            target = step.getTarget();
        }
        if (target == null) {
            return;
        }
        ReferenceType referenceType = target.getReferenceType();
        // An Object target is passed to the dialog as it is, while a StepRef target is first
        // looked up in the flow with BeanFlowUtil.searchObjectTarget; any other reference type
        // opens no dialog.
        if (referenceType == ReferenceType.Object) {
            openDialog(target.getExpression());
        } else if (referenceType == ReferenceType.StepRef) {
            openDialog(BeanFlowUtil.searchObjectTarget(flow, target.getExpression()));
        }
    }

    @Override
    protected Request createRequest() {
        Request request = super.createRequest();
        // The extended data is filled from the fields, so they must already hold the user's choice
        // when a request is created.
        Map<Object, Object> data = request.getExtendedData();
        data.put(Actions.DATA_TYPE, invocationType);
        data.put(Actions.DATA_EXPRESSION, methodExpression);
        data.put(DATA_INDEXER, indexerExpression);
        return request;
    }

    private void openDialog(String expression) {
        
        SelectionDialog selectionDialog = new InvocationSelectionDialog(WorkbenchUtil.getShell(), invocationType, expression);        
        if (selectionDialog.open() == Window.OK) {
            Object[] result = selectionDialog.getResult();
            // Anything other than exactly one selected element ends the action without executing
            // it.
            if (result == null || result.length != 1) {
                return;
            }
            // The dialog's result is cast to IMethod, so it must return JDT methods.
            IMethod method = (IMethod)result[0];
            createResult(method);
            // The indexer is read from the dialog only for Property invocations, after
            // createResult has set the method expression.
            if (invocationType == InvocationType.Property) {
                indexerExpression = ((InvocationSelectionDialog)selectionDialog).getIndexerExpression();
            }
            executeAction();
        }
    }

    /**
     * Kept as its own hook so that openDialog and SelectStaticInvocationAction can reach the
     * inherited run after run itself is overridden.
     */
    protected void executeAction() {
        super.run();
    }

    protected void createResult(IMethod method) {
        String   methodName = method.getElementName();
        String[] parameterClassNames = null;
        // A resolved method gives its parameter types as signatures, which Signature.toString
        // turns into readable names; for example, the signature "I" becomes "int".
        if (method.isResolved()) {
            String[] parameterTypeExps = method.getParameterTypes();
            parameterClassNames = new String[parameterTypeExps.length];
            for (int i = 0; i < parameterTypeExps.length; i++) {
                parameterClassNames[i] = Signature.toString(parameterTypeExps[i]);
            }
        } else { 
            // Otherwise the parameter names come from the method's DOM binding as qualified names
            // such as "java.lang.String".
            IMethodBinding methodBinding = (IMethodBinding)JdtUtil.getBinding(method);
            ITypeBinding[] parameterTypeBindings = methodBinding.getParameterTypes();
            parameterClassNames = new String[parameterTypeBindings.length];
            for (int i = 0; i < parameterTypeBindings.length; i++) {
                parameterClassNames[i] = parameterTypeBindings[i].getQualifiedName();
            }
        }
        createMethodExpression(methodName, parameterClassNames);
    }

    /**
     * Override point for the kind of expression built; the base version makes a plain
     * MethodExpression from the name and parameter class names.
     */
    protected void createMethodExpression(String methodName, String[] parameterClassNames) {
        methodExpression = new MethodExpression(methodName, parameterClassNames);
    }
}
