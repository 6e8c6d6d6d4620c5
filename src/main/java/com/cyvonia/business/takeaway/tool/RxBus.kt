/*
 * Process-wide event bus: posted objects go into one PublishSubject, and each observer filters by
 * class with ofType.
 */
package com.cyvonia.business.takeaway.tool

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus {

    /**
     * Serialized so posts from several threads reach observers one at a time.
     */
    private val bus = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun send(event: Any) = post(event)

    /**
     * Subscribers get only events posted after they subscribe.
     */
    fun <T> toObservable(eventType: Class<T>): Observable<T> = bus.ofType(eventType)

    fun <T> observe(eventType: Class<T>): Observable<T> = toObservable(eventType)
}
