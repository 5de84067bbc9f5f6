/*
 * Produces a random int order id, negating negative draws.
 */
package com.zenrobex.genesis.utils;

import java.util.Random;

public class Utility {

    public static int getRandomOrderId() {

        Random rand = new Random();

        int randomOrderId = rand.nextInt();

        // A draw of -123 becomes 123; non-negative draws pass through unchanged.
        if (randomOrderId < 0) {

            randomOrderId *= -1;
        }

        return randomOrderId;
    }
}
