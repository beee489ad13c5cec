/*
 * Holds shared network settings: the server base address and key strings such as TOKEN, which
 * CommonInterceptor uses to read the saved token.
 */
package com.lorrotor.lib_network.common

class NetConstant{
    companion object{
        /**
         * BASE_URL is the system property warehouse.base_url when set, else chosen from isDebug.
         */
        val isDebug:Boolean = false
        //base地址
        val BASE_URL:String = System.getProperty("warehouse.base_url") ?: if (isDebug){
            "https://api.example-host.example/api/v1.0/"
        }else{
            "https://api.example-host.example/api/v1.0/"
        }
        /**
         * Private setters keep these keys fixed outside this object.
         */
        var TOKEN:String = "token"
            private set
        var USER_ID:String = "user_id"
            private set
        var OPRATER_ID:String = "oprater_id"
            private set
        var IDENTITY:String = "identity"
            private set
    }


}
