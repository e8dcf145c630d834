package com.zaltafen.pmx_client.listener;

import com.zaltafen.pmx_client.task.BaseTask;

/**
 * A task listener whose users only override onTaskFinished; failures are ignored.
 */
public abstract class AutomaticInvokerTaskListener<T> implements BaseTask.TaskListener<T> {
    @Override
    public void onTaskFailed(Exception exception) {
    }
}
