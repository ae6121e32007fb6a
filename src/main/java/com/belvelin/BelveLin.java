/*
 * Holds the mod's identifier and a logger named after it; the private constructor means it is only
 * used through these static fields.
 */
package com.belvelin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BelveLin {
    public static final String MOD_ID = "belvelin";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private BelveLin() {}
}
