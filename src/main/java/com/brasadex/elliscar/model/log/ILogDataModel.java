package com.brasadex.elliscar.model.log;

import com.brasadex.elliscar.model.common.IBaseDBModel;
import com.brasadex.elliscar.model.log.objects.LogData;

import java.util.List;

/**
 * Log rows move through statuses. New rows carry the default status and are read in batches, then
 * marked with updateLogDataStatus, and only afterwards removed with clearLogData. A row is deleted
 * only once its status marks it as removable.
 */
public interface ILogDataModel extends IBaseDBModel {

    /**
     * Inserts a single LogData element into the database.
     *
     * @param logData the LogData element to insert into the database.
     */

    void insert(LogData logData);

    /**
     * Reads and returns the first LogData element of the table.
     */
    LogData read();

    /**
     * Returns up to the next 100 events that have the default status.
     */
    List<LogData> readLogData();

    /**
     * Works together with {@link #clearLogData(LogData[])}. This method will update the status
     * of the respective loggers so that they can be cleared afterwards.
     *
     * @param loggers the loggers to be updated.
     * @param status  the new status.
     * @return true if the updates have succeeded.
     */

    boolean updateLogDataStatus(LogData[] loggers, int status);

    /**
     * Works together with {@link #updateLogDataStatus(LogData[], int)}. This method will delete
     * the given loggers that have been marked as deletable.
     *
     * @param loggers the loggers to delete.
     * @return true if the deletion of the loggers have succeeded.
     */
    boolean clearLogData(LogData[] loggers);

    /**
     * Clear and delete all LogData elements in the table.
     */
    void clear();

    /**
     * Returns the number of events that have the default status.
     */
    int getCount();

}
