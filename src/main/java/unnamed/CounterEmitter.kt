package unnamed

import java.util.concurrent.atomic.AtomicInteger

class CounterEmitter(
    private val sharedState: EmitterState,
    private val owner: EmitterOwner,
    private val value: Any?,
    private val emitEvent: Boolean,
) {
    suspend operator fun invoke(collector: ValueCollector<Any?>) {
        // The shared atomic counter gives each call a distinct, increasing index even across
        // threads.
        val index = (owner.idCounter().state.counter as AtomicInteger).incrementAndGet()
        sharedState.index = index
        collector.emit(value)
        if (emitEvent) {
            owner.events.post(
                SuccessResult(
                    value,
                    value?.hashCode() ?: 0,
                    sharedState.index
                )
            )
        }
    }
}
