package com.brasadex.elliscar.model.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brasadex.elliscar.model.inattention.objects.InattentionEvent;
import com.brasadex.elliscar.model.movement.objects.MovementEvent;
import com.brasadex.elliscar.model.movement.objects.TripAnalyzeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local queue of what waits for upload: rows come back as stored, only pending rows (status 0)
 * are read and counted, and only rows marked sent (status 2) can be cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class MovementDataModelImplTest {

    private final MovementDataModelImpl db = new MovementDataModelImpl(RuntimeEnvironment.getApplication());

    @Test
    public void tripAnalysesAndInattentionsAreStoredAndReadBackOneAtATime() {
        TripAnalyzeEvent analysis = new TripAnalyzeEvent();
        analysis.setDate("2026-12-15");
        analysis.setStart("08:00:00");
        analysis.setEnd("08:30:00");
        InattentionEvent call = new InattentionEvent();
        call.setDate("2026-12-15 08:10:00");
        call.setTime(65000L);
        call.setType("phonecall");

        assertTrue(db.insert(analysis));
        assertTrue(db.insert(call));
        assertEquals(2, db.getEventsCount());

        TripAnalyzeEvent readAnalysis = db.readTripAnalyzeEvent();
        assertEquals("2026-12-15", readAnalysis.getDate());
        assertEquals("08:00:00", readAnalysis.getStart());
        assertEquals("08:30:00", readAnalysis.getEnd());
        assertEquals(readAnalysis.getDbId(), readAnalysis.getEventID());
        InattentionEvent readCall = db.readInattentionEvent();
        assertEquals("2026-12-15 08:10:00", readCall.getDate());
        assertEquals(65000L, readCall.getTime());
        assertEquals("phonecall", readCall.getType());

        // While being sent (status 1) an analysis is no longer pending, and it cannot be cleared.
        db.updateAnalysisEventStatus(readAnalysis, 1);
        assertNull(db.readTripAnalyzeEvent());
        assertEquals(0, db.getAnalyzeEventsCount());
        db.clearAnalysisEvent(readAnalysis.getEventID());
        assertEquals(2, db.getEventsCount());

        // Once sent (status 2) it is cleared; a failed inattention upload goes back to pending.
        db.updateAnalysisEventStatus(readAnalysis, 2);
        db.clearAnalysisEvent(readAnalysis.getEventID());
        db.updateInattentionEventStatus(readCall, 1);
        assertEquals(0, db.getInattentionEventsCount());
        db.updateInattentionEventStatus(readCall, 0);
        assertEquals(1, db.getInattentionEventsCount());
        assertEquals(1, db.getEventsCount());
    }

    @Test
    public void movementPointsAreReadTenAtATimeAndClearedOnlyOnceSent() {
        for (int i = 0; i < 12; i++) {
            MovementEvent point = new MovementEvent();
            point.setDate("2026-12-15");
            point.setDateTime("2026-12-15 08:00:" + (10 + i));
            point.setTimestamp(1000L * i);
            point.setLatitude(48.85 + i / 1000.0);
            point.setLongitude(2.35);
            point.setBeacon("100/7");
            assertTrue(db.insertMovementEvent(point));
        }

        MovementEvent[] batch = db.readMovementEvents();
        assertEquals(10, batch.length);
        assertEquals(48.85, batch[0].getLatitude(), 1e-9);
        assertEquals("100/7", batch[0].getBeacon());

        db.updateMovementEventsStatus(batch, 1);
        assertEquals(2, db.getMovementEventsCount());
        assertEquals(2, db.readMovementEvents().length);
        db.clearMovementEvents(batch);
        assertEquals(12, db.readAllMovementEvents().length);

        db.updateMovementEventsStatus(batch, 2);
        db.clearMovementEvents(batch);
        assertEquals(2, db.readAllMovementEvents().length);
    }
}
