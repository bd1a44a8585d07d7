/*
 * Pairs a resolved activity with a float weight so entries can be sorted. Equality and hash depend
 * on the weight alone.
 */
package com.briritor.devlancar.barokah354;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveWeight implements Comparable {

	public final ResolveInfo resolveInfo;
	public float weight;
	final ActivityHistoryModel adapter;

	public ResolveWeight(ActivityHistoryModel adapter, ResolveInfo resolveInfo) {
		this.adapter = adapter;
		this.resolveInfo = resolveInfo;
	}

	@Override
	public final int compareTo(Object other) {
		// For non-negative weights, the raw bit patterns order like the values, so higher weights
		// sort first. For example, 2.0f gives 1073741824 and 1.0f gives 1065353216, so a 1.0 entry
		// compared with a 2.0 one yields 8388608 and sorts after it.
		return Float.floatToIntBits(((ResolveWeight) other).weight) - Float.floatToIntBits(weight);
	}

	@Override
	public final boolean equals(Object o) {
		boolean equal = true;
		if (this != o) {
			if (o == null) {
				equal = false;
			} else if (getClass() != o.getClass()) {
				equal = false;
			} else {
				ResolveWeight other = (ResolveWeight) o;
				// resolveInfo and adapter play no part, so two entries for different activities
				// with equal weights are equal.
				if (Float.floatToIntBits(weight)
						!= Float.floatToIntBits(other.weight)) {
					equal = false;
				}
			}
		}
		return equal;
	}

	@Override
	public final int hashCode() {
		return 31 + Float.floatToIntBits(weight);
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("resolveInfo:").append(resolveInfo.toString());
		// BigDecimal prints the exact binary value of the float, e.g. 0.1f shows as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(weight));
		builder.append("]");
		return builder.toString();
	}
}
