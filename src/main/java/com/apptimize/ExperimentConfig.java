/*
 * Holds one experiment definition built from JSON: an ordered rule list, trigger and pending
 * conditions, and a list of variants, and writes them back to JSON. computeBucket turns the rules
 * into a bucket number: digestRules feeds one inner digest per rule into an outer digest, and the
 * last four bytes of the outer result, masked to 30 bits, become the bucket. Any failure while
 * hashing or parsing hex is logged and yields null. The conditions are exposed through
 * CategorizedItems, and the object takes part in EventVisitor dispatch.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentConfig
  implements CategorizedItems, Event
{
  private static final String TAG;
  private static final String[] STRINGS;
  /**
   * Unmodifiable views, so callers and the bucket computation always see the order parsed from
   * JSON.
   */
  private final List<Variant> variants;
  private final List<BaseAction> rules;
  private final TriggerConditions triggerConditions;
  private final PendingConditions pendingConditions;
  
  // Decodes the string table of this class.
  static
  {
    String[] decoded = new String[21];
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
              key = 109;
              break;
            case 1: 
              key = 16;
              break;
            case 2: 
              key = 9;
              break;
            case 3: 
              key = 57;
              break;
            default: 
              key = 7;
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
            target = decoded;
            slot = 5;
            encoded = "";
            step = 4;
            continue outer;
          case 4: 
            target[slot] = value;
            target = decoded;
            slot = 6;
            encoded = "";
            step = 5;
            continue outer;
          case 5: 
            target[slot] = value;
            target = decoded;
            slot = 7;
            encoded = "";
            step = 6;
            continue outer;
          case 6: 
            target[slot] = value;
            target = decoded;
            slot = 8;
            encoded = "";
            step = 7;
            continue outer;
          case 7: 
            target[slot] = value;
            target = decoded;
            slot = 9;
            encoded = "";
            step = 8;
            continue outer;
          case 8: 
            target[slot] = value;
            target = decoded;
            slot = 10;
            encoded = "";
            step = 9;
            continue outer;
          case 9: 
            target[slot] = value;
            target = decoded;
            slot = 11;
            encoded = "";
            step = 10;
            continue outer;
          case 10: 
            target[slot] = value;
            target = decoded;
            slot = 12;
            encoded = "";
            step = 11;
            continue outer;
          case 11: 
            target[slot] = value;
            target = decoded;
            slot = 13;
            encoded = "";
            step = 12;
            continue outer;
          case 12: 
            target[slot] = value;
            target = decoded;
            slot = 14;
            encoded = "";
            step = 13;
            continue outer;
          case 13: 
            target[slot] = value;
            target = decoded;
            slot = 15;
            encoded = "";
            step = 14;
            continue outer;
          case 14: 
            target[slot] = value;
            target = decoded;
            slot = 16;
            encoded = "";
            step = 15;
            continue outer;
          case 15: 
            target[slot] = value;
            target = decoded;
            slot = 17;
            encoded = "";
            step = 16;
            continue outer;
          case 16: 
            target[slot] = value;
            target = decoded;
            slot = 18;
            encoded = "";
            step = 17;
            continue outer;
          case 17: 
            target[slot] = value;
            target = decoded;
            slot = 19;
            encoded = "";
            step = 18;
            continue outer;
          case 18: 
            target[slot] = value;
            target = decoded;
            slot = 20;
            encoded = "";
            step = 19;
            continue outer;
          case 19: 
            target[slot] = value;
            STRINGS = decoded;
            TAG = ExperimentConfig.class.getSimpleName();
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
  
  private ExperimentConfig(List<BaseAction> ruleList, TriggerConditions triggerConditions, PendingConditions pendingConditions, List<Variant> variantList)
  {
    // The lists handed in come from fromJson locals, so no other reference can change them behind
    // these views.
    rules = Collections.unmodifiableList(ruleList);
    this.triggerConditions = triggerConditions;
    this.pendingConditions = pendingConditions;
    variants = Collections.unmodifiableList(variantList);
  }
  
  public static ExperimentConfig fromJson(JSONObject json, ApptimizeInstance provider) throws JSONException
  {
    boolean bool = Config.enabled;
    List ruleList = new ArrayList();
    // A missing or non-array rules entry yields an empty rule list rather than an error;
    // getJSONObject still throws JSONException for an element that is not an object.
    JSONArray ruleArray = json.optJSONArray(STRINGS[1]);
    int i;
    if (ruleArray != null)
    {
      i = 0;
      do
      {
        // With Config.enabled false the loop reads every element in order; rule order matters
        // because computeBucket hashes rules in sequence.
        if (i == ruleArray.length()) {
          break;
        }
        ruleList.add(BaseAction.fromJson(ruleArray.getJSONObject(i)));
        i += 1;
      } while (!bool);
    }
    TriggerConditions triggerConditions = TriggerConditions.fromJson(json, provider);
    PendingConditions pendingConditions = PendingConditions.fromJson(json, provider);
    List variantList = new ArrayList();
    JSONArray variantArray = json.optJSONArray(STRINGS[0]);
    if (variantArray != null)
    {
      i = 0;
      do
      {
        if (i == variantArray.length()) {
          break;
        }
        variantList.add(Variant.fromJson(variantArray.getJSONObject(i), provider));
        i += 1;
      } while (!bool);
    }
    return new ExperimentConfig(ruleList, triggerConditions, pendingConditions, variantList);
  }
  
  public JSONObject toJson() throws JSONException
  {
    boolean bool = Config.enabled;
    JSONObject json = new JSONObject();
    // Empty rule and variant lists are left out of the output instead of written as empty arrays.
    if (!rules.isEmpty())
    {
      JSONArray array = new JSONArray();
      for (BaseAction rule : rules)
      {
        array.put(rule.toJson());
        if (bool) {
          break;
        }
      }
      json.put(STRINGS[19], array);
    }
    triggerConditions.toJson(json);
    pendingConditions.toJson(json);
    if (!variants.isEmpty())
    {
      JSONArray array = new JSONArray();
      for (Variant variant : variants)
      {
        array.put(variant.toJson());
        if (bool) {
          break;
        }
      }
      json.put(STRINGS[20], array);
    }
    return json;
  }
  
  public Integer computeBucket(String hexValue, String rawValue)
  {
    // Without rules there is nothing to hash, so the bucket is null and the reason is only logged.
    if (rules.isEmpty())
    {
      ApptimizeLog.debugForced(TAG, STRINGS[5]);
      return null;
    }
    try
    {
      // The outer digest collects one inner hash per rule; if the algorithm named by table entry
      // 10 is unavailable, the NoSuchAlgorithmException handler logs it and null is returned.
      MessageDigest digest = MessageDigest.getInstance(STRINGS[10]);
      String bucketString;
      // With a raw value its encoded bytes feed the rules and the log label comes from the table;
      // with Config.enabled set, the hex-derived bytes are digested as well and their label
      // replaces the raw one.
      if (rawValue != null)
      {
        bucketString = digestRules(STRINGS[3], rawValue.getBytes(STRINGS[9]), digest);
        if (Config.enabled) {
          bucketString = digestRules(hexValue, hexToBytes(hexValue), digest);
        }
      }
      else
      {
        // Without a raw value the hex string is converted; an odd length or a non-hex digit throws
        // IllegalArgumentException, which is logged below and returns null.
        bucketString = digestRules(hexValue, hexToBytes(hexValue), digest);
      }
      // The bucket is taken from the last four digest bytes, masked to 30 bits.
      byte[] hash = digest.digest();
      // Bytes combine big-endian: trailing bytes FF 12 34 56 give 0xFF123456, and masking with
      // 0x3FFFFFFF yields 0x3F123456, 1058157654, so every bucket lies from 0 to 1073741823 and is
      // never negative.
      int offset = hash.length - 4;
      int bucket = ((hash[(offset + 3)] & 0xFF) << 0 | (hash[(offset + 2)] & 0xFF) << 8 | (hash[(offset + 1)] & 0xFF) << 16 | (hash[(offset + 0)] & 0xFF) << 24) & 0x3FFFFFFF;
      ApptimizeLog.debugForced(TAG, STRINGS[11] + bucketString + STRINGS[7] + String.valueOf(bucket));
      return bucket;
    }
    catch (NoSuchAlgorithmException e)
    {
      ApptimizeLog.warningTrackedWithThrowable(TAG, STRINGS[8], e);
    }
    catch (UnsupportedEncodingException e)
    {
      ApptimizeLog.warningTrackedWithThrowable(TAG, STRINGS[2], e);
    }
    catch (IllegalArgumentException e)
    {
      ApptimizeLog.debugForced(TAG, STRINGS[6] + e.getMessage());
    }
    catch (RuleException e)
    {
      ApptimizeLog.debugForced(TAG, STRINGS[4] + e.getMessage());
    }
    // Reached only after one of the handlers above has logged its failure.
    return null;
  }
  
  private String digestRules(String label, byte[] bytes, MessageDigest digest)
    throws NoSuchAlgorithmException, UnsupportedEncodingException, RuleException
  {
    boolean bool = Config.enabled;
    String str = "";
    // MessageDigest.digest() resets the inner digest, so each rule's hash covers only that rule's
    // input and none of the previous one.
    MessageDigest ruleDigest = MessageDigest.getInstance(STRINGS[16]);
    for (BaseAction rule : rules)
    {
      handled:
      {
        // A NamedValueJson rule contributes the hash of its own value, encoded with the charset
        // named by table entry 14, independent of the caller's bytes.
        if (rule instanceof NamedValueJson)
        {
          String value = ((NamedValueJson)rule).getValue();
          ruleDigest.update(value.getBytes(STRINGS[14]));
          digest.update(ruleDigest.digest());
          str = str + value + STRINGS[12];
          if (!bool) {
            break handled;
          }
        }
        // An InputBytesRule contributes the hash of the caller's bytes, so the same rule list can
        // produce different buckets for different inputs.
        if (rule instanceof InputBytesRule)
        {
          ruleDigest.update(bytes);
          digest.update(ruleDigest.digest());
          str = str + label + STRINGS[15];
          if (!bool) {
            break handled;
          }
        }
        // With Config.enabled false, a rule of any other type reaches this throw, aborting the
        // whole computation, which computeBucket turns into null.
        throw new RuleException(STRINGS[13] + rule);
      }
      if (bool) {
        break;
      }
    }
    // The returned string lists each rule's value or label followed by a separator and is used
    // only for the debug log.
    return str;
  }
  
  private static byte[] hexToBytes(String hex)
  {
    boolean bool = Config.enabled;
    String str = hex.replace("", "");
    int length = str.length();
    // Odd-length input is rejected; an empty string has even length and yields an empty array.
    if (length % 2 == 0)
    {
      byte[] bytes = new byte[length / 2];
      int i = 0;
      while (i < length)
      {
        int high = hexDigitValue(str.charAt(i));
        int low = hexDigitValue(str.charAt(i + 1));
        if ((high == -1) || (low == -1)) {
          throw new IllegalArgumentException(STRINGS[18] + str);
        }
        // Each pair of digits becomes one byte: for "0aFf", 0 and 10 give 0x0A, and 15 and 15 give
        // 255, stored as byte -1.
        bytes[(i / 2)] = ((byte)(high * 16 + low));
        i += 2;
        if (bool) {
          break;
        }
      }
      return bytes;
    }
    throw new IllegalArgumentException(STRINGS[17] + str);
  }
  
  private static int hexDigitValue(char ch)
  {
    // Character.digit accepts upper- and lowercase hex letters and returns -1 for a character
    // outside radix 16, which hexToBytes rejects.
    return Character.digit(ch, 16);
  }
  
  @Override
  public List<RuleCondition> getActive()
  {
    return triggerConditions.getAll();
  }
  
  @Override
  public List<RuleCondition> getPending()
  {
    return pendingConditions.getAll();
  }
  
  @Override
  public boolean accept(EventVisitor visitor)
  {
    return visitor.visit(this);
  }
  
  @Override
  public List<Event> copyVariants()
  {
    // Returns a fresh copy, so the caller gets a stable snapshot typed as Event that cannot be
    // modified.
    return Collections.unmodifiableList(new ArrayList<>(variants));
  }
}
