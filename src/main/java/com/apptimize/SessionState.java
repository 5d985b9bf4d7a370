/*
 * Pairs a TestRecord profile with SessionSettings, both required to be non-null, and round-trips
 * the pair through JSON. withProfile swaps in a newer profile while keeping the settings, but only
 * when both profiles share an id. flush picks default or custom settings application depending on
 * whether every config in the profile is a DefaultConfig.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionState
{
  public final TestRecord profile;
  public final SessionSettings settings;
  private static final String[] STRINGS;
  
  // Decodes the string table of this class.
  static
  {
    String[] decoded = new String[5];
    String[] target = decoded;
    int slot = 0;
    String encoded = "";
    int step = -1;
    outer:
    while (true)
    {
      int currentStep = step;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int position = 0;
      int end = length;
      char[] buffer = chars;
      int ready;
      if (length == 1) {
        ready = 0;
      } else {
        ready = 1;
      }
      while (true)
      {
        if (ready == 0)
        {
          char[] current = buffer;
          int index = position;
          while (true)
          {
            char ch = current[index];
            int key;
            switch (position % 5)
            {
            case 0: 
              key = 27;
              break;
            case 1: 
              key = 53;
              break;
            case 2: 
              key = 20;
              break;
            case 3: 
              key = 101;
              break;
            default: 
              key = 127;
              break;
            }
            current[index] = (char)(ch ^ key);
            position++;
            if (end != 0) {
              break;
            }
            current = buffer;
            index = end;
          }
          ready = 1;
          continue;
        }
        if (end <= position)
        {
          String value = new String(buffer).intern();
          switch (currentStep)
          {
          case 0: 
            target[slot] = value;
            target = decoded;
            slot = 2;
            encoded = "";
            step = 1;
            continue outer;
          case 1: 
            target[slot] = value;
            target = decoded;
            slot = 3;
            encoded = "";
            step = 2;
            continue outer;
          case 2: 
            target[slot] = value;
            target = decoded;
            slot = 4;
            encoded = "";
            step = 3;
            continue outer;
          case 3: 
            target[slot] = value;
            STRINGS = decoded;
            break outer;
          default: 
            target[slot] = value;
            target = decoded;
            slot = 1;
            encoded = "";
            step = 0;
            continue outer;
          }
        }
        ready = 0;
      }
    }
  }
  
  public SessionState(TestRecord profile, SessionSettings settings)
  {
    this.profile = profile;
    this.settings = settings;
    // The fields are assigned before the check, but throwing here means no instance with a null
    // part is ever returned.
    if ((profile == null) || (settings == null)) {
      throw new NullPointerException();
    }
  }
  
  public static SessionState create(TestRecord profile)
  {
    // A new session always starts from default settings.
    return new SessionState(profile, SessionSettings.createDefault());
  }
  
  public static SessionState withProfile(TestRecord profile, SessionState sessionState)
  {
    // Profiles are matched by id with equals; a different id raises IllegalStateException, and a
    // null profile fails with NullPointerException from getId.
    if (!profile.getId().equals(sessionState.profile.getId())) {
      throw new IllegalStateException(STRINGS[2]);
    }
    return new SessionState(profile, sessionState.settings);
  }
  
  public static SessionState fromJson(JSONObject json, ApptimizeInstance provider) throws JSONException
  {
    // getJSONObject throws JSONException if either nested object is missing, and the constructor
    // then rejects any null the nested parsers return.
    SessionSettings settings = SessionSettings.fromJson(json.getJSONObject(STRINGS[1]));
    TestRecord profile = TestRecord.fromJson(json.getJSONObject(STRINGS[0]));
    return new SessionState(profile, settings);
  }
  
  public JSONObject toJson() throws JSONException
  {
    JSONObject json = new JSONObject();
    json.put(STRINGS[4], profile.toJson());
    json.put(STRINGS[3], settings.toJson());
    return json;
  }
  
  void flush()
  {
    int mode = DebugFlags.mode;
    // Starts true, so a profile with no configs at all counts as defaults only.
    boolean onlyDefaults = true;
    for (Config item : profile.getConfigs())
    {
      // With DebugFlags.mode zero every config is checked; one non-DefaultConfig is enough to
      // clear the flag.
      if (!(item instanceof DefaultConfig)) {
        onlyDefaults = false;
      }
      if (mode != 0) {
        break;
      }
    }
    // When only defaults were found, applyDefaults runs and, with mode zero, the method returns
    // before applyCustom.
    if (onlyDefaults)
    {
      settings.applyDefaults();
      if (mode == 0) {
        return;
      }
    }
    settings.applyCustom();
  }
}
