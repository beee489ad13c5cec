/*
 * Collects a material stock-in request and submits it through StorageViewModel. The category
 * hierarchy comes from a linkage dialog, the storage from a bottom sheet, and quantity, optional
 * low-stock alert and remark from the form. Every choice is written into the shared inParams map,
 * which the add button checks and then sends. initData fires the type-list and storage-info
 * requests, and the dataCallback observers fill firstTypeList and listData, switch the progress
 * layout and close loading dialogs. inParams lives for the whole activity, so keys set by one
 * submission remain for the next unless overwritten or removed.
 */
package com.jallezo.warehouse.mvvm.view.activity

import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseActivity
import com.jallezo.warehouse.isLogin
import com.jallezo.warehouse.isSuccess
import com.jallezo.warehouse.listIsEmpty
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.mvvm.model.MaterialFirstTypeData
import com.jallezo.warehouse.mvvm.model.StorageInfoData
import com.jallezo.warehouse.mvvm.view.adapter.DialogStorageAdapter
import com.jallezo.warehouse.mvvm.view_model.StorageViewModel
import com.jallezo.warehouse.textIsEmpty
import com.jallezo.warehouse.verifyLogin
import com.jallezo.warehouse.widget.bottom_type_dialog.ButtomLinkageTypeDialog
import com.jallezo.warehouse.widget.dialog.BottomDialog
import com.lorrotor.lib_base.helper.LoadingDialogHelper
import com.lorrotor.lib_base.toast
import com.lorrotor.lib_base.utils.ScreenUtil

import kotlinx.android.synthetic.main.activity_warehouse_in.*

import org.jetbrains.anko.sdk27.coroutines.onClick

class StorageInActivity : BaseActivity() {

    override val getLayoutId: Int = R.layout.activity_warehouse_in

    var dialog: ButtomLinkageTypeDialog? = null

    private var type = 0

    private val mBottomStorageAdapter by lazy { DialogStorageAdapter() }
    var sId = -1
    val listData: MutableList<StorageInfoData> = ArrayList()

    override fun initView() {
        intent?.apply {
            // The qualified receiver is required because inside Intent.apply a bare type would
            // resolve to the Intent's own type property rather than this field.
            this@StorageInActivity.type = getIntExtra("type", 0)
        }
        // Seeded with "0" so a submission always carries the alert flag, even when the checkbox is
        // never touched.
        inParams["is_set_alert"] = "0"

        // The loading state stays until the typeListResult observer switches to content or error.
        progressLayout.showLoading()
    }

