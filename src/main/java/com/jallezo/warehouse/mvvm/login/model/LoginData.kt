/*
 * Payload that both login calls return inside their ApiResponse.
 */
package com.jallezo.warehouse.mvvm.login.model

data class LoginData(
    val id: Int,
    val token: String,
    val user_id: String,
    val oprater_id: Int,
    val is_default_pwd: Int,
    val identity: Int,
)
