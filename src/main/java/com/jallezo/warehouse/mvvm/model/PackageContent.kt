/*
 * Pairs an id with a num, both fixed at construction.
 */
package com.jallezo.warehouse.mvvm.model

data class PackageContent(
    val id: Int,
    val num: Int
)
