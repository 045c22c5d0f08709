package jp.obvodex.ide.xml.editor;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

public class XMLTagScanner extends RuleBasedScanner {

	// --- Constructor ---
	
	/**
	 * コンストラクタ
	 * 
	 * @param manager カラーマネージャ
	 */
	public XMLTagScanner(ColorManager manager) {
		// 文字列トークン
		IToken string = new Token(new TextAttribute(
				manager.getColor(IXMLColorConstants.STRING)));
		
		// Quoted values in either quote style become string tokens, and a backslash escapes the
		// closing quote. A quote left open on its line is not matched. Other text gets the default
		// token.
		IRule[] rules = new IRule[3];

		//Add rule for double quotes
		rules[0] = new SingleLineRule("\"", "\"", string, '\\'); 
		// Add a rule for single quotes
		rules[1] = new SingleLineRule("'", "'", string, '\\'); 
		// Add generic whitespace rule.
		rules[2] = new WhitespaceRule(new XMLWhitespaceDetector());
		
		setRules(rules);
	}
}
