/*
 * Parses XML into a DOM Document from a string, a file path or a byte array, reads a file's raw
 * text, and extracts node text with XPath. The three parsers share one sequence: a new factory,
 * then disableExternalEntities before the builder is created, then parse. No method throws its
 * failures. Each passes the exception to MessageUtil.printExMessage, together with its input
 * except in the byte-array parser. It then returns what it has: a null Document, the text read so
 * far, an empty list or an empty string.
 */
package com.quarato.ne.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 读取XML数据
 */
public class XMLUtil {

    // 读取XML字符串
    public static Document readXMLString(String xmlString) {
        // Returns null when configuration, parsing or reading fails, so callers need to check
        // before querying.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        Document doc = null;

        try {
            // Features are set on the factory before newDocumentBuilder because a builder takes
            // the factory's settings when it is created. A parser that rejects a feature throws
            // ParserConfigurationException here, and the method returns null without parsing.
            disableExternalEntities(dbf);
            db = dbf.newDocumentBuilder();
            doc = db.parse(new InputSource(new StringReader(xmlString)));
        } catch (ParserConfigurationException ex) {
            Object[] params = new Object[1];
            // The whole XML string is the parameter, so printExMessage prints it in full after the
            // stack frame.
            params[0] = xmlString;
            MessageUtil.printExMessage(ex, params);
        } catch (SAXException ex) {
            Object[] params = new Object[1];
            params[0] = xmlString;
            MessageUtil.printExMessage(ex, params);
        } catch (IOException ex) {
            Object[] params = new Object[1];
            params[0] = xmlString;
            MessageUtil.printExMessage(ex, params);
        }

        return doc;
    }

    // 读取XML文档
    public static Document readXMLFile(String xmlFilePath) {
        File xmlFile = new File(xmlFilePath);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        Document doc = null;

        try {
            disableExternalEntities(dbf);
            db = dbf.newDocumentBuilder();
            // A missing or unreadable file raises an IOException (FileNotFoundException is one),
            // caught below with the path printed.
            doc = db.parse(xmlFile);
        } catch (ParserConfigurationException ex) {
            Object[] params = new Object[1];
            params[0] = xmlFilePath;
            MessageUtil.printExMessage(ex, params);
        } catch (SAXException ex) {
            Object[] params = new Object[1];
            params[0] = xmlFilePath;
            MessageUtil.printExMessage(ex, params);
        } catch (IOException ex) {
            Object[] params = new Object[1];
            params[0] = xmlFilePath;
            MessageUtil.printExMessage(ex, params);
        }

        return doc;
    }

    // 读取XML文档
    public static Document readXMLFile(byte[] xmlFileData) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        Document doc = null;

        try {
            disableExternalEntities(dbf);
            db = dbf.newDocumentBuilder();
            // The parser reads the bytes in the encoding the XML declares (UTF-8 by default).
            doc = db.parse(new InputSource(new ByteArrayInputStream(xmlFileData)));
        } catch (ParserConfigurationException ex) {
            // Params are null, so only the stack frame is printed, not the bytes.
            MessageUtil.printExMessage(ex, null);
        } catch (SAXException ex) {
            MessageUtil.printExMessage(ex, null);
        } catch (IOException ex) {
            MessageUtil.printExMessage(ex, null);
        }

