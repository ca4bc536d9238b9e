/*
 * Base RxJava Observer that leaves subscribe and complete as no-ops and logs errors under the
 * BaseObserver tag, so subclasses only implement onNext.
 */
package com.zalvarel.net;

import com.zalvarel.util.LogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;


public abstract class BaseObserver<T> implements Observer<T> {


    public BaseObserver() {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.eTag("BaseObserver", e);
    }

    @Override
    public void onComplete() {
    }



}
