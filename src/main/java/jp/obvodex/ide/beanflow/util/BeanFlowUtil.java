package jp.obvodex.ide.beanflow.util;

import jp.obvodex.ide.beanflow.model.Activity;
import jp.obvodex.ide.beanflow.model.Flow;
import jp.obvodex.ide.beanflow.model.ReferenceType;
import jp.obvodex.ide.beanflow.model.Step;
import jp.obvodex.ide.beanflow.model.Target;

public class BeanFlowUtil {

	/**
	 * The Java type behind a step reference: the expression of the named step's Object target. A
	 * target that refers to another step is followed to that step. Null when there is none.
	 */
	public static String searchObjectTarget(Flow flow, String stepName) {
		Activity activity = flow.searchActivity(stepName);
		if (!(activity instanceof Step)) {
			return null;
		}
		Target target = ((Step) activity).getTarget();
		if (target == null) {
			return null;
		}
		ReferenceType referenceType = target.getReferenceType();
		if (referenceType == ReferenceType.Object) {
			return target.getExpression();
		} else if (referenceType == ReferenceType.StepRef) {
			return searchObjectTarget(flow, target.getExpression());
		}
		return null;
	}
}
