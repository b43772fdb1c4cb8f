/*
 * Wraps one StateData reference set once at construction; the variant number picks a branch but is
 * not stored.
 */
package unnamed;

public final class StateHolder {
    public final StateData state;

    // Both variants store the same state.
    public StateHolder(StateData stateData, int variant) {
        switch (variant) {
            case 1:
                {
                    this.state = stateData;
                    return;
                }
            default:
                {
                    this.state = stateData;
                    return;
                }
        }
    }
}
