/*
 * Runs interceptors in order over one value that any of them may replace through proceedWith, then
 * returns the final value; index points at the next interceptor, and -1 marks a finished chain.
 */
package unnamed

internal class InterceptorChainCoroutine(
    callContext: Any,
    private val interceptors: List<Interceptor>,
    private var currentValue: Any,
    private val chainContext: ChainContext,
) : InterceptorContext(callContext) {
    private var index = 0

    override val context: ChainContext
        get() = chainContext

    override fun getCurrentValue(): Any = currentValue

    override suspend fun execute(value: Any): Any {
        index = 0
        currentValue = value
        return invoke()
    }

    override suspend fun proceedWith(value: Any): Any {
        currentValue = value
        return invoke()
    }

    override suspend fun invoke(): Any {
        // A finished chain just returns the value again.
        if (index < 0) return currentValue
        if (index >= interceptors.size) {
            index = -1
            return currentValue
        }
        return runInterceptors()
    }

    suspend fun runInterceptors(): Any {
        while (index != -1 && index < interceptors.size) {
            // The index moves forward before intercept, so a nested proceedWith carries on from
            // the next interceptor rather than repeating this one.
            val nextInterceptor = interceptors[index++]
            nextInterceptor.intercept(this, currentValue)
        }
        index = -1
        return currentValue
    }
}
