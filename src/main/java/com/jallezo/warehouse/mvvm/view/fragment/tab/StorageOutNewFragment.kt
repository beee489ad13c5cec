/*
 * Lists warehouse items filtered by category and keyword, and lets the user take a row out of
 * stock or transfer it to another warehouse. `initData` asks the view model for the category tree
 * and the warehouse list. A successful category result triggers `autoRefresh`, whose `onRefresh`
 * requests page 0, and load-more then appends later pages. `paramMap` holds the filter state
 * shared by every list request: `selectType` and `search` write keys into it, then call
 * `autoRefresh` so the list reloads with the new filters. A row button opens a dialog that
 * collects quantity, remark and, for transfers, a target warehouse, then calls `outStorage` or
 * `changeStorage`; those observers dismiss the loading dialog and refresh the list on success.
 */
package com.jallezo.warehouse.mvvm.view.fragment.tab

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseFragment
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.isLogin
import com.jallezo.warehouse.isSuccess
import com.jallezo.warehouse.listIsEmpty
import com.jallezo.warehouse.textIsEmpty
import com.jallezo.warehouse.verifyLogin
import com.jallezo.warehouse.mvvm.model.InStorageListData
import com.jallezo.warehouse.mvvm.model.MaterialFirstTypeData
import com.jallezo.warehouse.mvvm.model.StorageInfoData
import com.jallezo.warehouse.mvvm.view.adapter.DialogStorageAdapter
import com.jallezo.warehouse.mvvm.view.adapter.InStorageListAdapter
import com.jallezo.warehouse.mvvm.view_model.StorageViewModel
import com.jallezo.warehouse.widget.bottom_type_dialog.ButtomSingleTypeDialog
import com.jallezo.warehouse.widget.dialog.BottomDialog
import com.lorrotor.lib_base.errorListView
import com.lorrotor.lib_base.emptyListView
import com.lorrotor.lib_base.toast
import com.lorrotor.lib_base.helper.LoadingDialogHelper
import com.lorrotor.lib_base.utils.ScreenUtil
import com.lorrotor.lib_base.widget.SearchEditText
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_warehouse_out_new.*
import com.jallezo.warehouse.widget.dialog.CommonDialog
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * @desc 仓库管理，物品列表 --> 出库，调拨操作页面
 */
class StorageOutNewFragment : BaseFragment() {

    /**
     * Mode read from the arguments in `onCreate` and handed to the adapter in `initView`; it keeps
     * 1 only when the fragment was created without arguments.
     */
    private var type = 1

    companion object {
        /**
         * Stores the mode in the arguments bundle rather than a field, so `onCreate` can read it
         * back after the framework recreates the fragment.
         */
        fun newInstance(type: Int): StorageOutNewFragment {
            val fragment = StorageOutNewFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle

            return fragment
        }
    }


    /**
     * Zero-based index of the last page loaded: a successful refresh sets it to 0, and each
     * load-more asks for `page` after raising it.
     */
    private var page = 0

    override val getLayoutId: Int = R.layout.fragment_warehouse_out_new
    /**
     * Scoped to this fragment through `ViewModelProviders.of(this)` and created on first access;
     * all observers in `dataCallback` hang off this instance.
     */
    internal val mViewModel: StorageViewModel by lazy {
        ViewModelProviders.of(this).get(StorageViewModel::class.java)
    }
    private val mAdapter: InStorageListAdapter by lazy { InStorageListAdapter() }
    /**
     * One adapter shared by every warehouse picker opened from any row dialog; its item click
     * listener is replaced each time a picker opens.
     */
    internal val mBottomStorageAdapter: DialogStorageAdapter by lazy { DialogStorageAdapter() }

