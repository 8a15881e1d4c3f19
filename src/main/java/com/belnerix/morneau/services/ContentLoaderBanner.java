/*
 * Downloads an XML list of image addresses, then fetches each image and returns it as PNG bytes.
 * fetchBanner passes the response to parseBanner, which takes its URLs from parseUrls and
 * downloads them one by one in list order. Any address that fails to open or decode is skipped
 * without notice, so the result can be shorter than the URL list. A failed listing request gives
 * null.
 */
package com.belnerix.morneau.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Provides content loading operations
 *
 */
public class ContentLoaderBanner
{

	public static List<byte[]> fetchBanner(String url){

    try
    {
        String data = HTTPServices.executeHttpGet(url);
        if (data!=null)
        {
        	return parseBanner(data);
        }
    }
    catch (Exception e)
    {
         e.printStackTrace();
    }

    return null;
    }

	private static List<byte[]> parseBanner(String data)
	{
		List<String> urls=parseUrls(data);
		List<byte[]> images=new ArrayList<byte[]>(urls.size());
		try
		{
		 for(int i=0;i<urls.size();i++)
		 {
			URL url;
		    HttpURLConnection connection = null;
		    ByteArrayOutputStream output=null;
		  try
		  {
			url = new URL(urls.get(i));
			connection= (HttpURLConnection) url.openConnection();
		    connection.setDoInput(true);
		    connection.connect();
		    
		    InputStream input = connection.getInputStream();
		    
		    Bitmap myBitmap=BitmapFactory.decodeStream(input);
		    
		    output = new ByteArrayOutputStream();
		    // Re-encodes the decoded bitmap as PNG, and the quality argument is ignored for this
		    // lossless format. A null bitmap from an undecodable stream throws here, and that
		    // image is skipped.
		    myBitmap.compress(Bitmap.CompressFormat.PNG, 0, output);
		    
		    images.add(output.toByteArray());
		  }
		  catch(Exception e)
		  {
			  
		  }
		  finally
		  {
			  // Each cleanup step has its own try, because output or connection is still null when
			  // the failure came before it was created.
			  try
			  {
			   output.close();
			  }
			  catch(Exception e)
			  {
				  
			  }
			  
			  try
			  {
			    connection.disconnect();
			  }
			  catch(Exception e)
			  {}
				  
		  }
		  
		 }
		}
	    catch(Exception e)
	    {
		 
	    }
		 
			
	
	    return images;
	}
    private static List<String> parseUrls(String data)
    {
    	List<String> urls=new ArrayList<String>();
    	
    	ByteArrayInputStream dataInputStream=new ByteArrayInputStream(data.getBytes());
    	
        try
        {
        	XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            XmlPullParser  myParser = xmlFactoryObject.newPullParser();

            myParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,false);

            myParser.setInput(dataInputStream,null);
            int event=myParser.getEventType();
         
           
            // Walks the document as a stream of events; only text content is kept, and tags just
            // advance the loop.
            while (event != XmlPullParser.END_DOCUMENT)
            {
                switch(event)
                {
                  case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    
                    break;
                case XmlPullParser.END_TAG:
                	
                    break;
                // Text is taken as it stands, untrimmed, and whitespace between tags arrives here
                // too, so entries that are not usable addresses end up skipped by parseBanner.
                case XmlPullParser.TEXT:
                	 String url=myParser.getText();
                	 urls.add(url);
                	break;
                }
                event = myParser.next();
            }
            
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
        	try
          	{
                 dataInputStream.close();
                 
          	} 
          	catch(Exception e)
          	{     
          		
          	}
        }

       return urls;
    }

}
