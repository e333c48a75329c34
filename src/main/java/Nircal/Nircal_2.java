package Nircal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads NIRCal *.xml files with the JDK's XML parser, in this form:
 *
 * <pre>
 * &lt;nircal serial="12345"&gt;
 *   &lt;spectrum sample="S1" firstx="4000" lastx="10000"&gt;0.41 0.42 0.40 ...&lt;/spectrum&gt;
 *   ...
 * &lt;/nircal&gt;
 * </pre>
 *
 * The serial number is the root's attribute; each spectrum element has its sample name, its first
 * and last x (cm-1) and its values, separated by white space.
 */
public class Nircal_2 {

	public static String sn = "";
	public static String samplename = "";

	/** One element per spectrum of the file read. */
	public ArrayList<Element> spectra = new ArrayList<Element>();

	/** Points, range and values of the current spectrum, set by getdata. */
	public int nw = 0;
	public double firstx = 0.0;
	public double lastx = 0.0;
	public float[] spect = null;

	public void ReadSPC(String xmlfile) throws IOException {
		spectra.clear();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlfile))
					.getDocumentElement();
			sn = root.getAttribute("serial");
			NodeList nl = root.getElementsByTagName("spectrum");
			for (int i = 0; i < nl.getLength(); i++)
				spectra.add((Element) nl.item(i));
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Makes spectrum i of the file read the current one.
	 */
	public void getdata(int i) {
		Element e = spectra.get(i);
		samplename = e.getAttribute("sample");
		firstx = Double.parseDouble(e.getAttribute("firstx"));
		lastx = Double.parseDouble(e.getAttribute("lastx"));
		String[] values = e.getTextContent().trim().split("\\s+");
		nw = values.length;
		spect = new float[nw];
		for (int j = 0; j < nw; j++)
			spect[j] = Float.parseFloat(values[j]);
	}
}
