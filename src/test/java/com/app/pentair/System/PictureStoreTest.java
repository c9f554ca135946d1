/*
 * Asks the PictureStore singleton for cells under 200 different names and asserts that each
 * returned short code is new. cleanUp runs before and after because the store is shared with other
 * tests.
 */
package com.app.pentair.System;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertTrue;

public class PictureStoreTest {

    @Test
    public void eachIconNameGetsACodeOfItsOwn() {
        PictureStore store = PictureStore.get();
        store.cleanUp();
        Set<Short> codes = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            // Set.add returns false on a repeated code, which fails the assert for that name.
            assertTrue("code for icon" + i, codes.add(store.createPictureCell("icon" + i)));
        }
        store.cleanUp();
    }
}
