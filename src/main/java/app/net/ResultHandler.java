/*
 * Parses a generic result reply with SAX. Every value except msg comes from an attribute of the
 * result element and is read into its own handler field, and the msg text is taken when its
 * element closes.
 */
package app.net;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResultHandler extends DefaultHandler {

	@Override public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
		super.characters(ch, start, length);
	}

	public ResultHandler() {
		resultCode = "0";
		message = "";
		security = "";
		id = 0;
		point = 0;
		addPoint = 0;
		complete = false;
		lock = 0;
		lockTime = 0;
		text = new StringBuffer();
	}

	@Override public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if(localName.equals("msg")) message = text.toString().trim();
		text.setLength(0);
		super.endElement(uri, localName, qName);
	}

	@Override public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// A missing attribute leaves its default of 0, "" or false. An attribute that is present
		// but not a number throws NumberFormatException out of the parse, since nothing here
		// catches it.
		if(localName.equals("result")) {
			{
				final String status = attributes.getValue("code");
				resultCode = status == null ? "-1" : status.trim();
			}
			{
				final String string = attributes.getValue("id");
				id = string == null ? 0 : Integer.parseInt(string.trim());
			}
			{
				final String string = attributes.getValue("security");
				security = string == null ? "" : string.trim();
			}
			{
				final String string = attributes.getValue("point");
				point = string == null ? 0 : Long.parseLong(string.trim());
			}
			{
				final String string = attributes.getValue("addpoint");
				addPoint = string == null ? 0 : Long.parseLong(string.trim());
			}
			{
				final String string = attributes.getValue("complete");
				// complete is true only for a number above zero, so "1" gives true while "0" or
				// "-2" give false.
				complete = string != null && Integer.parseInt(string.trim()) > 0;
			}
			{
				final String string = attributes.getValue("lock");
				lock = string == null ? 0 : Long.parseLong(string.trim());
			}
			{
				final String string = attributes.getValue("locktime");
				// lock and locktime are parsed as long, so values beyond the int range are kept
				// whole.
				lockTime = string == null ? 0 : Long.parseLong(string.trim());
			}
		}	
		text.setLength(0);
		super.startElement(uri, localName, qName, attributes);
	}

	public String resultCode;
	public String message;
	public int id;
	public String security;
	public long point;
	public long addPoint;
	public boolean complete;
	public long lock;
	public long lockTime;
	public StringBuffer text;
}
