package com.syratec.android.wow.toon2.m2;

/**
 * M2 Model Particle Emitter
 */
public class ParticleEmitter {
    /**
     * Package-private, and 0 until something in this package sets it.
     */
    int id;
}
