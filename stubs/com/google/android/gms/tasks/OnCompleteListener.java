// Stand-in for Google Play services' Task listener: told when a task has ended.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
