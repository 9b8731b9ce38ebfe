/*
 * Walks the step states in array order, sending each Success or Failure to the executor with its
 * index.
 */
package unnamed

class StepRunner(
    private val steps: Array<StepState>,
    private val executor: StepExecutor,
    private val sink: StepSink
) {
    suspend fun run() {
        // Pending steps still use up an index, so indices always match array positions.
        steps.forEachIndexed { index, step ->
            when (step) {
                // Pending steps are skipped
                StepState.Pending -> {}
                StepState.Success -> executor.handleSuccess(sink, index)
                StepState.Failure -> executor.handleFailure(sink, index)
            }
        }
    }
}
