package com.brasadex.elliscar.model.camera;

import com.brasadex.elliscar.model.camera.objects.AlertEvent;
import com.brasadex.elliscar.model.camera.objects.DrivingBehaviourData;
import com.brasadex.elliscar.model.common.IBaseDBModel;

/**
 * CameraDataModel interface with signatures for the different objects Camera module can read/write in our DB
 */
public interface CameraDataModel extends IBaseDBModel {

    /**
     * insert an AlertEvent or DrivingBehaviourData in DB
     * @param o object to be inserted
     * @return boolean with the result of the operation, false for unsupported objects
     */
    boolean insert(Object o);

    /**
     * insert AlertEvent in DB
     * @param alertEvent AlertEvent to be inserted
     * @return boolean with the result of the operation
     */
    boolean insertAlertEvent(AlertEvent alertEvent);

    /**
     * readAlertEvents from DB with the received range
     * @param startTime AlertEvent min timestamp bound
     * @param endTime AlertEvent max timestamp bound
     * @return AlertEvent[] with ONLY the events contained in the received timestamp range
     */
    AlertEvent[] readAlertEvents(long startTime, long endTime);

    /**
     * getAlertEventsCount from DB with the received range
     * @param startTime AlertEvent min timestamp bound
     * @param endTime AlertEvent max timestamp bound
     * @return int with count of events in the range
     */
    int getAlertEventsCount(long startTime, long endTime);

    /**
     * insert DrivingBehaviourData in DB
     * @param drivingBehaviourData DrivingBehaviourData to be inserted
     * @return boolean with the result of the operation
     */
    boolean insertDrivingBehaviour(DrivingBehaviourData drivingBehaviourData);

    /**
     * deleteDrivingBehaviourEvents from DB with the received range
     * @param startTime DrivingBehaviourData min timestamp bound
     * @param endTime DrivingBehaviourData max timestamp bound
     * @return boolean with result of the operation
     */
    boolean deleteDrivingBehaviourEvents(long startTime, long endTime);

    /**
     * readDrivingBehaviourEvents from DB with the received range
     * @param startTime DrivingBehaviourData min timestamp bound
     * @param endTime DrivingBehaviourData max timestamp bound
     * @return DrivingBehaviourData[] with ONLY the events contained in the received timestamp range
     */
    DrivingBehaviourData[] readDrivingBehaviourEvents(long startTime, long endTime);

    /**
     * getDrivingBehaviourEventsCount from DB with the received range
     * @param startTime DrivingBehaviourData min timestamp bound
     * @param endTime DrivingBehaviourData max timestamp bound
     * @return int with count of events in the range
     */
    int getDrivingBehaviourEventsCount(long startTime, long endTime);

}
