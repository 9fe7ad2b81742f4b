/*
 * Stand-in for the spreadsheet host's RANDBETWEEN function, which cannot be had outside the host.
 */
package com.adventnet.zoho.websheet.model.ext.functions;

import java.util.concurrent.ThreadLocalRandom;

public class RandBetween {

    /**
     * A uniformly random whole number from min to max, both inclusive.
     */
    public static int randBetween(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }
}
