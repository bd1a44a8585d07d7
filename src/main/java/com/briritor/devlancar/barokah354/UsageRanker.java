package com.briritor.devlancar.barokah354;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ranks the candidate activities by how recently and how often their package appears in the
 * history list.
 */
final class UsageRanker
  implements PairListCallback
{
  final ActivityHistoryModel owner;
  /**
   * Keyed by package name. It is reused across calls, so every sort starts by clearing it.
   */
  private final Map scoresByPackage;

  private UsageRanker(ActivityHistoryModel paramActivityChooserModel)
  {
    this.owner = paramActivityChooserModel;
    this.scoresByPackage = new HashMap();
  }

  /**
   * The byte argument is ignored and only gives this constructor its own signature.
   */
  UsageRanker(ActivityHistoryModel paramActivityChooserModel, byte paramByte)
  {
    this(paramActivityChooserModel);
  }

  /**
   * Fills in each candidate's weight from the history in paramList2, then sorts paramList1 by
   * ResolveWeight's natural order.
   */
  @Override
  public final void sort(List paramList1, List paramList2)
  {
    Map localMap = this.scoresByPackage;
    localMap.clear();
    int j = paramList1.size();
    int k = 0;
    ResolveWeight localResolveWeight;
    while (k < j)
    {
      localResolveWeight = (ResolveWeight)paramList1.get(k);
      // Weights from an earlier sort would otherwise add to this one.
      localResolveWeight.weight = 0.0F;
      // If two candidates share a package, the later one replaces the earlier one here, and only
      // the later one gets history weight.
      localMap.put(localResolveWeight.resolveInfo.activityInfo.packageName, localResolveWeight);
      k++;
    }
    int i = -1 + paramList2.size();
    float f = 1.0F;
    // Newest history entries count most; each older one decays by 0.95
    for (int m = i; m >= 0; m--)
    {
      ActivityTimeWeight localActivityTimeWeight = (ActivityTimeWeight)paramList2.get(m);
      localResolveWeight = (ResolveWeight)localMap.get(localActivityTimeWeight.activity.getPackageName());
      // History for packages that are not candidates is skipped and does not use up decay.
      if (localResolveWeight != null)
      {
        localResolveWeight.weight += f * localActivityTimeWeight.weight;
        // Decay applies only after a match. Three matching entries of weight 1 give 1 + 0.95 +
        // 0.9025 = 2.8525.
        f *= 0.95F;
      }
    }
    Collections.sort(paramList1);
  }
}
