/*
 * WorkManager worker that fetches and activates Firebase Remote Config, blocking its thread for up
 * to 60 seconds. It maps the outcome onto a work result: success, retry with WorkManager's
 * backoff, or failure.
 */
package com.fennotro.data;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RemoteConfigFetcherWorker extends Worker {
    public RemoteConfigFetcherWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @Override
    public final ListenableWorker.Result doWork() {
        try {
            FirebaseRemoteConfig firebaseRemoteConfigInstance = FirebaseRemoteConfig.getInstance();
            // Tasks.await may block here because Worker.doWork runs on a background thread; on the
            // main thread it throws. Success follows whether the returned Boolean is true or
            // false.
            Boolean isActivated = Tasks.await(firebaseRemoteConfigInstance.fetchAndActivate(), 60L, TimeUnit.SECONDS);
            return ListenableWorker.Result.success();
        } catch (ExecutionException e) {
            e.printStackTrace();
            // Network failures are retried, other fetch errors fail the work
            return (e.getCause() instanceof FirebaseRemoteConfigClientException) && (e.getCause().getCause() instanceof IOException) ? ListenableWorker.Result.retry() : ListenableWorker.Result.failure();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted wait is retried, like the timeout below.
            return ListenableWorker.Result.retry();
        } catch (TimeoutException e) {
            e.printStackTrace();
            return ListenableWorker.Result.retry();
        }
    }
}
