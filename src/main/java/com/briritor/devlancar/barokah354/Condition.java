/*
 * Declares one yes/no check, isReady, for implementations to answer.
 */
package com.briritor.devlancar.barokah354;

public interface Condition {
	boolean isReady();
}
