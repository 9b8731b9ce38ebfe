package unnamed

/** What a finished command left: its exit code, its output and, on a failure to run it, why. */
class ProcessResult(val exitCode: Int, val stdout: String, val stderr: String)
