/*
 * Reads a configuration reply through SAX callbacks and writes each recognised element into static
 * fields and lists of AppHelper; only resultCode and message are kept on the handler itself.
 * characters appends text to buff, and both startElement and endElement empty it. At an end tag,
 * buff therefore holds only the text since the previous tag, which for a leaf element is its own
 * text. The in* flags record which container element is open, because names such as message, url
 * and type mean different things inside notice, update or neither. The two cleared flags are only
 * ever set to true, so a fresh handler is needed for each document.
 */
package app.net;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.lobby.AppHelper;
import app.lobby.KeyValueEntry;

/** ConfigXmlHandler */
public class ConfigXmlHandler extends DefaultHandler
{
  /**
   * Holds the code attribute of the result element, or "-1" when that attribute is absent; it
   * stays "0" if no result element is seen.
   */
  public String resultCode = "0";
  public String message = "";

  /**
   * When true, notice elements and their children are ignored, and a result code of 100 does not
   * clear the marquee and say-text lists. Nothing in this class sets it, so it must be set before
   * parsing starts.
   */
  public boolean noticesDisabled = false;

  public boolean inNotificationList = false;

  public boolean inNotice = false;
  /**
   * Created at each notice start tag and filled by its title, message and type children, then
   * added to AppHelper.pendingEntries at the notice end tag.
   */
  public KeyValueEntry currentNotice = null;

  public boolean inUpdate = false;
  /**
   * The first marquee or saytext element in a document replaces the existing list and later ones
   * append to it, so a reply with three non-empty marquee elements leaves exactly those three
   * entries.
   */
  public boolean marqueeCleared = false;
  public boolean saytextCleared = false;

