package com.brasadex.elliscar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brasadex.elliscar.model.preferences.Emergency;

import java.util.ArrayList;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The accident-report witnesses and the emergency numbers, stored as texts and read back the way
 * the emergency screens read them.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesRecordsTest {

    private static Witness readBack(String stored) {
        String[] f = stored.split(";");
        return new Witness(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
    }

    @Test
    public void witnessesAreAddedEditedByIdAndDeleted() {
        assertNull(SharedPreferencesUtils.getSavedWitnesses());
        SharedPreferencesUtils.addWitness(new Witness("Ann", "Smith", "0600", "ann@example.com", "1 Main St", "75001", "Paris", "1"));
        SharedPreferencesUtils.addWitness(new Witness("Bob", "Jones", "0700", "bob@example.com", "2 Side St", "69001", "Lyon", "2"));

        Set<String> saved = SharedPreferencesUtils.getSavedWitnesses();
        assertEquals(2, saved.size());
        assertTrue(saved.contains("Ann;Smith;0600;ann@example.com;1 Main St;75001;Paris;1"));

        SharedPreferencesUtils.editWitness(new Witness("Ann", "Brown", "0611", "ann@example.com", "3 New St", "75002", "Paris", "1"));
        saved = SharedPreferencesUtils.getSavedWitnesses();
        assertEquals(2, saved.size());
        for (String s : saved) {
            Witness w = readBack(s);
            if (w.id.equals("1")) {
                assertEquals("Brown", w.getSurname());
                assertEquals("0611", w.getTel());
            }
        }

        SharedPreferencesUtils.deleteWitness(new Witness("Bob", "Jones", "0700", "bob@example.com", "2 Side St", "69001", "Lyon", "2"));
        saved = SharedPreferencesUtils.getSavedWitnesses();
        assertEquals(1, saved.size());
        assertEquals("Ann", readBack(saved.iterator().next()).getName());
    }

    @Test
    public void emergencyNumbersAreAppendedAndRemovedByName() {
        SharedPreferencesUtils.setEmergency(new Emergency("SMS office", " "));
        SharedPreferencesUtils.setEmergency(new Emergency("SMS office", "111"));
        SharedPreferencesUtils.setEmergency(new Emergency("SMS office", "222"));
        assertEquals("SMS office,111;222", SharedPreferencesUtils.getSavedEmergencies().iterator().next());

        ArrayList<CharSequence> remove = new ArrayList<>();
        remove.add("111");
        SharedPreferencesUtils.removeEmergencyNr("SMS office", remove);
        assertEquals("SMS office, 222", SharedPreferencesUtils.getSavedEmergencies().iterator().next());
    }
}
