/*
 * Declares an empty package-private final class with no members.
 */
package com.briritor.devlancar.barokah354;

final class SwitchMaps {}
