/*
 * Task callback for DesktopActivity: result code 0 fetches the list panel's view, keeps it in the
 * activity's listView and makes it the container's content; other codes do nothing.
 */
package com.obremex.babysprout.ui;

import com.obremex.babysprout.task.TaskCallback;

class DesktopDataListener implements TaskCallback {
    final DesktopActivity activity;

    DesktopDataListener(DesktopActivity desktopActivity) {
        activity = desktopActivity;
    }

    @Override
    public void onResult(int resultCode) {
        switch (resultCode) {
            case 0:
                //显示列表
                activity.listView = activity.listPanel.getView();
                activity.container.replaceContent(activity.listView);
                break;
        }
    }
}
