/*
 * Lets the user pick a first- and second-level material category from a two-column bottom dialog,
 * enter a material name, model and optional note, and submit them as a new material type. The
 * category list arrives through the launching intent under "type_list". The dialog's selections
 * and the form fields collect in the shared params map, which addMaterialType checks in a fixed
 * order before passing it to StorageViewModel. The reply comes back through the
 * addMaterielTypeResult LiveData observed in dataCallback, which closes the screen on success,
 * shows the returned message otherwise, and in both cases hides the loading dialog shown before
 * the request.
 */
package com.jallezo.warehouse.mvvm.view.activity

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseActivity
import com.jallezo.warehouse.isLogin
import com.jallezo.warehouse.isSuccess
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.mvvm.model.MaterialFirstTypeData
import com.jallezo.warehouse.mvvm.view_model.StorageViewModel
import com.jallezo.warehouse.textIsEmpty
import com.jallezo.warehouse.verifyLogin
import com.jallezo.warehouse.widget.bottom_type_dialog.ButtomTwoColumnsTypeDialog
import com.lorrotor.lib_base.helper.LoadingDialogHelper
import com.lorrotor.lib_base.toast
import kotlinx.android.synthetic.main.activity_add_material_type.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class AddMaterialTypeActivity : BaseActivity() {

    override val getLayoutId: Int = R.layout.activity_add_material_type

    private val mViewModel by lazy {
        ViewModelProviders.of(this).get(StorageViewModel::class.java)
    }

    /**
     * Holds the request fields across calls: the selection callback writes first_class and
     * second_class, and addMaterialType adds the rest, so a key stays set until it is removed or
     * overwritten.
     */
    val params = HashMap<String, String>()

    private var firstTypeList: List<MaterialFirstTypeData>? = arrayListOf()

    override fun initView() {
        val intent = intent

        if (intent != null) {
            // Replaces the default empty list with the caller's category list, which selectType
            // hands to the dialog.
            firstTypeList = intent.getSerializableExtra("type_list") as List<MaterialFirstTypeData>
        }
    }

    override fun initData() {

    }

    override fun initListener() {
        tvType1.onClick { selectType() }
        tvType2.onClick { selectType() }
        btnAdd.onClick { addMaterialType() }
    }

    override fun dataCallback() {
        // Registered once, so every later addMaterielType response is handled here.
        mViewModel.addMaterielTypeResult.observe(this, Observer {
            logg(this, "addMaterielTypeResult: $it")
            verifyLogin(this, it.code)
            if (isSuccess(this, it.code)) {
                toast("添加成功")
                finish()
            } else {
                toast(it.msg)
            }
            //隐藏等待框
            LoadingDialogHelper.dissmissLoadingDialog()
        })

    }


    /**
     * Built on first use and then reshown, so the dialog keeps its last selection; it is set back
     * to null on cancel.
     */
    private var buttomTwoColumnsTypeDialog: ButtomTwoColumnsTypeDialog? = null
    private fun selectType() {
        firstTypeList?.let {
            if (buttomTwoColumnsTypeDialog == null) {
                logg(this, "buttomTwoColumnsTypeDialog == null")
                buttomTwoColumnsTypeDialog = ButtomTwoColumnsTypeDialog().setOutCancelable(true)
                    .setListData(it)
                    .setOnSelectTypeListener(object : ButtomTwoColumnsTypeDialog.OnSelectTypeListener {

                        // Each position indexes a level, and a negative value means nothing is
                        // chosen there. For example, position1 = 2 and position2 = -1 shows the
                        // third category's name, stores its id as first_class and removes
                        // second_class.
                        override fun onselect(position1: Int, position2: Int) {

                            if (position1 < 0) {
                                tvType1.text = "请选择一级类型"
                                tvType2.text = "请选择二级类型"
                                params.remove("first_class")
                                params.remove("second_class")
                            } else {
                                tvType1.text = it[position1].class_name
                                params["first_class"] = it[position1].id.toString()
                            }

                            if (position2 < 0) {
                                tvType2.text = "请选择二级类型"
                                params.remove("second_class")
                            } else {
                                // The second level is looked up in the chosen first-level entry;
                                // if that entry has no second_class list, the second label and
                                // param are left unchanged.
                                val second_class = it[position1].second_class
                                if (second_class != null) {
                                    tvType2.text = second_class[position2].class_name
                                    params["second_class"] =
                                        second_class[position2].id.toString()
                                }
                            }

                        }

                        // Dropping the cached dialog makes the next selectType build a fresh one,
                        // with no earlier selection.
                        override fun onCancel() {
                            logg(this, "buttomTwoColumnsTypeDialog = null")
                            buttomTwoColumnsTypeDialog = null
                        }

                    })
                    .show(this)
            } else {
                buttomTwoColumnsTypeDialog?.show(this)
            }
        }
    }

    private fun addMaterialType() {
        // Set on every submission, before validation.
        params["tag"] = "1"

        // Checks run as first class, second class, name, then model; the first one that fails
        // shows a toast and returns without sending anything.
        if (textIsEmpty(this, params["first_class"])) {
            toast("请选择一级分类")
            return
        }

        if (textIsEmpty(this, params["second_class"])) {
            toast("请选择二级分类")
            return
        }

        val name = edtMaterialName.text.toString()
        if (textIsEmpty(this, name)) {
            toast("请输入物料名称")
            return
        }
        params["materiel_name"] = name

        val typeName = edtMaterialType.text.toString()
        if (textIsEmpty(this, typeName)) {
            toast("请输入物料型号")
            return
        }
        params["type_name"] = typeName

        val note = edtNote.text.toString()
        // remarks is optional: sent only when the note is not empty, and dropped when it is.
        if (!textIsEmpty(this, note)) {
            params["remarks"] = note
        } else {
            params.remove("remarks")
        }

        // The request is sent only inside this block, after the loading dialog is shown; the
        // observer in dataCallback dismisses it.
        isLogin {
            //显示等待框
            LoadingDialogHelper.showLoadingDialog(mContext, "正在添加...")
            mViewModel.addMaterielType(params)
        }
    }

}
