package com.zalvarel.net.entity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Hands every error, a failed reply (ExceptionHandle.ServerException) or a transport error, on to the
 * observer's onError.
 */
public class HttpErrorHandler<T> implements Function<Throwable, ObservableSource<T>> {

    @Override
    public ObservableSource<T> apply(Throwable throwable) {
        return Observable.error(throwable);
    }
}