        return doc;
    }

    // 禁止解析外部实体和外部DTD
    private static void disableExternalEntities(DocumentBuilderFactory dbf) throws ParserConfigurationException {
        // Turns off external general and parameter entities, so the parser does not pull in their
        // content from outside the document.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // This feature name belongs to the Apache Xerces parser, which the JDK's built-in parser
        // derives from; it stops an external DTD from being loaded when not validating.
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Entity references stay as EntityReference nodes instead of being replaced by their text.
        dbf.setExpandEntityReferences(false);
    }

    // 读取xml文档内容
    public static String getXMLContent(String xmlFilePath) {
        // Every line is followed by "\r\n" whatever line ending the file used, so "a\nb" comes
        // back as "a\r\nb\r\n", and an empty file gives "". FileReader decodes with the platform
        // default charset.
        StringBuffer data = new StringBuffer();
        BufferedReader fileReader;

        try {
            fileReader = new BufferedReader(new FileReader(xmlFilePath));

            String dataLine = fileReader.readLine();
            while (dataLine != null) {
                data.append(dataLine);
                data.append("\r\n");
                dataLine = fileReader.readLine();
            }
            fileReader.close();
        } catch (FileNotFoundException ex) {
            // On failure the text read so far is returned, which is empty when the file was not
            // found.
            Object[] params = new Object[1];
            params[0] = xmlFilePath;
            MessageUtil.printExMessage(ex, params);
        } catch (IOException ex) {
            Object[] params = new Object[1];
            params[0] = xmlFilePath;
            MessageUtil.printExMessage(ex, params);
        }

        return data.toString();
    }

    // 根据xpath从xml文档中获取多个节点值
    public static List<String> getXMLNodesValue(Document doc, String xpathString) {
        List<String> nodeValues = new ArrayList<String>();

        try {
            // The expression is compiled again on every call; nothing is cached.
            XPathFactory xFactory = XPathFactory.newInstance();
            XPath xpath = xFactory.newXPath();
            XPathExpression expr = xpath.compile(xpathString);
            // NODESET demands a node-set result. An expression that yields a number or a string,
            // such as count(/a), throws XPathExpressionException and leaves the list empty.
            Object result = expr.evaluate(doc, XPathConstants.NODESET);
            NodeList nodes = (NodeList) result;
            for (int i = 0; i < nodes.getLength(); i++) {
                // getTextContent of an element joins all its descendant text: "/a/b" on
                // <a><b>x</b><b>y<c>z</c></b></a> gives ["x", "yz"], in document order.
                nodeValues.add(nodes.item(i).getTextContent());
            }

            return nodeValues;
        } catch (XPathExpressionException ex) {
            // Both the Document and the expression are printed, the Document through its toString.
            Object[] params = new Object[2];
            params[0] = doc;
            params[1] = xpathString;
            MessageUtil.printExMessage(ex, params);
        }

        return nodeValues;
    }

    // 根据xpath从xml文档中获取单个节点值
    public static String getXMLNodeValue(Document doc, String xpathString) {
        String nodeValue = "";
        try {
            XPathFactory xFactory = XPathFactory.newInstance();
            XPath xpath = xFactory.newXPath();
            XPathExpression expr = xpath.compile(xpathString);
            Object result = expr.evaluate(doc, XPathConstants.NODESET);
            NodeList nodes = (NodeList) result;
            // If the XPath matches nothing, or the expression is invalid, "" is returned.
            if (nodes.getLength() > 0) {
                // Only the first match counts: "/a/b" on <a><b>x</b><b>y</b></a> gives "x".
                nodeValue = nodes.item(0).getTextContent();
            }

        } catch (XPathExpressionException ex) {
            Object[] params = new Object[2];
            params[0] = doc;
            params[1] = xpathString;
            MessageUtil.printExMessage(ex, params);
        }

        return nodeValue;
    }

    public static void main(String[] args) {
        String xmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><ProductMetaData><SatelliteID>GF1</SatelliteID><SensorID>PMS1</SensorID><ReceiveTime>2013-07-06 03:47:30</ReceiveTime><OrbitID>1049</OrbitID><ProduceType>STANDARD</ProduceType><SceneID>62687</SceneID><ProductID>44119</ProductID><ProductLevel>LEVEL1A</ProductLevel><ProductQuality /><ProductQualityReport /><ProductFormat>GEOTIFF</ProductFormat><ProduceTime>2013-07-06 13:57:27</ProduceTime><Bands>1,2,3,4</Bands><ScenePath>11</ScenePath><SceneRow>183</SceneRow><SatPath>10</SatPath><SatRow>183</SatRow><SceneCount>1</SceneCount><SceneShift>1</SceneShift><StartTime>2013-07-06 11:47:27</StartTime><EndTime>2013-07-06 11:47:33</EndTime><CenterTime>2013-07-06 11:47:30</CenterTime><ImageGSD>8</ImageGSD><WidthInPixels>4548</WidthInPixels><HeightInPixels>4596</HeightInPixels><WidthInMeters /><HeightInMeters /><CloudPercent>0</CloudPercent><QualityInfo></QualityInfo><PixelBits></PixelBits><ValidPixelBits></ValidPixelBits><RollViewingAngle>0</RollViewingAngle><PitchViewingAngle>0</PitchViewingAngle><RollSatelliteAngle>19.2193</RollSatelliteAngle><PitchSatelliteAngle>9.06186e-05</PitchSatelliteAngle><YawSatelliteAngle>2.69978</YawSatelliteAngle><SolarAzimuth>139.037</SolarAzimuth><SolarZenith>70.3028</SolarZenith><SatelliteAzimuth>283.614</SatelliteAzimuth><SatelliteZenith>70.4757</SatelliteZenith><GainMode>G0,G4,G0,G0</GainMode><IntegrationTime>0.0012116</IntegrationTime><IntegrationLevel>S5,S3,S4,S3</IntegrationLevel><MapProjection /><EarthEllipsoid /><ZoneNo /><ResamplingKernel /><HeightMode /><MtfCorrection>LAB</MtfCorrection><RelativeCorrectionData></RelativeCorrectionData><TopLeftLatitude>38.6334</TopLeftLatitude><TopLeftLongitude>110.289</TopLeftLongitude><TopRightLatitude>38.5423</TopRightLatitude><TopRightLongitude>110.733</TopRightLongitude><BottomRightLatitude>38.1925</BottomRightLatitude><BottomRightLongitude>110.614</BottomRightLongitude><BottomLeftLatitude>38.2833</BottomLeftLatitude><BottomLeftLongitude>110.173</BottomLeftLongitude><TopLeftMapX /><TopLeftMapY /><TopRightMapX /><TopRightMapY /><BottomRightMapX /><BottomRightMapY /><BottomLeftMapX /><BottomLeftMapY /></ProductMetaData>";

        // Parses the embedded product metadata sample and prints the text of its SatelliteID
        // element.
        Document doc = XMLUtil.readXMLString(xmlString);
        System.out.println(XMLUtil.getXMLNodeValue(doc, "/ProductMetaData/SatelliteID"));
    }
}
