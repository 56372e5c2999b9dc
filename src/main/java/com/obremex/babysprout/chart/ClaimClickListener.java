/*
 * Claim button handler: it reads the row positions from the button's ClaimTag, looks up that group
 * and point in the adapter's list, and asks the adapter to confirm the claim.
 */
package com.obremex.babysprout.chart;

import android.view.View;

class ClaimClickListener implements View.OnClickListener
{
    final DataListAdapter adapter;
    ClaimClickListener(DataListAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        ClaimTag tag = (ClaimTag) view.getTag();
        DataGroup dataGroup = this.adapter.groups.get(tag.groupIndex);
        DataPoint dataPoint = dataGroup.points.get(tag.childIndex);
        this.adapter.confirmClaim(dataGroup, dataPoint);
    }
}
