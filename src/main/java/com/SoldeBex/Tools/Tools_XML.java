/*
 * Offers small DOM utilities built on the JDK's JAXP factories. Every reader and creator makes a
 * new DocumentBuilder, and both writers go through one private method that serialises with an
 * identity Transformer set to indent.
 */
package com.SoldeBex.Tools;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

// DOM documents: create, read from a file or a string, write to a file or a string.
public class Tools_XML {

	public static Document createDocument() throws Exception
	{
		// A new factory per call gives default settings each time, with namespace awareness off.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	public static Document readDocument(String path) throws Exception
	{
		// A missing file or malformed XML throws instead of giving a null document.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
	}

	public static Document readDocumentFromString(String xml) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	// The child elements (direct children only) with the tag.
	public static ArrayList<Element> getChildListWithTagName(Element parent, String tag)
	{
		ArrayList<Element> list = new ArrayList<Element>();
		// Only direct children are scanned, unlike getElementsByTagName, which searches all
		// descendants; text and comment nodes are skipped.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(tag)) list.add((Element) n);
		return list;
	}

	public static void writeDocumentToFile(Document doc, String path) throws Exception
	{
		write(doc, new StreamResult(new File(path)));
	}

	public static String writeDocumentToString(Document doc) throws Exception
	{
		StringWriter writer = new StringWriter();
		write(doc, new StreamResult(writer));
		return writer.toString();
	}

	private static void write(Document doc, Result result) throws Exception
	{
		// A Transformer made without a stylesheet copies the tree unchanged; INDENT asks for line
		// breaks, while the indent width is left to the processor.
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(doc), result);
	}
}
