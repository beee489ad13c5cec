/*
 * Describes one home grid entry: an id, a display name and an integer image value.
 */
package com.jallezo.warehouse.mvvm.model

data class HomeAdapterData(
        val id:Int,
        val name:String,
        val image:Int
)
