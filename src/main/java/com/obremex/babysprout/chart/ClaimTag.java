/*
 * Group and child positions of a claim button's row, set each time the row is bound.
 */
package com.obremex.babysprout.chart;

class ClaimTag
{
    final DataListAdapter adapter;
    ClaimTag(DataListAdapter adapter)
    {
        this.adapter = adapter;
    }
    int groupIndex;
    int childIndex;
}
