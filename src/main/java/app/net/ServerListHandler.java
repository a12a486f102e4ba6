/*
 * Parses a server list reply with SAX into the shared AppHelper.serverList, keeping only the
 * result code and msg on the handler. The server element empties the list, gs opens a new
 * ServerInfo and sets inServer, child elements fill in that object, and the closing gs appends it.
 */
package app.net;

import app.lobby.AppHelper;
import app.lobby.ServerInfo;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Rebuilds AppHelper.serverList from a server list reply, one ServerInfo per gs element.
 */
public class ServerListHandler extends DefaultHandler {

	@Override public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
		super.characters(ch, start, length);
	}

	public ServerListHandler() {
		resultCode = "0";
		message = "";
		inServer = false;
		server = null;
		text = new StringBuffer();
	}

	@Override public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// This is a separate if rather than part of the chain below, so a msg element is still
		// tested against the gs branch, where it matches nothing.
		if(localName.equals("msg")) message = text.toString().trim();
		if(localName.equals("gs")) {
			AppHelper.serverList.add(server);
			inServer = false;
		} else if(inServer) {
			if(localName.equals("name")) {
				// Unlike LoginHandler, empty name, host and info elements here leave the earlier
				// value instead of setting "".
				if(text.length() > 0) server.name = text.toString().trim();
			} else if(localName.equals("host")) {
				if(text.length() > 0) server.host = text.toString().trim();
			} else if(localName.equals("port")) {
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
			} else if(localName.equals("info")) {
				if(text.length() > 0) server.info = text.toString().trim();
			} else if(localName.equals("sicon")) {
				if(text.length() > 0) server.serverIcon = Integer.parseInt(text.toString().trim());
				// Icons 0..44 become 1..45 and anything outside that range is set to 44. The shift
				// also runs when sicon is empty, on the value the object already held.
				if(server.serverIcon > 44 || server.serverIcon < 0) server.serverIcon = 44;
				else server.serverIcon += 1;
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
			// Because the list is cleared only here, a reply without a server element keeps the
			// old list and appends new gs entries to it.
			AppHelper.serverList.clear();
		} else if(localName.equals("gs")) {
			inServer = true;
			server = new ServerInfo();
		}
		text.setLength(0);
		super.startElement(uri, localName, qName, attributes);
	}

	public String resultCode;
	public String message;
	public boolean inServer;
	public ServerInfo server;
	public StringBuffer text;
}
