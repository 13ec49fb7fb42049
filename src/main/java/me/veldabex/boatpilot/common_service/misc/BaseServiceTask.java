/*
 * Base for service tasks that run once on Data's shared executor. start submits execute on the
 * first call only, and later calls return at once. Subclasses poll isInterrupted to stop on their
 * own, because interrupt only sets a flag. finish passes the outcome to the callback from
 * setCallback and swallows anything that callback throws.
 */
package me.veldabex.boatpilot.common_service.misc;

import me.veldabex.boatpilot.common_service.Data;

public abstract class BaseServiceTask implements ServiceTask {
    private boolean taskInterrupted = false;

    public final boolean isInterrupted() {
        return taskInterrupted;
    }

    private boolean taskStarted = false;

    private ServiceTaskCallback serviceTaskCallback;

    @Override
    public void setCallback(ServiceTaskCallback serviceTaskCallback) {
        this.serviceTaskCallback = serviceTaskCallback;
    }

    @Override
    public void start() {
        if(taskStarted)
            return;

        taskStarted = true;

        Data.getInstance().executor.submit(this::execute);
    }

    public abstract void execute();

    @Override
    public void interrupt() {
        taskInterrupted = true;
    }

    /**
     * Does nothing when no callback is set, so setCallback must run before finish for the result
     * to be seen.
     */
    public void finish(boolean success) {
        if(serviceTaskCallback == null)
            return;
        try{
            serviceTaskCallback.onCompleted(success);
        }catch (Exception ignore) {}

    }
}
