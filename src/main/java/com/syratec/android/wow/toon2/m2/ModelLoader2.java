/*
 * Declares an empty final class with no fields or methods.
 */
package com.syratec.android.wow.toon2.m2;

public final class ModelLoader2 {
}
