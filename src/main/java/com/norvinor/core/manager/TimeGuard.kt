/*
 * Process-wide throttle: true while inside interval of the last accepted call, otherwise restarts
 * the window and returns false.
 */
package com.norvinor.core.manager

class TimeGuard {
    companion object{
        private var lastTimestamp: Long = 0

        fun isWithinInterval(interval: Long): Boolean {
            val isWithin = System.currentTimeMillis() - lastTimestamp <= interval
            if (!isWithin) {
                lastTimestamp = System.currentTimeMillis()
            }
            return isWithin
        }
    }
}
