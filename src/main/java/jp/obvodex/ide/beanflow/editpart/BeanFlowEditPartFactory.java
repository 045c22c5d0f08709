/*
 * Maps each BeanFlow model object to a new GEF edit part by testing its runtime type in a fixed
 * order, then binds the model to that part. GEF asks the factory for each child and connection
 * model that a part reports, so every model type shown in the editor needs a branch here.
 */
package jp.obvodex.ide.beanflow.editpart;

import jp.obvodex.ide.beanflow.model.Argument;
import jp.obvodex.ide.beanflow.model.Attribute;
import jp.obvodex.ide.beanflow.model.Flow;
import jp.obvodex.ide.beanflow.model.FlowInvocation;
import jp.obvodex.ide.beanflow.model.Invocation;
import jp.obvodex.ide.beanflow.model.Junction;
import jp.obvodex.ide.beanflow.model.Loop;
import jp.obvodex.ide.beanflow.model.Resource;
import jp.obvodex.ide.beanflow.model.Result;
import jp.obvodex.ide.beanflow.model.Step;
import jp.obvodex.ide.beanflow.model.Terminal;
import jp.obvodex.ide.model.Connection;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * BeanFlowのGEFエディタ用の編集パートファクトリクラスです。
 */
public class BeanFlowEditPartFactory implements EditPartFactory {

    /**
     * Tests run top to bottom and the first match wins, so a model that is an instance of several
     * checked types gets the part of the earliest branch; reordering branches can change which
     * part such a model receives.
     */
    public EditPart createEditPart(EditPart contextEditPart, Object model) {
        EditPart editPart = null;
        if (model instanceof Flow) {
            editPart = new FlowEditPart();
        } else if (model instanceof Step) {
            editPart = new StepEditPart();
        } else if (model instanceof Connection) {
            // Every Connection model, whatever it links, is shown by a ProgressEditPart.
            editPart = new ProgressEditPart();
        } else if (model instanceof Terminal) {
            editPart = new TerminalEditPart();
        } else if (model instanceof Attribute) {
            editPart = new AttributeEditPart();
        } else if (model instanceof Invocation) {
            editPart = new InvocationEditPart();
        } else if (model instanceof Result) {
            editPart = new ResultEditPart();
        } else if (model instanceof Argument) {
            editPart = new ArgumentEditPart();
        } else if (model instanceof Resource) {
            editPart = new ResourceEditPart();
        } else if (model instanceof Junction) {
            editPart = new JunctionEditPart();
        } else if (model instanceof Loop) {
            editPart = new LoopEditPart();
        } else if (model instanceof FlowInvocation) {
            editPart = new FlowInvocationEditPart();
        }
        // An unrecognised model, or null, falls through every branch, and null is returned without
        // calling setModel; instanceof is false for null, so no exception arises here.
        if (editPart != null) {
            editPart.setModel(model);
        }
        return editPart;
    }

}
