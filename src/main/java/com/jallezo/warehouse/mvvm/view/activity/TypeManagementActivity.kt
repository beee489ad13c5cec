/*
 * Lists material types for management. A pull-to-refresh fetches a three-level tree (first class,
 * second class, type entries) through StorageViewModel. The list observer flattens that tree into
 * typeList, writes each entry's parent ids and names into it, and keeps only entries that match
 * the ids chosen in the bottom type picker. Choosing in the picker stores those ids and triggers a
 * reload, so filtering runs on freshly loaded data. Row buttons open a delete confirmation or an
 * edit dialog, and each result observer closes the loading dialog and reloads; the add button
 * hands the last loaded tree to AddMaterialTypeActivity.
 */
package com.jallezo.warehouse.mvvm.view.activity

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseActivity
import com.jallezo.warehouse.isLogin
import com.jallezo.warehouse.isSuccess
import com.jallezo.warehouse.listIsEmpty
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.mvvm.model.MaterialFirstTypeData
import com.jallezo.warehouse.mvvm.model.MaterialTypeData
import com.jallezo.warehouse.mvvm.view.adapter.TypeManagementAdapter
import com.jallezo.warehouse.mvvm.view_model.StorageViewModel
import com.jallezo.warehouse.textIsEmpty
import com.jallezo.warehouse.verifyLogin
import com.jallezo.warehouse.widget.bottom_type_dialog.ButtomSingleTypeDialog
import com.lorrotor.lib_base.emptyListView
import com.lorrotor.lib_base.errorListView
import com.lorrotor.lib_base.helper.LoadingDialogHelper
import com.lorrotor.lib_base.toast
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_type_management.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import com.jallezo.warehouse.widget.dialog.CommonDialog
import java.io.Serializable

class TypeManagementActivity : BaseActivity() {

    override val getLayoutId: Int = R.layout.activity_type_management

    /**
     * Activity-scoped view model; its three LiveData results are observed in dataCallback and its
     * requests come from the refresh listener and the two row dialogs.
     */
    internal val mViewModel by lazy { ViewModelProviders.of(this)[StorageViewModel::class.java] }
    private val mAdapter by lazy { TypeManagementAdapter() }
    /**
     * Last loaded tree, replaced on each successful load that carries data; it starts as an empty
     * list, so the add button refuses to continue until such a load, and the picker is built from
     * it.
     */
    private var firstTypeList: List<MaterialFirstTypeData>? = ArrayList()
    /**
     * Flattened, filtered rows; the same list instance is cleared and refilled on each successful
     * load and handed to the adapter.
     */
    private val typeList=ArrayList<MaterialTypeData>()
    private var bottomTypeDialog: ButtomSingleTypeDialog? = null
    /**
     * Filter ids set by the picker; 0 means no filter at that level, and a deeper level is only
     * checked when every level above it is set and matched.
     */
    private var selectFirstTypeId = 0
    private var selectSecondTypeId = 0
    private var selectTypeId = 0
    /**
     * Request body for the edit; cleared at the start of each modifyType and filled with sign, id,
     * materiel_name and type_name before being sent whole.
     */
    internal val modifyParams = HashMap<String, String>()

    override fun initData() {

    }

    override fun initView() {
        rvList.layoutManager = LinearLayoutManager(mContext)
        rvList.adapter = mAdapter

        rvList.addItemDecoration(
            DividerItemDecoration(
                mContext,
                DividerItemDecoration.VERTICAL
            )
        )
        // Only pull-to-refresh is used, since one getTypeList call returns the whole tree and
        // there is nothing to page.
        smartRefresh!!.setEnableLoadMore(false)
    }

