/*
 * Retrofit call adapter factory that wraps the stock RxJava 2 adapter and rewrites the error of
 * the stream it returns. get asks the stock factory for an adapter and wraps it in
 * ErrorMappingAdapter. adapt attaches an error handler to the Single, Completable, Maybe,
 * Observable or Flowable that adapter produced, routing each error through map and the
 * ApiErrorParser. Only HttpException is rewritten; other failures, such as I/O errors, reach
 * subscribers unchanged.
 */
package me.veldabex.boatpilot.core.helpers.retrofit;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Adapts the RxJava 2 return types like RxJava2CallAdapterFactory, but an HttpException reaches
 * the subscriber as the error the parser makes of it (when that is a Throwable).
 */
public final class RxJava2ErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
    private final RxJava2CallAdapterFactory original = RxJava2CallAdapterFactory.create();
    private final ApiErrorParser<?> errorParser;

    private RxJava2ErrorHandlingCallAdapterFactory(ApiErrorParser<?> errorParser) {
        this.errorParser = errorParser;
    }

    public static RxJava2ErrorHandlingCallAdapterFactory create(ApiErrorParser<?> errorParser) {
        return new RxJava2ErrorHandlingCallAdapterFactory(errorParser);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Null means the return type is not an RxJava type; returning null lets Retrofit try the
        // next registered factory.
        CallAdapter<?, ?> adapter = original.get(returnType, annotations, retrofit);
        return adapter == null ? null : new ErrorMappingAdapter<>(adapter);
    }

    private Throwable map(Throwable e) {
        if (e instanceof HttpException) {
            // The parser sees every HTTP error response; if its result is not a Throwable, the
            // original HttpException is passed on.
            Object error = errorParser.parseError((HttpException) e);
            if (error instanceof Throwable) {
                return (Throwable) error;
            }
        }
        return e;
    }

    private final class ErrorMappingAdapter<R> implements CallAdapter<R, Object> {
        private final CallAdapter<R, ?> wrapped;

        ErrorMappingAdapter(CallAdapter<R, ?> wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public Type responseType() {
            // Delegated, so Retrofit converts the response body into the same type the stock
            // adapter expects.
            return wrapped.responseType();
        }

        @Override
        public Object adapt(Call<R> call) {
            Object result = wrapped.adapt(call);
            // Each branch re-emits the error through map on the same stream type, so the
            // subscriber's type and its success values are unchanged.
            if (result instanceof Single) return ((Single<?>) result).onErrorResumeNext((Throwable e) -> Single.error(map(e)));
            if (result instanceof Completable) return ((Completable) result).onErrorResumeNext((Throwable e) -> Completable.error(map(e)));
            if (result instanceof Maybe) return ((Maybe<?>) result).onErrorResumeNext((Throwable e) -> Maybe.error(map(e)));
            if (result instanceof Observable) return ((Observable<?>) result).onErrorResumeNext((Throwable e) -> Observable.error(map(e)));
            if (result instanceof Flowable) return ((Flowable<?>) result).onErrorResumeNext((Throwable e) -> Flowable.error(map(e)));
            // Any other adapted type, such as a Call, is returned without error mapping.
            return result;
        }
    }
}
