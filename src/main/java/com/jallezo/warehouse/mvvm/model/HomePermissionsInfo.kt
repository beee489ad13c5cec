/*
 * Describes one home module entry with string image, link and name fields, plus an integer id.
 */
package com.jallezo.warehouse.mvvm.model

data class HomePermissionsInfo(
        val id:Int,
        //模块图标
        val module_img:String,
        //模块链接
        val module_link:String,
        //模块名称
        val module_name:String
)