    override fun initListener() {
        //刷新
        smartRefresh!!.setOnRefreshListener(OnRefreshListener { refreshLayout ->
            isLogin {
                // The request is made only if isLogin runs the block; the result arrives in the
                // typeListResult observer, which also ends the refresh animation.
                mViewModel.getTypeList()
            }
        })
        //删除和修改
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val materialTypeData= mAdapter.data[position]
            // Rows expose two child buttons; position indexes the adapter's current data, which is
            // the filtered typeList, not the raw tree.
            when(view.id){
                R.id.btnModify -> {
                    modifyType(materialTypeData)
                }
                R.id.btnDelete -> {
                    deleteType(materialTypeData)
                }
            }
        }
        typeLayout.onClick {
            selectType()
        }
        btnAdd.onClick {
            // firstTypeList stays an empty list until a successful load delivers data, and an
            // empty tree from the server is refused the same way.
            if(listIsEmpty(firstTypeList)){
                toast("物料分类加载失败,请刷新重试!")
            }else{
                // The tree is passed under the key type_list; the cast throws if the list object
                // is not Serializable.
                startActivity<AddMaterialTypeActivity>("type_list" to firstTypeList as Serializable)
            }
        }


    }

    override fun dataCallback() {
        mViewModel.typeListResult.observe(this, Observer {
            logg("typeListResult: " + it.toString())
            verifyLogin(it.code)
            if (isSuccess(it.code)) {
                logg("selectFirstTypeId: " + selectFirstTypeId + " selectSecondTypeId: " + selectSecondTypeId + " selectTypeId: " + selectTypeId)
                typeList.clear()
                it.data?.let {
                    firstTypeList = it
                    // Walks every first class, its second classes and their type entries, skipping
                    // null second_class or type_info lists; parent ids and names are written into
                    // each entry so the edit dialog can show them.
                    it.forEachIndexed { index, firstTypeData ->
                        firstTypeData.second_class?.forEachIndexed { index2, secondTypeData ->
                            secondTypeData.type_info?.forEachIndexed { index3, materialTypeData ->
                                materialTypeData.firstClassId = firstTypeData.id
                                materialTypeData.firstClassName = firstTypeData.class_name
                                materialTypeData.secondClassId = secondTypeData.id
                                materialTypeData.secondClassName = secondTypeData.class_name
                                // Filter cascade: a level is checked only when its id is non-zero
                                // and all levels above matched. Example: first=3, second=0, type=9
                                // keeps every entry under first class 3, because the zero second
                                // id ends the check before the type id is read.
                                if (selectFirstTypeId != 0) {
                                    if (selectFirstTypeId == materialTypeData.firstClassId) {
                                        if (selectSecondTypeId != 0) {
                                            if (selectSecondTypeId == materialTypeData.secondClassId) {
                                                if (selectTypeId != 0) {
                                                    if (selectTypeId == materialTypeData.id) {
                                                        typeList.add(materialTypeData)
                                                    }
                                                } else {
                                                    typeList.add(materialTypeData)
                                                }
                                            }
                                        } else {
                                            typeList.add(materialTypeData)
                                        }
                                    }
                                } else {
                                    typeList.add(materialTypeData)
                                }
                            }
                        }
                    }
                    mAdapter.setNewData(typeList)
                    // An empty result after filtering, for example when no entry matches the
                    // chosen ids, shows the empty view.
                    if (listIsEmpty(typeList)) {
                        mAdapter.setEmptyView(emptyListView(rvList))
                    }
                }
                smartRefresh!!.autoRefresh()
            } else {
                // A failed load shows the error view; the refresh indicator is finished on both
                // paths.
                mAdapter.setEmptyView(errorListView(rvList))
            }
            smartRefresh!!.finishRefresh()
        })
        // Success reloads the list through autoRefresh, failure shows the server message; the
        // loading dialog opened in deleteType is closed either way.
        mViewModel.deleteMaterielTypeResult.observe(this, Observer {
            logg("typeListResult: " + it.toString())
            verifyLogin(it.code)
            if (isSuccess(it.code)) {
                toast("删除成功")
                smartRefresh!!.autoRefresh()
            } else {
                toast(it.msg)
            }
            LoadingDialogHelper.dissmissLoadingDialog()
        })
        // Same flow as delete, closing the loading dialog opened by the edit dialog's confirm
        // button.
        mViewModel.modifyMaterielTypeResult.observe(this, Observer {
            logg("modifyMaterielTypeResult: " + it.toString())
            verifyLogin(it.code)
            if (isSuccess(it.code)) {
                toast("修改成功")
                smartRefresh!!.autoRefresh()
            } else {
                toast(it.msg)
            }
            LoadingDialogHelper.dissmissLoadingDialog()
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to this screen, which also picks up types added in
        // AddMaterialTypeActivity.
        smartRefresh!!.autoRefresh()
    }

    /**
     * 删除物料
     */
    private fun deleteType(materialTypeData: MaterialTypeData) {
        // The prompt names the entry as materiel_name/type_name; only the positive button sends
        // the request, and that button closes the dialog whether or not isLogin runs its block.
        AlertDialog.Builder(mContext)
            .setMessage("是否删除物料: " + materialTypeData.materiel_name +"/"+materialTypeData.type_name+"?")
            .setNegativeButton("否"){ dialog, which ->
                dialog.dismiss()
            }
            .setPositiveButton("是"){ dialog, which ->
                isLogin {
                    LoadingDialogHelper.showLoadingDialog(
                        mContext,
                        "正在删除..."
                    )
                    // A fixed value 1 is passed together with the entry's id; the outcome is
                    // handled by the deleteMaterielTypeResult observer.
                    mViewModel.deleteMaterielType(
                        1,
                        materialTypeData.id
                    )
                }
                dialog.dismiss()
            }.create().show()
    }

    /**
     * 修改
     */
    private fun modifyType(materialTypeData: MaterialTypeData) {
        // Cleared first so keys from an earlier edit are not sent again; sign and id are set right
        // away, the two names only once they pass validation.
        modifyParams.clear()
        val dialog = CommonDialog(mContext!!).setLayoutView(R.layout.dialog_add_material_type)
            .setCancelable_(true)
            .showDialog()
        val edtType1 = dialog.findViewById<EditText>(R.id.edtType1)
        val edtType2 = dialog.findViewById<EditText>(R.id.edtType2)
        val edtMaterial = dialog.findViewById<EditText>(R.id.edtMaterial)
        val edtType = dialog.findViewById<EditText>(R.id.edtType)
        val noteLayout = dialog.findViewById<LinearLayout>(R.id.noteLayout)
        val edtNote = dialog.findViewById<EditText>(R.id.edtNote)
        val btn = dialog.findViewById<Button>(R.id.btnAdd)

        // The add dialog layout is reused: the note row is hidden, the button is relabelled, and
        // the two class fields are read-only, since only the material name and type are sent.
        noteLayout.visibility = View.GONE
        btn.text = "修改"
        modifyParams["sign"] = "0"
        edtType1.isEnabled = false
        edtType2.isEnabled = false
        edtType1.setText(materialTypeData.firstClassName)
        edtType2.setText(materialTypeData.secondClassName)
        edtMaterial.setText(materialTypeData.materiel_name)
        edtType.setText(materialTypeData.type_name)
        // The id comes from the row captured when the dialog opened, so the request targets that
        // row even if the list reloads meanwhile.
        modifyParams["id"] = materialTypeData.id.toString()

        // Checks the name, then the type, and stops at the first blank one with a toast while
        // leaving the dialog open; only when both are filled does it close the dialog and send
        // modifyParams.
        btn.onClick {
            val material = edtMaterial.text.toString()
            if (textIsEmpty(material)) {
                toast("请输入物料名称")
                return@onClick
            }
            modifyParams["materiel_name"] = material
            val type = edtType.getText().toString()
            if (textIsEmpty(type)) {
                toast("请输入物料类型")
                return@onClick
            }
            modifyParams["type_name"] = type
            dialog.dismiss()
            isLogin {
                LoadingDialogHelper.showLoadingDialog(
                    mContext,
                    "正在修改..."
                )
                mViewModel.modifyMaterielType(modifyParams)
            }
        }
    }


    /**
     * 选择物料类型
     */
    private fun selectType() {
        // Nothing happens while firstTypeList is null; before any load it is an empty list, so the
        // picker is built from that empty list.
        firstTypeList?.let { shown ->
            // The picker is built once with the list available at that moment and reused. Only
            // after onCancel sets it to null is it rebuilt from the current firstTypeList. Its
            // picks are read from the list it shows.
            if (bottomTypeDialog == null) {
                bottomTypeDialog =
                    ButtomSingleTypeDialog().setOutCancelable(true).setListData(shown)
                        .setOnSelectTypeListener(object :
                            ButtomSingleTypeDialog.OnSelectTypeListener {
                            override fun onselect(position1: Int, position2: Int, position3: Int) {
                                logg(
                                    "position1: " + position1 + " position2: " + position2 + " position3: " + position3
                                )
                                // A negative position means no choice at that level, and it resets
                                // that level and every deeper label and id to placeholders and 0.
                                // Example: 2, -1, -1 sets selectFirstTypeId to shown[2].id and
                                // clears the second-class and type filters.
                                if (position1 < 0) {
                                    tvType1.text = "(一级分类)"
                                    tvType1.setTextColor(resources.getColor(R.color.color_50))
                                    tvType2.text = "(二级分类)"
                                    tvType2.setTextColor(resources.getColor(R.color.color_50))
                                    tvType3.text = "(型号)"
                                    tvType3.setTextColor(resources.getColor(R.color.color_50))
                                    selectFirstTypeId = 0
                                    selectSecondTypeId = 0
                                    selectTypeId = 0
                                } else {
                                    shown.let {

                                        tvType1.text = it.get(position1).class_name
                                        tvType1.setTextColor(resources.getColor(R.color.colorRed))
                                        selectFirstTypeId = it.get(position1).id
                                    }
                                }
                                if (position2 < 0) {
                                    tvType2.text = "(二级分类)"
                                    tvType2.setTextColor(resources.getColor(R.color.color_50))
                                    tvType3.text = "(型号)"
                                    tvType3.setTextColor(resources.getColor(R.color.color_50))
                                    selectSecondTypeId = 0
                                    selectTypeId = 0
                                } else {
                                    shown.let {
                                        // When second_class is null the second label and id keep
                                        // their previous values.
                                        it.get(position1)?.second_class?.let {
                                            tvType2.text = it[position2].class_name
                                            tvType2.setTextColor(resources.getColor(R.color.colorRed))
                                            selectSecondTypeId = it[position2].id
                                        }
                                    }
                                }
                                if (position3 < 0) {
                                    tvType3.text = "(型号)"
                                    tvType3.setTextColor(resources.getColor(R.color.color_50))
                                    selectTypeId = 0
                                } else {
                                    shown.let {
                                        // The type label uses the same materiel_name/type_name
                                        // form as the delete prompt.
                                        it.get(position1)?.second_class?.get(position2)?.type_info?.let {
                                            tvType3.text =
                                                it[position3].materiel_name + "/" + it[position3].type_name
                                            tvType3.setTextColor(resources.getColor(R.color.colorRed))
                                            selectTypeId = it[position3].id
                                        }
                                    }
                                }
                                // The reload applies the new ids in the typeListResult observer
                                // instead of filtering the rows already shown.
                                smartRefresh.autoRefresh()
                            }

                            override fun onCancel() {
                                bottomTypeDialog = null
                            }
                        }).show(this)
            } else if (bottomTypeDialog != null) {
                bottomTypeDialog!!.show(this)
            }
        }
    }


}
