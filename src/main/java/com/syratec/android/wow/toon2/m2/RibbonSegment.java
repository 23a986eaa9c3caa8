/*
 * Declares an empty public class with no fields or methods.
 */
package com.syratec.android.wow.toon2.m2;

public class RibbonSegment {
}
