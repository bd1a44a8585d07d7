/*
 * Immutable value that pairs a ComponentName with a long time and a float weight, and gives them
 * value-based equals, hashCode and toString. Two objects are equal only when all three fields
 * match, and hashCode mixes the same three fields, so the class is usable as a map key or set
 * element.
 */
package com.briritor.devlancar.barokah354;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight
{
  public final ComponentName activity;
  public final long time;
  public final float weight;

  public ActivityTimeWeight(ComponentName activity, long time, float weight)
  {
    this.activity = activity;
    this.time = time;
    this.weight = weight;
  }

  public ActivityTimeWeight(String flattened, long time, float weight)
  {
    // ComponentName.unflattenFromString returns null for a string it cannot parse, so this
    // constructor can leave activity null instead of throwing.
    this(ComponentName.unflattenFromString(flattened), time, weight);
  }

  public final boolean equals(Object o)
  {
    boolean equal = true;
    if (this != o)
    {
      if (o == null)
      {
        equal = false;
      }
      else if (getClass() != o.getClass())
      {
        equal = false;
      }
      else
      {
        ActivityTimeWeight other = (ActivityTimeWeight)o;
        // Two null activities count as equal here, matching the null case in hashCode.
        if (this.activity == null)
        {
          if (other.activity != null)
            return false;
        }
        else if (!this.activity.equals(other.activity))
        {
          return false;
        }
        if (this.time != other.time)
          equal = false;
        else if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight))
          equal = false;
      }
    }
    return equal;
  }

  public final int hashCode()
  {
    int hash;
    if (this.activity == null)
      hash = 0;
    else
      hash = this.activity.hashCode();
    hash += 31;
    return (hash * 31 + (int)(this.time ^ this.time >>> 32)) * 31 + Float.floatToIntBits(this.weight);
  }

  public final String toString()
  {
    StringBuilder builder = new StringBuilder().append("[");
    builder.append("; activity:").append(this.activity);
    builder.append("; time:").append(this.time);
    // BigDecimal prints the float's exact binary value, so 0.1f shows as
    // 0.100000001490116119384765625. The result also begins with "[; activity:".
    builder.append("; weight:").append(new BigDecimal(this.weight));
    return builder.append("]").toString();
  }
}
