/*
 * Runs one token registration as a WorkManager task and turns its outcome into a worker result:
 * success when registration completes, retry on any error so WorkManager schedules it again.
 */
package me.veldabex.boatpilot.messaging;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;

import me.veldabex.boatpilot.Boatpilot;

@Deprecated
public final class RegisterTokenWork extends RxWorker {

    @Inject
    RegisterTokenHelper mRegisterTokenHelper;

    public RegisterTokenWork(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        // Fills mRegisterTokenHelper from the messaging component; createWork depends on it being
        // set.
        Boatpilot.applicationComponent().messagingComponent().inject(this);
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        return mRegisterTokenHelper
                .registerToken()
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(Single.just(ListenableWorker.Result.success()))
                .onErrorReturnItem(ListenableWorker.Result.retry());
    }
}
