/*
 * Parses a user info reply with SAX, keeping the result code and msg on the handler and writing
 * account, password, level, role icon, point and status into static AppHelper fields. Character
 * data gathers in the shared buffer and is read when each element closes, and the buffer is
 * emptied at every start and end tag.
 */
package app.net;

import app.core.AppUtil;
import app.lobby.AppHelper;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserInfoHandler extends DefaultHandler {

	@Override public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
		super.characters(ch, start, length);
	}

	public UserInfoHandler() {
		resultCode = "0";
		message = "";
		text = new StringBuffer();
	}

	@Override public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if(localName.equals("msg")) message = text.toString().trim();
		else if(localName.equals("account")) { if(text.length() > 0) AppHelper.account = text.toString().trim(); }
		else if(localName.equals("password")) { if(text.length() > 0) AppHelper.password = text.toString().trim(); }
		else if(localName.equals("level")) {
			if(text.length() > 0) {
				// The cast keeps only the low byte, and the value is then clamped to 0..20. For
				// example, 15 stays 15, while 200 wraps to -56 and then becomes 0.
				AppHelper.migrateOldPreferences = (byte)Integer.parseInt(text.toString().trim());
				if(AppHelper.migrateOldPreferences < 0) AppHelper.migrateOldPreferences = 0;
				else if(AppHelper.migrateOldPreferences > 20) AppHelper.migrateOldPreferences = 20;
			}
		} else if(localName.equals("roleicon")) {
			if(text.length() > 0) {
				AppHelper.tempNumberB = Integer.parseInt(text.toString().trim());
				// The raw number is replaced by the result of AppHelper.toAvatarId, so tempNumberB
				// holds the converted id rather than the value sent.
				AppHelper.tempNumberB = AppHelper.toAvatarId(AppHelper.tempNumberB);
			}
		} else if(localName.equals("point")) {
			// The balance is stored through AppUtil.encryptLong, not as the parsed number.
			if(text.length() > 0) AppHelper.balance = AppUtil.encryptLong(Long.parseLong(text.toString().trim()));
		} else if(localName.equals("status")) {
			// status is stored as sent, with no range check.
			if(text.length() > 0) AppHelper.featureMask = Long.parseLong(text.toString().trim());
		}
		text.setLength(0);
		super.endElement(uri, localName, qName);
	}

	@Override public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if(localName.equals("result")) {
			final String status = attributes.getValue("code");
			resultCode = status == null ? "-1" : status.trim();
		}
		text.setLength(0);
		super.startElement(uri, localName, qName, attributes);
	}

	public String resultCode;
	public String message;
	public StringBuffer text;
}
