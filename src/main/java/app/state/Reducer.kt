/*
 * Contract mapping one state to another.
 */
package app.state

interface Reducer<StateT : State> {
    /**
     * Returns the same concrete state type.
     */
    fun reduce(state: StateT): StateT
}
