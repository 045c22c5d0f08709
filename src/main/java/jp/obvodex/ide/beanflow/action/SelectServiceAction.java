/*
 * Lets the user choose a service through ServiceSelectionDialog for a single selected step or
 * resource and sends the choice as a ServiceRef edit request. run works out which service to
 * preselect from the selection, opens the dialog, and on OK stores the chosen string before
 * calling the inherited run. createRequest then copies that string and the ServiceRef type into
 * the request's extended data.
 */
package jp.obvodex.ide.beanflow.action;

import java.util.List;
import java.util.Map;

import jp.obvodex.ide.action.EditAction;
import jp.obvodex.ide.beanflow.editpart.ResourceEditPart;
import jp.obvodex.ide.beanflow.editpart.StepEditPart;
import jp.obvodex.ide.beanflow.model.ReferenceType;
import jp.obvodex.ide.beanflow.model.Resource;
import jp.obvodex.ide.beanflow.model.Step;
import jp.obvodex.ide.beanflow.model.Target;
import jp.obvodex.ide.service.dialog.ServiceSelectionDialog;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.SelectionDialog;

public class SelectServiceAction extends EditAction {

    private String expression;

    public SelectServiceAction(IWorkbenchPart workbenchPart, String id) {
        super(workbenchPart, id);
    }

    @Override
    public void run() {
        // Reset so that a dialog closed without a choice does not carry an earlier service into
        // the next request.
        expression = null;
        
        List<EditPart> editPartList = getSelectedObjects();
        // The action works only on exactly one selected edit part.
        if (editPartList == null || editPartList.size() != 1) {
            return;
        }
        
        String           input = null;
        EditPart editPart = editPartList.get(0);
        if (editPart instanceof StepEditPart) {
            Step   step   = (Step)editPart.getModel();
            Target target = step.getTarget();
            // A step's target is preselected only when it is already a service reference; a step
            // without a target opens the dialog with nothing preselected.
            if (target != null && target.getReferenceType() == ReferenceType.ServiceRef) {
                input = target.getExpression();
            }
        } else if (editPart instanceof ResourceEditPart) {
            Resource resource = (Resource)editPart.getModel();
            input= resource.getService();
        }
        
        SelectionDialog selectionDialog = new ServiceSelectionDialog(getWorkbenchPart().getSite().getShell(), input);
        if (selectionDialog.open() == Window.OK) {
            Object[] result = selectionDialog.getResult();
            // A result that is not exactly one entry ends the action without running the edit.
            if (result == null || result.length != 1) {
                return;
            }
            expression = (String)result[0];
            super.run();
        }
    }

    @Override
    protected Request createRequest() {
        Request request = super.createRequest();
        Map<Object, Object> data = request.getExtendedData();
        data.put(Actions.DATA_EXPRESSION, expression);
        // The type is always ServiceRef, whichever kind of edit part was selected.
        data.put(Actions.DATA_TYPE, ReferenceType.ServiceRef);
        return request;
    }
}
