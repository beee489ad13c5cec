/*
 * Shows a three-level material classification tree (first class, second class, material type) in
 * an expandable list, and lets the user add, delete or rename entries at any level.
 * Pull-to-refresh calls StorageViewModel.getTypeList(), and the typeListResult observer rebuilds
 * the tree and stamps each node with its position indices. The row buttons open dialogs that read
 * those indices to find parent nodes, fill a parameter map and send an add, delete or modify
 * request. Each of those three results shows a toast, closes the loading dialog and triggers
 * autoRefresh, which reloads the whole tree.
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
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseActivity
import com.jallezo.warehouse.isLogin
import com.jallezo.warehouse.isSuccess
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.textIsEmpty
import com.jallezo.warehouse.verifyLogin
import com.jallezo.warehouse.mvvm.model.MaterialFirstTypeData
import com.jallezo.warehouse.mvvm.model.MaterialSecondTypeData
import com.jallezo.warehouse.mvvm.model.MaterialTypeData
import com.jallezo.warehouse.mvvm.view.adapter.MaterialTypeListAdapter
import com.jallezo.warehouse.mvvm.view_model.StorageViewModel
import com.lorrotor.lib_base.emptyListView
import com.lorrotor.lib_base.errorListView
import com.lorrotor.lib_base.toast
import com.lorrotor.lib_base.helper.LoadingDialogHelper
import kotlinx.android.synthetic.main.activity_classify.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import com.jallezo.warehouse.widget.dialog.CommonDialog

class ClassifyActivity : BaseActivity() {
    override val getLayoutId: Int = R.layout.activity_classify

    /**
     * Read from the intent extra "managementType" and defaults to 0; the value 2 hides the
     * top-level add button, and the value is also passed on to the adapter.
     */
    private var managementType = 0

    private val mViewModel by lazy { ViewModelProviders.of(this).get(StorageViewModel::class.java) }
    private val mAdapter by lazy { MaterialTypeListAdapter(
        arrayListOf()
    ) }
    /**
     * Becomes the adapter's data list through setNewData, so the list shown on screen comes from
     * here.
     */
    private var adapterDataList = mutableListOf<MultiItemEntity>()
    /**
     * Holds only first-level nodes in server order, so dataList[firstIndex] always finds a row's
     * top-level parent, whatever rows the adapter has inserted by expanding.
     */
    private var dataList = mutableListOf<MultiItemEntity>()

    override fun initView() {
        intent?.let {
            managementType = it.getIntExtra("managementType", 0)
        }

        if (managementType == 2) {
            btnAdd.visibility = View.GONE
        }

        // One span, and every item takes that one span, so the grid shows as a single-column list.
        val layoutManager = GridLayoutManager(mContext, 1)
        layoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return 1
            }
        }

        mAdapter.expandAll()
        rvList.layoutManager = layoutManager
        rvList.adapter = mAdapter
        mAdapter.setManagementType(managementType)
        rvList.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))

        // The whole tree comes back in one request, so only pull-to-refresh is enabled.
        smartRefresh.setEnableLoadMore(false)
    }

    override fun initListener() {
        smartRefresh.setOnRefreshListener {
            // Also reached through smartRefresh.autoRefresh(), which is how the first load and
            // each post-change reload get their data.
            mViewModel.getTypeList()
        }

        btnAdd.onClick {
            showAddTypeDialog(1, null)
        }

        // position indexes the adapter's flattened rows, which include expanded children, so data
        // can be a first-level, second-level or material node; the view id tells which level was
        // tapped and therefore which cast the dialog will make.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = mAdapter.data[position]

            // Add buttons create a child of the tapped row: btnAdd1 on a first-level row adds a
            // second class (type 2), and btnAdd2 on a second-level row adds a material (type 3);
            // delete and modify are numbered by the row's own level.
            when(view.id) {
                R.id.btnAdd1 -> showAddTypeDialog(2, data)
                R.id.btnAdd2 -> showAddTypeDialog(3, data)
                R.id.btnDelete1 -> showDeleteTypeDialog(1, data)
                R.id.btnDelete2 -> showDeleteTypeDialog(2, data)
                R.id.btnDelete -> showDeleteTypeDialog(3, data)
                R.id.btnModify1 -> showModifyTypeDialog(1, data)
                R.id.btnModify2 -> showModifyTypeDialog(2, data)
                R.id.btnModify -> showModifyTypeDialog(3, data)
            }
        }
    }

    override fun dataCallback() {
        /**
         * 物料分类列表结果
        * */
        mViewModel.typeListResult.observe(this, Observer {
            logg("typeListResult: $it")
            verifyLogin(it.code)

            if (isSuccess(it.code)) {
                val list = it.data
                if (list != null) {
                    // Both lists are cleared before rebuilding so that a refresh does not append a
                    // second copy of the tree.
                    dataList.clear()
                    adapterDataList.clear()
                    // Stamps position indices that the dialogs later use for parent lookup; for
                    // example, the material at list[1].second_class[0].type_info[2] gets
                    // firstIndex 1, secondIndex 0, thirdIndex 2.
                    list.forEachIndexed { firstIndex, firstData ->
                        firstData.firstIndex = firstIndex
                        firstData.second_class?.let { secondClasses ->
                            secondClasses.forEachIndexed { secondIndex, secondData ->
                                secondData.apply {
                                    this.firstIndex = firstIndex
                                    this.secondIndex = secondIndex
                                }
                                // Attaching the second class as a sub-item is what lets the
                                // adapter expand a first-level row to show it.
                                firstData.addSubItem(secondData)
                                secondData.type_info?.forEachIndexed { thirdIndex, thirdData ->
                                    thirdData.apply {
                                        this.firstIndex = firstIndex
                                        this.secondIndex = secondIndex
                                        this.thirdIndex = thirdIndex
                                    }
                                }
                            }
                        }
                        adapterDataList.add(firstData)
                        dataList.add(firstData)
                    }
                    mAdapter.setNewData(adapterDataList)
                    // The empty view is set only when the server returns an empty list; a null
                    // data field leaves the previously shown tree in place.
                    if (list.size == 0) {
                        mAdapter.emptyView = rvList.emptyListView()
                    }
                }
            } else {
                toast(it.msg)
                // On failure the current adapter data is kept and only the empty view is switched
                // to the error layout.
                mAdapter.emptyView = rvList.errorListView()
            }
            // Called in both branches so the refresh spinner always stops, even after an error.
            smartRefresh.finishRefresh()
        })

        /**
         * 添加物料结果
         * */
        mViewModel.addMaterielTypeResult.observe(this, Observer {
            logg("typeListResult: $it")
            verifyLogin(it.code)

            if (isSuccess(it.code)) {
                toast("添加成功")
                // Reloads the tree so the new node appears with freshly stamped indices.
                smartRefresh.autoRefresh()
            } else {
                toast(it.msg)
            }
            // Closes the loading dialog that the add dialog opened before sending the request.
            LoadingDialogHelper.dissmissLoadingDialog()
        })

        /**
         * 删除物料结果
         * */
        mViewModel.deleteMaterielTypeResult.observe(this, Observer {
            logg("typeListResult: $it")
            verifyLogin(it.code)

            if (isSuccess(it.code)) {
                toast("删除成功")
                // A successful delete reloads the tree, because the stored indices of the
                // remaining nodes can shift.
                smartRefresh.autoRefresh()
            } else {
                toast(it.msg)
            }
            // Closes the loading dialog opened by the delete confirmation.
            LoadingDialogHelper.dissmissLoadingDialog()
        })

        /**
         * 修改物料结果
         * */
        mViewModel.modifyMaterielTypeResult.observe(this, Observer {
            logg("typeListResult: $it")
            verifyLogin(it.code)

            if (isSuccess(it.code)) {
                toast("修改成功")
                // Reloads so the renamed entry is shown with its new text.
                smartRefresh.autoRefresh()
            } else {
                toast(it.msg)
            }
            // Closes the loading dialog that the modify dialog opened.
            LoadingDialogHelper.dissmissLoadingDialog()
        })
    }

    override fun initData() {
        // The first load goes through the refresh listener instead of calling the view model
        // directly, so the spinner and finishRefresh stay in step.
        smartRefresh.autoRefresh()
    }

    /**
     * One map is shared by every add dialog and is cleared each time a dialog opens, so parameters
     * left over from a previous dialog are never sent.
     */
    private val addParams = hashMapOf<String, String>()

    /**
     * type 1 adds a top-level class, type 2 adds a second class under data1 (a
     * MaterialFirstTypeData), and type 3 adds a material under data1 (a MaterialSecondTypeData);
     * any other value takes the material path.
     */
    private fun showAddTypeDialog(type: Int, data1: MultiItemEntity?) {
        addParams.clear()
        val dialog = CommonDialog(mContext!!)
            .setLayoutView(R.layout.dialog_add_material_type)
            .setCancelable_(true)
            .showDialog()
        val edtType1: EditText = dialog.findViewById(R.id.edtType1)
        val edtType2: EditText = dialog.findViewById(R.id.edtType2)
        val edtName: EditText = dialog.findViewById(R.id.edtMaterial)
        val edtType3: EditText = dialog.findViewById(R.id.edtType)
        val btnAdd: Button = dialog.findViewById(R.id.btnAdd)
        val layoutType2: LinearLayout = dialog.findViewById(R.id.layoutType2)
        val layoutMaterial: LinearLayout = dialog.findViewById(R.id.layoutMaterial)
        val layoutType: LinearLayout = dialog.findViewById(R.id.layoutType)
        val noteLayout: LinearLayout = dialog.findViewById(R.id.noteLayout)
        val edtNote: EditText = dialog.findViewById(R.id.edtNote)

        btnAdd.text = "添加"

        // "tag" is 0 for category requests and 1 for material requests; each branch below sets it
        // again for its own level.
        if (type != 3) {
            addParams["tag"] = "0"
        } else {
            addParams["tag"] = "1"
        }

        when(type) {
            // A top-level class has no parent, so only the first field is shown, and the parent is
            // given as is_upper_class 1 with upper_class_id 0.
            1 -> {
                layoutType2.visibility = View.GONE
                layoutMaterial.visibility = View.GONE
                layoutType.visibility = View.GONE
                noteLayout.visibility = View.GONE

                addParams["is_upper_class"] = "1"
                addParams["upper_class_id"] = "0"
                addParams["tag"] = "0"
            }
            2 -> {
                layoutMaterial.visibility = View.GONE
                layoutType.visibility = View.GONE
                noteLayout.visibility = View.GONE
                // The parent's name is shown read-only, and its id becomes upper_class_id with
                // is_upper_class 0.
                edtType1.isEnabled = false

                val data = data1 as MaterialFirstTypeData
                edtType1.setText(data.class_name)

                addParams["is_upper_class"] = "0"
                addParams["upper_class_id"] = data.id.toString()
                addParams["tag"] = "0"
            }
            else -> {
                edtType1.isEnabled = false
                edtType2.isEnabled = false

                addParams["tag"] = "1"

                val data = data1 as MaterialSecondTypeData
                // The first-level name is found through the stamped firstIndex; for a second class
                // with firstIndex 1, dataList[1] supplies it.
                val firstData = dataList[data.firstIndex] as MaterialFirstTypeData
                edtType1.setText(firstData.class_name)
                edtType2.setText(data.class_name)

                // Materials are attached by both ancestor ids instead of upper_class_id.
                addParams["first_class"] = firstData.id.toString()
                addParams["second_class"] = data.id.toString()
            }
        }

        // Each branch checks only the fields its level shows; an empty field shows a toast and
        // returns, leaving the dialog open so the user can correct it.
        btnAdd.onClick {
            when(type) {
                1 -> {
                    val type1 = edtType1.text.toString()

                    if (textIsEmpty(type1)) {
                        toast("请输入一级分类")
                        return@onClick
                    }

                    addParams["class_name"] = type1
                }
                2 -> {
                    val type2 = edtType2.text.toString()

                    if (textIsEmpty(type2)) {
                        toast("请输入二级分类")
                        return@onClick
                    }

                    addParams["class_name"] = type2
                }
                else -> {
                    val materialName = edtName.text.toString()

                    if (textIsEmpty(materialName)) {
                        toast("请输入物料名称")
                        return@onClick
                    }

                    addParams["materiel_name"] = materialName

                    val type3 = edtType3.text.toString()

                    if (textIsEmpty(type3)) {
                        toast("请输入物料型号")
                        return@onClick
                    }

                    addParams["type_name"] = type3

                    val note = edtNote.text.toString()

                    // Remarks are optional and are sent only when the user types something.
                    if (!textIsEmpty(note)) addParams["remarks"] = note
                }
            }

            // The dialog is dismissed and the loading dialog shown only inside isLogin, just
            // before the request is sent.
            isLogin {
                dialog.dismiss()
                LoadingDialogHelper.showLoadingDialog(mContext, "正在添加...")
                mViewModel.addMaterielType(addParams)
            }
        }
    }

    /**
     * Only a confirmation is needed here, so the request is built from the node's own fields: sign
     * 0 for either category level and 1 for a material.
     */
    private fun showDeleteTypeDialog(type: Int, data: MultiItemEntity?) {
        var id = 0
        var name = ""
        var sign = 0

        when(type) {
            1 -> {
                val data = data as MaterialFirstTypeData
                id = data.id
                name = data.class_name
                sign = 0
            }
            2 -> {
                val data = data as MaterialSecondTypeData
                id = data.id
                name = data.class_name
                sign = 0
            }
            else -> {
                val data = data as MaterialTypeData
                id = data.id
                // A material is named as "materiel_name/type_name" in the confirmation message,
                // since its name alone may not identify it.
                name = "${data.materiel_name}/${data.type_name}"
                sign = 1
            }
        }

        AlertDialog.Builder(mContext)
            .setMessage("是否删除${if (type != 3) "分类" else "物料"}: $name?")
            .setNegativeButton("否") { dialog, which ->
                dialog.dismiss()
            }
            .setPositiveButton("是") { dialog, which ->
                isLogin {
                    // The loading dialog is closed by the deleteMaterielTypeResult observer once
                    // the request completes.
                    LoadingDialogHelper.showLoadingDialog(mContext, "正在删除...")
                    mViewModel.deleteMaterielType(sign, id)
                }

                // The confirmation closes whatever the isLogin block does.
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * Shared by every modify dialog in the same way as addParams, and cleared each time one opens.
     */
    private val modifyParams = hashMapOf<String, String>()

    /**
     * Reuses the add-material layout, prefilled with the node's current values; modify encodes
     * sign as 1 and 2 for the two category levels and 0 for materials, which differs from the
     * delete encoding.
     */
    private fun showModifyTypeDialog(type: Int, data1: MultiItemEntity?) {
        modifyParams.clear()
        val dialog = CommonDialog(mContext!!)
            .setLayoutView(R.layout.dialog_add_material_type)
            .setCancelable_(true)
            .showDialog()
        val edtType1: EditText = dialog.findViewById(R.id.edtType1)
        val edtType2: EditText = dialog.findViewById(R.id.edtType2)
        val edtName: EditText = dialog.findViewById(R.id.edtMaterial)
        val edtType3: EditText = dialog.findViewById(R.id.edtType)
        val btnAdd: Button = dialog.findViewById(R.id.btnAdd)
        val layoutType2: LinearLayout = dialog.findViewById(R.id.layoutType2)
        val layoutMaterial: LinearLayout = dialog.findViewById(R.id.layoutMaterial)
        val layoutType: LinearLayout = dialog.findViewById(R.id.layoutType)
        val noteLayout: LinearLayout = dialog.findViewById(R.id.noteLayout)

        // Remarks cannot be edited, so the note field is hidden for every level.
        noteLayout.visibility = View.GONE
        btnAdd.text = "修改"

        when(type) {
            1 -> {
                modifyParams["sign"] = "1"

                layoutType2.visibility = View.GONE
                layoutMaterial.visibility = View.GONE
                layoutType.visibility = View.GONE
                noteLayout.visibility = View.GONE

                val data = data1 as MaterialFirstTypeData
                edtType1.setText(data.class_name)
                modifyParams["id"] = data.id.toString()
            }
            2 -> {
                modifyParams["sign"] = "2"

                layoutMaterial.visibility = View.GONE
                layoutType.visibility = View.GONE
                noteLayout.visibility = View.GONE
                edtType1.isEnabled = false

                val data = data1 as MaterialSecondTypeData
                // The parent name comes from dataList through the stamped firstIndex and is shown
                // read-only; only the second-level name can change.
                val firstData = dataList[data.firstIndex] as MaterialFirstTypeData
                edtType1.setText(firstData.class_name)
                edtType2.setText(data.class_name)

                modifyParams["id"] = data.id.toString()
            }
            else -> {
                modifyParams["sign"] = "0"
                edtType1.isEnabled = false
                edtType2.isEnabled = false

                // A material node must carry firstIndex and secondIndex from the latest load,
                // because both ancestor names are read by those indices.
                val data = data1 as MaterialTypeData
                val firstData = dataList[data.firstIndex] as MaterialFirstTypeData
                // For firstIndex 0 and secondIndex 2 this reads dataList[0].second_class[2]; the
                // non-null assertion relies on the parent having had a second_class list when the
                // tree was built.
                val secondData = firstData.second_class!![data.secondIndex]
                edtType1.setText(firstData.class_name)
                edtType2.setText(secondData.class_name)

                edtName.setText(data.materiel_name)
                edtType3.setText(data.type_name)
                modifyParams["id"] = data.id.toString()
            }
        }

        // Validation works as in the add dialog, but only class_name or materiel_name and
        // type_name are written, next to the sign and id set when the dialog opened.
        btnAdd.onClick {
            when(type) {
                1 -> {
                    val type1 = edtType1.text.toString()

                    if (textIsEmpty(type1)) {
                        toast("请输入一级分类")
                        return@onClick
                    }

                    modifyParams["class_name"] = type1
                }
                2 -> {
                    val type2 = edtType2.text.toString()

                    if (textIsEmpty(type2)) {
                        toast("请输入二级分类")
                        return@onClick
                    }

                    modifyParams["class_name"] = type2
                }
                else -> {
                    val materialName = edtName.text.toString()

                    if (textIsEmpty(materialName)) {
                        toast("请输入物料名称")
                        return@onClick
                    }

                    modifyParams["materiel_name"] = materialName

                    val type3 = edtType3.text.toString()

                    if (textIsEmpty(type3)) {
                        toast("请输入物料类型")
                        return@onClick
                    }

                    modifyParams["type_name"] = type3
                }
            }

            // Unlike the add dialog, this dialog is closed before isLogin runs, once all fields
            // have passed validation.
            dialog.dismiss()
            isLogin {
                LoadingDialogHelper.showLoadingDialog(mContext, "正在修改...")
                // The loading dialog stays up until the modifyMaterielTypeResult observer
                // dismisses it.
                mViewModel.modifyMaterielType(modifyParams)
            }
        }
    }
}
