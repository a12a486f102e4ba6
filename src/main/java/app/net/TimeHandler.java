/*
 * Parses a time reply with SAX. The result code and msg stay on the handler, the gettime text goes
 * into time, and account and password are written to static AppHelper fields.
 */
package app.net;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import app.lobby.AppHelper;

public class TimeHandler extends DefaultHandler {

	@Override public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
		super.characters(ch, start, length);
	}

	public TimeHandler() {
		resultCode = "0";
		message = "";
		time = "";
		text = new StringBuffer();
	}

	@Override public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if(localName.equals("msg")) message = text.toString().trim();
		else if(localName.equals("account")) { if(text.length() > 0) AppHelper.account = text.toString().trim(); }
		else if(localName.equals("password")) { if(text.length() > 0) AppHelper.password = text.toString().trim(); }
		else if(localName.equals("gettime")) { if(text.length() > 0) time = text.toString().trim(); }
		text.setLength(0);
		super.endElement(uri, localName, qName);
	}

	@Override public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if(localName.equals("result")) {
			final String status = attributes.getValue("code");
			// With no result element the code stays "0"; a result element without a code attribute
			// gives "-1".
			resultCode = status == null ? "-1" : status.trim();
		}		
		text.setLength(0);
		super.startElement(uri, localName, qName, attributes);
	}

	public String resultCode;
	public String message;
	public String time;
	public StringBuffer text;
}
