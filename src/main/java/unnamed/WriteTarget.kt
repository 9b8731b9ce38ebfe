package unnamed

/** A running count that one pump or stream adds to and others read. */
class WriteTarget {
    @JvmField var count: Long = 0
}
