package com.briritor.devlancar.barokah354;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * Value holding a component, a time and a weight. Equality and hash use all three fields.
 */
public final class ActivityTimeWeight
{
  public final ComponentName activity;
  public final long time;
  public final float weight;

  public ActivityTimeWeight(ComponentName paramComponentName, long paramLong, float paramFloat)
  {
    this.activity = paramComponentName;
    this.time = paramLong;
    this.weight = paramFloat;
  }

  /**
   * unflattenFromString returns null for a string it cannot parse, so activity may be null. equals
   * and hashCode allow for that.
   */
  public ActivityTimeWeight(String paramString, long paramLong, float paramFloat)
  {
    this(ComponentName.unflattenFromString(paramString), paramLong, paramFloat);
  }

  public final boolean equals(Object paramObject)
  {
    boolean bool1 = true;
    if (this != paramObject)
    {
      if (paramObject == null)
      {
        bool1 = false;
      }
      else if (getClass() != paramObject.getClass())
      {
        bool1 = false;
      }
      else
      {
        ActivityTimeWeight localActivityTimeWeight = (ActivityTimeWeight)paramObject;
        if (this.activity == null)
        {
          if (localActivityTimeWeight.activity != null)
            return false;
        }
        else if (!this.activity.equals(localActivityTimeWeight.activity))
        {
          return false;
        }
        // Weights compare by bit pattern, as Float.equals does: NaN equals NaN, and 0.0f differs
        // from -0.0f.
        if (this.time != localActivityTimeWeight.time)
          bool1 = false;
        else if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(localActivityTimeWeight.weight))
          bool1 = false;
      }
    }
    return bool1;
  }

  public final int hashCode()
  {
    int i;
    if (this.activity == null)
      i = 0;
    else
      i = this.activity.hashCode();
    // Same as seed 1 times 31 plus the activity hash. Time is folded by XOR of its halves, e.g.
    // 1L<<32 gives 1.
    i += 31;
    return (i * 31 + (int)(this.time ^ this.time >>> 32)) * 31 + Float.floatToIntBits(this.weight);
  }

  public final String toString()
  {
    StringBuilder localStringBuilder1 = new StringBuilder().append("[");
    StringBuilder localStringBuilder2 = localStringBuilder1.append("; activity:");
    ComponentName localComponentName = this.activity;
    localStringBuilder2.append(localComponentName);
    StringBuilder localStringBuilder3 = localStringBuilder1.append("; time:");
    long l = this.time;
    localStringBuilder3.append(l);
    StringBuilder localStringBuilder4 = localStringBuilder1.append("; weight:");
    // BigDecimal shows the float's exact binary value, e.g. 0.1f prints as
    // 0.100000001490116119384765625.
    BigDecimal localBigDecimal = new BigDecimal(this.weight);
    localStringBuilder4.append(localBigDecimal);
    String str = localStringBuilder1.append("]").toString();
    return str;
  }
}
