/*
 * Checks that a generated request id is the given prefix followed by exactly ten digits.
 */
package com.lorvavik.requestidlibrary;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppRequestIdTest {

    @Test
    public void requestIdIsPrefixAndTenDigits() {
        String id = AppRequestId.genRequestId("73");
        assertTrue(id, id.matches("73\\d{10}"));
    }
}
