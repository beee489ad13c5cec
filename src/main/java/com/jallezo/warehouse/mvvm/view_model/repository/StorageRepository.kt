/*
 * Wraps warehouse, material-type and stock-in, stock-out and transfer calls as suspend functions,
 * each passing its arguments unchanged to the matching StorageApi.mService call inside the
 * inherited request block. The class holds no state, so its calls do not depend on each other on
 * the client and must run inside a coroutine.
 */
package com.jallezo.warehouse.mvvm.view_model.repository

import com.jallezo.warehouse.mvvm.view_model.api.StorageApi
import com.lorrotor.lib_network.data.ApiResponse
import com.lorrotor.lib_network.viewmodel.BaseRepository
import java.util.HashMap

class StorageRepository: BaseRepository() {
    //获取仓库信息
    suspend fun getStorageInfo() = request {
        StorageApi.mService.getStorageInfo()
    }

    //获取物料种类
    suspend fun getTypeList() = request {
        StorageApi.mService.getTypeList()
    }

    //入库
    suspend fun inStorage(params:HashMap<String,String>) = request {
        StorageApi.mService.inStorage(params)
    }

    //获取入库列表
    suspend fun getInStorageListData(params:HashMap<String,String>,page:Int) = request{
        // Page is sent apart from the filter map, so the same params can be reused while only page
        // changes.
        StorageApi.mService.getInStorageListData(params,page)
    }

    //出库
    suspend fun outStorage(id:Int,storage_num:String,remark:String) = request {
        // Unlike the map-based calls, outStorage forwards its three values as separate arguments.
        StorageApi.mService.outStorage(id, storage_num, remark)
    }

    //转库
    suspend fun changeStorage(params:HashMap<String,String>) = request {
        StorageApi.mService.changeStorage(params)
    }
    //删除仓库
    suspend fun deleteStorage(storage_id:Int) = request {
        StorageApi.mService.deleteStorage(storage_id)
    }

    //修改仓库
    suspend fun modifyStorage(params:HashMap<String,String>) = request {
        StorageApi.mService.modifyStorage(params)
    }

    //新增仓库
    suspend fun addStorage(params:HashMap<String,String>) = request {
        StorageApi.mService.addStorage(params)
    }
    //新增种类
    suspend fun addMaterielType(params:HashMap<String,String>) = request {
        StorageApi.mService.addMaterielType(params)
    }
    //删除物料种类
    suspend fun deleteMaterielType(sign:Int,id:Int) = request {
        // Sign and id go to the service exactly as received.
        StorageApi.mService.deleteMaterielType(sign,id)
    }

    //修改物料种类
    suspend fun modifyMaterielType(params: HashMap<String, String>) = request {
        StorageApi.mService.modifyMaterielType(params)
    }
}
