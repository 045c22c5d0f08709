/*
 * Lets a model hand out the DOM element node it corresponds to.
 */
package jp.obvodex.ide.model;

import org.w3c.dom.Element;

public interface ElementModel {
	
	/**
	 * モデルに対応する要素ノード取得.
	 * 
	 * @return 要素ノード
	 */
	public Element getNode();
	
}
