/*
 * Parses a coins reply with SAX. The result code and userid attribute, the msg text, and the
 * currentcoins and addcoins counts stay on the handler, while point and status are written
 * straight into the static AppHelper.balance and AppHelper.featureMask. Character data collects in
 * the shared text buffer and is read when its element closes.
 */
package app.net;

import app.core.AppUtil;
import app.lobby.AppHelper;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CoinsHandler extends DefaultHandler {

	@Override public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one element's text across several calls, so the pieces are appended here
		// and only read in endElement.
		text.append(ch, start, length);
		super.characters(ch, start, length);
	}

	public CoinsHandler() {
		resultCode = "0";
		message = "";
		currentCoins = 0;
		addCoins = 0;
		userId = 0;
		text = new StringBuffer();
	}

	@Override public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if(localName.equals("msg")) message = text.toString().trim();
		else if(localName.equals("point")) {
			// The parsed number goes through AppUtil.encryptLong before it is stored, so balance
			// does not hold the raw value.
			if(text.length() > 0) AppHelper.balance = AppUtil.encryptLong(Long.parseLong(text.toString().trim()));
		} else if(localName.equals("status")) {
			if(text.length() > 0) AppHelper.featureMask = Long.parseLong(text.toString().trim());
		} else if(localName.equals("currentcoins")) {
			if(text.length() > 0) currentCoins = Integer.parseInt(text.toString().trim());
		} else if(localName.equals("addcoins")) {
			if(text.length() > 0) addCoins = Integer.parseInt(text.toString().trim());
		}
		// Clearing after each close, as startElement does after each open, leaves the buffer
		// holding only the text since the last tag.
		text.setLength(0);
		super.endElement(uri, localName, qName);
	}

	@Override public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if(localName.equals("result")) {
			{
				final String status = attributes.getValue("code");
				// resultCode stays "0" when no result element arrives, and becomes "-1" when
				// result has no code attribute.
				resultCode = status == null ? "-1" : status.trim();
			}
			// A malformed userid is printed and skipped, and userId keeps its last value. The
			// other number fields have no such catch, so their NumberFormatException leaves the
			// parse.
			try {
				final String id = attributes.getValue("userid");
				userId = id == null ? 0 : Long.parseLong(id);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}		
		text.setLength(0);
		super.startElement(uri, localName, qName, attributes);
	}

	public String resultCode;
	public String message;
	public StringBuffer text;
	public int currentCoins;
	public int addCoins;
	public long userId;
}
