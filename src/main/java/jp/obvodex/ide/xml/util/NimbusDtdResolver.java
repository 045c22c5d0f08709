/*
 * Supplies DTDs to an XML parser from class-path resources for two known public IDs, and gives
 * empty content for any other entity. resolveEntity matches the public ID, opens the matching
 * resource and wraps it in an InputSource.
 */
package jp.obvodex.ide.xml.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NimbusDtdResolver implements EntityResolver {

	// --- Field ---
	// Constant

	/**
	 * Nimbusサービス定義DTDのPublic ID
	 */
	private static final String PUBLIC_ID_SERVICE_DEF =
		"-//Nimbus//DTD Nimbus 1.0//JA";

	/**
	 * BeanFlow定義DTDのPublic ID
	 */
	private static final String PUBLIC_ID_BEANFLOW_DEF =
		"-//Nimbus//DTD Nimbus Bean Flow 1.0//JA";

	/**
	 * Nimbusサービス定義DTDのリソースパス
	 */
	private static final String RESOURCE_PATH_SERVICE_DEF =
		"/resources/nimbus-service_1_0.dtd";

	/**
	 * BeanFlow定義DTDのリソースパス
	 */
	private static final String RESOURCE_PATH_BEANFLOW_DEF =
		"/resources/beanflow_1_0.dtd";

	// --- Constructor ---

	/**
	 * コンストラクタ
	 */
	public NimbusDtdResolver() {
	}

	// --- Public Method ---

	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		InputStream inputStream = null;
		// Only the public ID is compared; the system ID plays no part in choosing a resource.
		if (PUBLIC_ID_SERVICE_DEF.equals(publicId)) {
			inputStream = NimbusDtdResolver.class
					.getResourceAsStream(RESOURCE_PATH_SERVICE_DEF);
		} else if (PUBLIC_ID_BEANFLOW_DEF.equals(publicId)) {
			inputStream = NimbusDtdResolver.class
					.getResourceAsStream(RESOURCE_PATH_BEANFLOW_DEF);
		}

		InputSource inputSource = null;
		// A null stream, from an unknown public ID or a resource getResourceAsStream cannot find,
		// falls to the empty source, so the parser reads empty content instead of resolving the
		// system ID itself.
		if (inputStream != null) {
			inputSource = new InputSource(inputStream);
		} else {
			inputSource = new InputSource(new StringReader(""));
			inputSource.setPublicId(publicId);
			inputSource.setSystemId(systemId);
		}
		return inputSource;
	}

}
