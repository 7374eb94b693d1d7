package com.chinalwb.are.callback

/**
 * Callback with no arguments, fired when a click happens.
 */
interface ClickListener {
    /**
     * call on click
     */
    fun onClick()


}
