/*
 * SAX handler for the deciphered header of a packed sound file. A sound element supplies the
 * file's name, id and version. Each track element adds a Track with its name, byte offset and
 * length to tracks, keyed by name. SoundManager.loadSoundFile then loads tracks from the header's
 * end plus each offset.
 */
package game;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SoundXmlHandler extends DefaultHandler {

    public String name;
    public int id;
    public int version;
    public Hashtable<String, Track> tracks;

    public SoundXmlHandler() {
        name = "";
        id = 0;
        version = 0;
        tracks = new Hashtable<String, Track>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
        if (localName.equalsIgnoreCase("sound")) {
            String attr = attrs.getValue("name");
            this.name = attr != null ? attr.trim() : ("");

            attr = attrs.getValue("id");
            // A missing id or ver defaults to 0. A non-numeric value throws NumberFormatException
            // out of the parse, which parseSoundXml catches and turns into null.
            this.id = attr == null ? (0) : (Integer.parseInt(attr.trim()));

            attr = attrs.getValue("ver");
            this.version = attr != null ? Integer.parseInt(attr.trim()) : (0);
        } else if (localName.equalsIgnoreCase("track")) {
            String attr = attrs.getValue("name");
            String name = attr != null ? attr.trim() : ("");

            attr = attrs.getValue("offset");
            long off = attr == null ? (0) : Long.parseLong(attr.trim());

            attr = attrs.getValue("length");
            long len = attr != null ? Long.parseLong(attr.trim()) : (0);

            Track trk = new Track();
            trk.name = name;
            trk.offset = off;
            trk.length = len;

            // A repeated track name replaces the earlier Track. Hashtable keeps no document order,
            // so tracks are enumerated in hash order.
            tracks.put(name, trk);
        }

        super.startElement(uri, localName, qName, attrs);
    }

    public class Track {
        public String name;
        public long offset;
        public long length;

        public Track() {
            name = "";
            offset = 0;
            length = 0;
        }
    }
}
