/*
 * Common type of the entries held in the invitation contact lists; each implementer reports
 * isSection.
 */
package com.fenretro;

public interface Item {
    public boolean isSection();
}
