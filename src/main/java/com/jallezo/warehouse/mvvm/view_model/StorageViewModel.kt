/*
 * Exposes warehouse and material-type operations to the UI, with one LiveData per request. Each
 * public method passes its arguments to a shared StorageRepository inside launchUI and writes the
 * returned ApiResponse into its matching field. If the call fails, the second block builds a
 * substitute ApiResponse from the error's code and msg, so the failure still reaches observers as
 * a response. List calls get an empty list as data in that case and the other calls get null.
 * Every method writes only its own field, so results of different operations never share an
 * observer.
 */
package com.jallezo.warehouse.mvvm.view_model

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.mvvm.model.InStorageListData
import com.jallezo.warehouse.mvvm.model.MaterialFirstTypeData
import com.jallezo.warehouse.mvvm.model.StorageInfoData
import com.jallezo.warehouse.mvvm.view_model.repository.StorageRepository
import com.lorrotor.lib_network.data.ApiResponse
import com.lorrotor.lib_network.viewmodel.BaseViewModel

class StorageViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Created on first use, so building the view model does no repository work; every method goes
     * through this one instance.
     */
    private val repository by lazy { StorageRepository() }
    /**
     * On failure data is an empty ArrayList rather than null, so only code and msg distinguish an
     * error from a genuinely empty result.
     */
    val storageInfoResult = MutableLiveData<ApiResponse<List<StorageInfoData>>>()
    val typeListResult = MutableLiveData<ApiResponse<List<MaterialFirstTypeData>>>()
    /**
     * Write-style results typed Any: on failure data is null, so observers should judge success by
     * code or msg rather than by data.
     */
    val inStorageResult = MutableLiveData<ApiResponse<Any>>()
    /**
     * Paging results are split in two so a screen can replace its list from this field and append
     * from loadMoreInStorageListResult.
     */
    val refreshInStorageListResult = MutableLiveData<ApiResponse<List<InStorageListData>>>()
    val loadMoreInStorageListResult = MutableLiveData<ApiResponse<List<InStorageListData>>>()
    val outStorageResult = MutableLiveData<ApiResponse<Any>>()
    val changeStorageResult = MutableLiveData<ApiResponse<Any>>()
    val deleteStorageResult = MutableLiveData<ApiResponse<Any>>()
    val modifyStorageResult = MutableLiveData<ApiResponse<Any>>()
    val addStorageResult = MutableLiveData<ApiResponse<Any>>()
    val addMaterielTypeResult = MutableLiveData<ApiResponse<Any>>()
    val deleteMaterielTypeResult = MutableLiveData<ApiResponse<Any>>()
    val modifyMaterielTypeResult = MutableLiveData<ApiResponse<Any>>()


    fun getStorageInfo(){
        launchUI({
            storageInfoResult.value = repository.getStorageInfo()
        },{
            storageInfoResult.value = ApiResponse(it.code, ArrayList(), it.msg)
        })
    }

    fun getTypeList(){
        launchUI({
            typeListResult.value = repository.getTypeList()
        },{
            typeListResult.value = ApiResponse(it.code, ArrayList(), it.msg)
        })
    }

    fun inStorage(params: HashMap<String, String>){
        logg(this, "inStorageResult 参数：${params.toString()}")
        launchUI({
            inStorageResult.value = repository.inStorage(params)
        },{
            inStorageResult.value = ApiResponse(it.code, null, it.msg)
        })
    }

    /**
     * page is forwarded unchanged and the view model keeps no page counter, so the caller tracks
     * it, for example refreshing with its first page and then loading more with the next number it
     * holds.
     */
    fun getInStorageListData(params: HashMap<String, String>, page: Int, isRefresh: Boolean){
        logg(this, "params: ${params.toString()}")
        logg(this, "page: ${page.toString()}")
        logg(this, "isRefresh: ${isRefresh.toString()}")
        // Both branches make the same repository call; only the target LiveData differs, so a
        // load-more result never reaches the refresh observer.
        if (isRefresh)
            launchUI({
                refreshInStorageListResult.value = repository.getInStorageListData(params, page)
            },{
                refreshInStorageListResult.value = ApiResponse(it.code, ArrayList(), it.msg)
            })
        else
            launchUI({
                loadMoreInStorageListResult.value = repository.getInStorageListData(params, page)
            },{
                loadMoreInStorageListResult.value = ApiResponse(it.code, ArrayList(), it.msg)
            })
    }

    /**
     * Takes typed arguments instead of a params map and, unlike the map-based methods, logs
     * nothing before the request.
     */
    fun outStorage(id: Int, storage_num: String, remark: String){
        launchUI({
            outStorageResult.value = repository.outStorage(id, storage_num, remark)
        },{
            outStorageResult.value = ApiResponse(it.code, null, it.msg)
        })
    }

    fun changeStorage(params: HashMap<String, String>){
        logg(this, "调拨参数: ${params.toString()}")
        launchUI({
            changeStorageResult.value = repository.changeStorage(params)
        },{
            changeStorageResult.value = ApiResponse(it.code, null, it.msg)
        })
    }

    fun deleteStorage(storage_id: Int){
        launchUI({
            deleteStorageResult.value = repository.deleteStorage(storage_id)
        },{
            deleteStorageResult.value = ApiResponse(it.code, null, it.msg)
        })
    }

    fun modifyStorage(params: HashMap<String, String>){
        logg(this, "更新仓库参数: ${params.toString()}")
        launchUI({
            modifyStorageResult.value = repository.modifyStorage(params)
        },{
            modifyStorageResult.value = ApiResponse(it.code, null, it.msg)
        })
    }

    fun addStorage(params: HashMap<String, String>){
        logg(this, "添加仓库参数: ${params.toString()}")
        launchUI({
            addStorageResult.value = repository.addStorage(params)
        },{
            addStorageResult.value = ApiResponse(it.code, null, it.msg)
        })
    }

    fun addMaterielType(params: HashMap<String, String>){
        logg(this, "添加类型参数: ${params.toString()}")
        launchUI({
            addMaterielTypeResult.value = repository.addMaterielType(params)
        },{
            addMaterielTypeResult.value = ApiResponse(it.code, null, it.msg)
        })
    }

    /**
     * sign and id go to the repository as given; nothing here checks them.
     */
    fun deleteMaterielType(sign: Int, id: Int){
        launchUI({
            deleteMaterielTypeResult.value = repository.deleteMaterielType(sign, id)
        },{
            deleteMaterielTypeResult.value = ApiResponse(it.code, null, it.msg)
        })
    }

    fun modifyMaterielType(params: HashMap<String, String>){
        logg(this, "修改类型参数: ${params.toString()}")
        launchUI({
            modifyMaterielTypeResult.value = repository.modifyMaterielType(params)
        },{
            modifyMaterielTypeResult.value = ApiResponse(it.code, null, it.msg)
        })
    }

}
