/*
 * Declares database operations for four event kinds: movement, inattention, app status and trip
 * analysis. Each kind has insert, count, read, status update and clear, plus there is a total
 * count and an untyped insert.
 */
package com.brasadex.elliscar.model.movement;

import com.brasadex.elliscar.model.appStatus.objects.AppStatusData;
import com.brasadex.elliscar.model.common.IBaseDBModel;
import com.brasadex.elliscar.model.inattention.objects.InattentionEvent;
import com.brasadex.elliscar.model.movement.objects.MovementEvent;
import com.brasadex.elliscar.model.movement.objects.TripAnalyzeEvent;

public interface IMovementDataModel extends IBaseDBModel {
    /* Movement event */
    boolean insertMovementEvent(MovementEvent event);

    int getMovementEventsCount();

    /**
     * Movement reads, updates and clears use arrays. The other three kinds read and update one
     * event at a time and clear by eventID.
     */
    MovementEvent[] readMovementEvents();

    MovementEvent[] readAllMovementEvents();

    boolean updateMovementEventsStatus(MovementEvent[] objects, int status);

    boolean clearMovementEvents(MovementEvent[] objects);



    /* Inattention event */
    boolean insertInattentionEvent(InattentionEvent event);

    InattentionEvent readInattentionEvent();

    int getInattentionEventsCount();

    boolean updateInattentionEventStatus(InattentionEvent object, int status);

    boolean clearInattentionEvent(int eventID);



    /* AppStatus event */
    boolean insertAppStatus(AppStatusData AppStatusData);

    AppStatusData readAppStatusEvents();

    int getAppStatusEventsCount();

    boolean updateAppStatusEventStatus(AppStatusData object, int status);

    boolean clearAppStatusEvent(int eventID);



    /* Analysis (score) event */
    boolean insertAnalyzeEvent(TripAnalyzeEvent event);

    int getAnalyzeEventsCount();

    TripAnalyzeEvent readTripAnalyzeEvent();

    boolean updateAnalysisEventStatus(TripAnalyzeEvent object, int status);

    boolean clearAnalysisEvent(int eventID);



    int getEventsCount();

    /**
     * Takes an untyped object; the implementation decides which types it accepts.
     */
    boolean insert(Object dbObject);
}
