/*
 * Parses a mail reply with SAX into handler fields: the result code attribute, the msg text, and
 * the record, key and mailtext values. Text collects in the shared buffer and is read when each
 * element closes.
 */
package app.net;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MailHandler extends DefaultHandler {

	@Override public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
		super.characters(ch, start, length);
	}

	public MailHandler() {
		resultCode = "0";
		message = "";
		record = "";
		key = "";
		mailText = "";
		text = new StringBuffer();
	}

	@Override public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if(localName.equals("msg")) message = text.toString().trim();
		else if(localName.equals("record")) { if(text.length() > 0) record = text.toString().trim(); }
		else if(localName.equals("key")) { if(text.length() > 0) key = text.toString().trim(); }
		else if(localName.equals("mailtext")) { if(text.length() > 0) mailText = text.toString().trim(); }
		text.setLength(0);
		super.endElement(uri, localName, qName);
	}

	@Override public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if(localName.equals("result")) {
			final String status = attributes.getValue("code");
			// A result element without a code attribute gives "-1"; with no result element at all,
			// resultCode stays "0".
			resultCode = status == null ? "-1" : status.trim();
		}		
		text.setLength(0);
		super.startElement(uri, localName, qName, attributes);
	}

	public String resultCode;
	public String message;
	public String record;
	public String key;
	public String mailText;
	public StringBuffer text;
}
