/*
 * Orders entries ascending by sort value; compareValues places null before any non-null value.
 */
package com.norvinor.website.ui.activity

import com.norvinor.website.data.entity.MyViewEntity

internal class CustomActivityEntitySortComparator : Comparator<MyViewEntity> {
    override fun compare(o: MyViewEntity, o1: MyViewEntity)= compareValues(o.sort,o1.sort)
}
