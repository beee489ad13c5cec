/*
 * Shows a bottom-anchored dialog for picking a category three levels deep, with one list per
 * level. Tapping a first-level item fills the second list from its second_class, and tapping a
 * second-level item fills the third from its type_info. The chosen indices live in position1 to
 * position3, and a change at one level resets every level below it. The chained setters must run
 * before show, because show reads the flags and the list only once. Confirm hands the three
 * indices to the listener, while cancel clears them first.
 */
package com.jallezo.warehouse.widget.bottom_type_dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jallezo.warehouse.R
import com.jallezo.warehouse.mvvm.model.MaterialFirstTypeData
import com.lorrotor.lib_base.utils.ScreenUtil

import org.jetbrains.anko.sdk27.coroutines.onClick

class ButtomSingleTypeDialog {
    /**
     * Indices into the three lists, where -1 means nothing is picked at that level. position2 only
     * has meaning relative to the second list that position1 loaded.
     */
    var position1 = -1
    var position2 = -1
    var position3 = -1
    var listener: OnSelectTypeListener? = null
    //点击屏幕和返回键Dissmiss
    private var outCancelable = false
    /**
     * Passed to Dialog.setCancelable in show, so it governs dismissal by the back key.
     */
    private var cancelable = false
    fun setOutCancelable(outCancelable: Boolean): ButtomSingleTypeDialog {
        this.outCancelable = outCancelable
        return this
    }

    fun setCancelable(cancelable: Boolean): ButtomSingleTypeDialog {
        this.cancelable = cancelable
        return this
    }

    /**
     * Only read inside show, so a list set after show never reaches the first adapter.
     */
    private var firstTypeList: List<MaterialFirstTypeData> = ArrayList()
    fun setListData(list: List<MaterialFirstTypeData>): ButtomSingleTypeDialog {
        this.firstTypeList = list
        return this
    }

    private var dialog: Dialog? = null
    fun setOnSelectTypeListener(listener: OnSelectTypeListener): ButtomSingleTypeDialog {
        this.listener = listener
        return this
    }

    /**
     * Each call builds a new Dialog and replaces the one dismiss() acts on. The adapters and
     * position fields are not reset here, so lower lists and picks from an earlier show remain.
     */
    fun show(context: Activity): ButtomSingleTypeDialog {
        dialog = Dialog(context, R.style.ButtomDialogTheme)
        val dialogView = View.inflate(context, R.layout.dialog_buttom_type, null)
        dialog?.run {
            setContentView(dialogView)
            setCancelable(cancelable)
            setCanceledOnTouchOutside(outCancelable)
            window!!.let {
                it.setGravity(Gravity.BOTTOM)
                it.setWindowAnimations(R.style.main_menu_animStyle)
                // The height is two thirds of the screen, multiplied before the integer divide: a
                // 1920 screen gives 3840 / 3 = 1280.
                it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight(context) * 2 / 3)
                show()
            }
            val tvConfirm = dialogView.findViewById<TextView>(R.id.tvConfirm)
            val tvCancel = dialogView.findViewById<TextView>(R.id.tvCancel)

            val rvList_1 = dialogView.findViewById<RecyclerView>(R.id.rvList_1)
            val rvList_2 = dialogView.findViewById<RecyclerView>(R.id.rvList_2)
            val rvList_3 = dialogView.findViewById<RecyclerView>(R.id.rvList_3)
            rvList_1.layoutManager = LinearLayoutManager(context)
            rvList_2.layoutManager = LinearLayoutManager(context)
            rvList_3.layoutManager = LinearLayoutManager(context)
            rvList_1.adapter = mAdapter1
            rvList_2.adapter = mAdapter2
            rvList_3.adapter = mAdapter3

            firstTypeList?.let { mAdapter1.setNewData(it) }

            mAdapter1.setOnItemClickListener { _, view, position ->
                if(position1 == position){
                    return@setOnItemClickListener
                }
                position1 = position
                // A new first-level item makes the old lower indices meaningless, so both drop to
                // -1 to match the reloaded second list.
                position2 = -1
                position3 = -1

                mAdapter1.data[position].run {
                    mAdapter2 .setNewData(second_class)
                }
                // The third list stays empty until a second-level item is chosen.
                mAdapter3.setNewData(null)

                mAdapter1.setSelectPosition(position)
                mAdapter2.setSelectPosition(-1)
                mAdapter3.setSelectPosition(-1)
            }
            mAdapter2.setOnItemClickListener { _, view, position ->
                if(position2 == position){
                    return@setOnItemClickListener
                }
                position2 = position
                position3 = -1

                mAdapter2.data[position].run {
                    mAdapter3 .setNewData(type_info)
                }
                mAdapter2.setSelectPosition(position)
                mAdapter3.setSelectPosition(-1)
            }
            mAdapter3.setOnItemClickListener { _, view, position ->
                if(position3 == position){
                    return@setOnItemClickListener
                }
                position3 = position
                mAdapter3.setSelectPosition(position)

            }

            tvConfirm.onClick {
                // Unpicked levels arrive as -1, for example (2, 0, -1) when only two levels were
                // chosen.
                listener?.onselect(position1, position2, position3)
                this@ButtomSingleTypeDialog.dismiss()
            }
            tvCancel.onClick {
                // Cancel reports all -1 through onselect first, and only then calls onCancel. The
                // highlight and the lower lists are cleared with the picks.
                position1 = -1
                position2 = -1
                position3 = -1
                mAdapter1.setSelectPosition(-1)
                mAdapter2.setNewData(null)
                mAdapter3.setNewData(null)
                listener?.onselect(position1, position2, position3)
                listener?.onCancel()
                this@ButtomSingleTypeDialog.dismiss()
            }

        }
        return this
    }

    /**
     * Created on first use and kept for the life of this object, so every show call reuses the
     * same three adapters.
     */
    private val mAdapter1: Type1Adapter by lazy {
        Type1Adapter()
    }

    private val mAdapter2: Type2Adapter by lazy {
        Type2Adapter()
    }
    private val mAdapter3: Type3Adapter by lazy {
        Type3Adapter()
    }

    /**
     * Does nothing if show has never run, because dialog is still null.
     */
    fun dismiss() {
        dialog?.run {
            dismiss()
        }
    }

    /**
     * The callbacks receive list indices, not data objects, so the caller maps them back through
     * the list it passed to setListData.
     */
    interface OnSelectTypeListener {
        fun onselect(position1: Int, position2: Int, position3: Int)
        fun onCancel()
    }
}
