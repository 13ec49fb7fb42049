/*
 * A background thread that drives registered task controllers: on each one-second tick it calls
 * startTask on every controller in registration order, leaving the interval handling to the
 * controllers, which receive the start and retry intervals when registered. forceStartOf resets a
 * controller's last start time so it is due again. When the thread is interrupted, the loop ends
 * and every controller gets interruptTask.
 */
package me.veldabex.boatpilot.common_service.misc;

import android.util.Log;

import java.util.ArrayList;

public class ServiceTaskManager extends Thread {
    static final String TAG = "BoatpilotCommonService";
    /**
     * Retry delay that the two-argument addServiceTask passes to the controller.
     */
    public static final long COMMON_LAUNCH_AFTER_FAIL_INTERVAL = 5000;


    private final ArrayList<ServiceTaskController> alControllers = new ArrayList<>();


    public void addServiceTask(ServiceTaskController taskController) {
        alControllers.add(taskController);
    }

    public void addServiceTask(
            Class<? extends ServiceTask> serviceTaskClass,
            long startInterval) {
        addServiceTask(serviceTaskClass, startInterval, COMMON_LAUNCH_AFTER_FAIL_INTERVAL);
    }

    public void addServiceTask(
            Class<? extends ServiceTask> serviceTaskClass,
            long startInterval,
            long launchAfterFailInterval) {
        addServiceTask(new ServiceTaskController(serviceTaskClass, startInterval, launchAfterFailInterval));
    }

    @Override
    public void run() {
        Log.d(TAG, "ServiceTaskManager started");
        try {
            // An interrupt during the sleep throws InterruptedException, and one arriving at any
            // other time sets the flag checked after the sleep; both paths reach the shutdown loop
            // below.
            while (true) {
                for (ServiceTaskController controller : alControllers)
                    controller.startTask();
                Thread.sleep(1000);
                if (isInterrupted())
                    break;
            }
        }
        catch (InterruptedException ignore) {}

        for (ServiceTaskController controller : alControllers)
            controller.interruptTask();
    }


    /**
     * Matches by exact class equality and resets every matching controller; an unregistered class
     * changes nothing.
     */
    public void forceStartOf(Class<? extends ServiceTask> serviceTaskClass) {
        for (ServiceTaskController controller : alControllers)
            if (controller.serviceTaskClass.equals(serviceTaskClass))
                controller.resetLastStartTime();
    }
}