    /**
     * Replaced wholesale by the `storageInfoResult` observer; while it is empty, tapping the
     * warehouse selector refetches instead of opening the picker.
     */
    var storageList: MutableList<StorageInfoData> = mutableListOf()//仓库列表
    /**
     * Nested tree indexed by the three positions the category dialog returns: first level, then
     * `second_class`, then `type_info`.
     */
    internal var firstTypeList: List<MaterialFirstTypeData>? = mutableListOf()//一级类别
    /**
     * Keys used here are `first_class`, `second_class`, `type_id` and `materiel_name`; the same
     * map is passed to every list request, refresh and load-more alike.
     */
    private var paramMap: HashMap<String, String> = HashMap()//搜索参数

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // `getInt` yields 0 when the bundle exists but has no "type" key.
            type = it.getInt("type")
        }
    }

    override fun initView() {
        rvList.layoutManager = LinearLayoutManager(mContext)
        rvList.adapter = mAdapter
        // The adapter gets the mode before any data arrives, so rows are built knowing whether
        // they are in out or transfer mode.
        mAdapter.setType(type)
        rvList.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))

        // The loading state stays until the category result arrives, because that observer is what
        // starts the first list load.
        progressLayout.showLoading()
    }

    override fun initListener() {
        typeLayout.onClick {
            selectType()
        }

        // Pull-to-refresh always reloads from page 0, and load-more requests the next page with
        // the current filters.
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshInStorageListData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // page is raised before the request is sent; the load-more observer lowers it
                // again when the request fails.
                page += 1
                loadMoreInStorageListData()
            }
        })

        // The two row buttons map to mode 1 (out) and mode 2 (transfer), the values `clickItemBtn`
        // and `showDialog` switch on.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tvOutStorage -> {
                    clickItemBtn(mAdapter.data[position], 1)
                }
                R.id.tvTransfers -> clickItemBtn(mAdapter.data[position], 2)
            }
        }

        // The keyboard search action and the search icon both run the same `search`, which reads
        // the box and refreshes.
        edtSearch.setOnSearchClickListener(object : SearchEditText.OnSearchClickListener {
            override fun onSearchClick(editText: View) {
                search()
            }
        })

        ivSearch.onClick {
            search()
        }
    }

    override fun dataCallback() {
        //物品分类列表
        mViewModel.typeListResult.observe(this, Observer { response ->

            verifyLogin(this, response.code)
            // On failure the retry button refetches only the category list; on success the list is
            // loaded by `autoRefresh`, so item loading waits for categories.
            if (response.code != 0) {
                progressLayout.showError(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        progressLayout.showLoading()
                        mViewModel.getTypeList()
                    }
                })
            } else {
                progressLayout.showContent()
                response.data?.let {
                    firstTypeList = it
                }

                smartRefreshLayout.autoRefresh()
            }
        })

        mViewModel.refreshInStorageListResult.observe(this, Observer { response ->

            logg(this, "refreshInStorageListResult: ${response.toString()}")
            verifyLogin(this, response.code)
            if (response.code != 0) {
                // A failed refresh swaps in the error view as the empty view but leaves previously
                // loaded rows in the adapter.
                mAdapter.emptyView = rvList.errorListView()
                toast(this, "数据加载失败,请刷新!")
            } else {
                // Reset only on success, so after a good refresh the next load-more asks for page
                // 1.
                page = 0
                response.data?.let { list ->
                    mAdapter.setNewData(list)

                    // An empty result replaces the rows with nothing and switches the empty view
                    // to the empty-list view.
                    if (list.size == 0) {
                        mAdapter.emptyView = rvList.emptyListView()
                    }
                }

            }
            // Called on both branches so the refresh spinner stops whether the request worked or
            // not.
            smartRefreshLayout.finishRefresh()
        })

        mViewModel.loadMoreInStorageListResult.observe(this, Observer { response ->
            logg(this, "loadMoreInStorageListResult: ${response.toString()}")
            verifyLogin(this, response.code)
            if (response.code != 0) {
                // Example: with page at 2, load-more raises it to 3; a failure brings it back to
                // 2, so the next attempt asks for page 3 again.
                page -= 1
            } else {
                response.data?.let { list ->
                    mAdapter.addData(list)
                }
            }
            // Called on both branches so the load-more footer always stops.
            smartRefreshLayout.finishLoadMore()
        })

        // A successful out refreshes from page 0 so the listed quantities reflect the change; the
        // loading dialog is dismissed either way.
        mViewModel.outStorageResult.observe(this, Observer { response ->
            logg(this, "outStorageResult: ${response.toString()}")
            verifyLogin(this, response.code)
            if (response.code != 0) {
                toast(this, response.msg)
            } else {
                toast(this, "出库成功")
                smartRefreshLayout.autoRefresh()
            }

            LoadingDialogHelper.dissmissLoadingDialog()
        })

        // Replaces the cached warehouse list on success; the loading dialog shown by the
        // selector's refetch is dismissed on both branches.
        mViewModel.storageInfoResult.observe(this, Observer { response ->
            verifyLogin(this, response.code)
            if (isSuccess(response.code)) {

                response.data?.let {
                    storageList = it.toMutableList()
                }
            } else {
                toast(this, response.msg)
            }
            LoadingDialogHelper.dissmissLoadingDialog()
        })

        // Same flow as the out result: a success refreshes the list, a failure shows the server
        // message, and the loading dialog closes in both cases.
        mViewModel.changeStorageResult.observe(this, Observer { response ->
            logg(this, "changeStorageResult: ${response.toString()}")
            verifyLogin(this, response.code)
            if (isSuccess(response.code)) {
                toast(this, "调拨成功")
                smartRefreshLayout.autoRefresh()
            } else {
                toast(this, response.msg)
            }
            LoadingDialogHelper.dissmissLoadingDialog()
        })
    }

    override fun initData() {
        // Both the category and warehouse requests are sent only inside the `isLogin` block.
        isLogin {
            mViewModel.getTypeList()
            mViewModel.getStorageInfo()
        }
    }

    private fun selectType() {
        // Nothing opens while `firstTypeList` is null. The dialog reports three positions, and a
        // negative position means no choice at that level. A negative level resets its label and
        // the labels below it to grey and removes its key and all deeper keys. A non-negative
        // level shows the name in red and stores that entry's id.
        firstTypeList?.let { list ->
            ButtomSingleTypeDialog()
                .setOutCancelable(true)
                .setListData(list)//一级
                .setOnSelectTypeListener(object : ButtomSingleTypeDialog.OnSelectTypeListener {
                    override fun onselect(position1: Int, position2: Int, position3: Int) {
                        logg(
                            this,
                            "position1: $position1 position2: $position2 position3: $position3"
                        )



                        //一级分类

                        if (position1 < 0) {
                            //清除已经选择的
                            tvType1.text = "(一级分类)"
                            tvType1.setTextColor(resources.getColor(R.color.color_50))
                            tvType2.text = "(二级分类)"
                            tvType2.setTextColor(resources.getColor(R.color.color_50))
                            tvType3.text = "(型号)"
                            tvType3.setTextColor(resources.getColor(R.color.color_50))
                            // All three keys go, so a second-level or model filter never outlives
                            // the first-level choice it belonged to.
                            paramMap.remove("first_class")
                            paramMap.remove("second_class")
                            paramMap.remove("type_id")

                        } else {
                            firstTypeList?.let { typeList ->
                                tvType1.text = typeList[position1].class_name
                                tvType1.setTextColor(resources.getColor(R.color.colorRed))
                                // Example: `position1` 2 puts `typeList[2].id` as `first_class`.
                                paramMap.put("first_class", typeList[position1].id.toString())
                            }
                        }


                        //二级分类

                        if (position2 < 0) {
                            tvType2.text = "(二级分类)"
                            tvType2.setTextColor(resources.getColor(R.color.color_50))
                            tvType3.text = "(型号)"
                            tvType3.setTextColor(resources.getColor(R.color.color_50))
                            paramMap.remove("second_class")
                            paramMap.remove("type_id")
                        } else {
                            firstTypeList?.let { typeList ->
                                val firstType = typeList[position1]
                                // The second level is looked up under the first-level entry chosen
                                // by `position1` in the same callback.
                                firstType?.second_class?.let {
                                    tvType2.text = it[position2].class_name
                                    tvType2.setTextColor(resources.getColor(R.color.colorRed))
                                    paramMap.put("second_class", it[position2].id.toString())
                                }
                            }
                        }

                        //型号 id

                        if (position3 < 0) {
                            tvType3.text = "(型号)"
                            tvType3.setTextColor(resources.getColor(R.color.color_50))
                            paramMap.remove("type_id")
                        } else {
                            firstTypeList?.let { typeList ->
                                val firstType = typeList[position1]
                                // The model list is reached by walking first level, then
                                // `second_class[position2]`, then `type_info[position3]`.
                                val secondType = firstType?.second_class!![position2]
                                secondType?.type_info?.let {
                                    // The label shows material name and model name joined by a
                                    // slash, for example "bolt/M8".
                                    tvType3.text =
                                        it[position3].materiel_name + "/" + it[position3].type_name
                                    tvType3.setTextColor(resources.getColor(R.color.colorRed))
                                    paramMap.put("type_id", it[position3].id.toString())
                                }
                            }
                        }

                        // Runs `search` so the current keyword is merged into `paramMap` before
                        // the refresh uses the new category filters.
                        search()


                    }

                    // Cancelling leaves the labels and `paramMap` as they were.
                    override fun onCancel() {

                    }
                })
                .show(activity!!)
        }
    }


    /**
     * Trims the box, so "  bolt " is sent as "bolt". A blank box removes `materiel_name`, so
     * clearing the text drops the keyword filter. `autoRefresh` then reaches `onRefresh`, which
     * reloads page 0.
     */
    private fun search() {
        val keystr = edtSearch.text.toString().trim()

        if (textIsEmpty(keystr)) {
            paramMap.remove("materiel_name")
        } else {
            paramMap.put("materiel_name", keystr)
        }

        smartRefreshLayout.autoRefresh()
    }

    private fun refreshInStorageListData() {
        // Always asks for page 0; `page` itself is reset only when the refresh result comes back
        // successfully.
        mViewModel.getInStorageListData(paramMap, 0, true)
    }

    private fun loadMoreInStorageListData() {
        mViewModel.getInStorageListData(paramMap, page, false)
    }


    /**
     * A null row gets a toast instead of a dialog.
     */
    private fun clickItemBtn(inStorageListData: InStorageListData?, type: Int) {
        inStorageListData?.let {
            showDialog(inStorageListData, type)
        } ?: let {
            toast(this, "该物品存在问题，不可以做出库操作！")
        }

    }

    /**
     * Reused by every dialog and cleared at the start of `showDialog`, so a previous row's ids,
     * target warehouse or remark are not sent with the next one.
     */
    private var tParams = HashMap<String, String>()

    private fun showDialog(data: InStorageListData?, type: Int) {
        tParams.clear()
        tParams.put("id", data!!.id.toString())
        tParams.put("storage_id", data.storage_id.toString())

        // The dialog is shown first, and its child views are looked up afterwards from the shown
        // dialog.
        val dialog = CommonDialog(mContext!!)
            .setLayoutView(R.layout.dialog_out)
            .setCancelable_(true)
            .showDialog()

        val tvSelectStorage = dialog.findViewById(R.id.tvSelectStorage) as TextView
        val tvNumTitle = dialog.findViewById(R.id.tvNumTitle) as TextView
        val edtNum = dialog.findViewById(R.id.edtNum) as EditText
        val edtRemark = dialog.findViewById(R.id.edtRemark) as EditText
        val btnOut = dialog.findViewById(R.id.btnOut) as Button

        // Out mode hides the warehouse selector, since only a transfer needs `new_storage_id`.
        if (type == 1) {
            tvSelectStorage.visibility = View.GONE
            btnOut.text = "出库"
            tvNumTitle.text = "出库数量: "
        } else {
            btnOut.text = "调拨"
            tvNumTitle.text = "调拨数量: "
        }
        //选择仓库
        tvSelectStorage.onClick {
            // With no cached warehouses this tap only fetches them behind a loading dialog; the
            // user must tap again after the result fills `storageList`.
            if (listIsEmpty(storageList)) {
                this@StorageOutNewFragment.isLogin {
                    LoadingDialogHelper.showLoadingDialog(mContext, "加载中...")
                    mViewModel.getStorageInfo()
                }
            } else {
                //弹出对话框，仓库选择
                var dialog2 = BottomDialog(mContext!!)
                    .setLayoutId(R.layout.dialog_switch_storage_bottom)
                    .setDialogHeight(ScreenUtil.getScreenHeight(activity) * 2 / 3)
                    .setCancelable_(true)
                    .showDialog()

                val tvTitle = dialog2.findViewById(R.id.dialog_title_tv) as TextView
                val tvAdd = dialog2.findViewById(R.id.dialog_add_tv) as TextView
                val recyclerView = dialog2.findViewById(R.id.dialog_rv) as RecyclerView
                //赋值
                storageList?.let { list ->
                    if (list.size > 0) {
                        // The title shows the first warehouse's name, or a placeholder when the
                        // list is empty.
                        tvTitle.text = list[0].storage_name
                    } else {
                        tvTitle.text = "当前无仓库"
                    }
                    recyclerView.layoutManager = LinearLayoutManager(mContext)
                    recyclerView.adapter = mBottomStorageAdapter
                    mBottomStorageAdapter.setNewData(list)
                }

                // Picking a row stores its id as `new_storage_id`, shows its name in the selector,
                // marks it selected in the shared adapter and closes the picker.
                mBottomStorageAdapter.setOnItemClickListener { adapter, view, position ->
                    // 处理点击事件
                    storageList?.let { list ->
                        tParams.put("new_storage_id", list[position].id.toString())
                        tvSelectStorage.text = list[position].storage_name
                    }
                    mBottomStorageAdapter.setSelectPosition(position)

                    dialog2.dismiss()
                }

                // The add action only shows a toast.
                tvAdd.onClick {
                    toast(this@StorageOutNewFragment, "添加仓库")
                }
            }

        }

        //出库操作
        btnOut.onClick {

            //2,判断是否 已选择仓库
            if (textIsEmpty(tParams["new_storage_id"]) && type == 2) {
                // The target warehouse is checked before the quantity, and only in transfer mode.
                toast(this@StorageOutNewFragment, "请选择调拨仓库")
                return@onClick
            }


            //1,判断是否 已填写数量
            val numStr = edtNum.text.toString()
            // Only emptiness is checked here; the quantity is sent as the raw text the user typed.
            if (textIsEmpty(numStr)) {
                toast(this@StorageOutNewFragment, "请输入${if (type == 1) "出库" else "调拨"}数量")
                return@onClick
            }
            tParams.put("num", numStr)
            //3,判断是否 有备注

            val remarkStr = edtRemark.text.toString()
            // Remark is added only when non-empty, so a transfer without a remark sends no
            // `remark` key.
            if (!textIsEmpty(remarkStr)) {
                tParams.put("remark", remarkStr)
            }
            LoadingDialogHelper.showLoadingDialog(
                mContext,
                if (type == 1) "出库中..." else "调拨中..."
            )

            // The out path sends the row id, quantity and remark text directly, while the transfer
            // path sends the whole `tParams` map.
            if (type == 1) {
                //请求出库
                mViewModel.outStorage(data.id, numStr, edtRemark.text.toString())

            } else {
                mViewModel.changeStorage(tParams)
            }

            // The input dialog closes as soon as the request is sent; the outcome arrives later
            // through the result observers.
            dialog.dismiss()
        }
    }
}
