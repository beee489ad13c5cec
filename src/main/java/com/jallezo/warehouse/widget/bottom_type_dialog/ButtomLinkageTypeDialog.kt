/*
 * Shows a bottom-anchored dialog with three linked list columns: a first-level type, an entry from
 * its second_class, and an entry from that entry's type_info. Chained setters store the cancel
 * flags, the data and the listener, and show() reads them. Each show() builds a new Dialog but
 * reuses the three lazily created adapters and the three selection indexes. A click in one column
 * stores its index and refills the columns below it, which get index 0, or -1 when they have no
 * items. Confirm passes the three indexes, not the items, to the listener and then dismisses.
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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallezo.warehouse.R
import com.jallezo.warehouse.mvvm.model.MaterialFirstTypeData
import com.jallezo.warehouse.mvvm.model.MaterialTypeData
import com.lorrotor.lib_base.utils.ScreenUtil
import java.util.ArrayList
import org.jetbrains.anko.sdk27.coroutines.onClick

class ButtomLinkageTypeDialog {
    /**
     * Replaced on every show() call, so dismiss() only closes the most recently shown dialog.
     */
    private var dialog: Dialog? = null

    /**
     * outCancelable feeds setCanceledOnTouchOutside and cancelable feeds setCancelable. Both are
     * read only inside show(), so changing them later has no effect on a dialog that is already
     * open.
     */
    private var outCancelable: Boolean = false
    private var cancelable: Boolean = false

    /**
     * The listener gets indexes into this list and its nested lists, so the caller has to resolve
     * them against the same list.
     */
    private var firstTypeList: List<MaterialFirstTypeData> = ArrayList()

    /**
     * These survive dismiss() and later show() calls on the same instance, so reopening restores
     * the last selection instead of resetting it. Only setListData resets them.
     */
    private var position1 = -1
    private var position2 = -1
    private var position3 = -1

    fun setOutCancelable(outCancelable: Boolean): ButtomLinkageTypeDialog {
        this.outCancelable = outCancelable
        return this
    }

    fun setCancelable(cancelable: Boolean): ButtomLinkageTypeDialog {
        this.cancelable = cancelable
        return this
    }

    fun setListData(list: List<MaterialFirstTypeData>): ButtomLinkageTypeDialog {
        firstTypeList = list
        // Picks and lower columns belong to the old list, so a new list starts unpicked.
        position1 = -1
        position2 = -1
        position3 = -1
        // mAdapter1 is not cleared here because show() always reloads it from firstTypeList when
        // that list is non-empty.
        mAdapter2.setNewData(null)
        mAdapter3.setNewData(null)
        return this
    }

    fun setOnSelectTypeListener(listener: OnSelectTypeListener): ButtomLinkageTypeDialog {
        this.listener = listener
        return this
    }

    private var listener: OnSelectTypeListener? = null

    /**
     * Created once per instance and attached to the fresh RecyclerViews on every show().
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

    fun show(context: Activity): ButtomLinkageTypeDialog {
        dialog = Dialog(context, R.style.ButtomDialogTheme)
        val dialogView = View.inflate(context, R.layout.dialog_buttom_type, null)
        val tvConfirm = dialogView.findViewById<TextView>(R.id.tvConfirm)
        val tvCancel = dialogView.findViewById<TextView>(R.id.tvCancel)

        val rvList_1 = dialogView.findViewById<RecyclerView>(R.id.rvList_1)
        val rvList_2 = dialogView.findViewById<RecyclerView>(R.id.rvList_2)
        val rvList_3 = dialogView.findViewById<RecyclerView>(R.id.rvList_3)

        dialog?.let {
            it.setContentView(dialogView)
            it.setCancelable(cancelable) // 设置是否监听取消 false-不可取消
            it.setCanceledOnTouchOutside(outCancelable)
            val window = it.window!!
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.main_menu_animStyle)
            // Integer arithmetic multiplies before dividing. For example, a screen height of 1921
            // gives 3842 / 3 = 1280 px.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight(context)*2/3)
            it.show()

            // Only the confirm button is left, so the other ways to close the dialog depend on the
            // two cancel flags.
            tvCancel.visibility = View.GONE

            rvList_1.layoutManager = LinearLayoutManager(context)
            rvList_2.layoutManager = LinearLayoutManager(context)
            rvList_3.layoutManager = LinearLayoutManager(context)
            rvList_1.adapter = mAdapter1
            rvList_2.adapter = mAdapter2
            rvList_3.adapter = mAdapter3


            // 默认选中每一列的第一项
            if (firstTypeList.isNotEmpty()) {
                if (position1 < 0) position1 = 0
                mAdapter1.setNewData(firstTypeList)
                mAdapter1.setSelectPosition(position1)

                val first = firstTypeList[position1]
                if(first!=null && first.second_class!=null && first.second_class?.isNotEmpty()!!){
                    val second = first.second_class
                    if (position2 < 0) position2 = 0
                    mAdapter2.setNewData(second)
                    mAdapter2.setSelectPosition(position2)

                    // Unlike the click handlers, an empty type_info here leaves the third column's
                    // data and position3 unchanged.
                    if(second!![position2] !=null && second!![position2]!!.type_info?.isNotEmpty() == true){
                        val type_info = second!![position2]!!.type_info
                        if (position3 < 0) position3 = 0
                        mAdapter3.setNewData(type_info)
                        mAdapter3.setSelectPosition(position3)
                    }
                }
            }

            mAdapter1.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                    // Clicking the row that is already selected returns early, so the picks in the
                    // lower columns survive.
                    if(position1 == position) return
                    position1 = position
                    mAdapter1.setSelectPosition(position1)
                    val first = mAdapter1.data[position]

                    // A new first-level row resets the lower picks. For example, choosing row 2
                    // gives (2, 0, 0) when that entry's first type_info is non-empty, and (2, 0,
                    // -1) when it is empty.
                    first.second_class.orEmpty().let {
                        if(it.isNotEmpty()){
                            position2 = 0
                            mAdapter2.setNewData(it)
                            mAdapter2.setSelectPosition(position2)

                            // orEmpty() treats both a null list element and a null type_info as
                            // empty.
                            it[position2]?.type_info.orEmpty().let { typeInfo ->
                                if (typeInfo.isNotEmpty()) {
                                    position3 = 0
                                    mAdapter3.setNewData(typeInfo)
                                    mAdapter3.setSelectPosition(position3)
                                } else {
                                    mAdapter3.setNewData(null)
                                    position3 = -1
                                }
                            }

                        }else{
                            // An empty or missing second_class clears both lower columns and marks
                            // them -1.
                            mAdapter2.setNewData(null)
                            mAdapter3.setNewData(null)
                            position2 = -1
                            position3 = -1
                        }
                    }

                }

            })

            // This is the same pattern one level down. position1 is never touched here.
            mAdapter2.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                    if(position2 == position) return
                    position2 = position
                    mAdapter2.setSelectPosition(position2)
                    val second = mAdapter2.data[position]
                    second.type_info.orEmpty().let {
                        if (it.isNotEmpty()) {
                            position3 = 0
                            mAdapter3.setNewData(it)
                            mAdapter3.setSelectPosition(position3)
                        } else {
                            // An empty or missing type_info clears only the third column.
                            mAdapter3.setNewData(null)
                            position3 = -1
                        }
                    }
                }
            })

            mAdapter3.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                    // The third column has nothing below it, so only its index and highlight
                    // change.
                    if(position3 == position) return
                    position3 = position
                    mAdapter3.setSelectPosition(position)
                }
            })


            // onClick comes from Anko's coroutine listeners. A column with no items reports -1, so
            // the receiver must check each index before looking it up.
            tvConfirm.onClick {
                // 点击确定
                listener?.onselect(position1, position2, position3)
                dismiss()
            }
        }

        return this
    }

    /**
     * Only the Dialog closes. The adapters and selection indexes remain, so the next show()
     * restores the last picks.
     */
    fun dismiss() {
        dialog?.let {
            it.dismiss()
        }
    }


    /**
     * Declared as a fun interface so that setOnSelectTypeListener can take a Kotlin lambda.
     */
    fun interface OnSelectTypeListener {
        fun onselect(position1: Int, position2: Int, position3: Int)
    }
}
