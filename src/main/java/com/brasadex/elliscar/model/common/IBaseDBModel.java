/*
 * Contract for models that delete DBObject rows and turn them into an id list for queries.
 */
package com.brasadex.elliscar.model.common;

import com.brasadex.elliscar.model.common.objects.DBObject;

public interface IBaseDBModel {
    String DROP_TABLE = "DROP TABLE IF EXISTS ";

    void delete(DBObject[] collection);

    String getDbIdQuery(DBObject[] collection);
}
