/*
 * Parses an XML file once in the constructor and answers XPath queries on it: getNodeValue gives
 * the first match's text and getCount the number of matches. Query errors give null and 0. If
 * parsing failed the document stays null, and queries then also give null or 0.
 */
package com.fs.util.xml;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML文件读取类，按XPath取节点值和节点数量
 */
public class XmlDocument {
    private Document document;
    private XPath xpath = XPathFactory.newInstance().newXPath();

    public XmlDocument(String path) {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回XPath所选第一个节点的文本，没有时返回null
     */
    public String getNodeValue(String path) {
        try {
            Node node = (Node) xpath.evaluate(path, document, XPathConstants.NODE);
            // For an attribute node the text is its value, e.g. @type gives oracle.
            return node == null ? null : node.getTextContent();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 返回XPath所选节点的数量
     */
    public int getCount(String path) {
        try {
            return ((NodeList) xpath.evaluate(path, document, XPathConstants.NODESET)).getLength();
        } catch (Exception e) {
            return 0;
        }
    }
}
