/*
 * Parses the login reply with SAX, copying most fields into static AppHelper members and keeping
 * only the result code and msg on the handler. A server element empties AppHelper.serverList. Each
 * gs element builds one ServerInfo, which is appended when gs closes, and notice elements build
 * KeyValueEntry objects for AppHelper.pendingEntries. The inServer and inNotice flags send child
 * elements to the object being built, so the start of a gs or notice must come before its
 * children.
 */
package app.net;

import app.core.AppUtil;
import app.lobby.AppHelper;
import app.lobby.KeyValueEntry;
import app.lobby.ServerInfo;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginHandler extends DefaultHandler {

	@Override public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
		super.characters(ch, start, length);
	}

	public LoginHandler() {
		resultCode = "0";
		message = "";
		inServer = false;
		inNotice = false;
		notice = null;
		server = null;
		text = new StringBuffer();
	}

	@Override public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Top-level names are tested first, so a child of gs with one of those names, such as
		// point, updates AppHelper rather than the server.
		if(localName.equals("msg")) message = text.toString().trim();
		else if(localName.equals("ratemessage")) { AppHelper.tempTextD = text.toString().trim(); }
		else if(localName.equals("account")) { AppHelper.account = text.toString().trim(); }
		else if(localName.equals("userid")) {
			if(text.length() > 0) AppHelper.userId = Integer.parseInt(text.toString().trim());
		} else if(localName.equals("point")) {
			if(text.length() > 0) AppHelper.balance = AppUtil.encryptLong(Long.parseLong(text.toString().trim()));
		} else if(localName.equals("cointotal")) {
			if(text.length() > 0) AppHelper.createAdWebView = Integer.parseInt(text.toString().trim());
		} else if(localName.equals("icon")) {
			if(text.length() > 0) {
				AppHelper.tempNumberB = Integer.parseInt(text.toString().trim());
				AppHelper.tempNumberB = AppHelper.toAvatarId(AppHelper.tempNumberB);
			}
		} else if(localName.equals("level")) {
			// The cast keeps only the low byte before the clamp to 0..20. For example, 25 becomes
			// 20, and 300 wraps to 44 and then becomes 20.
			if(text.length() > 0) AppHelper.migrateOldPreferences = (byte)Integer.parseInt(text.toString().trim());
			// The clamp runs even when the element is empty, bringing whatever value was already
			// held back into range.
			if(AppHelper.migrateOldPreferences < 0) AppHelper.migrateOldPreferences = 0;
			else if(AppHelper.migrateOldPreferences > 20) AppHelper.migrateOldPreferences = 20;
		} else if(localName.equals("loginkey")) {
			if(text.length() > 0) AppHelper.setMusicEnabled = text.toString().trim();
		} else if(localName.equals("firstlogin")) { // 是否首次登录
			// Any value above zero counts as true; "0" or a negative number gives false.
			if(text.length() > 0) AppHelper.buildRequestUrl = Integer.parseInt(text.toString().trim()) > 0;
		} else if(localName.equals("fillpoint")) { // 充值额度
			if(text.length() > 0) AppHelper.fillRewardPoints = Integer.parseInt(text.toString().trim());
		} else if(localName.equals("fillreward")) { // 充值奖励
			if(text.length() > 0) AppHelper.fillRewardCode = Integer.parseInt(text.toString().trim());
		} else if(localName.equals("fillads")) {
			if(text.length() > 0) AppHelper.fillRewardAdBonus = Byte.parseByte(text.toString().trim());
		} else if(localName.equals("enablepayment")) { // 是否开启支付
			if(text.length() > 0) AppHelper.tempFlagJ = Integer.parseInt(text.toString().trim()) > 0;
		} else if(localName.equals("gs")) {
			// The entry is appended when gs closes with whatever fields arrived, and fields that
			// were never sent keep the ServerInfo defaults.
			AppHelper.serverList.add(server);
			inServer = false;
		} else if(inServer) {
			if(localName.equals("name")) server.name = text.toString().trim();
			else if(localName.equals("host")) server.host = text.toString().trim();
			else if(localName.equals("port")) {
				if(text.length() > 0) server.port = Integer.parseInt(text.toString().trim());
			} else if(localName.equals("order")) {
				if(text.length() > 0) server.order = (byte)Integer.parseInt(text.toString().trim());
			} else if(localName.equals("user")) {
				if(text.length() > 0) server.user = Integer.parseInt(text.toString().trim());
			} else if(localName.equals("maxuser")) {
				if(text.length() > 0) server.maxUser = Integer.parseInt(text.toString().trim());
			} else if(localName.equals("session")) {
				if(text.length() > 0) server.session = Integer.parseInt(text.toString().trim());
			} else if(localName.equals("maxsession")) {
				if(text.length() > 0) server.maxSession = Integer.parseInt(text.toString().trim());
			} else if(localName.equals("serverid")) {
				if(text.length() > 0) server.serverId = Integer.parseInt(text.toString().trim());
			} else if(localName.equals("info")) server.info = text.toString().trim();
			else if(localName.equals("sicon")) {
				if(text.length() > 0) server.serverIcon = Integer.parseInt(text.toString().trim());
				// Icons 0..44 shift up by one, so 0 becomes 1 and 44 becomes 45; anything outside
				// that range is set to 44.
				if(server.serverIcon > 44 || server.serverIcon < 0) server.serverIcon = 44;
				else server.serverIcon += 1;
			} else if(localName.equals("notice")) {
				// This branch sits under inServer, so a notice is added to pendingEntries only
				// when it closes inside an open gs. Server field names are matched first, so a
				// notice child called name or info fills in the server instead.
				AppHelper.pendingEntries.add(notice);
				inNotice = false;
			} else if(inNotice) {
				if(localName.equals("title")) notice.key = text.toString().trim();
				else if(localName.equals("message")) notice.value = text.toString().trim();
				else if(localName.equals("type")) {
					if(text.length() > 0) notice.version = Integer.parseInt(text.toString().trim());
				}
			}
		}
		text.setLength(0);
		super.endElement(uri, localName, qName);
	}

	@Override public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if(localName.equals("result")) {
			final String status = attributes.getValue("code");
			resultCode = status == null ? "-1" : status.trim();
		} else if(localName.equals("server")) {
			// Emptying the list here makes each reply replace the list rather than add to an
			// earlier one.
			AppHelper.serverList.clear();
		} else if(localName.equals("gs")) {
			inServer = true;
			server = new ServerInfo();
		} else if(localName.equals("notice")) {
			inNotice = true;
			notice = new KeyValueEntry();
		}		
		text.setLength(0);
		super.startElement(uri, localName, qName, attributes);
	}

	public String resultCode;
	public String message;
	public boolean inServer;
	public boolean inNotice;
	public KeyValueEntry notice;
	public ServerInfo server;
	public StringBuffer text;
}