    override fun initListener() {
        tv1Type.onClick { selectType() }
        tv2Type.onClick { selectType() }
        tv3Type.onClick { selectType() }
        tvStorage.onClick { clickStorate() }
        // Keeps the is_set_alert flag in step with the checkbox, and shows the alert-number field
        // only while it is checked.
        cbIsWarning.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                tvWarningNumTitle.visibility = View.VISIBLE
                edtWarningNum.visibility = View.VISIBLE
                inParams["is_set_alert"] = "1"
            } else {
                tvWarningNumTitle.visibility = View.GONE
                edtWarningNum.visibility = View.GONE
                inParams["is_set_alert"] = "0"
            }
        }
        // The checks run in hierarchy order and stop at the first gap. For example, with
        // first_class set but second_class missing, only the second-level prompt is shown and
        // nothing is sent.
        btnAdd.onClick {
            if (inParams["first_class"].isNullOrEmpty()) {
                toast("请选择一级分类")
                return@onClick
            }
            if (inParams["second_class"].isNullOrEmpty()) {
                toast("请选择二级分类")
                return@onClick
            }
            if (inParams["type_id"].isNullOrEmpty()) {
                toast("请选择物品分类")
                return@onClick
            }
            if (textIsEmpty(edtNum.text.toString())) {
                toast("请输入入库数量")
                return@onClick
            }
            inParams["materiel_num"] = edtNum.text.toString()
            if (cbIsWarning.isChecked) {
                if (textIsEmpty(edtWarningNum.text.toString())) {
                    toast("请输入低库存预警数量")
                    return@onClick
                }
                inParams["alert_num"] = edtWarningNum.text.toString()
            }
            // A blank note removes the key, so a remark from an earlier submission is not sent
            // again.
            val note = edtNote.text.toString()
            if (!textIsEmpty(note)) {
                inParams["remark"] = note
            } else {
                inParams.remove("remark")
            }
            logg("入库参数: $inParams")
            // This dialog is closed by the inStorageResult observer, whatever the outcome.
            LoadingDialogHelper.showLoadingDialog(getMContext(), "正在入库...")
            mViewModel.inStorage(inParams)
        }
    }

    override fun dataCallback() {
        // Code 0 means success. Any other code shows an error view whose retry action reloads and
        // repeats the type-list request.
        mViewModel.typeListResult.observe(this, Observer {
            verifyLogin(it.code)
            if (it.code != 0) {
                toast(it.msg)
                progressLayout.showError { // 重新请求
                    progressLayout.showLoading()
                    mViewModel.getTypeList()
                }
            } else {
                // Null data keeps the previous firstTypeList while still showing the content.
                it.data?.apply {
                    firstTypeList = this
                }
                progressLayout.showContent()
            }
        })
        // On success only the quantity field is cleared, so the categories, storage and alert
        // settings stay in place for the next entry.
        mViewModel.inStorageResult.observe(this, Observer {
            logg("inStorageResult: $it")
            verifyLogin(it.code)
            if (it.code != 0) {
                toast(it.msg)
            } else {
                toast("入库成功")
                edtNum.setText("")
                edtNum.hint = "请输入入库数量"
            }
            // 停止动画
            LoadingDialogHelper.dissmissLoadingDialog()
        })
        mViewModel.storageInfoResult.observe(this, Observer {
            verifyLogin(it.code)
            // The storage list is judged by isSuccess rather than a direct comparison with 0.
            if (isSuccess(it.code)) {
                it.data?.apply {
                    // Each result replaces the list, and clickStorate fetches only while the list is
                    // empty, so a loaded list is not fetched again from there.
                    listData.clear()
                    listData.addAll(this)
                }
            } else {
                toast(it.msg)
            }
            // This also closes the loading dialog opened by clickStorate before its fetch.
            LoadingDialogHelper.dissmissLoadingDialog()
        })
    }


    override fun initData() {
        // Both requests are made only when isLogin runs its block, otherwise the progress layout
        // keeps loading.
        isLogin {// 已经登录
            mViewModel.getTypeList()
            mViewModel.getStorageInfo()
        }
    }

    /**
     * 一级分类数据
     */
    private var firstTypeList: List<MaterialFirstTypeData>? = ArrayList()

    /**
     *  入库请求参数
     */
    private var inParams = HashMap<String, String>()

    /**
     * The lazy lookup ties one StorageViewModel to this activity, and it is first created when
     * dataCallback or a listener touches it.
     */
    val mViewModel by lazy { ViewModelProviders.of(this).get(StorageViewModel::class.java) }

    /**
     * 选择分类
     */
    private fun selectType() {
        // A null firstTypeList means the tap does nothing.
        firstTypeList?.apply {
            // The dialog is built on the first open with the list that is current then, and later
            // opens reuse that instance.
            if (dialog == null) {
                dialog = ButtomLinkageTypeDialog()
                    .setOutCancelable(true)
                    .setListData(this)
                    .setOnSelectTypeListener { position1, position2, position3 ->
                        logg("$position1  $position2  $position3")
                        // A negative position means a level was cleared. Clearing level one also
                        // drops the second-level and type keys, because they depend on it. For
                        // example, positions (2, -1, -1) set first_class to item 2's id and remove
                        // second_class and type_id.
                        if (position1 < 0) {
                            tv1Type.hint = "请选择一级分类"
                            tv1Type.text = ""
                            tv2Type.hint = "请选择二级分类"
                            tv3Type.hint = "请选择物品类型"
                            inParams.remove("first_class")
                            inParams.remove("second_class")
                            inParams.remove("type_id")
                        } else {
                            tv1Type.text = this[position1].class_name
                            inParams["first_class"] = this[position1].id.toString()
                        }
                        if (position2 < 0) {
                            tv2Type.hint = "请选择二级分类"
                            tv2Type.text = ""
                            tv3Type.hint = "请选择物品类型"
                            inParams.remove("second_class")
                            inParams.remove("type_id")
                        } else {
                            // If the chosen first-level item has no second_class list, the label
                            // and key keep their earlier values.
                            val second_class = this[position1]?.second_class
                            if (second_class != null) {//二级
                                tv2Type.text = second_class[position2].class_name
                                inParams["second_class"] = second_class[position2].id.toString()
                            }
                        }
                        if (position3 < 0) {
                            tv3Type.hint = "请选择物品类型"
                            tv3Type.text = ""
                            inParams.remove("type_id")
                        } else {
                            // The label joins materiel_name and type_name with a slash, while only
                            // the type's id goes into inParams.
                            val typeInfo = this[position1]?.second_class?.get(position2)?.type_info
                            if (typeInfo != null) {
                                tv3Type.text =
                                    "${typeInfo[position3].materiel_name}/${typeInfo[position3].type_name}"
                                inParams["type_id"] = typeInfo[position3].id.toString()
                            }
                        }
                    }.show(getMActivity()!!)
            } else {
                dialog?.show(getMActivity()!!)
            }
        }

    }

    /**
     * While listData is empty, a tap only starts the fetch. The picker is not opened when it
     * finishes, so the user has to tap again.
     */
    private fun clickStorate() {
        if (listIsEmpty(listData)) {
            LoadingDialogHelper.showLoadingDialog(getMContext(), "正在加载仓库信息...")
            mViewModel.getStorageInfo()
        } else {
            selectStorage()
        }
    }

    /**
     * Each call builds a new bottom sheet, sized to two thirds of the screen height, around the
     * one shared adapter.
     */
    private fun selectStorage() {
        val bottomDialog = BottomDialog(getMContext()!!)
            .setLayoutId(R.layout.dialog_switch_storage_bottom)
            .setDialogHeight(ScreenUtil.getScreenHeight(this) * 2 / 3)
            .setCancelable_(true)
            .showDialog()
        val dialog_title_tv = bottomDialog.findViewById<TextView>(R.id.dialog_title_tv)
        val dialog_add_tv = bottomDialog.findViewById<TextView>(R.id.dialog_add_tv)
        val dialog_rv = bottomDialog.findViewById<RecyclerView>(R.id.dialog_rv)
        listData?.apply {
            if (this.size > 0) {
                // The title shows the first storage's name, not the one currently selected.
                dialog_title_tv.text = this[0].storage_name
            } else {
                dialog_title_tv.text = "当前无仓库"
            }
            dialog_rv.layoutManager = LinearLayoutManager(getMContext())
            dialog_rv.adapter = mBottomStorageAdapter
            mBottomStorageAdapter.setNewData(listData)
        }

        // The listener is set again on the shared adapter each time, so a click closes the newest
        // sheet. It stores the id in sId and storage_id and highlights the row.
        mBottomStorageAdapter.setOnItemClickListener { _, _, position ->
            listData?.apply {
                sId = this[position].id
                inParams["storage_id"] = sId.toString()
                tvStorage.text = this[position].storage_name
            }
            mBottomStorageAdapter.setSelectPosition(position)
            bottomDialog.dismiss()
        }
        //点击添加
        dialog_add_tv.onClick {
            // Tapping add only shows a toast here.
            toast("添加仓库")
        }

    }
}
