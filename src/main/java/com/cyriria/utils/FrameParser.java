package com.cyriria.utils;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.cyriria.model.Frame;

/**
 * The stream and asset manager are static, so they are shared by every call.
 */
public class FrameParser {
	private static InputStream dataStream = null;
	private static AssetManager assets;
	
	public static String readAssetXml(AssetManager as){
	    assets = as;
	    
		try {
			// If opening fails, the error is only logged and reading still goes ahead.
			dataStream = assets.open("data.xml");
			 
			} catch (Exception exception) {
			Log.e("error", exception.getMessage());
		}
		return readStream(dataStream);
	}

	/**
	 * Reads to the end, then closes both streams. An IOException ends reading silently and returns
	 * whatever was read. Bytes are decoded with the platform default charset.
	 */
	private static String readStream(InputStream is) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		  int i;
		  try {
		   while ((i = is.read()) != -1) {
		    bo.write(i);
		   }
		   bo.close();
		   is.close();
		  } catch (IOException e) {
		  }  
		  return bo.toString();
	}
	/**
	 * Given a document with a frames element, this method will return an
	 * arrayList of the frames
	 */
	public static ArrayList parseFrames(Document framesRoot) {
		// Holds Frame objects in a raw list.
		ArrayList listFrame = new ArrayList();

		// Only the first frames element is used. It must exist and carry a count attribute, or the
		// next line throws.
		Node listOfFrames = framesRoot.getElementsByTagName("frames").item(0);
		System.out.println("framesRoot= "+listOfFrames.getAttributes().getNamedItem("count").getNodeValue());
		if ((listOfFrames != null) && (listOfFrames.hasChildNodes())) {
			
			// get 1st frame in the list of frames
			Node frameNode = listOfFrames.getFirstChild();
	
			// go through the list of frames (loop starts here)
			while (frameNode != null) {
				//a child of the frames node is a frame, but it might as well be a text element
				if (frameNode.hasChildNodes()) {
					
					//Build the Frame
					Frame frame = new Frame();
					

					// Every child with child nodes becomes a Frame, even if none of its tags
					// match, while whitespace text nodes are skipped.
					Node frameElement = frameNode.getFirstChild();
					while (frameElement != null) {
						if (frameElement.getNodeType() == Node.ELEMENT_NODE) {
							System.out.println("frameElement.getNodeName() = "+frameElement.getNodeName() + " has value: "+frameElement.getTextContent());
							// Tag names match ignoring case, unknown tags are ignored, and a
							// repeated tag keeps its last value.
							if ("id".equalsIgnoreCase(frameElement.getNodeName()))
								frame.setId(frameElement.getTextContent());
							else if ("image_small".equalsIgnoreCase(frameElement
									.getNodeName()))
								frame.setImageSmall(frameElement.getTextContent());
							else if ("image_big".equalsIgnoreCase(frameElement
									.getNodeName()))
								frame.setImageBig(frameElement.getTextContent());
						}
						frameElement = frameElement.getNextSibling();
					}
					listFrame.add(frame);
	
				}
				//get next sibling in the list of frames
				frameNode = frameNode.getNextSibling();
			}
			
		}//end of if ((listOfFrames != null) && (listOfFrames.hasChildNodes())) {
		System.out.println("listFrame= "+listFrame.size());
		return listFrame;
	}
	 
	/**
	 * This is a method that converts XML source (in form of a String object) 
	 * into an XML document (i.e. into a tree of W3C DOM Element objects).
	 */
	public final static Document parseXml(String source) {
	
		//Parse source file and save it as W3C DOM document object 
		Document document = null;
		DocumentBuilder builder;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		// Returns null on any configuration, structure or I/O error; errors are only printed.
		try {
			builder = factory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(source));
			document = builder.parse(is);
		} catch (ParserConfigurationException pce) {
			System.out.println("XML parse error: " + pce.getMessage());
		} catch (org.xml.sax.SAXException se) {
			System.out.println("Wrong XML file structure: " + se.getMessage());
		} catch (java.io.IOException ioe) {
			System.out.println("I/O exeption: " + ioe.getMessage());
		}

		//Return W3C DOM document object
		return document;
	}
	 

}
