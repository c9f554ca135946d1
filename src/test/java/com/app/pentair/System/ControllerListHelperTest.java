/*
 * Tests ControllerListHelper on Robolectric's application context. A second helper built on the
 * same context must read the entries the first one stored, in the order they were added. Entries
 * are kept and deleted by controller name, and each entry gets an ID that is above 0, differs from
 * the others and is not handed out again. remote builds a descriptor with a password, a nickname
 * and REMOTE_TYPE.
 */
package com.app.pentair.System;

import android.content.Context;

import com.app.pentair.communication.ControllerDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ControllerListHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static ControllerDescriptor remote(String name, String password, String nickName) {
        ControllerDescriptor cd = new ControllerDescriptor(name, password);
        cd.setControllerNickName(nickName);
        cd.setConnectionType(ControllerDescriptor.REMOTE_TYPE);
        return cd;
    }

    @Test
    public void storedControllersSurviveANewInstanceWithUniqueIds() {
        // Only addController is called on this instance; the later checks read from a separate
        // instance.
        ControllerListHelper first = new ControllerListHelper(context);
        first.addController(remote("Pentair: AA-BB-CC", "pw1", "Home"));
        first.addController(remote("Pentair: 11-22-33", "pw2", "Cabin"));

        ControllerListHelper second = new ControllerListHelper(context);
        ArrayList<ControllerDescriptor> list = second.getDescriptorList();
        assertEquals(2, list.size());
        // The list keeps the order in which the controllers were added.
        assertEquals("Pentair: AA-BB-CC", list.get(0).getName());
        assertEquals("Pentair: 11-22-33", list.get(1).getName());
        // 0 is the menu's "add new" item, so stored IDs must differ from it and from each other
        assertTrue(list.get(0).getUniqueID() > 0);
        assertTrue(list.get(1).getUniqueID() > 0);
        assertNotEquals(list.get(0).getUniqueID(), list.get(1).getUniqueID());

        // Lookup by name returns the password, nickname and connection type given when the entry
        // was added, and the same ID the list holds.
        ControllerDescriptor found = second.getDescriptor("Pentair: 11-22-33");
        assertEquals("pw2", found.getPassword());
        assertEquals("Cabin", found.getControllerNickName());
        assertEquals(ControllerDescriptor.REMOTE_TYPE, found.getConnectionType());
        assertEquals(list.get(1).getUniqueID(), found.getUniqueID());
        // The probe has an empty password, so the match must rest on the name alone.
        assertTrue(second.hasController(new ControllerDescriptor("Pentair: AA-BB-CC", "")));
    }

    @Test
    public void entriesAreKeptByNameAndDeletedByName() {
        ControllerListHelper helper = new ControllerListHelper(context);
        ControllerDescriptor home = remote("Pentair: AA-BB-CC", "old", "Home");
        helper.addController(home);
        helper.addController(remote("Pentair: 11-22-33", "pw", "Cabin"));
        // The ID is read from the object that was passed in, so addController writes the ID into
        // it.
        int homeId = home.getUniqueID();

        // The same name replaces the entry and keeps its ID
        helper.addController(remote("Pentair: AA-BB-CC", "new", "House"));
        // Two entries, not three: adding an existing name replaces that entry.
        assertEquals(2, helper.getDescriptorList().size());
        ControllerDescriptor replaced = helper.getDescriptor("Pentair: AA-BB-CC");
        assertEquals("new", replaced.getPassword());
        assertEquals("House", replaced.getControllerNickName());
        assertEquals(homeId, replaced.getUniqueID());

        helper.deleteController("Pentair: AA-BB-CC");
        // home is the original object, but only its name is left to match after the delete.
        assertFalse(helper.hasController(home));
        assertTrue(helper.hasController(new ControllerDescriptor("Pentair: 11-22-33", "")));

        // An ID is not handed out again after its entry is gone
        ControllerDescriptor again = remote("Pentair: AA-BB-CC", "pw", "Home");
        helper.addController(again);
        assertNotEquals(homeId, again.getUniqueID());

        // Unknown names give the placeholder, never null
        ControllerDescriptor unknown = helper.getDescriptor("Pentair: 00-00-00");
        assertNotNull(unknown);
        assertEquals("", unknown.getControllerNickName());
    }
}
