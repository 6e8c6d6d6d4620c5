/*
 * Orders DishGroupInfo items by ascending sequence, casting each compared element to
 * DishGroupInfo.
 */
package com.cyvonia.business.takeaway.container.dishmanage.editgroupname

import com.cyvonia.business.takeaway.model.info.DishGroupInfo

class SequenceComparator<T>: Comparator<T> {
    override fun compare(first: T, second: T): Int = compareValues((first as DishGroupInfo).sequence,(second as DishGroupInfo).sequence)


}
