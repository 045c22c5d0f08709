package jp.obvodex.ide.xml.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import jp.obvodex.ide.Activator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class DocumentUtil {

	private static DocumentBuilderFactory documentBuilderFactory =
		DocumentBuilderFactory.newInstance();

	private static TransformerFactory transformerFactory =
		TransformerFactory.newInstance();

	static {
		// トランスフォーマー属性の設定
		transformerFactory.setAttribute("indent-number", 4);
	}

	/**
	 * ドキュメントを読み込む
	 * 
	 * @param inputStream 入力ストリーム
	 * @return 新しく読み込んだドキュメント
	 * @exception ParserConfigurationException サポートされていないコンフィグレーション
	 * @exception SAXException パースエラー
	 * @exception IOException 入出力エラー
	 */
	public static Document read(InputStream inputStream)
		throws ParserConfigurationException, SAXException, IOException {

		Document document = null;
		// The stream is closed even when parsing fails, so callers must not reuse it. The resolver
		// serves Nimbus DTDs from bundled resources.
		try {
			DocumentBuilder documentBuilder =
				documentBuilderFactory.newDocumentBuilder();
			documentBuilder.setEntityResolver(new NimbusDtdResolver());
			document = documentBuilder.parse(inputStream);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return document;
	}

	/**
	 * ドキュメントへデータを書き込む。
	 *
	 * @param outputStream 出力ストリーム
	 * @param document ドキュメント
	 * @exception TransformerException 変換時エラー
	 * @exception IOException 入出力エラー
	 */
	public static void write(OutputStream outputStream, Document document)
		throws TransformerException, IOException {

		// No output properties are set here, so no indentation or DOCTYPE is added. The stream is
		// closed afterwards, even on failure.
		try {
			// Use a Transformer for output
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource domSource = new DOMSource(document);
			StreamResult streamResult = new StreamResult(outputStream);
			transformer.transform(domSource, streamResult);
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	/**
	 * ドキュメントから文字列へ変換する。
	 *
	 * @param document ドキュメント
	 * @exception TransformerException 変換時例外
	 * @exception IOException 入出力例外
	 * @exception XPathExpressionException 空白ノード検索時例外
	 * @return 変換文字列
	 */
	public static String convert(Document document)
		throws TransformerException, IOException, XPathExpressionException {

		return convert(document, null);
	}

	/**
	 * ドキュメントから文字列へ変換する。
	 *
	 * @param document ドキュメント
	 * @param encoding エンコーディング
	 * @exception TransformerException 変換時例外
	 * @exception IOException 入出力例外
	 * @exception XPathExpressionException 空白ノード検索時例外
	 * @return 変換文字列
	 */
	public static String convert(Document document, String encoding)
		throws TransformerException, IOException, XPathExpressionException {

		String result = null;

		StringWriter stringWriter = new StringWriter();

		try {
			// Use a Transformer for output
			Transformer transformer = transformerFactory.newTransformer();
			// トランスフォーマーのプロパティを設定する。
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "no");
			// The Bean Flow DOCTYPE is written for every document, whatever its root element.
			transformer.setOutputProperty(
					OutputKeys.DOCTYPE_PUBLIC, "-//Nimbus//DTD Nimbus Bean Flow 1.0//JA");
			transformer.setOutputProperty(
					OutputKeys.DOCTYPE_SYSTEM, "http://nimbus.sourceforge.jp/dtd/beanflow_1_0.dtd");
			// Without an encoding, the transformer's default appears in the XML declaration. The
			// result is a String either way.
			if (encoding != null) {
				transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			}

			// The whitespace-only text nodes of a parsed file are left out of a copy, so that the
			// indentation added here does not pile up on every pass; other text stays as it is.
			// Adjacent text nodes, left where an element was removed, are joined first.
			Document copy = (Document) document.cloneNode(true);
			copy.normalize();
			NodeList blanks = (NodeList) Activator.xPath.evaluate(
					"//text()[normalize-space()='']", copy, XPathConstants.NODESET);
			for (int i = 0; i < blanks.getLength(); i++) {
				blanks.item(i).getParentNode().removeChild(blanks.item(i));
			}

			// DOMソースの生成
			DOMSource domSource = new DOMSource(copy);
			StreamResult streamResult = new StreamResult(stringWriter);

			// ドキュメントの出力
			transformer.transform(domSource, streamResult);

			result = stringWriter.toString();
			// Drops the carriage-return character reference the serializer may emit, so CR
			// characters do not survive into the text.
			result = result.replace("&#13;", "");

		} finally {
			if (stringWriter != null) {
				stringWriter.close();
			}
		}
		return result;
	}

	/**
	 * 新しいドキュメントエレメントを作成する。
	 *
	 * @return ドキュメントエレメント
	 * @exception ParserConfigurationException サポートされていないコンフィグレーション
	 */
	public static Document create()
		throws ParserConfigurationException {
	
		// 新しいドキュメントを作成する
		DocumentBuilder documentBuilder =
			documentBuilderFactory.newDocumentBuilder();
		Document document = documentBuilder.newDocument();
		
		return document;
	}

	/**
	 * 新しいエレメントを作成する。
	 *
	 * @param node 新しくエレメントを追加する先のノード
	 * @param nodeName エレメントのノード名
	 * @return 新しく作成したエレメント
	 */
	public static Element createElement(Node node, String nodeName) {
		// The element is created but not attached. node must not be a Document itself, since a
		// Document's getOwnerDocument() is null.
		Document document = node.getOwnerDocument();
		return document.createElement(nodeName);
	}

	/**
	 * 子ノードの一番目のエレメントを取得する。
	 *
	 * @param node ノード
	 * @return 一番目のエレメント
	 */
	public static Element getFirstElement(Node node) {
		// Returns null when there is no element child. Text, comment and other nodes are skipped.
		Element element = null;
		NodeList childNodes = node.getChildNodes();
		int childSize = childNodes.getLength();
		for (int i = 0; i < childSize; i ++) {
			Node childNode = childNodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				element = (Element)childNode;
				break;
			}
		}
		return element;
	}

	/**
	 * 子ノードの一番目のエレメントを削除する。
	 *
	 * @param node ノード
	 */
	public static void removeFirstElement(Node node) {
		NodeList childNodes = node.getChildNodes();
		int childSize = childNodes.getLength();
		for (int i = 0; i < childSize; i ++) {
			Node childNode = childNodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				node.removeChild(childNode);
				// Stopping here matters because the child list is live and shrinks after the
				// removal.
				break;
			}
		}
	}

	/**
	 * 子ノードの一番目の文字データを取得する。
	 *
	 * @param node ノード
	 * @return 一番目の文字データ
	 */
	public static Text getFirstTextNode(Node node) {
		// Only TEXT_NODE matches, so CDATA sections are skipped, while whitespace-only text is
		// returned. Returns null if there is none.
		Text text = null;
		NodeList childNodes = node.getChildNodes();
		int childSize = childNodes.getLength();
		for (int i = 0; i < childSize; i ++) {
			Node childNode = childNodes.item(i);
			if (childNode.getNodeType() == Node.TEXT_NODE) {
				text = (Text)childNode;
				break;
			}
		}
		return text;
	}

	/**
	 * 子ノードをすべて削除する。
	 *
	 * @param node ノード
	 */
	public static void removeChildren(Node node) {
		// Always removes the first child, because the list shifts after each removal.
		while (node.hasChildNodes()) {
			node.removeChild(node.getFirstChild());
		}
	}
}
