/*
 * Downloads XML text over HTTP and turns it into a list of Section objects. fetchSections hands
 * the response from HTTPServices.executeHttpGet to parseSection. parseSection reads every element
 * named by Section.SECTION_XML and copies the first non-blank text of each child element into the
 * section, keyed by tag name. Errors are swallowed: a failed download gives null, and a failed
 * parse gives whatever sections were read before it. download returns the raw response text
 * without parsing it.
 */
package com.belnerix.morneau.services;

import com.belnerix.morneau.data.Section;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Provides content loading operations
 *
 */
public class ContentLoader
{
	/**
	 * Returns null when the response is null or the request throws, and a possibly empty list
	 * otherwise, so callers must check for both.
	 */
	public static List<Section> fetchSections(String url){

    try
    {
        String data = HTTPServices.executeHttpGet(url);
        if (data!=null)
        {
        	return parseSection(data);
        }
    }
    catch (Exception e)
    {
         e.printStackTrace();
    }

    return null;
    }

	private static List<Section> parseSection(String data)
	{
		List<Section> sections=new ArrayList<Section>();
		try
		{
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities; not every parser supports these features
		try
		{
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(Exception e)
		{
		}
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		docBuilder.isValidating();

		StringReader sr = new StringReader(data);
        InputSource ipsrc = new InputSource(sr);
		Document doc = docBuilder.parse (ipsrc);
		// Merges adjacent text nodes so that a field's text is usually a single node for the value
		// loop below.
		doc.getDocumentElement().normalize();

		NodeList listxml = doc.getElementsByTagName(Section.SECTION_XML);

          for (int i = 0; i < listxml.getLength() ; i++)
          {
          	   try
          	   {
                   Node node = listxml.item(i);
                   NodeList sectionData=node.getChildNodes();
                   boolean foundElement=false;
                   Section section=new Section();
                   // Example: a section whose title child holds " Hi " and whose body child is
                   // empty calls setData with title " Hi ", untrimmed, and with body null; the
                   // section is still added because it has element children.
                   for(int j=0; j<sectionData.getLength(); j++)
                   {
                	    Node child=sectionData.item(j);

                	    if(child.getNodeType()==Node.ELEMENT_NODE)
                	    {
                	    	   foundElement=true;

                	    	   String tag= child.getNodeName();
                	    	   NodeList nodeList=child.getChildNodes();
                	    	   String value=null;
                	    	   // Takes the first non-blank child value, skipping child elements, which
                	    	   // have none, so a field with no text or only blank text is stored as null.
                	    	   for(int m=0;m<nodeList.getLength();m++)
                	    	   {
                	    		   String nodeValueTmp=nodeList.item(m).getNodeValue();
                	    		   if(nodeValueTmp==null || nodeValueTmp.trim().length()==0) continue;
                	    		   else
                	    		   {value=nodeValueTmp;break;}

                	    	   }
    	    	    		   section.setData(tag, value);
                	    }

                   }
                   // A section with no element children, such as one holding only text, is
                   // dropped.
                   if(foundElement) sections.add(section);

          	   }

          	   catch(Exception e)
               {
          		   // An error in one section skips only that section, and later ones are still
          		   // parsed.
          		   continue;
               }

             }
		}
		catch(Exception e)
		{

		}
	return sections;
	}



    public static String download(String url,boolean runInCurrentThread,boolean displayErrorMsg)
    {
    	String data=null;
    	try
    	{
    		data = HTTPServices.executeHttpGet(url);
    	}
    	catch (Exception e)
        {
    		 e.printStackTrace();
    	}

    	return data;
    }
}
