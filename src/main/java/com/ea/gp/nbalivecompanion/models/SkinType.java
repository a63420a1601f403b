/*
 * Body type values a skin asset can carry, including an Invalid entry.
 */
package com.ea.gp.nbalivecompanion.models;

public enum SkinType {
    Invalid,
    Average,
    Thin,
    VeryMuscular,
    Muscular,
    Slender,
}