  public StringBuffer buff = new StringBuffer();

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    buff.append(ch, start, length);
    super.characters(ch, start, length);
  }


  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    // Branches are tested in order and only the first match runs. So msg and the standalone
    // settings win over the notice and update context checks below, and a message element inside
    // an open notice is consumed before the update branch can see it.
    if (localName.equals("msg"))
    {
      message = buff.toString().trim();
    }
    else if (localName.equals("fblogin"))
    {
      // An empty element skips the assignment and leaves the previous value in place.
      if (buff.length() > 0)
      {
        AppHelper.facebookEnabled = Integer.parseInt(buff.toString().trim()) > 0;
      }
    }
    else if (localName.equals("gglogin"))
    {
      if (buff.length() > 0)
      {
        AppHelper.tempFlagH = Integer.parseInt(buff.toString().trim()) > 0;
      }
    }
    else if (localName.equals("blocksingle"))
    {
      if (buff.length() > 0)
      {
        AppHelper.blockSingle = Integer.parseInt(buff.toString().trim()) > 0;
      }
    }
    else if (localName.equals("notificationdelay"))
    {
      if (buff.length() > 0)
      {
        // The number is multiplied by 60, so a notificationdelay of 5 stores 300.
        AppHelper.notificationDelay = 60 * Integer.parseInt(buff.toString().trim());
      }
    }
    else if (localName.equals("notificationmessagelist"))
    {
      // stop collecting notification
      inNotificationList = false;
    }
    else if (inNotificationList && localName.equals("notificationmessage"))
    {
      // Entries are collected only between the list's start and end tags. The list was emptied at
      // its start tag, so each reply replaces the whole set.
      if (buff.length() > 0)
      {
        AppHelper.notificationTexts.add(buff.toString().trim());
      }
    }
    else if (localName.equals("keepaliveclientinterval"))
    {
      if (buff.length() > 0)
      {
        AppHelper.keepAliveInterval = Integer.parseInt(buff.toString().trim());
      }
    }
    else if (localName.equals("keepaliveclienttry"))
    {
      if (buff.length() > 0)
      {
        // The int is narrowed to byte, so values above 127 wrap around; for example 200 becomes
        // -56.
        AppHelper.keepAliveTries = (byte)Integer.parseInt(buff.toString().trim());
      }
    }
    else if (localName.equals("marqueeinterval"))
    {
      if (buff.length() > 0)
      {
        // Integer division by 1000 truncates, so 2500 gives 2 and anything under 1000 gives 0.
        AppHelper.marqueeIntervalSec = Integer.parseInt(buff.toString().trim()) / 1000;
      }
    }
    else if (localName.equals("marquee"))
    {
      // Changes to AppHelper.marquees are made while holding the list's own monitor, as is the
      // clear in startElement.
      synchronized (AppHelper.marquees)
      {
        // clear all existing marquees
        if (!marqueeCleared)
        {
          marqueeCleared = true;
          AppHelper.marquees.clear();
        }

        if (buff.length() > 0)
        {
          AppHelper.marquees.add(buff.toString().trim());
        }
      }
    }
    else if (localName.equals("saytext"))
    {
      // clear all existing say texts
      if (!saytextCleared)
      {
        saytextCleared = true;
        AppHelper.sayTexts.clear();
      }

      if (buff.length() > 0)
      {
        AppHelper.sayTexts.add(buff.toString().trim());
      }
    }
    else if (localName.equals("saytexttime"))
    {
      if (buff.length() > 0)
      {
        AppHelper.sayTextTimeSec = Integer.parseInt(buff.toString().trim());
      }
    }
    else if (localName.equals("weburl"))
    {
      // The trimmed text is tested, so whitespace-only content keeps the previous URL, and the
      // non-empty string makes charAt on its last character valid. A value not ending in '/' gets
      // one appended, so the stored value always ends in '/'.
      if (buff.toString().trim().length() > 0)
      {
        AppHelper.webUrl = buff.toString().trim();
        if (AppHelper.webUrl.charAt(AppHelper.webUrl.length() - 1) != '/')
          AppHelper.webUrl += '/';
      }
    }
    else if (localName.equals("enumurl1"))
    {
      // Same trimming and trailing-slash rule as webUrl.
      if (buff.toString().trim().length() > 0)
      {
        AppHelper.enumUrl1 = buff.toString().trim();
        if (AppHelper.enumUrl1.charAt(AppHelper.enumUrl1.length() - 1) != '/')
          AppHelper.enumUrl1 += '/';
      }
    }
    else if (localName.equals("enumurl2"))
    {
      if (buff.toString().trim().length() > 0)
      {
        AppHelper.enumUrl2 = buff.toString().trim();
        if (AppHelper.enumUrl2.charAt(AppHelper.enumUrl2.length() - 1) != '/')
          AppHelper.enumUrl2 += '/';
      }
    }
    else if (localName.equals("adwelcomebannerurl"))
    {
      if (buff.length() > 0)
      {
        AppHelper.welcomeBanner = buff.toString().trim();
      }
    }
    else if (localName.equals("adlocation"))
    {
      if (buff.length() > 0)
      {
        AppHelper.adShowLocation = Integer.parseInt(buff.toString().trim());
      }
    }
    else if (localName.equals("adinterstitialfrequency"))
    {
      if (buff.length() > 0)
      {
        // Byte.parseByte accepts only -128 to 127; larger text throws NumberFormatException out of
        // the parse.
        AppHelper.adInterstitialFrequency = Byte.parseByte(buff.toString().trim());
      }
    }
    else if (localName.equals("adinterstitialbonus"))
    {
      if (buff.length() > 0)
      {
        AppHelper.adInterstitialBonus = Byte.parseByte(buff.toString().trim());
      }
    }
    else if (localName.equals("usingfbcache"))
    {
      if (buff.length() > 0)
      {
        AppHelper.usingFbCache = Integer.parseInt(buff.toString().trim()) > 0;
      }
    }
    else if (localName.equals("usingggcache"))
    {
      if (buff.length() > 0)
      {
        AppHelper.usingGgCache = Integer.parseInt(buff.toString().trim()) > 0;
      }
    }
    else if (localName.equals("usingsmartbanner"))
    {
      if (buff.length() > 0)
      {
        AppHelper.usingSmartBanner = Integer.parseInt(buff.toString().trim()) > 0;
      }
    }
    else if (!noticesDisabled && localName.equals("notice"))
    {
      // The notice is queued at its end tag, after title, message and type have filled key, value
      // and version. Children that never appeared leave whatever the KeyValueEntry constructor
      // set.
      AppHelper.pendingEntries.add(currentNotice);
      inNotice = false;
    }
    else if (!noticesDisabled && inNotice)
    {
      if (localName.equals("title"))
      {
        currentNotice.key = buff.toString().trim();
      }
      else if (localName.equals("message"))
      {
        currentNotice.value = buff.toString().trim();
      }
      else if (localName.equals("type"))
      {
        if (buff.length() > 0)
          currentNotice.version = Integer.parseInt(buff.toString().trim());
      }
    }
    else if (localName.equals("ratemessage"))
    {
      AppHelper.tempTextD = buff.toString().trim();
    }
    else
    {
      // Reached for every element not matched above. The url, message and force children are
      // honoured only while an update element is open.
      if (inUpdate)
      {
        if (localName.equals("update"))
        {
          inUpdate = false;
        }
        else if (localName.equals("url"))
        {
          AppHelper.recordSerial = buff.toString().trim();
        }
        else if (localName.equals("message"))
        {
          AppHelper.tempTextH = buff.toString().trim();
        }
        else if (localName.equals("force"))
        {
          if ((buff.length() > 0)
              && (Integer.parseInt(buff.toString().trim()) > 0))
          {
            // startElement set tempCodeA to 1 when update opened, so it ends as 1 unless force
            // holds a number above 0. For example, force 1 gives 2 and force 0 keeps 1.
            AppHelper.tempCodeA = 2; // by force
          }
        }
      }
      else if (localName.equals("forcenetwork"))
      {
        if (buff.length() > 0)
        {
          AppHelper.forceNetwork = Integer.parseInt(buff.toString().trim()) > 0;
        }
      }
      else if (localName.equals("mj16levelcode"))
      {
        if (buff.length() > 0)
        {
          AppHelper.tempTextE = buff.toString().trim();
        }
      }
      else if (localName.equals("admobid_smart"))
      {
        if (buff.length() > 0)
        {
          AppHelper.newAdmobSmart = buff.toString().trim();
        }
      }
      else if (localName.equals("admobid_banner"))
      {
        if (buff.length() > 0)
        {
          AppHelper.newAdmobBanner = buff.toString().trim();
        }
      }
      else if (localName.equals("admobid_interstitial"))
      {
        if (buff.length() > 0)
        {
          AppHelper.newAdmobInterstitial = buff.toString().trim();
        }
      }
      else if (localName.equals("admobid_reward"))
      {
        if (buff.length() > 0)
        {
          AppHelper.newAdmobReward = buff.toString().trim();
        }
      }
      else if (localName.equals("rewardpointoffline"))
      {
        if (buff.length() > 0)
        {
          AppHelper.tempNumberK = Integer.parseInt(buff.toString().trim());
        }
      }
      else if (localName.equals("rewardpointonline"))
      {
        if (buff.length() > 0)
        {
          AppHelper.tempNumberJ = Integer.parseInt(buff.toString().trim());
        }
      }
    }

    // Emptying buff after every end tag keeps a parent's closing text from including its
    // children's text.
    buff.setLength(0);
    super.endElement(uri, localName, qName);
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException
  {
    if (localName.equals("result"))
    {
      var res = attrs.getValue("code");
      // A result element without a code attribute records "-1".
      resultCode = (res != null) ? res.trim() : "-1";
      // A code of 100 empties both lists at once, independently of the first-entry clearing in
      // endElement.
      if (("100".equals(resultCode)) && !noticesDisabled)
      {
        // clear all existing marquees
        // clear all existing say texts
        synchronized (AppHelper.marquees)
        {
          AppHelper.marquees.clear();
        }
        AppHelper.sayTexts.clear();
      }
    }
    else if (localName.equals("notificationmessagelist"))
    {
      // start collecting notification
      inNotificationList = true;
      // Emptied at the list's start tag, so an empty notificationmessagelist element clears all
      // notification texts.
      AppHelper.notificationTexts.clear();
    }
    else if (!noticesDisabled && localName.equals("notice"))
    {
      inNotice = true;
      currentNotice = new KeyValueEntry();
    }
    else if (localName.equals("update"))
    {
      inUpdate = true;
      AppHelper.tempCodeA = 1;
    }
    else if (localName.equals("reward"))
    {
      String enable = attrs.getValue("enable");
      // True only when enable is present and parses above 0, such as enable="1"; a missing
      // attribute gives false.
      AppHelper.tempFlagK = (enable != null) && (Byte.parseByte(enable) > 0);
    }
    else if (localName.equals("admediation"))
    {
      AppHelper.admobMediation = Byte.parseByte(attrs.getValue("enable")) > 0;
    }
    else if (localName.equals("ratemessage"))
    {
      // a missing type counts as enabled
      String type = attrs.getValue("type");
      AppHelper.tempFlagI = (type == null) || (Byte.parseByte(type) > 0);

      String index = attrs.getValue("index");
      // A missing index gives 0.
      AppHelper.tempNumberE = (index != null) ? Integer.parseInt(index) : 0;
    }
    else if (localName.equals("role"))
    {
      // maximum role id
      String role = attrs.getValue("max");
      // Without a max attribute, maxRoleId falls back to 10.
      AppHelper.maxRoleId = (role != null) ? Integer.parseInt(role) : 10;
    }

    // Emptying buff at every start tag drops text that came before the tag, so a leaf element's
    // end tag sees only its own content.
    buff.setLength(0);
    super.startElement(uri, localName, qName, attrs);
  }
}
