/*
 * Pairs a muscle group id with the string resource naming a muscle.
 */
package com.welbenor.jeuler.wingymandroidnative;

public class MusclePair {
    public final String  MuscleId;
    public final Integer StringId;
    public MusclePair(String m_id, Integer str_id) {
        MuscleId = m_id;
        StringId = str_id;
    }
}
