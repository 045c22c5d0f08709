/*
 * Lists the kinds of value reference, each paired with the tag name used in the document and an
 * optional icon. equals(String) matches a tag name against that text, and getExpression supplies
 * it when Parameter writes a child element.
 */
package jp.obvodex.ide.beanflow.model;

import jp.obvodex.ide.Resources;

import org.eclipse.swt.graphics.Image;

public enum ReferenceType {
	Text("text", null),
	Input("input", Resources.getImage(Resources.ICON_INPUT)),
	Object("object", Resources.getImage(Resources.ICON_OBJECT)), 
	ServiceRef("service-ref", Resources.getImage(Resources.ICON_SERVICE_INVOCATION)),
	ResourceRef("resource-ref", Resources.getImage(Resources.ICON_RESOURCE)),
	StepRef("step-ref",Resources.getImage(Resources.ICON_STEP_INVOCATION)), 
	StaticFieldRef("static-field-ref", null),
	StaticInvoke("static-invoke", null),
	Var("var", Resources.getImage(Resources.ICON_CURSOR)),
	Expression("expression", null),
	This("this", null),
	Unknown("unknown", null),
	;

	private String expression;
	private Image image;

	private ReferenceType(String expression, Image image) {
		this.expression = expression;
		this.image = image;
	}

	public String getExpression() {
		return expression;
	}

	public Image getImage() {
		return image;
	}
	
	/**
	 * Overloads, rather than overrides, Object.equals; the match is case-sensitive and returns
	 * false for null.
	 */
	public boolean equals(String expression) {
		return this.expression.equals(expression);
	}
}
