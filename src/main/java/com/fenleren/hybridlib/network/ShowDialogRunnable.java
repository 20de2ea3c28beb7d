/*
 * Shows the task's loading dialog on the UI thread, dismissing it first if it is already showing.
 */
package com.fenleren.hybridlib.network;

class ShowDialogRunnable implements Runnable {
    final RequestTask task;
    ShowDialogRunnable(RequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if( this.task.owner.dialog.isShowing() )
            this.task.owner.dialog.dismiss();
        this.task.owner.dialog.show();
    }
}
