/*
 * Reads a LOC document through SAX into a single cache and its info. startDocument creates empty
 * objects, and the name element's id attribute sets the cache code; when that code is already
 * stored, the handler switches to the stored cache so later elements edit it. coord fills the
 * parking spot, and closing elements set name, difficulty, terrain and size from the text gathered
 * by characters. endDocument runs the shared completion step, then either adds the cache or stores
 * the update.
 */
package com.elviza.view.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LOCContentHandler extends MyContentHandler {
	
	Cache c;
	CacheInfo ci;
	String curContent;
	Waypoint w;
	double dLat, dLon;
	String descr;
	boolean isUpdate = false;
	
	@Override
	public void startDocument() throws SAXException 
	{
		curContent = "";
		c = new Cache();
		ci = new CacheInfo(-1);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException 
	{
		if (qName != null) 
		{
			System.out.println("<" + qName + ">");
			if (qName.equals("name"))
			{
				c.set_gcCode(atts.getValue("id"));
				if (Model.getModel().containsCache(atts.getValue("id")))
				{
					isUpdate = true;
					if (!Model.getModel().getCache(atts.getValue("id")).get_locked())
					{
						// Unless locked, the stored objects replace the fresh ones, so later
						// elements overwrite its fields; a locked cache keeps the fresh objects,
						// yet isUpdate stays true so nothing is added.
						c = Model.getModel().getCache(atts.getValue("id"));
						ci = Model.getModel().get_cacheinfo(c.get_id());								
					}						
				}
			} else if (qName.equals("coord"))
			{
				c.get_parking().latitude = Double.parseDouble(atts.getValue("lat"));
				c.get_parking().longitude = Double.parseDouble(atts.getValue("lon"));
			}
		}
		// Cleared on every opening tag, so each closing tag sees only text gathered since the last
		// tag opened.
		curContent = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException 
	{
		System.out.println(curContent);
		System.out.println("</" + (uri != null ? qName : localName) + ">");
		
		if (qName != null) {
		    if (qName.equals("name"))
		    	c.set_name(curContent);
		    else if (qName.equals("difficulty"))
		    	c.set_difficulty(Double.parseDouble(curContent));
		    else if (qName.equals("terrain"))
		    	c.set_terrain(Double.parseDouble(curContent));
		    else if (qName.equals("container"))
		    {
		    	// Maps container numbers onto the size scale of getSizeString: 2 micro, 8 small, 3
		    	// regular, 4 large, 6 other; any other number leaves the size unchanged, and
		    	// non-numeric text throws NumberFormatException.
		    	switch (Integer.parseInt(curContent))
		    	{
		    		case 2: c.set_size(1); break;
		    		case 3: c.set_size(3); break;
		    		case 4: c.set_size(4); break;
		    		case 6: c.set_size(5); break;
		    		case 8: c.set_size(2); break;
		    	}
		    }
		}
	}

	@Override
	public void endDocument() throws SAXException 
	{
		handleCompletion(c, ci);
		if (!isUpdate)
			Model.getModel().add_cache(c, ci);
		else
			storeUpdate(c, ci);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException 
	{
		curContent += new String(ch, start, length);
	}

}
