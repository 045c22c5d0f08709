/*
 * Wraps an element whose content says where a value comes from, and classifies it with
 * getReferenceType. Parameter builds on it and reads the content according to the returned type.
 */
package jp.obvodex.ide.beanflow.model;

import jp.obvodex.ide.model.EditableModel;
import jp.obvodex.ide.model.ElementModel;
import jp.obvodex.ide.xml.util.DocumentUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class Reference extends EditableModel implements ElementModel {
	protected Element node;

	public Reference(Element node) {
		this.node = node;
	}

	public Element getNode() {
		return node;
	}

	/**
	 * The first child element decides the type by its tag name. With no child element, a text node
	 * makes it Text; otherwise, or for an unmatched tag, the result is Unknown. For example,
	 * <param><var>i</var></param> gives Var.
	 */
	public ReferenceType getReferenceType() {
		ReferenceType referenceType = ReferenceType.Unknown;

		Element child = DocumentUtil.getFirstElement(node);
		if (child == null) {
			Text text = DocumentUtil.getFirstTextNode(node);
			if (text != null)
				referenceType = ReferenceType.Text;
		} else {
			Element element = DocumentUtil.getFirstElement(node);
			if (element != null) {
				String nodeName = element.getNodeName();
				// ReferenceType.equals(String) compares against the tag text, so service-ref
				// matches ServiceRef.
				if (ReferenceType.Input.equals(nodeName)) {
					referenceType = ReferenceType.Input;
				} else if (ReferenceType.Object.equals(nodeName)) {
					referenceType = ReferenceType.Object;
				} else if (ReferenceType.ServiceRef.equals(nodeName)) {
					referenceType = ReferenceType.ServiceRef;
				} else if (ReferenceType.ResourceRef.equals(nodeName)) {
					referenceType = ReferenceType.ResourceRef;
				} else if (ReferenceType.StepRef.equals(nodeName)) {
					referenceType = ReferenceType.StepRef;
				} else if (ReferenceType.StaticFieldRef.equals(nodeName)) {
					referenceType = ReferenceType.StaticFieldRef;
				} else if (ReferenceType.StaticInvoke.equals(nodeName)) {
					referenceType = ReferenceType.StaticInvoke;
				} else if (ReferenceType.Var.equals(nodeName)) {
					referenceType = ReferenceType.Var;
				} else if (ReferenceType.Expression.equals(nodeName)) {
					referenceType = ReferenceType.Expression;
				} else if (ReferenceType.This.equals(nodeName)) {
					referenceType = ReferenceType.This;
				}
			}
		}

		return referenceType;
	}
}
