/*
 * Lets the user choose a step of the flow by name for a single selected attribute or argument,
 * then runs the edit with that name as a StepRef expression. run gathers step names from the whole
 * activity tree through searchStep, sorts them, preselects the parameter's current step reference,
 * and opens an ExtendedSelectionDialog. On OK, it stores the chosen name and calls the inherited
 * run. createRequest puts that name and the StepRef type into the request's extended data.
 */
package jp.obvodex.ide.beanflow.action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.obvodex.ide.action.EditAction;
import jp.obvodex.ide.beanflow.dialog.ExtendedSelectionDialog;
import jp.obvodex.ide.beanflow.editpart.ArgumentEditPart;
import jp.obvodex.ide.beanflow.editpart.AttributeEditPart;
import jp.obvodex.ide.beanflow.model.Activity;
import jp.obvodex.ide.beanflow.model.ActivityContainer;
import jp.obvodex.ide.beanflow.model.Flow;
import jp.obvodex.ide.beanflow.model.Parameter;
import jp.obvodex.ide.beanflow.model.ReferenceType;
import jp.obvodex.ide.beanflow.model.Step;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.SelectionDialog;

public class SelectStepAction extends EditAction {

    private static final String DIALOG_TITLE = "ステップの選択";
    private static final String DIALOG_MESSAGE = "ステップを選択してください。";

    private Flow flow;
    private String expression;

    public SelectStepAction(IWorkbenchPart workbenchPart, String id, Flow flow) {
        super(workbenchPart, id);
        this.flow = flow;
    }

    @Override
    public void run() {

        // Cleared first so that a cancelled dialog leaves no earlier step name for the request.
        expression = null;

        List<EditPart> editPartList = getSelectedObjects();
        if (editPartList == null || editPartList.size() != 1) {
            return;
        }
        
        String input = null;
        EditPart editPart = editPartList.get(0);
        // A value is preselected only when the parameter is already a step reference; other edit
        // parts still open the dialog, with no preselection.
        if (editPart instanceof AttributeEditPart || editPart instanceof ArgumentEditPart) {
            Parameter param = (Parameter)editPart.getModel();
            if (param.getReferenceType() == ReferenceType.StepRef) {
                input = (String)param.getValue();
            }
        }
        
        List<String> stepNameList = new ArrayList<String>();
        // Steps are gathered from every nesting level, not just the top-level activities of the
        // flow.
        searchStep(stepNameList, flow.getActivities());
        // Sorting puts the names in alphabetical order whatever their depth; for example,
        // top-level "b" and nested "a" are listed as "a", "b".
        Collections.sort(stepNameList);

        SelectionDialog selectionDialog = new ExtendedSelectionDialog(getWorkbenchPart().getSite().getShell(), DIALOG_TITLE, DIALOG_MESSAGE,
                                                                      stepNameList.toArray(new String[stepNameList.size()]), input);
        if (selectionDialog.open() == Window.OK) {
            Object[] result = selectionDialog.getResult();
            if (result == null || result.length != 1) {
                // Exactly one chosen name is needed before the edit runs.
                return;
            }
            expression = (String)result[0];
            super.run();
        }
    }
    
    // Collects step names, descending into nested activity containers
    private void searchStep(List<String> stepNameList, List<Activity> activityList) {
        // Names are added depth first; activities that are neither steps nor containers add
        // nothing, and an empty container ends that branch.
        for (Activity activity : activityList) {
            if (activity instanceof Step) {
                stepNameList.add(((Step)activity).getName());
            } else if (activity instanceof ActivityContainer) {
                searchStep(stepNameList, ((ActivityContainer)activity).getActivities());
            }
        }
    }

    @Override
    protected Request createRequest() {
        Request request = super.createRequest();
        Map<Object, Object> data = request.getExtendedData();
        data.put(Actions.DATA_EXPRESSION, expression);
        // The type is always StepRef, so the expression is handled as a step name.
        data.put(Actions.DATA_TYPE, ReferenceType.StepRef);
        return request;
    }
}
