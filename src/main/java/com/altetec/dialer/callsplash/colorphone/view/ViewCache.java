/*
 * Caches findViewById results in a SparseArray kept as a tag on the root view, so repeat lookups
 * skip the tree search.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.util.SparseArray;
import android.view.View;

public class ViewCache
{
    public static <T extends View> T get(View view, int id)
    {
        SparseArray<View> viewHolder = (SparseArray) view.getTag(2130706432);
        if (viewHolder == null)
        {
            viewHolder = new SparseArray(5);
            view.setTag(2130706432, viewHolder);
        }
        View getView = viewHolder.get(id);
        if (getView == null)
        {
            // A missing id caches null, which reads back as absent, so it is searched again on
            // each call.
            getView = view.findViewById(id);
            viewHolder.put(id, getView);
        }
        return (T) getView;
    }
}
