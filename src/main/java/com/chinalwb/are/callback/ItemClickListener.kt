/*
 * Single no-argument callback; onClick carries no data about the clicked item.
 */
package com.chinalwb.are.callback

interface ItemClickListener {

    fun onClick()

}
