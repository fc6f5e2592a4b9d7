package com.landador.cryptodn.xxx.util;

import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class Utils {

    /**
     * Serialises a DOM document to XML text that a DocumentBuilder can parse back.
     */
    public static String documentToString(Document document) throws TransformerException {
        StringWriter writer = new StringWriter();
        // The factory's plain Transformer is the identity transform, so the DOM is written out
        // unchanged, and the whole text is held in memory.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }
}
