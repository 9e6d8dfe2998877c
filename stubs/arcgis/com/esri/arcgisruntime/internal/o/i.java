// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): SDK internal that location/NmeaDataSource.java calls.
package com.esri.arcgisruntime.internal.o;

import java.util.Calendar;
import java.util.Date;

/**
 * Date conversions.
 */
public final class i {

    private i() {
    }

    /**
     * @return the calendar's instant as the core date type
     */
    public static Date a(Calendar calendar) {
        return calendar.getTime();
    }
}
