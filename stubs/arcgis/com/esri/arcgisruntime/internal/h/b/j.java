// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): SDK internal that location/NmeaDataSource.java calls.
package com.esri.arcgisruntime.internal.h.b;

import java.util.List;

/**
 * Wraps a listener L so that events E can be handed to it through b.
 */
public abstract class j<L, E> {

    private final L mListener;

    public j(L listener) {
        mListener = listener;
    }

    /**
     * Delivers the event to the wrapped listener.
     */
    protected abstract void a(E event);

    /**
     * Hands an event to this wrapper.
     */
    public void b(E event) {
        a(event);
    }

    /**
     * Removes the wrapper of the listener from the list.
     *
     * @return whether one was removed
     */
    public static <L> boolean a(List<? extends j<L, ?>> list, L listener) {
        for (j<L, ?> wrapper : list) {
            if (wrapper.mListener == listener) {
                return list.remove(wrapper);
            }
        }
        return false;
    }
}
