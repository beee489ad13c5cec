/*
 * Holds one child account row, with an integer active flag, last login time as text and identity
 * fields.
 */
package com.jallezo.warehouse.mvvm.model

data class ChildAccountListData(
        val id: Int,
        val is_active: Int,
        val last_login_time: String,
        val mobile: String,
        val nickname: String,
        val user_id: String,
        val username: String
)
