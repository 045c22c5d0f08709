/*
 * Lets the user choose one of the flow's resources by name for a single selected attribute or
 * argument, then runs the edit with that name as a ResourceRef expression. run builds a sorted
 * name list from flow.getResources(), preselects the parameter's current value if it already
 * refers to a resource, and opens a SimpleSelectionDialog. On OK, it stores the chosen name and
 * calls the inherited run. createRequest puts that name and the ResourceRef type into the
 * request's extended data.
 */
package jp.obvodex.ide.beanflow.action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.obvodex.ide.action.EditAction;
import jp.obvodex.ide.beanflow.editpart.ArgumentEditPart;
import jp.obvodex.ide.beanflow.editpart.AttributeEditPart;
import jp.obvodex.ide.beanflow.model.Flow;
import jp.obvodex.ide.beanflow.model.Parameter;
import jp.obvodex.ide.beanflow.model.ReferenceType;
import jp.obvodex.ide.beanflow.model.Resource;
import jp.obvodex.ide.dialog.SimpleSelectionDialog;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.SelectionDialog;

public class SelectResourceAction extends EditAction {

    private static final String DIALOG_TITLE = "リソースの選択";
    private static final String DIALOG_MESSAGE = "リソースを選択してください。";

    private Flow flow;
    private String expression;

    public SelectResourceAction(IWorkbenchPart workbenchPart, String id, Flow flow) {
        super(workbenchPart, id);
        this.flow = flow;
    }

    @Override
    public void run() {

        // Cleared first so that a cancelled dialog cannot leave an earlier name for the request.
        expression = null;

        List<EditPart> editPartList = getSelectedObjects();
        if (editPartList == null || editPartList.size() != 1) {
            return;
        }
        
        String input = null;
        EditPart editPart = editPartList.get(0);
        // The current value is preselected only when the parameter already refers to a resource;
        // any other selected part or reference type opens the dialog with nothing preselected.
        if (editPart instanceof AttributeEditPart || editPart instanceof ArgumentEditPart) {
            Parameter param = (Parameter)editPart.getModel();
            if (param.getReferenceType() == ReferenceType.ResourceRef) {
                input = (String)param.getValue();
            }
        }
        
        // Names are sorted so the dialog lists them alphabetically, for example "db", "log",
        // "mail", whatever order the flow keeps them in.
        List<String> resourceNameList = new ArrayList<String>();
        for (Resource resource : flow.getResources()) {
            resourceNameList.add(resource.getName());
        }
        Collections.sort(resourceNameList);

        SelectionDialog selectionDialog = new SimpleSelectionDialog(getWorkbenchPart().getSite().getShell(), DIALOG_TITLE, DIALOG_MESSAGE,
                                                                    resourceNameList.toArray(new String[resourceNameList.size()]), input);
        if (selectionDialog.open() == Window.OK) {
            Object[] result = selectionDialog.getResult();
            // Only a single chosen name is accepted; anything else ends the action without an
            // edit.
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
        // The reference type is fixed, so the receiver always treats the expression as a resource
        // name.
        data.put(Actions.DATA_TYPE, ReferenceType.ResourceRef);
        return request;
    }
}
