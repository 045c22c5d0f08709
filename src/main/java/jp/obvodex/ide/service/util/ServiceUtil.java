/*
 * Collects service names from every XML file among the current Java project's non-Java resources,
 * walking folders recursively, into a map keyed by manager name. A file counts only if its root
 * element is server, and each manager child under it contributes its services' name attributes,
 * sorted. Unreadable files and failed XPath evaluations are printed and skipped, so the scan
 * carries on. Both XPath expressions are compiled once in the static initializer and shared by
 * every call.
 */
package jp.obvodex.ide.service.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import jp.obvodex.ide.Activator;
import jp.obvodex.ide.ProjectHandler;
import jp.obvodex.ide.xml.util.DocumentUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings("restriction")
public class ServiceUtil {

	// サービス定義ファイルの拡張子
	private static final String SERVICE_DEF_FILE_EXTENSION = "xml";

	// サービス定義ファイルのルート要素名
	private static final String SERVICE_DEF_ROOT_ELEMENT = "server";

	// 名前属性名
	private static final String ATTR_NAME = "name";

	// デフォルトのマネージャー名
	private static final String DEFAULT_MANAGER_NAME = "Nimbus";

	private static XPathExpression managerXPath;
	private static XPathExpression serviceNameXPath;

	static {
		try {
			managerXPath = Activator.xPath.compile("manager");
			serviceNameXPath = Activator.xPath.compile("service/@name");
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 全てのサービス名を検索する.
	 * 
	 * @return マネージャー名をキー、サービス名リストを値とするマップ
	 * @throws CoreException リソースの取得に失敗した場合
	 */
	public static Map<String,List<String>> searchAllServiceNames() throws CoreException {
		// A TreeMap keeps manager names in ascending order, and the dialog shows its roots in that
		// order.
		Map<String,List<String>> serviceNameMap = new TreeMap<String,List<String>>();
		IJavaProject javaProject = ProjectHandler.getCurrentProject();
		IResource[] resources = (IResource[]) javaProject.getNonJavaResources();
		searchAllServiceNames(serviceNameMap, resources);
		return serviceNameMap;
	}

	/**
	 * Handles resources in the order given and descends into folders with members(false), so
	 * phantom resources are left out.
	 */
	private static void searchAllServiceNames(Map<String,List<String>> serviceNameMap, IResource[] resources) throws CoreException {
		for(IResource resource : resources) {
			if(resource instanceof IFile) {
				IFile file = (IFile)resource;
				String fileExtension = file.getFileExtension();
				if(SERVICE_DEF_FILE_EXTENSION.equals(fileExtension)) {
					// サービス定義ファイルの場合、解析を実施する。
					Document document = null;
					try {
						document = DocumentUtil.read(file.getContents());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(document != null) {
						Element rootElement = document.getDocumentElement();
						// Any other root element means the file is not a service definition, so it
						// adds nothing.
						if(rootElement != null && rootElement.getNodeName().equals(SERVICE_DEF_ROOT_ELEMENT)) {
							// 全てのマネージャー定義を取得
							NodeList nodeList = null;
							try {
								nodeList = (NodeList) managerXPath.evaluate(rootElement,XPathConstants.NODESET);
							} catch (XPathExpressionException e) {
								e.printStackTrace();
							}
							if(nodeList != null) {
								int nodeSize = nodeList.getLength();
								for(int i=0;i<nodeSize ;i++) {
									Element managerElement = (Element)nodeList.item(i);
									// マネージャー名を取得する。
									// マネージャー名の取得に失敗した場合は「Nimbus」とみなす。
									String managerName = managerElement.getAttribute(ATTR_NAME);
									// DOM getAttribute returns an empty string when the attribute
									// is absent, so an unnamed manager is filed under the default
									// name.
									if(managerName == null || managerName.length() == 0) {
										managerName = DEFAULT_MANAGER_NAME;
									}

									// サービス名を取得する
									NodeList serviceNameNodeList = null;
									try {
										serviceNameNodeList = (NodeList) serviceNameXPath.evaluate(managerElement,XPathConstants.NODESET);
									} catch (XPathExpressionException e) {
										e.printStackTrace();
									}
									if(serviceNameNodeList != null) {
										List<String> serviceNameList = new ArrayList<String>();
										int serviceNameNodeSize = serviceNameNodeList.getLength();
										for (int j=0;j<serviceNameNodeSize;j++) {
											// Each node is a name attribute, so its node value is
											// the service name itself.
											String serviceName = serviceNameNodeList.item(j).getNodeValue();
											serviceNameList.add(serviceName);
										}
										Collections.sort(serviceNameList);
										// A later manager with the same name, in this file or
										// another, replaces the earlier list rather than merging
										// with it.
										serviceNameMap.put(managerName,serviceNameList);
									}
								}
							}
						}
					}
				}
			} else if (resource instanceof IFolder) {
				IFolder folder = (IFolder)resource;
				IResource[] innerResources = folder.members(false);
				searchAllServiceNames(serviceNameMap,innerResources);
			}
		}
	}
}
