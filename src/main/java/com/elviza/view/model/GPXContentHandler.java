package com.elviza.view.model;

import com.elviza.view.model.Constants.CacheType;
import com.elviza.view.model.Constants.WaypointType;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Helper class for easier handling of gpx files.
 */
public class GPXContentHandler extends MyContentHandler {
	
	/**
	 * Parser state is kept across callbacks, so each instance handles one document only.
	 */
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
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException 
	{
		if (qName != null)
		{
			System.out.println("<" + qName + ">");
			if (qName.equals("wpt"))
			{
				// The first wpt in the file becomes the cache, and its lat/lon is the parking
				// spot. Every later wpt becomes an additional waypoint. A missing lat attribute
				// throws NullPointerException inside parseDouble.
				if (c == null)
				{
					c = new Cache();
					ci = new CacheInfo(-1);						
					c.get_parking().latitude = Double.parseDouble(atts.getValue("lat"));
					c.get_parking().longitude = Double.parseDouble(atts.getValue("lon"));				
				} else
				{
					// The field w is this waypoint until the "code" element, if any, replaces it.
					w = new Waypoint(ci.get_waypoints().size() + 1);
					// dLat and dLon are kept in fields so that the "code" element, which comes
					// later, can build the waypoint formula from them.
					dLat = Double.parseDouble(atts.getValue("lat"));
					dLon = Double.parseDouble(atts.getValue("lon"));
					w.set_formulalatitude(new MyLocation(dLat, dLon).stringLatitudeWGS84());
					w.set_formulalongitude(new MyLocation(dLat, dLon).stringLongitudeWGS84());
					ci.get_waypoints().add(w);
				}
			}
		}
		// Text is reset at every start tag, so curContent only holds the text after the most
		// recent opening tag.
		curContent ="";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException 
	{
		System.out.println(curContent);
		System.out.println("</" + (uri != null ? qName : localName) + ">");
		if (qName != null)
		{
			// The name of a later wpt is that waypoint's code, whose first two characters are its
			// ID prefix.
			if (qName.equals("name") && w != null)
			{
				if (curContent.length() > 2)
					w.set_IDPrefix(curContent.substring(0, 2));
			} else if (qName.equals("name"))
			{
				if (c != null)
					c.set_gcCode("" + curContent);						
				
				// If the code already exists, the document updates that cache instead of adding
				// one, keeping the parking spot read from the wpt. A locked cache keeps the
				// freshly parsed objects, and endDocument stores nothing.
				if (Model.getModel().containsCache(curContent))
				{
					isUpdate = true;
					if (!Model.getModel().getCache(curContent).get_locked())
					{
						MyLocation parking = c.get_parking();
						c = Model.getModel().getCache(curContent);
						ci = Model.getModel().get_cacheinfo(c.get_id());
						c.set_parking(parking);
					}
				}
			} else if (qName.equals("urlname"))
			{
				if (c != null && w == null)
					c.set_name(curContent);
			}  else if (qName.equals("groundspeak:type"))
			{
				//(0 = traditional, 1 = Multi, 2 = earthcache, 3 = Mystery)
				if (c.get_type() == CacheType.UNKNOWN)
				{
					if (curContent.equals("Traditional Cache"))
						c.set_type(CacheType.TRADITIONAL);
					else if (curContent.equals("Multi-cache"))
						c.set_type(CacheType.MULTI);
					else if (curContent.equals("Unknown Cache"))
						c.set_type(CacheType.PUZZLE);
					else if (curContent.equals("Earthcache"))
						c.set_type(CacheType.EARTH);
					else 
						c.set_type(CacheType.UNKNOWN);
				}
			}  else if (qName.equals("groundspeak:difficulty"))
			{
				c.set_difficulty(Double.parseDouble(curContent));
			} else if (qName.equals("groundspeak:terrain"))
			{
				c.set_terrain(Double.parseDouble(curContent));
			} else if (qName.equals("groundspeak:container"))
			{
				if (curContent.equals("Micro"))
					c.set_size(1);
				else if (curContent.equals("Small"))
					c.set_size(2);
				else if (curContent.equals("Regular"))
					c.set_size(3);
				else if (curContent.equals("Large"))
					c.set_size(4);
				else if (curContent.equals("Other"))
					c.set_size(5);
				else
					c.set_size(0);
			} else if (qName.equals("groundspeak:encoded_hints"))
			{
				ci.set_hint(curContent);
			} else if (qName.equals("groundspeak:short_description"))
			{
				// The two descriptions are only combined once both have been seen. The short
				// description always goes first, whichever element comes first; if only one ever
				// appears, nothing is set.
				if (descr == null)
					descr = curContent;
				else
				{			
					ci.set_description(
							descr.equals("") ? curContent : curContent + "<hr />" + descr);
				}
			} else if (qName.equals("groundspeak:long_description"))
			{
				if (descr == null)
					descr = curContent;
				else
				{
					ci.set_description(
							descr.equals("") ? curContent : descr + "<hr />" + curContent);
				}
			} else if (qName.equals("groundspeak:name"))
			{
				// Taken only while the name is still empty: urlname has usually set it, and the
				// later groundspeak:name elements are travel bugs' names.
				if (!curContent.equals("") && c.get_name().equals(""))
					c.set_name(curContent);
			} else if (qName.equals("code"))
			{
				// The first two characters of the code act as the waypoint's ID prefix, also of
				// the waypoint this wpt added. An existing waypoint with that prefix is reused, so
				// re-importing updates rather than duplicates.
				if (curContent.length() > 2)
				{
					String wpId = curContent.substring(0,2);
					if (w != null)
						w.set_IDPrefix(wpId);
					w = ci.wayPointWithIdPrefix(wpId);
					
					if (w == null)
					{
						System.out.println("ADDING NEW WAYPOINT");
						w = ci.addNewWayPoint(new Waypoint(ci.get_waypoints().size()));
						//TODO: This is problematic. Why do we set the formula to N0 and E0?
						w.set_formulalatitude("N 0");
						w.set_formulalongitude("E 0");									
						w.set_IDPrefix(wpId);
					}		
					
					MyLocation loc = new MyLocation(dLat, dLon);
					// A zero coordinate counts as absent and keeps the placeholder formula.
					if (dLat != 0)
						w.set_formulalatitude(loc.stringLatitudeWGS84());
					if (dLon != 0)
						w.set_formulalongitude(loc.stringLongitudeWGS84());
				} 
			} else if (qName.equals("desc") && w != null)
			{
				w.set_name(curContent);
			} else if (qName.equals("cmt") && w != null)
			{
				w.set_instructions(curContent);
			} else if (qName.equals("type"))
			{
				if ("Waypoint|Parking Area".equals(curContent))
					w.set_type(WaypointType.PARKING);
			}
		}					
	}

	@Override
	public void endDocument() throws SAXException 
	{
		// Completion runs before the add, so the parking and location links are already set when
		// the cache is stored.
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
		// SAX may split one text node across several calls, so the pieces are accumulated.
		curContent += new String(ch, start, length);
	}
}
