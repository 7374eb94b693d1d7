package com.chinalwb.are.callback;

/**
 * 一个标记接口， 给Class打上标地Interface， 什么都不干。 
 *
 */
public interface Marker {

}
