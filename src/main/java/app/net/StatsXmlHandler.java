/*
 * Reads a player statistics reply through SAX callbacks, taking its values from the attributes of
 * a result element and from the text of msg. startElement copies each named attribute into a
 * public field, defaulting missing numbers to 0, missing strings to "" and a missing code to "-1".
 * characters and the two buff resets let endElement read the text of msg alone. Callers read the
 * public fields once parsing finishes.
 */
package app.net;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** StatsXmlHandler */
public class StatsXmlHandler extends DefaultHandler
{
  /**
   * Stays "0" if the reply contains no result element.
   */
  public String resultCode = "0";
  public String message = "";

  public StringBuffer buff = new StringBuffer();

  /**
   * Each field mirrors the result attribute of the same name with a capital first letter; for
   * example, the WinTai attribute fills winTai.
   */
  public String nickname = "";
  public String userKey = "";
  public long point = 0;
  public long totalTime = 0;
  public long zhimo = 0;
  public long hu = 0;
  public long lose = 0;
  public long gun = 0;
  public long winTai = 0;
  public long loseTai = 0;
  public long winPoint = 0;
  public long losePoint = 0;
  public long playGame = 0;
  public long playRound = 0;
  public long role1 = 0;
  public long role2 = 0;
  public long role3 = 0;
  public long role4 = 0;
  public long role5 = 0;
  public long role6 = 0;
  public long role7 = 0;
  public long role8 = 0;
  public long role9 = 0;
  public long role10 = 0;
  public long role11 = 0;

  /**
   * Parsed as an int from the replace attribute, and 0 when that attribute is missing.
   */
  public int replace = 0;

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    buff.append(ch, start, length);
    super.characters(ch, start, length);
  }


  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    if (localName.equals("msg"))
    {
      message = buff.toString().trim();
    }

    buff.setLength(0);
    super.endElement(uri, localName, qName);
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException
  {
    if (localName.equals("result"))
    {
      // Attribute names are matched case-sensitively. A numeric attribute that is present but not
      // a valid number makes parseInt or parseLong throw NumberFormatException, which leaves this
      // handler and ends the parse.
      var res = attrs.getValue("code");
      resultCode = (res != null) ? res.trim() : "-1";
      res = attrs.getValue("replace");
      replace = (res != null) ? Integer.parseInt(res) : 0;


      // Only the string attributes are trimmed; numeric ones are parsed as given, so surrounding
      // spaces make them fail to parse.
      res = attrs.getValue("UserKey");
      userKey = (res != null) ? res.trim() : "";
      res = attrs.getValue("Nickname");
      nickname = (res != null) ? res.trim() : "";

      res = attrs.getValue("Point");
      point = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("TotalTime");
      totalTime = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("Zhimo");
      zhimo = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("Hu");
      hu = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("Lose");
      lose = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("Gun");
      gun = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("WinTai");
      winTai = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("LoseTai");
      loseTai = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("WinPoint");
      winPoint = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("LosePoint");
      losePoint = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("PlayGame");
      playGame = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("PlayRound");
      playRound = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("Role1");
      role1 = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("Role2");
      role2 = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("Role3");
      role3 = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("Role4");
      role4 = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("Role5");
      role5 = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("Role6");
      role6 = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("Role7");
      role7 = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("Role8");
      role8 = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("Role9");
      role9 = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("Role10");
      role10 = (res != null) ? Long.parseLong(res) : 0;
      res = attrs.getValue("Role11");
      role11 = (res != null) ? Long.parseLong(res) : 0;
    }

    // Emptying buff at each start and end tag means endElement sees only the text written directly
    // inside msg.
    buff.setLength(0);
    super.startElement(uri, localName, qName, attrs);
  }
}
