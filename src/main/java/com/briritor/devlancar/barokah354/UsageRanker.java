/*
 * Ranks candidate activities by how recently and how often their packages appear in a usage
 * history. sort zeroes every candidate's weight and indexes the candidates by package name in a
 * reused map. It then adds decayed history weights, newest first, and sorts the list in place.
 */
package com.briritor.devlancar.barokah354;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class UsageRanker
  implements PairListCallback
{
  final ActivityHistoryModel owner;
  private final Map scoresByPackage;

  private UsageRanker(ActivityHistoryModel owner)
  {
    this.owner = owner;
    this.scoresByPackage = new HashMap();
  }

  /**
   * The byte argument is ignored; this constructor only delegates to the private one.
   */
  UsageRanker(ActivityHistoryModel owner, byte unused)
  {
    this(owner);
  }

  /**
   * Fills in each candidate's weight from history, then sorts candidates by
   * ResolveWeight's natural order.
   */
  @Override
  public final void sort(List candidates, List history)
  {
    Map byPackage = this.scoresByPackage;
    byPackage.clear();
    int count = candidates.size();
    int k = 0;
    ResolveWeight candidate;
    while (k < count)
    {
      candidate = (ResolveWeight)candidates.get(k);
      candidate.weight = 0.0F;
      // Candidates sharing a package overwrite each other in the map, so only the last one
      // collects history weight.
      byPackage.put(candidate.resolveInfo.activityInfo.packageName, candidate);
      k++;
    }
    // With an empty history this is -1, the loop is skipped and every weight stays 0.
    int last = -1 + history.size();
    float factor = 1.0F;
    // Newest history entries count most; each older one decays by 0.95
    for (int m = last; m >= 0; m--)
    {
      ActivityTimeWeight record = (ActivityTimeWeight)history.get(m);
      candidate = (ResolveWeight)byPackage.get(record.activity.getPackageName());
      if (candidate != null)
      {
        candidate.weight += factor * record.weight;
        // factor shrinks only on a match, so non-matching records do not age the others. For
        // example, matched weights 2 then 4, newest first, give 2*1 + 4*0.95 = 5.8.
        factor *= 0.95F;
      }
    }
    Collections.sort(candidates);
  }
}
