/*
 * Shows a dialog pinned to the bottom of the screen with two linked lists. Picking a first-level
 * entry fills the second list with that entry's second_class items and clears any earlier second
 * choice. The chosen indexes live in position1 and position2, and each adapter's highlight is set
 * to match them. Configure the dialog with the chainable setters before calling show, because show
 * reads them then. Confirm passes both indexes to the listener and closes the dialog.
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

class ButtomTwoColumnsTypeDialog {

    /**
     * Receives the index pair when the dialog is closed by a button; either index is -1 when
     * nothing was picked in that column.
     */
    interface OnSelectTypeListener {
        fun onselect(position1: Int, position2: Int)

        fun onCancel()
    }

    /**
     * When no listener is set, confirm and cancel only close the dialog.
     */
    private var listener: OnSelectTypeListener? = null

    /**
     * Set again on each show; until then, dismiss has nothing to close.
     */
    private var dialog: Dialog? = null
    // 点击外部是否可取消
    private var outCancelable: Boolean = false
    // 是否可返回取消
    private var cancelable: Boolean = false

    /**
     * Only read inside show, so changing it after show does not refresh the visible first list.
     */
    private var firstTypeList: List<MaterialFirstTypeData> = ArrayList()
    /**
     * Index into the first list, or -1 for none; show does not reset it, only the cancel button
     * does.
     */
    var position1 = -1
    /**
     * Index into the second list for the current first choice, or -1 until a second-level row is
     * tapped.
     */
    var position2 = -1

    /**
     * The setters only store values; show copies them into the Dialog, so calls made after show do
     * not affect the open dialog.
     */
    fun setOutCancelable(outCancelable: Boolean): ButtomTwoColumnsTypeDialog {
        this.outCancelable = outCancelable
        return this
    }

    fun setCancelable(cancelable: Boolean): ButtomTwoColumnsTypeDialog {
        this.cancelable = cancelable
        return this
    }

    fun setListData(list: List<MaterialFirstTypeData>): ButtomTwoColumnsTypeDialog {
        this.firstTypeList = list
        return this
    }

    fun setOnSelectTypeListener(listener: OnSelectTypeListener): ButtomTwoColumnsTypeDialog {
        this.listener = listener
        return this
    }

    /**
     * Created once and kept, so a later show on the same object reuses these adapters with their
     * rows and highlights.
     */
    private val mAdapter1: Type1Adapter by lazy {
        Type1Adapter()
    }

    private val mAdapter2: Type2Adapter by lazy {
        Type2Adapter()
    }

    fun show(context: Activity): ButtomTwoColumnsTypeDialog {
        // Builds a new Dialog on every call; a dialog left open by an earlier call is not closed
        // here.
        dialog = Dialog(context, R.style.ButtomDialogTheme)
        val dialogView = View.inflate(context, R.layout.dialog_add_material_type_by_first_and_second, null)
        dialog?.apply {
            setContentView(dialogView)

            setCancelable(cancelable)
            setCanceledOnTouchOutside(outCancelable)

            val window = window
            window!!.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.main_menu_animStyle)

            // Full width, and the height is two thirds of the screen with integer division, e.g.
            // 1920 px gives 1280 px.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight(context) * 2 / 3)
            this.show()

            val tvConfirm = dialogView.findViewById<TextView>(R.id.tvConfirm)
            val tvCancel = dialogView.findViewById<TextView>(R.id.tvCancel)
            val rvList1 = dialogView.findViewById<RecyclerView>(R.id.rvList_1)
            val rvList2 = dialogView.findViewById<RecyclerView>(R.id.rvList_2)

            rvList1.layoutManager = LinearLayoutManager(context)
            rvList2.layoutManager = LinearLayoutManager(context)

            rvList1.adapter = mAdapter1
            rvList2.adapter = mAdapter2

            firstTypeList?.let {
                mAdapter1.setNewData(it)
            }


            // Tapping the row that is already selected does nothing, so the second list and its
            // choice stay as they are.
            mAdapter1.setOnItemClickListener { _, _, i ->
                //                     否则初始化次级列表数据，并设置默认位置
                if (position1 == i) {
                    return@setOnItemClickListener
                }

                // A new first choice makes the old second index meaningless, so it is cleared here
                // and its highlight is removed below.
                position1 = i
                position2 = -1

                val firstTypeBean = mAdapter1.data[i] as MaterialFirstTypeData
                if (firstTypeBean != null) {
                    mAdapter2.setNewData(firstTypeBean.second_class)
                }

                mAdapter1.setSelectPosition(i)
                mAdapter2.setSelectPosition(-1)

            }
            // A second-level tap only records and highlights the row; the listener hears nothing
            // until confirm.
            mAdapter2.setOnItemClickListener { _, _, i ->
                if (position2 == i) {
                    return@setOnItemClickListener
                }
                position2 = i
                mAdapter2.setSelectPosition(i)
            }


            tvConfirm.onClick {
                // For example, first row 2 chosen with no second-level tap reports (2, -1).
                listener?.onselect(position1, position2)
                dismiss()
            }


            tvCancel.onClick {
                // Cancel clears both indexes, the highlight and the second list, reports (-1, -1)
                // through onselect, then calls onCancel.
                position1 = -1
                position2 = -1
                mAdapter1.setSelectPosition(-1)
                mAdapter2.setNewData(null)

                listener?.apply {
                    onselect(position1, position2)
                    onCancel()
                }
                dismiss()
            }
        }
        return this
    }

    /**
     * Does nothing if show was never called.
     */
    fun dismiss() {
        dialog?.dismiss()
    }
}
