/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.syratec.android.wow.toon2.m2;

class Particle {
}
