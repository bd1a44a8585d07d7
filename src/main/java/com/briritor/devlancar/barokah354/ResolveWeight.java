package com.briritor.devlancar.barokah354;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Entries compare, equal and hash by weight alone; resolveInfo and adapter play no part, so two
 * entries with the same weight are equal.
 */
public final class ResolveWeight implements Comparable {

	public final ResolveInfo resolveInfo;
	public float weight;
	final ActivityHistoryModel adapter;

	public ResolveWeight(ActivityHistoryModel adapter, ResolveInfo resolveInfo) {
		this.adapter = adapter;
		this.resolveInfo = resolveInfo;
	}

	@Override
	public final int compareTo(Object obj) {
		// Other minus this gives the heaviest first. Raw float bits follow numeric order for
		// non-negative weights.
		int i = Float.floatToIntBits(((ResolveWeight) obj).weight);
		return i - Float.floatToIntBits(weight);
	}

	@Override
	public final boolean equals(Object obj) {
		boolean flag = true;
		if (this != obj) {
			if (obj == null) {
				flag = false;
			} else if (getClass() != obj.getClass()) {
				flag = false;
			} else {
				ResolveWeight other = (ResolveWeight) obj;
				if (Float.floatToIntBits(weight)
						!= Float.floatToIntBits(other.weight)) {
					flag = false;
				}
			}
		}
		return flag;
	}

	@Override
	public final int hashCode() {
		// Uses the same bits as equals, so equal entries hash alike. 0.0f and -0.0f differ in
		// bits.
		return 31 + Float.floatToIntBits(weight);
	}

	@Override
	public final String toString() {
		StringBuilder stringbuilder = new StringBuilder();
		stringbuilder.append("[");
		stringbuilder.append("resolveInfo:").append(resolveInfo.toString());
		// BigDecimal prints the exact binary value, so 0.1f shows as
		// 0.100000001490116119384765625.
		stringbuilder.append("; weight:").append(new BigDecimal(weight));
		stringbuilder.append("]");
		return stringbuilder.toString();
	}
}
