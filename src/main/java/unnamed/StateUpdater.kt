package unnamed

class StateUpdater(
  private val environment: Environment,
) {

  private val stateCell: StateCell =
    StateCell(InitialState)
  private val updater: Dispatcher =
    Dispatcher(stateCell)

    suspend fun updateState(state: SignInState) {
        // Side work starts before the new state is stored.
        when (state) {
            InitialState, NeutralState -> {}
            is DataState -> {
                val smsCode = state.data
                CoroutineRunner.runIn(environment.context, FlowBuilderLambda(environment, smsCode, null, 1))
            }
            EmptyState -> {
                CoroutineRunner.runIn(environment.context, EnvironmentLambda(environment, null, 6))
            }
        }
        // Replace the stored state; nulls are kept as the null marker
        do {
            // Retries until the compare-and-update wins, so a racing writer is never overwritten
            // blindly.
            val current = stateCell.currentValue()
            var replacement: Any? = Builders.nullMarker
            // A stored null is held as the null marker, so the expected value must use it too.
            val expected = current ?: replacement
            if (state != null) replacement = state
        } while (!stateCell.compareAndUpdate(expected, replacement))
    }
}
