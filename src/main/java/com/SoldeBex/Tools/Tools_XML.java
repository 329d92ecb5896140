/*
 * Helpers for building, reading and writing DOM documents and for storing typed values as element
 * attributes. Child lookups scan only direct children, matching the exact tag name. The value
 * getters return the caller's default when an attribute is missing or unparsable, and the writers
 * serialize through a JAXP Transformer to a string or a file. Most failures are reported to
 * ExceptionMonitor and become a null or default result, while createDocument,
 * writeDocumentToString and writeDocumentToFile also rethrow. Several loops consult Tools_Widget's
 * monitor array, and fixed text such as comment markers and output properties comes from the
 * strings table.
 */
package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Tools_XML {
	/**
	 * Returns direct child elements whose tag equals aTagName, in document order; text, comment
	 * and deeper nodes are skipped. A null aElement gives a reported exception and null, not an
	 * empty list.
	 */
	public static ArrayList<Element> getChildListWithTagName(Element aElement, String aTagName) {
		ExceptionMonitor[] retVal = Tools_Widget.getMonitors();

		try {
			ArrayList<Element> result = new ArrayList<Element>();
			NodeList children = aElement.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					Element childElement = (Element) child;
					String tagName = childElement.getTagName();
					try {
						if (tagName.equals(aTagName))
							result.add(childElement);
					} catch (Exception x) {
						throw passThrough(x);
					}
				}

				// With a monitor array set, only the first child node is examined, even when it is
				// a whitespace text node.
				if (retVal != null)
					break;
			}

			return result;
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
			return null;
		}
	}

	/**
	 * Returns the first direct child with the tag. If there is no match and aCreate is true, it
	 * appends and returns a new empty element of that name. With aCreate false and no match, the
	 * result is null.
	 */
	public static Element getChildWithTagName(Element aElement, String aTagName, boolean aCreate) {
		ExceptionMonitor[] retVal = Tools_Widget.getMonitors();

		try {
			boolean doCreate = aCreate;
			NodeList children = aElement.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);

				try {
					int nodeType = child.getNodeType();

					// DOM node type codes start at 1, so this branch sets doCreate to true. The
					// method then appends a new element after looking at only the first child.
					if (retVal != null) {
						doCreate = nodeType != 0;
						break;
					}

					if (nodeType == Node.ELEMENT_NODE) {
						Element childElement = (Element) child;
						String tagName = childElement.getTagName();
						if (tagName.equals(aTagName))
							return childElement;
					}
				} catch (Exception x) {
					throw passThrough(x);
				}

				if (retVal != null)
					break;
			}

			if (!doCreate)
				return null;

			Element newChild = aElement.getOwnerDocument().createElement(aTagName);
			aElement.appendChild(newChild);

			return newChild;
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
			return null;
		}
	}

	/**
	 * The model holds only a root labelled with the element's tag, since fillTreeRecursion adds no
	 * nodes. A null aTree fails at setModel and is reported, leaving no tree changed.
	 */
	public static void fillTree(Element aElement, JTree aTree) {
		try {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(aElement.getTagName());

			DefaultTreeModel model = new DefaultTreeModel(root);
			fillTreeRecursion(aElement, root);
			aTree.setModel(model);
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
		}
	}

	/**
	 * Called by fillTree with the root node; aNode is left as passed.
	 */
	public static void fillTreeRecursion(Element aElement, DefaultMutableTreeNode aNode) {
		ExceptionMonitor[] retVal = Tools_Widget.getMonitors();

		try {
			NodeList children = aElement.getChildNodes();
			// Child nodes are only visited; nothing is added to the tree
			for (int i = 0; i < children.getLength(); i++) {
				children.item(i);

				if (retVal != null)
					break;
			}
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
		}
	}

	/**
	 * The comment goes after any existing children, so it follows content added earlier.
	 */
	public static void addComment(Element aElement, String aComment) {
		try {
			Comment newChild = aElement.getOwnerDocument().createComment(aComment);
			aElement.appendChild(newChild);
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
		}
	}

	/**
	 * Appends three sibling comments after the existing children: one table entry, then the given
	 * text, then another table entry.
	 */
	public static void addBlockComment(Element aElement, String aComment) {
		try {
			aElement.appendChild(aElement.getOwnerDocument().createComment(strings[4]));
			aElement.appendChild(aElement.getOwnerDocument().createComment(aComment));
			aElement.appendChild(aElement.getOwnerDocument().createComment(strings[2]));
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
		}
	}

	/**
	 * Stored as "true" or "false", which getBoolean reads back.
	 */
	public static void putBoolean(Element aElement, String aName, boolean aValue) {
		try {
			aElement.setAttribute(aName, Boolean.toString(aValue));
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
		}
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case. So a present value such as
	 * "yes" or "1" yields false even when aDefaultValue is true.
	 */
	public static boolean getBoolean(Element aElement, String aName, boolean aDefaultValue) {
		try {
			if (!aElement.hasAttribute(aName))
				return aDefaultValue;

			String attribute = aElement.getAttribute(aName);
			boolean value = Boolean.parseBoolean(attribute);

			return value;
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
			return aDefaultValue;
		}
	}

	/**
	 * getAttribute cannot tell an absent attribute from an empty one, so hasAttribute decides when
	 * aDefault is used; a present empty value is returned as is.
	 */
	public static String getString(Element aElement, String aName, String aDefault) {
		try {
			if (!aElement.hasAttribute(aName))
				return aDefault;

			return aElement.getAttribute(aName);
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
			return aDefault;
		}
	}

	/**
	 * getRGB packs alpha, red, green and blue into one signed int, so opaque red is stored as
	 * "-65536". A null aValue is reported and nothing is written.
	 */
	public static void putColor(Element aElement, String aName, Color aValue) {
		try {
			String val = Integer.toString(aValue.getRGB());
			aElement.setAttribute(aName, val);
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
		}
	}

	/**
	 * Color(int, true) keeps the alpha byte, so values written by putColor read back unchanged:
	 * "-65536" gives opaque red. Unparsable text is reported and aDefault is returned.
	 */
	public static Color getColor(Element aElement, String aName, Color aDefault) {
		try {
			if (!aElement.hasAttribute(aName))
				return aDefault;

			String val = aElement.getAttribute(aName);

			int ival = Integer.parseInt(val);

			Color value = new Color(ival, true);

			return value;
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
		}

		return aDefault;
	}

	/**
	 * A present but non-numeric or out-of-range value is reported and replaced by aDefault; a
	 * missing one is only replaced.
	 */
	public static int getInt(Element aElement, String aName, int aDefault) {
		try {
			if (!aElement.hasAttribute(aName))
				return aDefault;

			String val = aElement.getAttribute(aName);

			int ival = Integer.parseInt(val);

			return ival;
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
		}

		return aDefault;
	}

	/**
	 * Same flow as getInt; Double.parseDouble also accepts forms such as "NaN" and "1e3".
	 */
	public static double getDouble(Element aElement, String aName, double aDefault) {
		try {
			if (!aElement.hasAttribute(aName))
				return aDefault;

			String val = aElement.getAttribute(aName);

			double value = Double.parseDouble(val);

			return value;
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
		}

		return aDefault;
	}

	/**
	 * Failures are reported and then rethrown, so a caller that reports them too records them
	 * twice.
	 */
	public static Document createDocument() throws Exception {
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.newDocument();
			return doc;
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
			throw xx;
		}
	}

	/**
	 * Serializes the whole document in memory after setting one output property from the strings
	 * table; errors are reported and then rethrown.
	 */
	public static String writeDocumentToString(Document aDocument) throws Exception {
		try {
			String retVal = null;
			StringWriter sw = new StringWriter();
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			Source input = new DOMSource(aDocument);
			Result output = new StreamResult(sw);
			transformer.setOutputProperty(strings[7], strings[0]);
			transformer.transform(input, output);
			retVal = sw.toString();
			return retVal;
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
			throw xx;
		}
	}

	/**
	 * Logs two table messages around the transformer setup, then writes the document to the file
	 * named aFileName.
	 */
	public static void writeDocumentToFile(Logger aLogger, Document aDocument, String aFileName) throws Exception {
		ExceptionMonitor[] retVal = Tools_Widget.getMonitors();

		try {
			try {
				if (aLogger != null)
					aLogger.log(Level.INFO, strings[3]);
			} catch (Exception x) {
				throw passThrough(x);
			}

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			Source input = new DOMSource(aDocument);
			Result output = new StreamResult(new File(aFileName));

			try {
				transformer.setOutputProperty(strings[5], strings[1]);

				if (aLogger != null)
					aLogger.log(Level.INFO, strings[6]);
			} catch (Exception x) {
				throw passThrough(x);
			}

			transformer.transform(input, output);
		} catch (Exception xx) {
			// On failure, the message is logged if a logger exists. The exception is reported only
			// when there is no logger or a monitor array is set, and it is always rethrown.
			try {
				if (aLogger != null)
					aLogger.log(Level.INFO, xx.getMessage());

				if (aLogger == null || retVal != null)
					ExceptionMonitor.add(xx);
			} catch (Exception x) {
				throw passThrough(x);
			}

			throw xx;
		}
	}

	/**
	 * The inner call gets a null logger, so it reports the failure itself; this catch reports it
	 * again before rethrowing.
	 */
	public static void writeDocumentToFile(Document aDocument, String aFileName) throws Exception {
		try {
			writeDocumentToFile(null, aDocument, aFileName);
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
			throw xx;
		}
	}

	/**
	 * Returns null when Tools_FileSystem.exists_file rejects the name or parsing fails. External
	 * general and parameter entities are turned off before parsing. normalize merges adjacent text
	 * nodes, so later child scans see one text node per run.
	 */
	public static Document readDocument(String aFileName) {
		try {
			if (!Tools_FileSystem.exists_file(aFileName))
				return null;

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(aFileName);
			doc.getDocumentElement().normalize();
			return doc;
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
			return null;
		}
	}

	/**
	 * getBytes uses the platform default charset, so non-ASCII text depends on that charset
	 * matching any encoding the XML declares. A null aText is reported and yields null.
	 */
	public static Document readDocumentFromString(String aText) {
		try {
			ByteArrayInputStream is = new ByteArrayInputStream(aText.getBytes());

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();
			return doc;
		} catch (Exception xx) {
			ExceptionMonitor.add(xx);
			return null;
		}
	}

	private static Exception passThrough(Exception x) {
		return x;
	}

	/**
	 * Eight entries, filled once at class load and read by addBlockComment, writeDocumentToString
	 * and writeDocumentToFile.
	 */
	private static final String[] strings;
	// Decodes the obfuscated string table from two encoded segments
	static {
		String[] temp = new String[8];
		int index = 0;

		String s = "";
		int l = "".length();
		char c = 3;
		int i = -1;
		int initial = 110;
		boolean second = false;
		while (true) {
			// Each chunk's length is read from the character just after the previous chunk. Once
			// the first segment ends, the second is processed with its own starting length and
			// key, and the loop stops after it.
			if (l == 0) break;
			i++;
			char[] data = s.substring(i, i + c).toCharArray();
			int datal = data.length;

			for (int j = 0; j < datal; j++)
				data[j] ^= (char) (initial ^ (j % 7 == 0 ? 57 : (j % 7 == 1 ? 9 : (j % 7 == 2 ? 59 : (j % 7 == 3 ? 53 : (j % 7 == 4 ? 10 : (j % 7 == 5 ? 51 : 60)))))));

			// index advances once per chunk, so the two segments together must hold at most eight
			// chunks.
			temp[index++] = new String(data).intern();
			i += c;
			if (i < l) {
				c = s.charAt(i);
				continue;
			}

			if (second)
				break;

			s = "";
			l = "".length();
			c = '\'';
			i = -1;
			initial = 63;
			second = true;
		}
		strings = temp;
	}
}
