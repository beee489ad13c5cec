package com.jallezo.warehouse.config

object Config {
    //商户管理模块需要用
    const val PERMISSION_TYPE_1 = 1//代理商等级
    const val PERMISSION_TYPE_2 = 2

    //包装模块需要用
    const val PACKAGE_TYPE_LEVEL_0 = 0//未包装
    const val PACKAGE_TYPE_LEVEL_1 = 1//被包装

    //常用日志type
    const val LOG_TYPE_COMMON = 0//普通
    const val LOG_TYPE_PACKAGE = 1//包装

    //报表新增原料查询类型
    const val MATERIAL_TYPE = 3//原料
    const val MATERIAL_TYPE_1 = 1//喜
    const val MATERIAL_TYPE_2 = 2//袋

    //记录tab位置
    var TAB_HOME = 0
    var TAB_CUSTOMER = 1
    var TAB_SALES = 2
    var TAB_BILL = 3
    var TAB_ACCOUNT = 4

    //SP记录是否阅读了协议
    const val SP_IS_AGREE_RULES="sp_is_agree_rules"
    val IsCheckedAgreementAndPrivacy = "IsCheckedAgreementAndPrivacy"

}
